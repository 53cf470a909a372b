/*
 * Stacks a hidden ad header, a search bar and an inflated list vertically, and lets a downward
 * drag reveal the header while the list sits at its top. onInterceptTouchEvent watches raw moves
 * and takes over the gesture once the finger moves down more than 6 px with the list at its top.
 * onTouchEvent then steps the refreshState machine and sets the header's top margin to follow half
 * the drag. On release a Scroller animates the header back out of view, and computeScroll applies
 * each of its positions to the same top margin. The header is hidden by a negative top margin
 * equal to its measured height, kept in collapsedMargin.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.SearchBar;

public class IMADLinearLayout extends LinearLayout {

	public SearchBar searchBar;
	/**
	 * Shared by both touch paths: onInterceptTouchEvent stores raw screen Y here, while the
	 * onTouch* methods store view-local Y.
	 */
	private int lastTouchY;
	/**
	 * Y where the current drag began; the drag distance is lastTouchY minus this value.
	 */
	private int touchStartY;

	private RefreshState refreshState = RefreshState.NORMAL;
	private LoadState loadState = LoadState.NORMAL;
	private View adView;
	private View listView;
	private boolean touchStarted = false;
	private Scroller scroller;
	private Context context;

	private boolean touchHandled = false;
	private int adHeight;
	/**
	 * Negative of adHeight; used as the header's top margin, it puts the whole header above the
	 * layout's top edge.
	 */
	private int collapsedMargin;

	public IMADLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public enum LoadState {
		NORMAL, LOADING, OVER;
	}

	enum RefreshState {
		NORMAL, PULL_REFRESH, RELEASE_REFRESH, LOADING;
	}

	private void initViews() {
		scroller = new Scroller(context);
		searchBar = new SearchBar(context);
		listView = LayoutInflater.from(context).inflate(
				R.layout.app_im_thread_list_list, null);
		adView = LayoutInflater.from(context).inflate(
				R.layout.app_im_thread_list_ad, null);
		// The header is measured before it is added, so its natural height is known up front; its
		// params then give it exactly that height and a top margin of minus that height, which
		// hides it.
		measureChild(adView);
		adHeight = adView.getMeasuredHeight();
		collapsedMargin = 0 - adHeight;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, -collapsedMargin);
		lp.topMargin = collapsedMargin;
		lp.gravity = Gravity.CENTER;
		// Children are added as header, search bar, list, so the list is child 2, which
		// isListAtTop relies on.
		addView(adView, lp);
		addView(searchBar);
		addView(listView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		default:
			break;
		}
		// Every event is consumed, so the rest of the gesture keeps arriving here.
		return true;
	}

	private void hideAdHeader() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView
				.getLayoutParams();
		int topMargin = lp.topMargin;
		// startScroll's last argument is a distance, so the animation aims at topMargin +
		// collapsedMargin and computeScroll clamps at collapsedMargin. With adHeight 200 and a top
		// margin of -100, the scroller runs from -100 toward -300 and the margin stops at -200.
		scroller.startScroll(0, topMargin, 0, collapsedMargin);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int touchY = (int) (ev.getRawY());
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = touchY;
			break;
		case MotionEvent.ACTION_MOVE:
			int mm = touchY - lastTouchY;

			lastTouchY = touchY;

			// Intercepting routes the rest of the drag to onTouchEvent; a move of 6 px or less
			// between two events, or a list not at its top, leaves the touch with the children.
			if (mm > 6 && isListAtTop())
				return true;

			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the animation ends, and each invalidate requests
		// another draw, which calls this method again for the next frame.
		if (scroller.computeScrollOffset()) {
			int mym = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView
					.getLayoutParams();
			lp.topMargin = Math.max(mym, collapsedMargin);
			adView.setLayoutParams(lp);
			adView.invalidate();
			invalidate();
		}
	}

	private boolean isListAtTop() {
		if (getChildCount() > 1) {
			// Index 2 is the list added last in initViews; with exactly two children getChildAt
			// returns null and the method falls through to false.
			View child = getChildAt(2);
			if (child instanceof ListView) {
				ListView listView = (ListView) child;
				View c = listView.getChildAt(0);
				// The list counts as at its top when it has no rows, or when the first row is within
				// 3 px of the list padding and it is position 0.
				return c == null
						|| (Math.abs(c.getTop() - listView.getListPaddingTop()) < 3
						&& listView.getFirstVisiblePosition() == 0);
			}
			if (child instanceof ScrollView) {
				ScrollView scrollView = (ScrollView) child;
				return scrollView.getScrollY() == 0;
			}
		}
		return false;
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A size of 0 with mode 0 is an unspecified parent spec, so the width is not bounded by
		// any parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed positive height is measured exactly; wrap and match values are negative and
		// are measured unconstrained. The header is inflated without params, so it takes the
		// wrap-content default and gets its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	void onTouchDown(MotionEvent event) {
		if (!touchStarted) {
			touchStartY = (int) event.getY();
			lastTouchY = (int) event.getY();
			touchStarted = true;
		}
	}

	void onTouchMove(MotionEvent event) {
		lastTouchY = (int) event.getY();

		// When the drag was intercepted mid-gesture, the ACTION_DOWN went to a child, so the first
		// move seen here sets the start point.
		if (!touchStarted) {
			touchStartY = (int) event.getY();
			touchStarted = true;
		}

		if (touchStarted && refreshState != RefreshState.LOADING) {
			int m = lastTouchY - touchStartY;

			switch (refreshState) {
			case NORMAL:
				if (m > 0) {
					// With adHeight 200, a drag of 100 px sets the top margin to -200 + 50 = -150,
					// showing 50 px of header.
					setRefreshViewLP(m);
					setRefreshState(RefreshState.PULL_REFRESH);
				}
				break;
			case PULL_REFRESH:
				setRefreshViewLP(m);
				if (m < 0) {
					setRefreshState(RefreshState.NORMAL);
				} else if (m > adHeight) {
					// Past adHeight of finger travel the state becomes RELEASE_REFRESH, which no
					// longer moves the header, so it stays where it was at that point.
					setRefreshState(RefreshState.RELEASE_REFRESH);

				}
				break;
			case RELEASE_REFRESH:
				break;
			}
		}
	}

	public void onTouchUp(MotionEvent event) {
		touchStarted = false;
		touchHandled = false;
		if (refreshState == RefreshState.LOADING)
			return;
		switch (refreshState) {
		// Both pull states end the same way: the header is hidden again whatever the distance.
		case PULL_REFRESH:
			setRefreshState(RefreshState.NORMAL);
			hideAdHeader();
			break;
		case RELEASE_REFRESH:
			setRefreshState(RefreshState.NORMAL);
			hideAdHeader();
			break;
		default:
			break;
		}
	}

	private void setRefreshState(RefreshState refreshState) {
		switch (refreshState) {
		case NORMAL:
		case PULL_REFRESH:
		case RELEASE_REFRESH:
		case LOADING:
			this.refreshState = refreshState;
			break;
		default:
			break;
		}
	}

	void setRefreshViewLP(int bottomPadding) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView
				.getLayoutParams();
		// Only half of the finger travel moves the header, which damps the pull.
		lp.topMargin = collapsedMargin + bottomPadding / 2;
		adView.setLayoutParams(lp);
		adView.invalidate();
		invalidate();
	}
}
