package com.ralreno.oncon.module.service.widget.DragGridView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The grid of the user's apps on the edit screen; a secondary-button (right) click on a cell goes
 * to the RightClickListener.
 */
public class DragRecyclerView extends RecyclerView {

    public interface RightClickListener {
        default void onRightClick(View child) {
        }
    }

    private RightClickListener rightClickListener;

    public DragRecyclerView(Context context) {
        super(context);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightClickListener(RightClickListener listener) {
        this.rightClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (rightClickListener != null && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && (e.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
            View child = findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                rightClickListener.onRightClick(child);
                return true;
            }
        }
        return super.onTouchEvent(e);
    }
}
