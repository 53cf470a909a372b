/*
 * Supplies a list view with area entries, one text row per entry showing its name_zh_cn field.
 * setAreas swaps in a new list and redraws the list. Rows are recycled through a holder in the
 * view's tag, so findViewById runs once per row view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AreaInfoData;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AreaInfoData> areas;
    
    public AreaAdapter(Context context, ArrayList<AreaInfoData> areas) {
        this.context = context;
        this.areas = areas;
    }
    
    /**
     * Replaces the list by reference without copying it; getCount calls size on it directly, so it
     * must not be null.
     */
    public void setAreas(ArrayList<AreaInfoData> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	AreaViewHolder holder;

        // New rows are inflated only when the list view has none to recycle, and the looked-up
        // text view is stored in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.area_list_item, null);
            holder = new AreaViewHolder();
            holder.addressView = (TextView)convertView.findViewById(R.id.address_tv);
            convertView.setTag(holder);
        } else {
        	holder = (AreaViewHolder) convertView.getTag();
        }
        
        AreaInfoData data = areas.get(position);
        holder.addressView.setText(data.name_zh_cn);
        
        return convertView;
    }
    
    static class AreaViewHolder {
    	TextView addressView;
    }
}
