package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.R;

/**
 * A RefreshTitleView whose right button is a refresh button from the start.
 */
public class RefreshRightTitleView extends RefreshTitleView {

	public RefreshRightTitleView(Context context) {
		this(context, null);
	}

	public RefreshRightTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshRightTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rightIv.setImageResource(R.drawable.w_title_refresh);
		// the left button goes back on these screens
		leftIv.setImageResource(R.drawable.ic_back);
		setSideWords(context.getString(R.string.back), context.getString(R.string.refresh));
	}
}
