/*
 * Extends ListView with pull-to-refresh at the top and a tap-to-load-more footer. A header view is
 * measured once and hidden by a negative top padding equal to its height. Drags move it down while
 * a HeadState machine steps from normal through pull and release to loading, which calls
 * OnRefreshListener.onRefresh. The list tracks its own first visible item through onScroll, so
 * drags are only recorded at the top. A footer tap in normal or retry state switches to loading
 * and calls onLoadMore. Owners end a refresh with resetHead and end a load with setFooterState or
 * setFooterOver.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 可刷新加载的Listview
 */
public class DragListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {

    public TextView headTextView;
    public ImageView headProgressImage;
    public TextView footTextView;
    public ImageView footProgressImage;
    /**
     * Measured once in initHead. It serves as the hidden offset and as the pull distance that arms
     * a refresh.
     */
    private int headHeight; // 头布局的高度
    private View footView; // 用于加载更多的View
    /**
     * Updated by onScroll. It stays -1 until the first scroll callback, and until then no drag
     * start is recorded.
     */
    private int firstVisibleItem = -1;
    private Animation rotateAnimation;
    private Animation reverseAnimation;
    /**
     * True once startY is captured for the current gesture. Cleared on ACTION_UP.
     */
    private boolean isRecorded = false; // 是否记录了Y坐标
    private int startY; // 按下时的Y坐标
    private int currentY; // 移动时的Y坐标
    private HeadState headState = HeadState.LV_NORMAL; // 当前刷新控件的状态，默认是普通状态
    private FooterState footerState = FooterState.LV_NORMAL;
    private View headView;
    private ImageView arrowImage;
    /**
     * Set when a drag goes back from release to pull, so setHeadState plays the reverse arrow
     * animation once.
     */
    private boolean isBack = false; // 是否反转
    private OnRefreshListener onRefreshListener; // 刷新和加载更多的监听
    /**
     * Set false when a pull is pushed back above its start. onTouchEvent then consumes events
     * without ListView scrolling, until ACTION_UP sets it back.
     */
    private boolean isScroller = true; //是否允许滚动

