package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row that holds a tab indicator's tabs, styled by the given theme attribute.
 */
public class TabStrip extends LinearLayout {

    public TabStrip(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
