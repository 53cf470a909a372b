/*
 * Lists offline location names from LocInfoData, one text row per item, and lets the whole list be
 * swapped at once through setLocations.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LocInfoData;

import java.util.ArrayList;

public class LocOfflineAdapter extends BaseAdapter {

    private ArrayList<LocInfoData> locations;
    private Context context;

    public LocOfflineAdapter(Context context,
                                ArrayList<LocInfoData> locations) {
        super();
        this.locations = locations;
        this.context = context;
    }

    /**
     * Replaces the list reference and refreshes at once, so callers do not need a separate notify
     * call.
     */
    public void setLocations(ArrayList<LocInfoData> locations) {
        this.locations = locations;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Logs the current size at debug level on each call.
        Log.d(LocOfflineAdapter.class.getName(),"count "+locations.size());
        return locations.size();

    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no holder is kept.
        LocInfoData locationItem = locations.get(position);

        View view = LayoutInflater.from(context).inflate(
                R.layout.loc_offline_page_listitem, null);

        TextView locNameView = (TextView) view.findViewById(R.id.loc_offline_page_item_loc);
        locNameView.setText(locationItem.locName);

        return view;
    }
}