    public DragListView(Context context) {
        super(context, null);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void init(Context context) {
        initHead(context);
        initFoot(context);
        // The list registers itself as its own scroll listener to keep firstVisibleItem current.
        // Because AbsListView holds one listener, a later setOnScrollListener call replaces it.
        setOnScrollListener(this);
    }

    public void initHead(Context context) {
        headView = LayoutInflater.from(context).inflate(
                R.layout.moreapp_loading_head, null);
        arrowImage = (ImageView) headView.findViewById(R.id.headIV);
        arrowImage.setMinimumWidth(60);
        headProgressImage = (ImageView) headView.findViewById(R.id.headprogress);
        headTextView = (TextView) headView.findViewById(R.id.headTV);

        // The header has not been laid out yet, so it is measured by hand to learn its height
        // before being hidden.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        // Added as a header that cannot be selected.
        addHeaderView(headView, null, false);
        // A negative top padding of the full height pushes the header content out of view; for
        // example, headHeight 120 gives padding -120.
        headView.setPadding(0, headHeight * (-1), 0, 0);
        initAnimations();
    }

    private void initFoot(Context context) {
        footView = LayoutInflater.from(context).inflate(R.layout.moreapp_loading,
                null);
        footTextView = (TextView) footView.findViewById(R.id.footTV);
        footProgressImage = (ImageView) footView.findViewById(R.id.footprogress);
        footView.setOnClickListener(this);
        addFooterView(footView);
    }

    private void initAnimations() {
        // The arrow turns 180 degrees about its center over 250 ms and stays turned because of
        // fillAfter. The second animation turns it back.
        Animation animation = new RotateAnimation(0.0F, -180.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250L);
        animation.setFillAfter(true);
        Animation animation1 = new RotateAnimation(-180F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setDuration(250L);
        animation1.setFillAfter(true);
        rotateAnimation = animation;
        reverseAnimation = animation1;
    }

    private void measureView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED, so the width spec is EXACTLY for a positive fixed
        // width and UNSPECIFIED for MATCH_PARENT or WRAP_CONTENT.
        int childMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0,
                layoutParams.width);
        int height = layoutParams.height;
        int childTHeight;
        // The height is exact only for a positive fixed height. Otherwise UNSPECIFIED lets the
        // header report its natural height.
        if (height > 0) {
            childTHeight = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        } else {
            childTHeight = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(childMeasureSpec, childTHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(ev);
                break;
        }
        // While isScroller is false, the event is consumed and ListView does not scroll.
        if (isScroller) {
            return super.onTouchEvent(ev);
        }else {
            return true;
        }
    }

    /*
     * 手指按下
     */
    void onActionDown(MotionEvent ev) {
        // 列表位于顶部时才记录起始位置
        if (!isRecorded && firstVisibleItem == 0) {
            startY = (int) ev.getY();
            isRecorded = true; // 记录位置
        }

    }

    /*
     * 手指移动
     */
    void onActionMove(MotionEvent ev) {

        // Updated on every move, even when no start has been recorded.
        currentY = (int) ev.getY();

        // 列表位于顶部且还没有记录时，记录Y坐标位置
        if (!isRecorded && firstVisibleItem == 0) {
            startY = (int) ev.getY();
            isRecorded = true; // 记录位置
        }

        // Moves are ignored during loading, so a second refresh cannot start before resetHead.
        if (isRecorded && headState != HeadState.LV_LOADING) {
            // Halving the travel adds resistance. For example, start 100 and current 400 give
            // moveY 150; with headHeight 120 the padding becomes 30, and in the pull state 150 >
            // 120 arms release.
            int moveY = (currentY - startY) / 2; // 滑动距离
            switch (headState) {

                case LV_NORMAL: // 普通状态
                    if (moveY > 0) {
                        this.headView.setPadding(0, moveY - headHeight, 0, 0);
                        setHeadState(HeadState.LV_PULL_REFRESH);
                    }
                    break;

                case LV_PULL_REFRESH: // 下拉刷新状态
                    // Keeps the list pinned to its first row while the header is dragged.
                    setSelection(0);
                    this.headView.setPadding(0, moveY - headHeight, 0, 0);

                    // 上推到顶，回到普通状态
                    if (moveY < 0) {
                        // The list stops scrolling for the rest of this gesture, so pushing up
                        // does not scroll the content.
                        isScroller = false;
                        setHeadState(HeadState.LV_NORMAL);
                        Log.e("jj", "isScroller=" + isScroller);

                    }
                    // 下拉到足以刷新的状态
                    else if (moveY > this.headHeight) {
                        setHeadState(HeadState.LV_RELEASE_REFRESH);
                    }
                    break;

                case LV_RELEASE_REFRESH: // 松开刷新状态
                    setSelection(0);
                    this.headView.setPadding(0, moveY - headHeight, 0, 0);
                    // 往回推了，但还没有上推到屏幕顶部掩盖head的地步
                    if (moveY >= 0 && moveY <= this.headHeight) {
                        // Consumed by setHeadState, which plays the reverse arrow animation for
                        // this transition.
                        isBack = true; // 一会反转动画

                        setHeadState(HeadState.LV_PULL_REFRESH);
                    }
                    // 上推到顶了
                    else if (moveY < 0) {
                        setHeadState(HeadState.LV_NORMAL);
                    }
                    break;
            }
        }
    }

    /**
     * 手指抬起
     */
    public void onActionUp(MotionEvent ev) {
        // These flags are reset for the next gesture, whatever the state.
        isRecorded = false;
        isScroller = true;
        isBack = false;
        switch (headState) {
            case LV_PULL_REFRESH:// 下拉刷新状态
                // A short pull hides the header again without refreshing.
                this.headView.setPadding(0, headHeight * (-1), 0, 0);
                setHeadState(HeadState.LV_NORMAL);
                break;
            case LV_RELEASE_REFRESH:// 松开刷新状态
                // Padding 0 shows exactly the header while loading. notifyRefresh runs after the
                // state change, so the listener already sees LV_LOADING.
                this.headView.setPadding(0, 0, 0, 0);
                setHeadState(HeadState.LV_LOADING);
                notifyRefresh();
                break;
        }
    }

    // 设置头布局状态
    public void setHeadState(HeadState headState) {
        // Updates the arrow, the progress image and the text for the new state, then records the
        // state as headState.
        switch (headState) {
            case LV_NORMAL:
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.arrow);
                break;
            case LV_PULL_REFRESH:
                hideHeadProgress();
                arrowImage.setVisibility(View.VISIBLE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText("下拉刷新");
                this.arrowImage.clearAnimation();

                if (isBack) {
                    isBack = false;
                    this.arrowImage.clearAnimation();
                    this.arrowImage.startAnimation(this.reverseAnimation);
                }
                break;
            case LV_RELEASE_REFRESH:
                hideHeadProgress();
                arrowImage.setVisibility(View.VISIBLE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText("松开刷新");
                this.arrowImage.clearAnimation();
                // Flips the arrow, which fillAfter holds in place until another animation or a
                // clear.
                this.arrowImage.startAnimation(this.rotateAnimation);
                break;
            case LV_LOADING:
                showHeadProgress();
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText(R.string.moreapp_downloading);
                break;
            default:
                return;
        }
        this.headState = headState;
    }

    private void notifyRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();// 回调类执行刷新方法
        }
    }

