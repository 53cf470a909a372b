package com.ralreno.onloc.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One day of the CalendarView month grid: its bounds, the day text centred in it, an optional
 * decoration drawn behind the text, and the selected / error / gray flags the screen keeps on it.
 */
public class Cell {

	protected Rect mBound;
	protected String mDayOfMonth;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Drawable mDrawable;
	private boolean selected;
	private boolean error;
	private boolean gray;

	public Cell(String dayOfMonth, Rect rect, float textSize, Drawable decoratorDrawable) {
		mDayOfMonth = dayOfMonth;
		mBound = rect;
		mDrawable = decoratorDrawable;
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void draw(Canvas canvas) {
		if (mDrawable != null) {
			mDrawable.setBounds(mBound);
			mDrawable.draw(canvas);
		}
		// Baseline placed so that the text sits in the vertical middle of the cell.
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float y = mBound.centerY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(mDayOfMonth, mBound.centerX(), y, mPaint);
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public String getDayOfMonth() {
		return mDayOfMonth;
	}

	public void setMDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isGray() {
		return gray;
	}

	public void setGray(boolean gray) {
		this.gray = gray;
	}
}
