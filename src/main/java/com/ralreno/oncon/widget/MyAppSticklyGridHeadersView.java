package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the user's apps on the app center page: as tall as all its rows, inside the page's
 * scrolling view.
 */
public class MyAppSticklyGridHeadersView extends GridViewInScrollView {

	public MyAppSticklyGridHeadersView(Context context) {
		super(context);
	}

	public MyAppSticklyGridHeadersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
