package com.ralreno.appad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ViewFlowListener;

/**
 * A row of pages (its children) shown one screen at a time; setSelection turns to a page and
 * tells the switch listener and the flow indicator.
 */
public class ViewFlow extends LinearLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private ViewSwitchListener switchListener;
    private ViewFlowListener indicator;
    private int current;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getViewsCount() {
        return getChildCount();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setFlowIndicator(ViewFlowListener flowIndicator) {
        indicator = flowIndicator;
        indicator.setViewFlow(this);
    }

    /** Turns to page position (wrapping around), as the pages' width apart. */
    public void setSelection(int position) {
        int count = getViewsCount();
        if (count == 0) {
            return;
        }
        current = ((position % count) + count) % count;
        int oldX = getScrollX();
        scrollTo(current * getWidth(), 0);
        if (indicator != null) {
            indicator.onPageScrolled(getScrollX(), 0, oldX, 0);
        }
        View view = getChildAt(current);
        if (switchListener != null) {
            switchListener.onSwitched(view, current);
        }
        if (indicator != null) {
            indicator.onSwitched(view, current);
        }
    }

    public int getSelectedItemPosition() {
        return current;
    }
}
