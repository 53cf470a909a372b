package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * The text bubble of a guide step (GuideTour), shown above (Gravity.TOP) or below
 * (Gravity.BOTTOM) the highlighted view.
 */
public class GuideToolTip {

    String description = "";
    int gravity = Gravity.BOTTOM;
    int textColor = Color.BLACK;
    boolean textBold;
    boolean shadow = true;
    /** Widest the bubble may be, in pixels; 0 for the screen width. */
    int maxWidth;
    Drawable backgroundDrawable;

    public GuideToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public GuideToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public GuideToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public GuideToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** The horizontal room the bubble takes, in pixels: it is used as the bubble's maximum width. */
    public GuideToolTip setHorizontalPadding(int padding) {
        this.maxWidth = padding;
        return this;
    }

    public GuideToolTip setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
        return this;
    }
}
