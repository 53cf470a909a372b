package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.WorkExperienceData;

import java.util.ArrayList;

/**
 * Binds each work experience as a company line and a time line.
 */
public class WorkAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorkExperienceData> experiences;
	
	public WorkAdapter(Context context,
			ArrayList<WorkExperienceData> experiences) {
        this.context = context;
        this.experiences = experiences;
    }
	
	/**
	 * Keeps the given list itself rather than a copy, then redraws.
	 */
	public void setExperiences(ArrayList<WorkExperienceData> experiences) {
		this.experiences = experiences;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list means zero rows, so getView and getItem are never reached for it.
		return experiences != null ? experiences.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return experiences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkExperienceViewHolder holder;

        if (convertView == null) {
            // With a null root, the layout params of the item layout's root are dropped.
            convertView = LayoutInflater.from(context).inflate(R.layout.work_list_item, null);
            holder = new WorkExperienceViewHolder();
            holder.companyView = (TextView)convertView.findViewById(R.id.company);
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
        	holder = (WorkExperienceViewHolder) convertView.getTag();
        }
        
        // Both views are set on every bind, so recycled rows show only the current item.
        holder.companyView.setText(experiences.get(position).company);
        holder.timeView.setText(experiences.get(position).time);
        
		return convertView;
	}
	
	static class WorkExperienceViewHolder {
		TextView companyView;
		TextView timeView;
	}

}
