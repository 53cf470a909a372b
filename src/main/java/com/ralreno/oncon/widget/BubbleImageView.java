package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat picture cut to the shape of a message bubble: rounded corners and a small arrow on the
 * side of the sender, the left for a received message and the right for a sent one.
 */
public class BubbleImageView extends ImageView {
    /** 1 for a sent message's picture (arrow on the right), 0 for a received one. */
    public int direction = 0;
    /** The same as direction, under the name the video message uses. */
    public int visitMode = 0;

    private final Path path = new Path();
    private final RectF rect = new RectF();

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float arrow = 6 * density;
        float radius = 6 * density;
        float arrowTop = 12 * density;
        boolean outgoing = direction == 1 || visitMode == 1;

        path.reset();
        if (outgoing) {
            rect.set(0, 0, w - arrow, h);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            path.moveTo(w - arrow, arrowTop);
            path.lineTo(w, arrowTop + arrow);
            path.lineTo(w - arrow, arrowTop + 2 * arrow);
        } else {
            rect.set(arrow, 0, w, h);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            path.moveTo(arrow, arrowTop);
            path.lineTo(0, arrowTop + arrow);
            path.lineTo(arrow, arrowTop + 2 * arrow);
        }
        path.close();

        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
