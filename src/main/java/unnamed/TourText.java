package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * The text bubble of a TourGuide step; shown through GuideTour as a GuideToolTip, with the icon
 * as the bubble's background.
 */
public class TourText {

    private String text = "";
    private int gravity = Gravity.BOTTOM;
    private int textColor = Color.BLACK;
    private boolean textBold;
    private int maxWidth;
    private Drawable icon;

    public TourText setText(String text) {
        this.text = text;
        return this;
    }

    public TourText setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TourText setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TourText setTextBold(boolean bold) {
        this.textBold = bold;
        return this;
    }

    /** Widest the bubble may be, in pixels. */
    public TourText setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public TourText setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    GuideToolTip toToolTip() {
        GuideToolTip tip = new GuideToolTip().setDescription(text).setGravity(gravity).setTextColor(textColor)
                .setShadow(false).setHorizontalPadding(maxWidth).setBackgroundDrawable(icon);
        tip.textBold = textBold;
        return tip;
    }
}
