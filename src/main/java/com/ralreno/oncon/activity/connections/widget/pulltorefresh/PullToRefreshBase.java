package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.FlipLoadingLayout;
import unnamed.LoadingLayout;

/**
 * Wraps a scrolling view (list, scroll view, web view) so that pulling it past its start or end
 * shows a header or footer and, once released far enough, refreshes. Subclasses create the
 * wrapped view and say when it is at its start or end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 允许的下拉/上拉方式 */
    public enum Mode {
        /** 不能下拉或上拉 */
        DISABLED,
        /** 下拉刷新 */
        PULL_FROM_START,
        /** 上拉加载 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH,
        /** 只能由代码触发刷新 */
        MANUAL_REFRESH_ONLY;

        public boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    /** 滚动方向 */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    /** 刷新回调（不区分方向） */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 刷新回调：下拉与上拉分开 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 250;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int loadingSize;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private int touchSlop;
    private float lastMotionX, lastMotionY;
    private float initialMotionX, initialMotionY;
    private boolean isBeingDragged = false;
    private SmoothScrollRunnable currentScroll;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    /** Creates the wrapped view; attrs are the ones this view was inflated with, or null. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start, so a pull there shows the header. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a pull there shows the footer. */
    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = (int) (60 * getResources().getDisplayMetrics().density);

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END);
        updateUIForMode();
    }

    /** The header or footer for one end; FlipLoadingLayout unless a subclass says otherwise. */
    protected LoadingLayout createLoadingLayout(Context context, Mode end) {
        return new FlipLoadingLayout(context, end, getPullToRefreshScrollDirection(), null);
    }

    /**
     * Views declared inside this one in XML go into the wrapped view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final void setMode(Mode newMode) {
        if (newMode != mode) {
            mode = newMode;
            updateUIForMode();
        }
    }

    public final boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** The header or footer, to change its labels. */
    public final LoadingLayout getLoadingLayout(Mode end) {
        return end == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * Ends a refresh: the header or footer slides away.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * Shows the refreshing header and runs the refresh listener, as a pull would.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the refreshing header or footer; the listener runs only when notifyListener is true,
     * for callers that load by themselves.
     */
    public final void setRefreshing(boolean notifyListener) {
        if (isRefreshing()) {
            return;
        }
        currentMode = mode.showHeaderLoadingLayout() || !mode.showFooterLoadingLayout()
                ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
        state = State.MANUAL_REFRESHING;
        onRefreshing(notifyListener);
    }

    /**
     * Refreshes from the given end (start: reload, end: load more), showing its layout and
     * running the matching listener.
     */
    public final void startRefresh(Mode end) {
        if (isRefreshing()) {
            return;
        }
        currentMode = end == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        state = State.MANUAL_REFRESHING;
        onRefreshing(true);
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                isBeingDragged = false;
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0, null);
                break;
            case PULL_TO_REFRESH:
                layoutForCurrentMode().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layoutForCurrentMode().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(true);
                break;
            default:
                break;
        }
    }

    private LoadingLayout layoutForCurrentMode() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private void onRefreshing(final boolean notifyListener) {
        LoadingLayout layout = layoutForCurrentMode();
        layout.refreshing();
        boolean shown = currentMode == Mode.PULL_FROM_END ? mode.showFooterLoadingLayout()
                : mode.showHeaderLoadingLayout();
        Runnable after = notifyListener ? new Runnable() {
            @Override
            public void run() {
                callRefreshListener();
            }
        } : null;
        if (shown) {
            // The layout stays in view while refreshing.
            smoothScrollTo(currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize, after);
        } else if (after != null) {
            after.run();
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Adds the header and footer the mode needs, hidden outside the view by negative padding.
     */
    private void updateUIForMode() {
        if (headerLayout.getParent() == this) {
            removeView(headerLayout);
        }
        if (footerLayout.getParent() == this) {
            removeView(footerLayout);
        }
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        LinearLayout.LayoutParams lp = vertical
                ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize)
                : new LinearLayout.LayoutParams(loadingSize, LayoutParams.MATCH_PARENT);
        int start = 0;
        int end = 0;
        if (mode.showHeaderLoadingLayout()) {
            super.addView(headerLayout, 0, lp);
            start = -loadingSize;
        }
        if (mode.showFooterLoadingLayout()) {
            LinearLayout.LayoutParams flp = vertical
                    ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize)
                    : new LinearLayout.LayoutParams(loadingSize, LayoutParams.MATCH_PARENT);
            super.addView(footerLayout, -1, flp);
            end = -loadingSize;
        }
        if (vertical) {
            setPadding(0, start, 0, end);
        } else {
            setPadding(start, 0, end, 0);
        }
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
        if (!isRefreshing()) {
            setHeaderScroll(0);
        }
    }

    private boolean isReadyForPull() {
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = initialMotionX = event.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing()) {
                    // While refreshing the wrapped view scrolls normally.
                    return false;
                }
                if (!isReadyForPull()) {
                    // The pull is measured from where the view reached its start or end.
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                } else {
                    float y = event.getY();
                    float x = event.getX();
                    boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
                    float diff = vertical ? y - lastMotionY : x - lastMotionX;
                    float oppositeDiff = vertical ? x - lastMotionX : y - lastMotionY;
                    if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH
                            && (onRefreshListener != null || onRefreshListener2 != null)) {
                        setState(State.REFRESHING);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0, null);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        float initial = vertical ? initialMotionY : initialMotionX;
        float last = vertical ? lastMotionY : lastMotionX;
        int newScroll;
        if (currentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(initial - last, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.min(initial - last, 0) / FRICTION);
        }
        setHeaderScroll(newScroll);
        if (newScroll != 0 && !isRefreshing()) {
            LoadingLayout layout = layoutForCurrentMode();
            layout.setPullScale(Math.abs(newScroll) / (float) loadingSize);
            if (state != State.PULL_TO_REFRESH && loadingSize >= Math.abs(newScroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && loadingSize < Math.abs(newScroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setHeaderScroll(int value) {
        // The pull can reveal at most twice the layout size.
        int max = loadingSize * 2;
        value = Math.max(-max, Math.min(value, max));
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private int getHeaderScroll() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
    }

    private void smoothScrollTo(int target, Runnable onFinished) {
        if (currentScroll != null) {
            currentScroll.stop();
        }
        int from = getHeaderScroll();
        if (from == target) {
            currentScroll = null;
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        currentScroll = new SmoothScrollRunnable(from, target, onFinished);
        post(currentScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (currentScroll != null) {
            currentScroll.stop();
        }
        super.onDetachedFromWindow();
    }

    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final int from;
        private final int to;
        private final Runnable onFinished;
        private long startTime = -1;
        private boolean running = true;

        SmoothScrollRunnable(int from, int to, Runnable onFinished) {
            this.from = from;
            this.to = to;
            this.onFinished = onFinished;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            float fraction = Math.min(1f, elapsed / (float) SCROLL_DURATION);
            int value = from + Math.round((to - from) * interpolator.getInterpolation(fraction));
            setHeaderScroll(value);
            if (fraction < 1f) {
                postOnAnimation(this);
            } else {
                running = false;
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        }

        void stop() {
            running = false;
            removeCallbacks(this);
        }
    }
}
