/*
 * Backs a list whose row layout has two image views and a text view, of which only the text is
 * filled, from each item's name field. Context and items are public fields, so other code may
 * replace the list directly. No method here notifies the list view after such a change.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.TitleTopCenterData;

import java.util.ArrayList;

public class TitleTopCenterAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<TitleTopCenterData> items;

    public TitleTopCenterAdapter(Context context, ArrayList<TitleTopCenterData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Calls size directly, so items must not be null when the list view asks for its count.
        return items.size();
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
    	TopCenterViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.top_center_popwindow_item, null);
            holder = new TopCenterViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.imageView1);
            holder.textView = (TextView)convertView.findViewById(R.id.textview1);
            // icon and arrowIcon are found and kept in the holder, but getView never sets them, so
            // they show whatever the layout defines.
            holder.arrowIcon = (ImageView)convertView.findViewById(R.id.imageView2);

            convertView.setTag(holder);
        } else {
        	holder = (TopCenterViewHolder) convertView.getTag();
        }

        // Any exception while setting the text, for example a null element at this position, is
        // logged under the app's log tag and the row is still returned, so one bad entry does not
        // stop the list from drawing.
        try {
            holder.textView.setText(items.get(position).name);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

        return convertView;
    }
    
    static class TopCenterViewHolder {
    	ImageView icon;
    	TextView textView;
    	ImageView arrowIcon;
    }
}
