package com.ralreno.onloc.widget;

import com.ralreno.oncon.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A TitleView that shows a turning progress wheel on the right while a screen loads or syncs;
 * the right button is hidden for that time and comes back when the refresh ends.
 */
public class RefreshTitleView extends TitleView {

	protected ProgressBar refreshPb;
	private boolean refreshing;
	private int rightVisibilityBefore = View.GONE;

	public RefreshTitleView(Context context) {
		this(context, null);
	}

	public RefreshTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// the left button refreshes these screens (one that goes back sets ic_back itself)
		leftIv.setImageResource(R.drawable.w_title_refresh);
		setSideWords(context.getString(R.string.refresh), null);
		refreshPb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		refreshPb.setIndeterminate(true);
		refreshPb.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(24), dp(24));
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = dp(12);
		addView(refreshPb, lp);
	}

	public void startRefreshAnimation() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		rightVisibilityBefore = rightLayout.getVisibility();
		rightLayout.setVisibility(View.GONE);
		refreshPb.setVisibility(View.VISIBLE);
	}

	public void endRefreshAnimation() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		refreshPb.setVisibility(View.GONE);
		rightLayout.setVisibility(rightVisibilityBefore);
	}

	@Override
	public void setRightImageOnClickListener(View.OnClickListener listener) {
		super.setRightImageOnClickListener(listener);
		keepHiddenWhileRefreshing();
	}

	@Override
	public void setRightImageSrc(int resId) {
		super.setRightImageSrc(resId);
		keepHiddenWhileRefreshing();
	}

	@Override
	public void setRightImageText(String text) {
		super.setRightImageText(text);
		keepHiddenWhileRefreshing();
	}

	/** A right button set during a refresh shows once the refresh ends. */
	private void keepHiddenWhileRefreshing() {
		if (refreshing) {
			rightVisibilityBefore = rightLayout.getVisibility();
			rightLayout.setVisibility(View.GONE);
		}
	}
}
