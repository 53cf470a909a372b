package unnamed;

import android.graphics.Color;

/**
 * A dot drawn on the centre of the highlighted view of a guide step; a sequence may go without
 * one (null).
 */
public class GuidePointer {

    final int color;

    public GuidePointer() {
        this(Color.WHITE);
    }

    public GuidePointer(int color) {
        this.color = color;
    }
}
