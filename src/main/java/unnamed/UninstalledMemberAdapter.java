/*
 * A list adapter that shows one row per mobile number: the number, a head image and a display
 * name. ContactNameResolver looks up the name on every bind, and recycled rows reuse the view
 * holder kept in their tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class UninstalledMemberAdapter extends BaseAdapter{
	private ArrayList<String> mobiles;
	private LayoutInflater inflater;
	private ContactNameResolver nameResolver;
	static class ViewHolder {
		public TextView nameView;
		public TextView mobileView;
		public HeadImageView headView;
	}

	public UninstalledMemberAdapter(Context context, ArrayList<String> mobiles) {
		super();
		inflater = LayoutInflater.from(context);
		nameResolver = new ContactNameResolver(context);
		this.mobiles = mobiles;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return mobiles == null ? 0 : mobiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mobiles == null ? null : mobiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// A new row is inflated and its child views cached once; a recycled row takes its holder
		// back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.app_im_uninstalled_client_mem_listitem, null);
			holder.nameView = (TextView) view.findViewById(R.id.im_uninstalled_client_mem_listitem_name);
			holder.mobileView = (TextView) view.findViewById(R.id.im_uninstalled_client_mem_listitem_mobile);
			holder.headView = (HeadImageView) view.findViewById(R.id.im_uninstalled_client_mem_listitem_head);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		String mobile = mobiles.get(position);
		// The name is resolved on each bind, so it follows any change in what the resolver
		// returns.
		String title = nameResolver.getDisplayName(mobile);
		holder.headView.setMobile(mobile);
		holder.nameView.setText(title);
		holder.mobileView.setText(mobile);
		return view;
	}
}
