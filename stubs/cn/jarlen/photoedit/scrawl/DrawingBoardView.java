// Stand-in for the photo-edit library (cn.jarlen.photoedit): a drawing board over a picture. A finger draws
// strokes with the current paint; a() takes back the last stroke; getBitmap() gives the picture with the strokes.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawingBoardView extends View {

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Bitmap background;
    private Paint paint;
    private Stroke current;

    public DrawingBoardView(Context context) {
        super(context);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The picture drawn on; the strokes made so far are dropped. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        strokes.clear();
        invalidate();
    }

    /** The paint of the strokes to come. */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /** Takes back the last stroke. */
    public void a() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public int getStrokeCount() {
        return strokes.size();
    }

    /** The picture with every stroke on it, at the picture's size. */
    public Bitmap getBitmap() {
        int w = background != null ? background.getWidth() : Math.max(1, getWidth());
        int h = background != null ? background.getHeight() : Math.max(1, getHeight());
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(result));
        return result;
    }

    private void drawContent(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paint == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                current = new Stroke(path, new Paint(paint));
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
