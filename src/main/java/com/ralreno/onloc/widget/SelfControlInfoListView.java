package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list of form rows that shows all its rows at full height, for use inside a ScrollView.
 */
public class SelfControlInfoListView extends ListView {

	public SelfControlInfoListView(Context context) {
		super(context);
	}

	public SelfControlInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelfControlInfoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
