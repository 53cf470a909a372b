package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A line of text placed on a picture in the photo editor: its text, position (the top left of its
 * box), size and colour. refresh() works out the box again after the text or colour changed.
 */
public class TextItem {

    private String text;
    private float x;
    private float y;
    private final int padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public TextItem(String text, float x, float y, float textSize, int padding) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.padding = padding;
        paint.setTextSize(textSize);
        paint.setColor(0xFF000000);
        refresh();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    /** Measures the text again: the box is the text's bounds grown by the padding. */
    public void refresh() {
        Rect rect = new Rect();
        String shown = text == null ? "" : text;
        paint.getTextBounds(shown, 0, shown.length(), rect);
        float width = Math.max(paint.measureText(shown), rect.width());
        float height = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        bounds.set(x, y, x + width + 2 * padding, y + height + 2 * padding);
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public boolean contains(float px, float py) {
        return bounds.contains(px, py);
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        bounds.offset(dx, dy);
    }

    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }
        canvas.drawText(text, x + padding, y + padding - paint.getFontMetrics().ascent, paint);
    }
}
