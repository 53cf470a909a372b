/*
 * Binds a list of group records to list rows, inflating one row layout per new row and reusing
 * recycled rows through a holder kept in the view tag. Each row shows the group name within a
 * computed width limit, a head image built from the group id and its member list, and a type icon
 * chosen from the room type. Before binding, the group is looked up in ChatSessionManager; when
 * that lookup finds nothing, the hosting list screen is asked to reload. setGroups swaps the
 * backing list, and the new list shows on the next redraw.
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
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
	
	/**
	 * Computed once, when the class is first loaded, so BaseActivity.screenWidth must already hold
	 * the screen width by then. Example: on a 1080 px screen with the three dimensions at 30, 120
	 * and 54 px, the limit is 1080 - 120 - 120 - 54 = 786 px.
	 */
	private static int maxNameWidth = BaseActivity.screenWidth
			- MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10)*4
			- MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp40)
			- MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp18);
	
	public Context context;
	
	public ArrayList<SIXmppGroupInfo> groups;

	public GroupAdapter(Context context, ArrayList<SIXmppGroupInfo> groups) {
		this.context = context;
		this.groups = groups;

	}

	public void setGroups( ArrayList<SIXmppGroupInfo> groups) {
		this.groups = groups;
	}
	

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return groups == null? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position and not the group when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_group_item, null);
			holder = new GroupViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.org_name);
			holder.nameView.setMaxWidth(maxNameWidth);
			holder.headView = (HeadImageView) convertView.findViewById(R.id.header);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.circle_type_iv);
			
			convertView.setTag(holder);
		} else {

			holder = (GroupViewHolder) convertView.getTag();
		}

		final SIXmppGroupInfo item = groups.get(position);
		
		// The group is no longer known: ask the list screen to reload
		if(ChatSessionManager.getInstance().getGroup(item.groupid) == null) {
			// The cast assumes the context is an IMGroupListActivity; any other context throws
			// ClassCastException, which is caught and logged.
			try {
			((IMGroupListActivity)context).refreshList();
			// The row view is returned unbound while the list reloads; on an
			// exception the row is still bound from the stale item below.
			return convertView;
			} catch(Exception e) {
				Log.e(LogTags.logTag, e.getMessage(), e);
			}
		}
		holder.nameView.setText(item.name);
		holder.headView.setGroupMobiles(item.groupid, item.getAllMembers());
		
		// Every branch sets the icon's visibility because rows are recycled, and a row that showed
		// an icon would otherwise keep it for a group that has none. Room types 1 and 2 always
		// show an icon; type 3 shows one only when LogTags.packageName equals the fixed package
		// string; any other type hides it.
		if(SIXmppGroupInfo.roomType_1.equals(item.roomtype)){
			if(LogTags.packageName.equals("com.myyule.android")){
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(R.drawable.school_type);
			} else {
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(R.drawable.organization_circle);
			}
		} else if(SIXmppGroupInfo.roomType_2.equals(item.roomtype)) {
			if(LogTags.packageName.equals("com.myyule.android")){
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(R.drawable.school_type);
			} else {
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(R.drawable.business_circle);
			}
		} else if(SIXmppGroupInfo.roomType_3.equals(item.roomtype)) {
			if(LogTags.packageName.equals("com.myyule.android")){
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(R.drawable.community_type);
			} else {
				holder.typeIcon.setVisibility(View.GONE);
			}
		} else {
			holder.typeIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row needs no further findViewById calls.
	 */
	static class GroupViewHolder {
		TextView nameView;
		HeadImageView headView;
		ImageView typeIcon;
	}
}
