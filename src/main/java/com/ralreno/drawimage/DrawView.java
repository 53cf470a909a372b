package com.ralreno.drawimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.Brush;

/**
 * A board to draw on with the finger: each stroke keeps the brush it was drawn with; the eraser
 * paints in the board's background colour.
 */
public class DrawView extends View {

    private static final float STROKE_WIDTH = 8f;

    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final ArrayList<Paint> paints = new ArrayList<Paint>();
    private Paint currentPaint;
    private Path currentPath;
    private int boardColor = Color.WHITE;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(boardColor);
        setBrush(Brush.BrushType.CASUAL_WATER, Color.BLACK);
    }

    /**
     * For the eraser, value is the width factor of the stroke; for a water brush, its colour.
     */
    public void setBrush(Brush.BrushType type, int value) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (type == Brush.BrushType.ERASER) {
            paint.setColor(boardColor);
            paint.setStrokeWidth(STROKE_WIDTH * Math.max(1, value) * 2);
        } else {
            paint.setColor(value);
            paint.setStrokeWidth(STROKE_WIDTH);
        }
        currentPaint = paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                paints.add(currentPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
