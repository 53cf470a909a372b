/*
 * Shows search results of three kinds, members, friends and public accounts, with check marks for
 * choosing. Members and friends are keyed by mobile and public accounts by account id, both for
 * the check state read from checkedMap and in the click listener. A click flips the icon and
 * messages the handler with 3009 and the item, or 3010 and the key. The adapter never writes
 * checkedMap, and setCheckedMap must be called before binding, since the field starts null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Raw list mixing MemberData, FriendData and PublicAccountData. A row of another type shows an
	 * empty name, and its check state is looked up with the key "".
	 */
	private ArrayList items;
	private Context context;
	private HashMap<String, Object> checkedMap;
	private Handler handler;

	public void setCheckedMap(HashMap<String, Object> checkedMap) {
		this.checkedMap = checkedMap;
	}

	public SearchResultAdapter(Context context, ArrayList items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}
	
	public ArrayList getItems() {
		return items;
	}

	/**
	 * Only swaps the reference; the list view shows the new items after notifyDataSetChanged.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.g_search_lv_item, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.addgroup_chooser);
			holder.headImage = (HeadImageView) convertView
					.findViewById(R.id.search_head);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.search_name);
			holder.positionView = (TextView) convertView
					.findViewById(R.id.search_position);
			holder.departmentView = (TextView) convertView
					.findViewById(R.id.search_dep);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Stored so the shared click listener can find this row's item from the view's tag.
		holder.position = position;
		String name = "";
		String mobile = "";

		// The position and department views are cleared first; only member rows fill them.
		holder.positionView.setText("");
		holder.departmentView.setText("");
		if (items.get(position) instanceof MemberData) {
			MemberData member = (MemberData) items.get(position);
			name = member.name;
			mobile = member.mobile;
			// Empty or null department names show as empty text.
			if (StringUtils.isEmpty(member.deptname)) {
				holder.departmentView.setText("");
			} else {
				holder.departmentView.setText(member.deptname);
			}
			holder.positionView.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(member.position)) {
				holder.positionView.setText("");
			} else {
				holder.positionView.setText(member.position);
			}
		} else if (items.get(position) instanceof FriendData) {
			FriendData friend = (FriendData) items.get(position);
			name = friend.contactName;
			mobile = friend.mobile;
		} else if (items.get(position) instanceof PublicAccountData) {
			PublicAccountData account = (PublicAccountData) items.get(position);
			name = account.name;
			// Public accounts are bound with an empty mobile; their check mark is keyed by the
			// account id, as a click is.
			mobile = "";
		}
		
		// Uses the same key as the click listener. For example, an account with id "42" shows as
		// checked only when the map holds "42", while a member with mobile "139" needs "139".
		if (checkedMap.containsKey(items.get(position) instanceof PublicAccountData
				? ((PublicAccountData) items.get(position)).id : mobile)) {
			holder.checkBox.setImageResource(R.drawable.btn_check_on_normal);
			
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_check_off_normal);
		}
		
		holder.nameView.setText(name);
		// Public accounts pass an empty mobile to the head image.
		holder.headImage.setMobile(mobile);
		
		convertView.setOnClickListener(clickListener);
		
		return convertView;
	}
	
	/**
	 * Reads the items field at click time, so a list swapped in by setItems is the one looked up.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Message msg = Message.obtain();
			String mobile = "";
			// Builds the same key as getView: mobile for members and friends, id for public
			// accounts.
			if(items.get(holder.position) instanceof MemberData) {
				mobile = ((MemberData)items.get(holder.position)).mobile;
			} else if(items.get(holder.position) instanceof FriendData) {
				mobile = ((FriendData)items.get(holder.position)).mobile;
			} else if(items.get(holder.position) instanceof PublicAccountData) {
				mobile = ((PublicAccountData)items.get(holder.position)).id;
			}
			
			// 3009: item chosen, 3010: item unchosen
			if (!checkedMap.containsKey(mobile)) {
				msg.what = 3009;
				holder.checkBox
						.setImageResource(R.drawable.btn_check_on_normal);
				// Choosing sends the whole item so the handler can tell its type. Unchoosing sends
				// only the key string, which is enough to remove the entry.
				msg.obj = items.get(holder.position);
			} else {
				msg.what = 3010;
				holder.checkBox
						.setImageResource(R.drawable.btn_check_off_normal);
				msg.obj = mobile;
			}
			handler.sendMessage(msg);
		}
	};
	
	static class ViewHolder {
		ImageView checkBox;
		HeadImageView headImage;
		TextView nameView;
		TextView positionView;
		TextView departmentView;
		int position;
	}
}
