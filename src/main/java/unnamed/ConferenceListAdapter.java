/*
 * List adapter that shows one row per Group: its name as subject, a member line built from display
 * names, and a start time formatted from the group's type field. Rows are recycled through an
 * ItemHolder kept in the view's tag, and names come from a ContactNameResolver created with the
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class ConferenceListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ContactNameResolver nameFormatter;
    private ArrayList<Group> conferences;
    
    public ConferenceListAdapter(Context context, ArrayList<Group> conferences) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conferences = conferences;
        this.nameFormatter = new ContactNameResolver(context);
    }
    
    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an exception.
        if (conferences != null) {
            return conferences.size();
        }
        return 0;
    }
    
    class ItemHolder {
        public TextView subjectView;
        public TextView membersView;
        public TextView startTimeView;
    }
    
    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items, so click handlers have to look a row up by position in
        // their own list.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        // Only a fresh view is inflated and gets a new holder; a recycled view reuses the holder
        // in its tag, so every field below has to be set again on each bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_meeting_mycnf_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, 
                    AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            
            holder = new ItemHolder();
            holder.subjectView = (TextView) view.findViewById(R.id.confsubject);
            holder.membersView = (TextView) view.findViewById(R.id.members);
            holder.startTimeView = (TextView) view.findViewById(R.id.start_time);
            
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        
        Group conf = conferences.get(position);
        holder.subjectView.setText(conf.name);
        StringBuffer memberArea = new StringBuffer();
        // list at most four member names, then "etc."
        for (int i = 0, size = conf.items.size(); i < size; i++) {
            Item item = conf.items.get(i);
            if (i > 0) {
                memberArea.append("、");
            }
            memberArea.append(nameFormatter.getDisplayName(item.id));
            // With six members, i=3 gives i+1=4, which is at least 4 and below 6, so four names
            // are followed by the etc string and the loop stops; with exactly four members the
            // second test fails at i=3 and no etc is added.
            if (i + 1 >= 4 && i + 1 < size) {
                memberArea.append(context.getString(R.string.etc));
                break;
            }
        }
        holder.membersView.setText(memberArea.toString());
        holder.startTimeView.setText(StringUtils.formatTime(conf.type));
        
        return view;
    }
}
