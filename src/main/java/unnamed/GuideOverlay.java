package unnamed;

import android.graphics.Color;
import android.view.View;

/**
 * The dimmed layer of a guide step (GuideTour): its colour, the shape and padding of the hole
 * left around the highlighted view, and what a tap on it does.
 */
public class GuideOverlay {

    public enum Style {
        RECTANGLE, ROUNDED_RECTANGLE
    }

    int backgroundColor = Color.parseColor("#88000000");
    Style style = Style.RECTANGLE;
    int roundedCornerRadius;
    int holePadding = 10;
    View.OnClickListener onClickListener;

    public GuideOverlay setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public GuideOverlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Corner radius of a ROUNDED_RECTANGLE hole, in dp. */
    public GuideOverlay setRoundedCornerRadius(int radius) {
        this.roundedCornerRadius = radius;
        return this;
    }

    /** Space between the highlighted view and the edge of the hole, in dp. */
    public GuideOverlay setHolePadding(int padding) {
        this.holePadding = padding;
        return this;
    }

    public GuideOverlay setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }
}
