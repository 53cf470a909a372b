/*
 * Fills a grid of add-on buttons, each an icon with a label, from SelectionItem entries. In URL
 * mode an item's label holds an image address that is loaded into a cache file, with its value as
 * the text; otherwise getIndex supplies the icon resource and getOffset the text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class ImAddGridAdapter extends BaseAdapter {

    private ArrayList<SelectionItem> items;
    private boolean useImageUrl;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    public ImAddGridAdapter(Context context, ArrayList<SelectionItem> items, boolean useImageUrl) {
        this.context = context;
        this.items = items;
        this.useImageUrl = useImageUrl;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Bounds-checked lookup: a null list or a position outside 0 to size minus one gives null
     * instead of an exception, and getItem relies on it.
     */
    public SelectionItem getMenuItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ImAddItemHolder holder;
        if (rowView == null) {
            holder = new ImAddItemHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.message_gridview_imadd_listview_item, null);
            holder.iconView = (ImageView) rowView.findViewById(R.id.im_message__button_class);
            holder.labelView = (TextView) rowView.findViewById(R.id.im_message__button_class_tv);
            rowView.setTag(holder);
        } else {
            holder = (ImAddItemHolder) convertView.getTag();
        }
        SelectionItem item = items.get(position);
        if (useImageUrl) {
            String url = item.label;
            // For label "icons/menu.png" the part after the last slash, "menu.png", names the
            // cache file under CachePaths.imageDir, with app_default passed along as the default
            // drawable.
            if (url != null && url.lastIndexOf("/") != -1) {
                String filename = url.substring(url.lastIndexOf("/") + "/".length());
                ImageViewLoader.loadImage(url, CachePaths.imageDir.concat(filename),
                        R.drawable.app_default, holder.iconView);
            } else if (item.getIndex() != 0) {
                holder.iconView.setImageResource(item.getIndex());
            }
            holder.labelView.setText(item.value);
        } else {
            holder.iconView.setImageResource(item.getIndex());
            holder.labelView.setText(item.getOffset());
        }
        return rowView;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the items' getIndex values rather than positions.
        return items == null ? 0 : items.get(position).getIndex();
    }

    class ImAddItemHolder {
        public ImageView iconView;
        public TextView labelView;
    }
}
