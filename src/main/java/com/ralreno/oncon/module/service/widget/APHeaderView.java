package com.ralreno.oncon.module.service.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The collapsing header of the service page: inside a CoordinatorLayout it scrolls up out of
 * sight by up to getScrollRange() (its height less its snap bar) and comes back when the list
 * below reaches its top. Its Behavior moves it; a fling it cannot use goes to the listener.
 */
@CoordinatorLayout.DefaultBehavior(APHeaderView.Behavior.class)
public class APHeaderView extends LinearLayout {

    public interface OnHeaderFlingUnConsumedListener {
        /** @return the part of the fling the listener used */
        int onHeaderFlingUnConsumed(APHeaderView header, int dx, int dy);
    }

    private OnHeaderFlingUnConsumedListener flingListener;

    public APHeaderView(Context context) {
        this(context, null);
    }

    public APHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderFlingUnConsumedListener(OnHeaderFlingUnConsumedListener listener) {
        this.flingListener = listener;
    }

    /** How far the header can scroll up: its height less the last child (the snap bar). */
    public int getScrollRange() {
        int snap = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getHeight() : 0;
        return Math.max(0, getHeight() - snap);
    }

    public Behavior getBehavior() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof Behavior) {
            return (Behavior) ((CoordinatorLayout.LayoutParams) lp).getBehavior();
        }
        return null;
    }

    public static class Behavior extends CoordinatorLayout.Behavior<APHeaderView> {
        private int offset;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Moves the header by dy, kept between minOffset and maxOffset.
         *
         * @return how much of dy the header took
         */
        public int scrollHeaderBy(CoordinatorLayout parent, APHeaderView header, int dy, int minOffset, int maxOffset) {
            int newOffset = Math.max(minOffset, Math.min(maxOffset, offset - dy));
            int consumed = offset - newOffset;
            setOffset(header, newOffset);
            return consumed;
        }

        /** Snaps a half-open header to fully open or fully closed, whichever is nearer. */
        public void settleHeader(CoordinatorLayout parent, APHeaderView header) {
            int range = header.getScrollRange();
            setOffset(header, -offset < range / 2 ? 0 : -range);
        }

        private void setOffset(APHeaderView header, int newOffset) {
            ViewCompat.offsetTopAndBottom(header, newOffset - offset);
            offset = newOffset;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, APHeaderView child, int layoutDirection) {
            parent.onLayoutChild(child, layoutDirection);
            ViewCompat.offsetTopAndBottom(child, offset);
            return true;
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull APHeaderView child,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull APHeaderView child,
                                      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            // Scrolling up first closes the header; opening waits for the list (see the page).
            if (dy > 0) {
                consumed[1] = scrollHeaderBy(parent, child, dy, -child.getScrollRange(), 0);
            }
        }

        @Override
        public boolean onNestedFling(@NonNull CoordinatorLayout parent, @NonNull APHeaderView child,
                                     @NonNull View target, float velocityX, float velocityY, boolean consumed) {
            if (!consumed && child.flingListener != null) {
                child.flingListener.onHeaderFlingUnConsumed(child, (int) velocityX, (int) velocityY);
                return true;
            }
            return false;
        }
    }
}
