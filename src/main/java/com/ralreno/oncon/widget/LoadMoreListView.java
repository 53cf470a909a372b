/*
 * Adds paging to a ListView through a footer row and its own scroll listener. When scrolling stops
 * with the footer as the last visible row, it calls onLoadMore. When scrolling stops at the top,
 * it calls onRefresh. The caller must report each result with finishLoad, which clears the loading
 * flag and uses the item count to decide whether more pages are expected and whether the footer
 * spinner shows.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {

    private OnLoadMoreListener loadMoreListener;
    private View footerView;
    private ImageView loadImage;
    private TextView noDataText;
    /**
     * Set by triggerLoadMore, triggerRefresh and showRefreshing, and cleared only by finishLoad.
     * While it is true, scrolling starts neither a load nor a refresh.
     */
    private boolean loading;
    /**
     * Blocks load-more only. Refresh at the top still fires when this is true.
     */
    private boolean noMoreData;
    /**
     * finishLoad compares its count with this value, so it has to match the page size the caller
     * actually requests.
     */
    public int pageSize = 30;  //一页的数据条数
    /**
     * Once false, checkScrollState returns at once and neither trigger fires from scrolling again.
     */
    private boolean hasMoreData = true;   //是否需要分页加载

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        loadImage = (ImageView) footerView.findViewById(R.id.load_img);
        noDataText = (TextView) footerView.findViewById(R.id.load_no_data);
        // Added in the constructor, so the footer is already in place before any adapter is set.
        this.addFooterView(footerView);
        // The list listens to its own scrolling. A later setOnScrollListener call would replace
        // this listener and stop both triggers.
        this.setOnScrollListener(this);
    }

    // 设置加载更多的监听
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void disableLoadMore() {
        hasMoreData = false;
        // The footer is removed as well as the flag being cleared, so the spinner row disappears
        // for good.
        removeFooterView(footerView);
    }

    public void triggerLoadMore() {
        if (loadMoreListener != null) {
            // loading is only set when a listener exists, so with no listener a later scroll can
            // try again.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Must follow every triggered load or refresh. Otherwise loading stays true and scrolling
     * never fires again.
     */
    public void finishLoad(int resultNum) {
        loading = false;
        setViewByResultNum(resultNum);
    }

    /** Shows the loading indicator while the screen fetches its list itself; finishLoad ends it. */
    public void showRefreshing() {
        loading = true;
        loadImage.setVisibility(VISIBLE);
        noDataText.setVisibility(GONE);
    }

    public void triggerRefresh() {
        if (loadMoreListener != null) {
            loading = true;
            loadMoreListener.onRefresh();
        }
    }

    /**
     * With pageSize 30: a count of 0 or 12 marks the end and hides the spinner, and exactly 30
     * expects more and shows it. A count above 30, such as 45, matches no branch and leaves the
     * state as it was. The no-data text is hidden in every branch.
     */
    private void setViewByResultNum(int resultNum) {
        if (resultNum == 0) {
            noMoreData = true;
            loadImage.setVisibility(GONE);
            noDataText.setVisibility(GONE);
        } else if (resultNum > 0 && resultNum < pageSize) {
            noMoreData = true;
            loadImage.setVisibility(GONE);
            noDataText.setVisibility(GONE);
        } else if (resultNum == pageSize) {
            noMoreData = false;
            loadImage.setVisibility(VISIBLE);
            noDataText.setVisibility(GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        checkScrollState(view, scrollState);
    }

    /**
     * Any exception from the position lookups is caught and ignored, so that scroll event simply
     * triggers nothing.
     */
    private void checkScrollState(AbsListView view, int scrollState) {
        try {
            if (!hasMoreData) {
                return;
            }
            // 判断是否滚动到底部
            if (scrollState == SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view
                    .getPositionForView(footerView) && !loading
                    && !noMoreData) {
                // Fires only when the list is idle, the footer is the last visible row, no request
                // is running and more data is expected.
                triggerLoadMore();
            }
            // 判断是否滚动到顶部
            if (scrollState == SCROLL_STATE_IDLE
                    && !loading
                    && view.getFirstVisiblePosition() == 0) {
                // loading is read again after the check above, so on a short list where both the
                // top and the footer are visible, a load-more that has just started stops the
                // refresh from firing too.
                triggerRefresh();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    // 加载更多回调接口
    public interface OnLoadMoreListener {
        // 顶部刷新
        void onRefresh();

        // 加载更多
        void onLoadMore();
    }
}
