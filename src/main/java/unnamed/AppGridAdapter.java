/*
 * Grid adapter over a list of PersonAppData that shows each app's name and icon, recycling cell
 * views through a holder kept in the view tag. An entry whose name matches the "more" string gets
 * a fixed icon; the others load their logo through FaceHelper with a default image.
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
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

	Context context;
	
	List< PersonAppData > apps;

	public AppGridAdapter (Context context, List< PersonAppData > apps) {

		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null here, but getView indexes the list directly and
		// expects a valid position.
		return (apps == null || apps.size() <= position) ? null : apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class GridItemHolder {
		TextView title;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridItemHolder holder;
		// Views are inflated and looked up only once per cell; recycled cells reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_service_gridmenu_item, null);
			holder = new GridItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}

		holder.title.setText(apps.get(position).app_name);
		// the "more" entry uses a fixed icon instead of a loaded logo
		if(context.getString(R.string.more).equalsIgnoreCase(apps.get(position).app_name)){
			holder.icon.setImageResource(R.drawable.ic_service_app_more);
		} else {
			// Recycled cells always have their icon set again here, so an old logo is never left
			// showing.
			FaceHelper.loadPicByGlide(context, apps.get(position).app_logo_url, "", R.drawable.app_default,holder.icon);
		}
		
		return convertView;

	}

}
