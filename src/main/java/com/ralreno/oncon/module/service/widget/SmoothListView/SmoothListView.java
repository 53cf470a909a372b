package com.ralreno.oncon.module.service.widget.SmoothListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for a refresh when pulled down at its top and for more rows when scrolled to
 * its end. The listener's onRefresh/onLoadMore run once per pull until stopRefresh/stopLoadMore.
 */
public class SmoothListView extends ListView implements AbsListView.OnScrollListener {

    public interface SmoothListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Scroll events of the list; onSmoothScrolling while the refresh header is pulled. */
    public interface OnSmoothScrollListener extends AbsListView.OnScrollListener {
        void onSmoothScrolling(View view);
    }

    private static final float PULL_RATIO = 2f;

    private final TextView headerHint;
    private final TextView footerHint;
    private final int refreshHeight;
    private SmoothListViewListener listener;
    private AbsListView.OnScrollListener userScrollListener;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private boolean footerAdded;

    public SmoothListView(Context context) {
        this(context, null);
    }

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setText("下拉刷新");
        headerHint.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerHint, null, false);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerHint.setText("正在加载…");
        super.setOnScrollListener(this);
    }

    public void setSmoothListViewListener(SmoothListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (enable && !footerAdded) {
            addFooterView(footerHint, null, false);
            footerAdded = true;
        }
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        userScrollListener = l;
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerHint.getLayoutParams();
        lp.height = Math.max(0, height);
        headerHint.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHint.getHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHint.getHeight() + dy / PULL_RATIO));
                    headerHint.setText(headerHint.getHeight() >= refreshHeight ? "松开刷新" : "下拉刷新");
                    if (userScrollListener instanceof OnSmoothScrollListener) {
                        ((OnSmoothScrollListener) userScrollListener).onSmoothScrolling(this);
                    }
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (refreshEnable && !refreshing && headerHint.getHeight() > 0) {
                    if (headerHint.getHeight() >= refreshHeight) {
                        refreshing = true;
                        headerHint.setText("正在刷新…");
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreEnable && !loadingMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && listener != null
                && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadingMore = true;
            listener.onLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
