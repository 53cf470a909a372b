package com.ralreno.oncon.activity.friendcircle.image;

/**
 * The callbacks of the friend-circle picture picking screens: how many pictures are selected
 * now, and that the most allowed is reached (the grid and the preview pages report these).
 */
public class Fc_PicPreviewOrSelectActivity {

    /** Told by the picture grid when the selection changes or the limit stops a selection. */
    public interface SelectionListener {
        void onSelectionChanged(int count);

        void onSelectionLimitReached();
    }

    /** Told by a preview page when its picture is selected or unselected, or the limit is hit. */
    public interface TextCallback {
        void onListen(int count);

        void onLimited();
    }

    private Fc_PicPreviewOrSelectActivity() {
    }
}
