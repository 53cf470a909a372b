/*
 * Shows a list of experience entries, each row a company line and a time line, and reuses recycled
 * rows via a holder in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;

import java.util.ArrayList;

public class WorkExperienceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<EduExperienceData> works;

    public WorkExperienceAdapter(Context context, ArrayList<EduExperienceData> works) {
        super();
        this.context = context;
        this.works = works;
    }

    /**
     * Swaps the list and calls notifyDataSetChanged so visible rows rebind at once; null empties
     * the list.
     */
    public void setWorks(ArrayList<EduExperienceData> works) {
        this.works = works;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still read it directly, so they are
        // only called when the count is nonzero.
        return works != null ? works.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return works.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        WorkItemHolder holder;
        if (null == rowView) {
            rowView = LayoutInflater.from(context).inflate(R.layout.work_list_item, null);
            holder = new WorkItemHolder();
            holder.companyView = (TextView) rowView.findViewById(R.id.company);
            holder.timeView = (TextView) rowView.findViewById(R.id.time);
            rowView.setTag(holder);

        } else {
            holder = (WorkItemHolder) rowView.getTag();
        }
        // The entry's school field fills the company view, and its time field the time view.
        holder.companyView.setText(works.get(position).school);
        holder.timeView.setText(works.get(position).time);
        return rowView;
    }

    static class WorkItemHolder {
        TextView companyView;
        TextView timeView;

    }
}
