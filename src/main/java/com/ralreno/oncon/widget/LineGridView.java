/*
 * Draws divider lines over a grid after the grid has drawn its children. The number of columns is
 * worked out from the view width divided by the first child's width. Each child gets a right
 * and/or bottom line depending on whether it ends a row or sits in an unfilled last row. setmList
 * stores the data list and a row count, and the list is read while drawing to skip lines when it
 * holds one item.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.ralreno.oncon.R;

import java.util.List;

public class LineGridView extends GridView {
	/**
	 * Only used to work out rowCount in setmList.
	 */
	private int columnCount = 4; // 列数
	private int rowCount; // 行数
	private List<Object> list; // 数据集

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}
	
	
	
	public List<Object> getmList() {
		return list;
	}

	public void setmList(List<Object> mList) {
		this.list = mList;
		// Ceiling division of the item count by columnCount: 10 items give 10/4 = 2 with remainder
		// 2, so 3 rows; 8 items give 2 rows; null gives 0.
		this.rowCount = ((mList == null) ? 0
				: ((mList.size() % columnCount == 0) ? (mList.size() / columnCount)
						: (mList.size() / columnCount + 1)));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The first child's width is used as the width of every cell when counting columns.
		View localView = getChildAt(0);
		// 没有子项时无需画线
		if (localView == null) {
			return;
		}
		// For example, a 400 px wide grid with 100 px cells gives 4 columns.
		int columns = getWidth() / localView.getWidth();
		int childCount = getChildCount();
		Paint localPaint;
		localPaint = new Paint();
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setColor(getContext().getResources().getColor(R.color.list_division));
		for (int idx = 0; idx < childCount; idx++) {
			View currentView = getChildAt(idx);
			// The last cell in each row gets only a bottom line, so no line is drawn along the
			// right edge. With 4 columns, indexes 3, 7 and 11 match.
			if ((idx + 1) % columns == 0) {
				canvas.drawLine(currentView.getLeft(), currentView.getBottom(),
						currentView.getRight(), currentView.getBottom(),
						localPaint);
			} else if ((idx + 1) > (childCount - (childCount % columns))) {
				// Cells in an unfilled last row get a right line but no bottom line. With 10
				// children and 4 columns the cut is 10 - 2 = 8, so indexes 8 and 9 land here. The
				// line is skipped when the list is unset or holds a single item.
				if (null==list || list.size() == 1) {
					continue;
				} else {
					canvas.drawLine(currentView.getRight(),
							currentView.getTop(), currentView.getRight(),
							currentView.getBottom(), localPaint);
				}
			} else {
				// Every other cell gets both a right and a bottom line, which together form the
				// inner grid.
				canvas.drawLine(currentView.getRight(), currentView.getTop(),
						currentView.getRight(), currentView.getBottom(),
						localPaint);
				canvas.drawLine(currentView.getLeft(), currentView.getBottom(),
						currentView.getRight(), currentView.getBottom(),
						localPaint);
			}
		}
	}
}
