/*
 * A ViewPager whose swiping is switched on and off by the global AppConfig.pagerScrollEnabled
 * flag. The flag is read afresh on every touch event, so changing it takes effect on the next
 * gesture.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.AppConfig;

public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) {
		super(context);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (AppConfig.pagerScrollEnabled) {// 能滑动
			return super.onTouchEvent(event);
		} else { // 不能滑动
			return false;
		}
	}

	/**
	 * Returning false when disabled keeps the pager from taking gestures away from its children;
	 * programmatic page changes are not affected.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (AppConfig.pagerScrollEnabled) {// 能滑动
			return super.onInterceptTouchEvent(event);
		} else { // 不能滑动
			return false;
		}
	}

}
