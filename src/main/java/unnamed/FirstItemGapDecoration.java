/*
 * Adds a bottom gap under the first RecyclerView item and none under any other item. The gap size
 * comes from screen density and is computed on first use.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FirstItemGapDecoration extends RecyclerView.ItemDecoration {
    private int smallSpacing;
    private int largeSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildLayoutPosition(view);
        final RecyclerView.Adapter adapter = parent.getAdapter();
        final int totalCount = adapter == null ? 0 : adapter.getItemCount();


        // Both fields start at 0, so they are computed once. At density 2.0 this gives large 32 px
        // and small 24 px, and the first item gets a 12 px gap.
        if (largeSpacing == 0 && smallSpacing == 0) {
            float density = parent.getContext().getResources().getDisplayMetrics().density;
            largeSpacing = (int) (density * 16);
            smallSpacing = (int) (density * 12);
        }

        int bottomSpacing = 0;
        if (position == 0) {
            bottomSpacing = smallSpacing / 2;
        } else if (position == totalCount - 1) {
            bottomSpacing = 0;
        }
        outRect.set(0, 0, 0, bottomSpacing);
    }
}
