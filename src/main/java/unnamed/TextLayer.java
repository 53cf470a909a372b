package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The text tool of the photo editor: a layer over the picture on which text items are placed,
 * dragged and tapped (the listener hears a tap). commit() fixes the texts into the picture.
 */
public class TextLayer extends View {

    public interface OnTextClickListener {
        void onClick(TextItem item);
    }

    private Bitmap picture;
    private final List<TextItem> items = new ArrayList<TextItem>();
    private boolean multiAdd;
    private OnTextClickListener listener;
    private TextItem touched;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;

    public TextLayer(Context context, Bitmap picture) {
        super(context);
        this.picture = picture;
    }

    /** Adds a text; unless several may be added, it replaces the one there was. */
    public void addText(TextItem item) {
        if (!multiAdd) {
            items.clear();
        }
        items.add(item);
        invalidate();
    }

    public List<TextItem> getTexts() {
        return new ArrayList<TextItem>(items);
    }

    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    /** Draws the texts into (a copy of) the picture; they can no longer be moved. */
    public void commit() {
        if (items.isEmpty()) {
            return;
        }
        Bitmap result = picture != null
                ? picture.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (TextItem item : items) {
            item.draw(canvas);
        }
        picture = result;
        items.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            canvas.drawBitmap(picture, 0, 0, null);
        }
        for (TextItem item : items) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // the top-most item under the finger
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).contains(x, y)) {
                        touched = items.get(i);
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                moved = false;
                return touched != null;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    touched.moveBy(x - lastX, y - lastY);
                    moved = moved || Math.abs(x - downX) > 2 || Math.abs(y - downY) > 2;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return touched != null;
            case MotionEvent.ACTION_UP:
                if (touched != null && !moved && listener != null) {
                    listener.onClick(touched);
                }
                touched = null;
                return true;
            default:
                return false;
        }
    }
}
