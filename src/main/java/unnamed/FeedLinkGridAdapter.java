/*
 * Adapts a list of BlogLike entries to a grid of head images, one cell per like, giving each
 * cell's HeadImageView the entry's mobile value. Cells are recycled through a ViewHolder kept in
 * the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class FeedLinkGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<BlogLike> items;

    public FeedLinkGridAdapter(Context context, ArrayList<BlogLike> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift when the list changes.
        return arg0;
    }

    static class ViewHolder {
        HeadImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated cell needs its holder built; a recycled convertView already
        // carries one in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fc_feedlink_item_gridview_item, null);
            holder = new ViewHolder();
            holder.imageView = (HeadImageView) convertView
                    .findViewById(R.id.fc_feedlink_item_gridview_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BlogLike bm = items.get(position);
        if (items != null && bm != null) {
            holder.imageView.setMobile(bm.mobile);
        }
        return convertView;
    }

}
