package unnamed;

import android.graphics.Color;
import android.view.View;

/**
 * The dimmed layer of a TourGuide step; shown through GuideTour as a GuideOverlay.
 */
public class Overlay {

    public enum Shape {
        RECTANGLE, ROUNDED_RECTANGLE
    }

    private int backgroundColor = Color.parseColor("#88000000");
    private Shape shape = Shape.RECTANGLE;
    private int cornerRadius;
    private int padding = 10;
    private View.OnClickListener onClickListener;

    public Overlay setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public Overlay setShape(Shape shape) {
        this.shape = shape;
        return this;
    }

    /** Corner radius of a ROUNDED_RECTANGLE hole, in dp. */
    public Overlay setCornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    /** Space between the highlighted view and the edge of the hole, in dp. */
    public Overlay setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    GuideOverlay toGuideOverlay() {
        return new GuideOverlay().setBackgroundColor(backgroundColor)
                .setStyle(shape == Shape.ROUNDED_RECTANGLE ? GuideOverlay.Style.ROUNDED_RECTANGLE
                        : GuideOverlay.Style.RECTANGLE)
                .setRoundedCornerRadius(cornerRadius).setHolePadding(padding)
                .setOnClickListener(onClickListener);
    }
}
