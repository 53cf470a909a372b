package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter;

/**
 * Touches on the cells of a drag grid: a long press starts dragging the cell, a tap on a cell's
 * remove mark removes it.
 */
public abstract class DragItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector detector;

    public DragItemTouchListener(RecyclerView view) {
        this.recyclerView = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    return false;
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof DragAdapter.ViewHolder) {
                    View remove = ((DragAdapter.ViewHolder) holder).removeView;
                    float x = e.getX() - child.getLeft();
                    float y = e.getY() - child.getTop();
                    if (remove.getVisibility() == View.VISIBLE && x >= remove.getLeft() && x <= remove.getRight()
                            && y >= remove.getTop() && y <= remove.getBottom()) {
                        onRemoveClick(holder);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onStartDrag(recyclerView.getChildViewHolder(child));
                }
            }
        });
    }

    public abstract void onRemoveClick(RecyclerView.ViewHolder holder);

    public abstract void onStartDrag(RecyclerView.ViewHolder holder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
