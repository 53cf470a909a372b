/*
 * Sets a ListView's layout height so every row shows at once, estimating each row from the first
 * row's measured height.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

    /**
     * 自适应listview的高度
     *
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter the layout params are left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        int i = 0;
        int itemHeigth = 0;
        // 以第一项的高度作为每一项的高度
        if (listAdapter.getCount() > 0) {
            // Builds a fresh view for row 0 and measures it unconstrained (0 means UNSPECIFIED),
            // so rows taller than the first are cut off.
            Object item = listAdapter.getView(i, null, listView);

            if (item != null) {
                ((View) item).measure(0, 0);
                itemHeigth = ((View) item).getMeasuredHeight();
            }

        }
        totalHeight += listAdapter.getCount() * itemHeigth + 10;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 5 rows of 40 px, 1 px divider, padding 8+8 gives 200+10+4+16 = 230. An empty
        // adapter still gives 10 minus one divider plus padding.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /** Same as fitListViewHeight. */
    public static void resizeListView(ListView listView) {
        fitListViewHeight(listView);
    }

    /** Same as fitListViewHeight. */
    public static void setListViewHeight(ListView listView) {
        fitListViewHeight(listView);
    }

    /** Same as fitListViewHeight. */
    public static void adjustHeight(ListView listView) {
        fitListViewHeight(listView);
    }
}