    /**
     * The owner calls this when a refresh ends. It hides the header and returns to LV_NORMAL, so
     * new drags are tracked again.
     */
    public void resetHead() {
        this.headView.setPadding(0, this.headHeight * -1, 0, 0);
        setHeadState(HeadState.LV_NORMAL);
    }

    // 设置脚布局是否结束了
    public void setFooterOver(boolean flag) {
        if (flag) {
            setFooterState(FooterState.LV_OVER);
        } else {
            setFooterState(FooterState.LV_NORMAL);
        }
    }

    public void setFooterState(FooterState footerState) {
        // Each state sets the progress image and the text, then the state is recorded for onClick
        // to check.
        switch (footerState) {
            case LV_NORMAL:
                hideFootProgress();
                footTextView.setVisibility(View.VISIBLE);
                footTextView.setText(R.string.look_for_more);
                break;
            case LV_LOADING:
                showFootProgress();
                footTextView.setVisibility(View.VISIBLE);
                footTextView.setText(R.string.moreapp_downloading);
                break;
            case LV_OVER:
                hideFootProgress();
                // LV_OVER hides only the text. The footer row itself stays in the list.
                footTextView.setVisibility(View.GONE);
                footTextView.setText("");
                break;
            case LV_RETRY:
                hideFootProgress();
                footTextView.setVisibility(View.VISIBLE);
                footTextView.setText(R.string.retry);
                break;
        }
        this.footerState = footerState;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int firstVisibleItem,
                         int paramInt2, int paramInt3) {
        // Only the first visible position is kept. It gates drag recording in onActionDown and
        // onActionMove.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /*
     * 刷新进度条状态
     */
    public enum HeadState {
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
    }

    /*
     * 加载更多进度条状态
     */
    public enum FooterState {
        LV_NORMAL, LV_LOADING, LV_OVER, LV_RETRY
    }

    /**
     * onRefresh follows a release past the header height. onLoadMore follows a footer tap.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    @Override
    public void onClick(View v) {
        if (onRefreshListener != null) {
            // Taps during loading or over are ignored, so onLoadMore runs once until the owner
            // sets normal, retry or over.
            if (footerState == FooterState.LV_NORMAL || footerState == FooterState.LV_RETRY) {
                setFooterState(FooterState.LV_LOADING);
                onRefreshListener.onLoadMore();
            }
        }
    }

    private void showHeadProgress() {
        // A fresh animation is loaded each time the progress image is shown, and it spins at a
        // constant rate.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_sync_msg);
        animation.setInterpolator(new LinearInterpolator());
        headProgressImage.setVisibility(View.VISIBLE);
        headProgressImage.startAnimation(animation);
    }

    private void hideHeadProgress() {
        // Hiding also clears the animation so the spinner stops running.
        headProgressImage.setVisibility(View.GONE);
        headProgressImage.clearAnimation();
    }

    private void showFootProgress() {
        Animation hammerAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_sync_msg);
        hammerAnimation.setInterpolator(new LinearInterpolator());
        footProgressImage.setVisibility(View.VISIBLE);
        footProgressImage.startAnimation(hammerAnimation);
    }

    private void hideFootProgress() {
        footProgressImage.setVisibility(View.GONE);
        footProgressImage.clearAnimation();
    }
}
