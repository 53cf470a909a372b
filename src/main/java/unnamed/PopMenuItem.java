/*
 * Describes one popup menu entry; iconRes is fixed at 0, so these rows always render centred with
 * no icon.
 */
package unnamed;

import android.view.View;

public class PopMenuItem {
    public final String label;
    public final View.OnClickListener listener;
    public final int iconRes = 0;

    public PopMenuItem(String label, View.OnClickListener listener) {
        this.label = label;
        this.listener = listener;
    }
}
