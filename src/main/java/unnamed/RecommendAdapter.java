/*
 * Shows recommended apps as a list of names, reusing each row's view holder. The divider is
 * visible at even positions and kept invisible, still taking its space, at odd ones.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    Context context;
    private List<PersonAppData> apps;

    public RecommendAdapter(Context context, List<PersonAppData> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getItem and getView still assume a non-null list.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_service_main_recommend_item, parent, false);
            holder = new RecommendItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txt);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (RecommendItemHolder) convertView.getTag();
        }

        PersonAppData appData = apps.get(position);
        holder.titleView.setText(appData.app_name);
        // Positions 0, 2, 4 show the divider; positions 1, 3, 5 hide it.
        if (position % 2 == 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class RecommendItemHolder {
        TextView titleView;
        View dividerView;
    }
}
