/*
 * Renders a list of labelled check items whose status icon follows each item's checked flag, and
 * reports clicks to an optional selection listener. Each getView call builds a fresh row inside a
 * new LinearLayout, so rows are never recycled. Clicks are handled only when a listener is
 * supplied, and then only in single-select mode (selectMode 1).
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * 筛选项
 */
public class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
    /**
     * Layout resource inflated for every row; it must contain the label and status views that
     * getView looks up.
     */
    private int itemLayout;
    /**
     * 0 through the shorter constructor; 1 turns on click reporting.
     */
    private int selectMode;
    private AdapterView.OnItemSelectedListener selectListener;

    public ChoiceAdapter(Context context, int itemLayout,
                         List<ChoiceItem> objects, AdapterView.OnItemSelectedListener selectListener) {
        // Passes selectMode 0, so rows built through this constructor react to no clicks.
        this(context, itemLayout, objects, selectListener, 0);
    }

    public ChoiceAdapter(Context context, int itemLayout,
                         List<ChoiceItem> objects, AdapterView.OnItemSelectedListener selectListener,
                         int selectMode) {
        super(context, itemLayout, objects);
        this.itemLayout = itemLayout;
        this.selectListener = selectListener;
        this.selectMode = selectMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Building a new container on every call ignores convertView, which keeps each row's click
        // listener tied to its own position and item.
        LinearLayout container = new LinearLayout(getContext());
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(itemLayout, container, true);
        final ChoiceItem item = getItem(position);

        TextView textView = (TextView) container.findViewById(R.id.check_list_item_label);
        textView.setText(item.label);

        ImageView itemStatus = (ImageView) container.findViewById(R.id.check_list_item_status);
        // The checked flag is read only here, so a change shows only after the list redraws.
        if (item.checked) {
            itemStatus.setImageResource(R.drawable.purpose_select_icon);
        } else {
            itemStatus.setImageResource(R.drawable.purpose_un_select_icon);
        }
        if (selectListener != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In single-select mode a click forwards only the position: parent and view
                    // are passed as null and id as 0, so the listener must not rely on them. In
                    // any other mode the click does nothing.
                    if (selectMode == 1/*单选*/) {
                        if (selectListener != null) {
                            selectListener.onItemSelected(null, null, position, 0);
                        } else {
                            //如果已选中，则忽略点击事件
                            if (!item.checked) {
                                if (selectListener != null) {
                                    selectListener.onItemSelected(null, null, position, 0);
                                }
                                item.checked = true;
                                for (int i = 0; i < getCount(); i++) {
                                    ChoiceItem other = getItem(i);
                                    if (other != item) {
                                        other.checked = false;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
        return container;
    }
}
