package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, one screen wide each, and pages between them with a
 * horizontal swipe or snapToScreen. The listeners hear each page that is reached.
 */
public class ScrollLayout extends ViewGroup {

    /** 页面切换监听 */
    public interface PageChangeListener {
        void onPageChanged(View v, int curScreen);
    }

    /** The same listener under another name. */
    public interface OnPageChangeListener extends PageChangeListener {
    }

    /** 屏幕切换后加载数据的监听 */
    public interface ScreenListener {
        void onScreenChanged(View v, int curScreen);
    }

    private static final int SNAP_VELOCITY = 600;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private int curScreen = 0;
    private int touchState = TOUCH_STATE_REST;
    private final int touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    private PageChangeListener pageListener;
    private ScreenListener screenListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setPageDataListener(ScreenListener listener) {
        this.screenListener = listener;
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        if (scroller.isFinished()) {
            scrollTo(curScreen * width, 0);
        }
    }

    /**
     * Moves to the screen straight away, without animation, and tells the listeners.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = clamp(whichScreen);
        curScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
        notifyScreen();
    }

    /**
     * Scrolls smoothly to the screen; the listeners hear it when the page changes.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = clamp(whichScreen);
        int target = whichScreen * getWidth();
        if (getScrollX() != target) {
            int delta = target - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
            invalidate();
        }
        if (whichScreen != curScreen) {
            curScreen = whichScreen;
            notifyScreen();
        }
    }

    private int clamp(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    private void notifyScreen() {
        if (pageListener != null) {
            pageListener.onPageChanged(this, curScreen);
        }
        if (screenListener != null) {
            screenListener.onScreenChanged(this, curScreen);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        snapToScreen((getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = y;
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly horizontal move past the slop starts paging; vertical moves stay
                // with the page so its list can scroll.
                int dx = (int) Math.abs(lastMotionX - x);
                int dy = (int) Math.abs(lastMotionY - y);
                if (dx > touchSlop && dx > dy) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(newX, 0);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                recycleTracker();
                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                recycleTracker();
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
