/*
 * Draws a dashed line, horizontal or vertical, from styled attributes read once in the
 * constructor. onMeasure fixes the thickness to lineHeight and takes the length from the parent's
 * size minus padding. It stores that length for onDraw. Drawing repeats one dash of lineWidth
 * followed by a gap of dashWidth until the stored length is covered.
 */
package com.ralreno.photoedit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.R;

public class DashView extends View {
    private float dashWidth;      // 线段之间的间隔
    private float lineHeight;     // 横线高度
    private float lineWidth;      // 线段长度
    private int lineColor;        // 横线颜色。
    private int orientation;      // 方向, 0 为水平
    private Paint paint;    //  画笔。

    private int contentWidth;       // 内容的宽度。
    private int contentHeight;      // 内容的高度。

    /**
     * Delegates so both paths read the same attributes. With null attrs every field falls back to
     * its default.
     */
    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.DashView);
        // The defaults are raw pixel values, not dp: a 100 px gap, a 10 px thickness and a 100 px
        // dash.
        dashWidth = ta.getDimension(R.styleable.DashView_dashWidth,100);
        lineHeight = ta.getDimension(R.styleable.DashView_lineHeight,10);
        lineWidth = ta.getDimension(R.styleable.DashView_lineWidth,100);
        // Without a lineColor attribute the line is an opaque grey.
        lineColor = ta.getColor(R.styleable.DashView_lineColor,0xFF9E9E9E);
        orientation = ta.getInteger(R.styleable.DashView_dashOrientation, 0);
        paint.setColor(lineColor);
        // The stroke width is the line thickness, so the stroke fills the cross size that
        // onMeasure sets.
        paint.setStrokeWidth(lineHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Here the padding is subtracted from the decoded size, as on the width line.
        contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Any nonzero orientation is measured as vertical.
        if (orientation == 0) {
            // The cast truncates a fractional lineHeight, for example 10.6 px measures as 10.
            setMeasuredDimension(contentWidth,(int) lineHeight);
        } else {
            setMeasuredDimension((int) lineHeight, contentHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only orientation 1 draws vertically; 0 and any other value draw horizontally.
        if (orientation != 1) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas) {
        canvas.save();
        float[] linessArray = new float[] { 0f, 0f, lineWidth, 0f };
        // Shifting by half the thickness centres the stroke. A 10 px stroke drawn on y 5 spans y 0
        // to 10 instead of being half clipped above the top.
        canvas.translate(0, lineHeight / 2);
        // A dash starts at every multiple of lineWidth + dashWidth up to contentWidth. With a
        // width of 300 and the 100 px defaults, dashes start at x 0 and 200, and the last dash may
        // run past contentWidth.
        for(float i = 0 ; i<= contentWidth ; i += (lineWidth + dashWidth)) {
            canvas.drawLines(linessArray, paint);
            canvas.translate(lineWidth + dashWidth, 0);
        }
        canvas.restore();
    }

    public void drawVertical(Canvas canvas) {
        canvas.save();
        float[] linessArray = new float[] { 0f, 0f, 0f, lineWidth };
        canvas.translate(lineHeight / 2, 0);
        // Uses the same stepping as drawHorizontal along the y axis, bounded by contentHeight.
        for(float i = 0 ; i<= contentHeight ; i += lineWidth + dashWidth) {
            canvas.drawLines(linessArray , paint);
            canvas.translate(0,lineWidth + dashWidth);
        }
        canvas.restore();
    }
}
