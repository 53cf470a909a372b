package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The pens of the doodle board: a water-colour marker in a colour, or an eraser that clears back
 * to the picture. The pen's picture (marker or eraser) only sets the stroke width when no width is
 * given: half the picture's width.
 */
public class PenStyle {

    public enum Mode {
        PEN_WATER,
        PEN_ERASER
    }

    static final int DEFAULT_WIDTH = 10;

    /** The paint of the pen; width 0 takes it from the pen picture. */
    public static Paint createPaint(Mode mode, Bitmap penBitmap, int color, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (width <= 0) {
            width = penBitmap != null ? Math.max(1, penBitmap.getWidth() / 2) : DEFAULT_WIDTH;
        }
        paint.setStrokeWidth(width);
        if (mode == Mode.PEN_ERASER) {
            paint.setColor(color);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            // water colour: a little see-through, so strokes show the picture below
            paint.setAlpha(0xC0);
        }
        return paint;
    }
}
