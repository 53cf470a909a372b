/*
 * Shows one text row per profession entry, displaying either its direction name or its profession
 * name according to a single flag that applies to all rows. setProfessions replaces the list and
 * the flag together and then redraws, so one refresh applies both. Rows are recycled through a
 * holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ProfessionData;

import java.util.ArrayList;

public class ProfessionAdapter extends BaseAdapter {
    private Context context;
    
    /**
     * Package-private and may be null; getCount treats null as zero rows.
     */
    ArrayList<ProfessionData> professions;
    
    /**
     * Public and also written by setProfessions; setting it directly changes nothing on screen
     * until the rows are bound again.
     */
    public boolean showDirection;
    
    public ProfessionAdapter(Context context, ArrayList<ProfessionData> professions) {
        this.context = context;
        this.professions = professions;
    }
    
    public void setProfessions(ArrayList<ProfessionData> professions, boolean showDirection) {
    	this.professions = professions;
    	this.showDirection = showDirection;
    	
    	notifyDataSetChanged();
    	
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem and getView
        // are not reached with it.
        return professions != null ? professions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return professions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ProfessionViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.profession_list_item, null);
            holder = new ProfessionViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
        	holder = (ProfessionViewHolder) convertView.getTag();
        }
        
        ProfessionData data = professions.get(position);
        
        // The flag is read on every bind, so after a change each row shows the chosen name once it
        // is redrawn.
        if (showDirection) {
        	holder.nameView.setText(data.directionName);
        } else {
        	holder.nameView.setText(data.professionName);
        }
        
        return convertView;
    }
    
    static class ProfessionViewHolder {
    	TextView nameView;
    }
    
}
