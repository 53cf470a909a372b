package unnamed;

import android.view.View;

/**
 * A popup menu entry: label, click action and icon resource.
 */
public class MenuItem2 {
    public final String label;
    public final View.OnClickListener listener;
    /**
     * Always 0, so PopMenuAdapter always hides the icon.
     */
    public final int iconRes = 0;

    public MenuItem2(String label, View.OnClickListener listener) {
        this.label = label;
        this.listener = listener;
    }
}
