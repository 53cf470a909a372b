/*
 * Grid adapter that lists meeting members first and, while there are fewer than 20, an add tile
 * after them. Each member cell shows an avatar and display name and, unless the item is the
 * account's bound phone number, a delete icon that removes the item from the list given to the
 * constructor and refreshes the grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ContactNameResolver nameFormatter;
    private List<Item> members;

    public MeetingMemberAdapter(Context context, List<Item> members) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.members = members;
        this.nameFormatter = new ContactNameResolver(context);
    }
    
    @Override
    public int getCount() {
        if (members != null) {
            // one extra slot for the add button while below 20 members
            int size = members.size();
            // Example: 5 members give 6 cells with the add tile at position 5; 20 members give 20
            // cells and no add tile.
            if (size < 20) {
                return size + 1;
            } else {
                return size;
            }
        }
        return 0;
    }
    
    class ItemHolder {
        public HeadImageView headImage;
        public TextView nameView;
        public ImageView deleteIcon;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_meeting_member_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, 
                    AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            
            holder = new ItemHolder();
            holder.headImage = (HeadImageView) view.findViewById(R.id.head);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.delmem);
            view.setTag(holder);
            
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        // The add tile sits at index members.size(), which getCount only reaches below 20 members;
        // its delete icon is hidden because a recycled cell may have shown one.
        if (position == members.size()) {
            Glide.with(MyApplication.getInstance()).load(R.drawable.icon_add).into(holder.headImage);
            holder.nameView.setText("");
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            final Item item = members.get(position);
            holder.headImage.setMobile(item.id);
            holder.nameView.setText(nameFormatter.getDisplayName(item.id));
            // The account's own number gets no delete icon, so it cannot be removed from this
            // grid.
            if (AccountData.getInstance().getBindphonenumber().equals(item.id)) {
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            // The listener is set again on each bind so it captures this cell's item; removal goes
            // by the item object, not the position, and notifyDataSetChanged recounts, so dropping
            // from 20 to 19 members brings the add tile back.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    members.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
        
        return view;
    }
}
