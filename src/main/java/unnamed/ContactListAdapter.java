package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.data.Orgnization;

import java.util.List;

/**
 * Rows of the contacts home lists: a String[]{label, count} entry (friends, groups ...) or an
 * Orgnization (its name and member count). The count is left blank when empty.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> items;

    public ContactListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView countView = (TextView) convertView.findViewById(android.R.id.text2);
        String name = "";
        String count = "";
        Object item = items.get(position);
        if (item instanceof String[]) {
            String[] pair = (String[]) item;
            name = pair.length > 0 ? pair[0] : "";
            count = pair.length > 1 ? pair[1] : "";
        } else if (item instanceof Orgnization) {
            Orgnization org = (Orgnization) item;
            name = StringUtils.isEmpty(org.enter_name) ? org.real_name : org.enter_name;
            count = org.count;
        }
        nameView.setText(name);
        countView.setText(count == null ? "" : count);
        countView.setVisibility(StringUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
