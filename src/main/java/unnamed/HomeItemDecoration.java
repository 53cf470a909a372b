package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of the home list: a wide gap under each block (ads, apps, functions, partners) and a thin
 * line between news items.
 */
public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    /** View type of a news row in HomeAdapter; the other types are blocks. */
    private static final int TYPE_TOPIC = 3;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        float density = parent.getContext().getResources().getDisplayMetrics().density;
        boolean last = position == adapter.getItemCount() - 1;
        int bottom;
        if (adapter.getItemViewType(position) == TYPE_TOPIC) {
            bottom = last ? 0 : Math.max(1, (int) density);
        } else {
            bottom = (int) (10 * density);
        }
        outRect.set(0, 0, 0, bottom);
    }
}
