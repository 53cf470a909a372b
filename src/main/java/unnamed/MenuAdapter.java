/*
 * Lists MenuData entries by name, with an arrow icon on entries that have submenus. Row views are
 * recycled through a ViewHolder kept in the view tag, and the caller's list is used as given.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.MenuData;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<MenuData> menus;

	public MenuAdapter(Context context, ArrayList<MenuData> menus){
		inflater = LayoutInflater.from(context);
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus ==null? 0: menus.size();
	}

	@Override
	public Object getItem(int position) {
		// Only a null list is checked; a position outside the list throws
		// IndexOutOfBoundsException.
		return menus ==null? null: menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_im_message_menu_item, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_more);
			holder.name = (TextView) convertView.findViewById(R.id.menu_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MenuData menuData = menus.get(position);
		holder.name.setText(menuData.name);
		// Visibility is set in both branches because a recycled row keeps the icon state of the
		// entry it showed before.
		if(menuData.sonMenus!=null&&menuData.sonMenus.size()>0){
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	static class ViewHolder{
		ImageView icon;
		TextView name;
	}

}
