/*
 * Lists group search results, showing each group's icon, name, description and member count, and
 * reuses rows through a Holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.List;

public class GroupSearchAdapter extends BaseAdapter {

	private List<SIXmppGroupInfo> groups;
	private Context context;
	

	public GroupSearchAdapter(Context context, List<SIXmppGroupInfo> groups) {
		super();
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (groups == null) {
			return 0;
		} else
			return groups.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null or bounds guard.
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// The group is read before the convertView check, so both the fresh and the recycled path
		// bind the same item.
		final SIXmppGroupInfo group = groups.get(position);
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_group_item, null);
			holder.groupIcon = (MsgRoundAngleImageView)convertView.findViewById(R.id.search_group_icon);
			holder.groupDes = (TextView)convertView.findViewById(R.id.search_group_item_groudDes);
			holder.groupName = (TextView)convertView.findViewById(R.id.search_group_item_name);
			holder.groupNumber = (TextView)convertView.findViewById(R.id.search_group_item_groudCount);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The default icon is reset on every bind before the group id is handed to the icon view.
		holder.groupIcon.setDefaultImgResId(R.drawable.head_mygroup);
		holder.groupIcon.setMobile(group.groupid);
		// mem_number is a format string filled with the group's count.
		holder.groupNumber.setText(context.getString(R.string.mem_number, group.count));
		holder.groupDes.setText(group.introduct);
		// Falls back to the group id when the name is empty.
		holder.groupName.setText(StringUtils.isEmpty(group.name) ? group.groupid : group.name);
		// The tag is set on every bind, which also stores the holder just built for a fresh view.
		convertView.setTag(holder);
		return convertView;
	}
}
