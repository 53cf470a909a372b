/*
 * Draws dividers of a single color, #cccccc unless one is given, below and to the right of each
 * attached child. getItemOffsets reserves dividerSize pixels on the right and bottom of every
 * item, and onDraw paints into that space: first a horizontal line under each child, then a
 * vertical line at its right edge.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {


    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * The thickness in px of every drawn line and of each reserved offset.
     */
    private int dividerSize = 1;

    public GridDividerItemDecoration(int color) {
        divider = new ColorDrawable(color);
    }

    public GridDividerItemDecoration() {
        this(Color.parseColor("#cccccc"));
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * Returns the span count for GridLayoutManager or StaggeredGridLayoutManager, and -1 for any
     * other layout manager or none.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The extra dividerSize fills the corner where this line meets the child's vertical
            // line. A child with right 100 and no margin gets a line running to 101.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            // The line starts just below the child's bottom margin, inside the bottom gap that
            // getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical line sits in the right gap and spans the child's height plus its top
            // and bottom margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        state.getItemCount();
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        getSpanCount(parent);
        parent.getAdapter().getItemCount();
        // 每个条目的右侧和底部都留出分割线的宽度
        outRect.set(0, 0, dividerSize, dividerSize);
    }
}
