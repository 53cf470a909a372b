/*
 * Shows a list of blocked numbers, one row each, with the contact name resolved for the number and
 * an avatar bound to both. Rows reuse a view holder kept in the row's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter
{
	/**
	 * The adapter keeps the list it is given rather than a copy, so edits to that list show up
	 * once the list view redraws.
	 */
	private ArrayList<String> names = null;
	private Context context;
	static class BlackListViewHolder
	{
		MsgRoundAngleImageView avatar;
		TextView nameText;
	}

	public BlackListAdapter(Context context, ArrayList<String> names)
	{
		this.context = context;
		this.names = names;
	}

	public int getCount()
	{
		return names.size();
	}

	public Object getItem(int position)
	{
		// Returns the stored string, not the resolved display name.
		return getName(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public String getName(int index){
		return names.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		BlackListViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.black_list_item, null);
			viewHolder = new BlackListViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.avatar = (MsgRoundAngleImageView) convertView.findViewById(R.id.head);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (BlackListViewHolder) convertView.getTag();
		}
		
		// The stored string serves as the phone number. A new ContactNameResolver is built for
		// every row drawn, so each bind looks the name up again.
		String phone = names.get(position);
		ContactNameResolver resolver = new ContactNameResolver(MyApplication.getInstance());
		String name = resolver.getDisplayName(names.get(position));
		viewHolder.nameText.setText(name);
		viewHolder.avatar.bind(phone, name);
		return convertView;
	}

}
