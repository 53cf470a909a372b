/*
 * Pauses head-image loading in HeadBitmapData while a list is being dragged or flung, and resumes
 * it when scrolling stops.
 */
package com.ralreno.oncon.data;

import android.widget.AbsListView;

/**
 * 让用户滑动的时候，不加载图片。
 *
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    public PauseOnScrollListener() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scroll and fling both pause and only the idle state resumes, so loading stays
        // paused until the list settles; other states are ignored.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	HeadBitmapData.getInstance().resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	HeadBitmapData.getInstance().pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	HeadBitmapData.getInstance().pause();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
