/*
 * Feeds a list view with one row per PersonAppVersionData, showing its version, update time and
 * update content in three text views. Rows are recycled through a view holder kept in the row's
 * default tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppVersionData;

import java.util.ArrayList;

public class AppVersionAdapter extends BaseAdapter
{
	private ArrayList<PersonAppVersionData> versions;
	private Context context;

	public AppVersionAdapter(Context context, ArrayList<PersonAppVersionData> versions)
	{
		this.context = context;
		this.versions = versions;
	}

	@Override
	public int getCount()
	{
		return versions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return versions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		AppVersionViewHolder holder = null;
		// A fresh row is inflated and its three text views are looked up once. A recycled row
		// reuses the holder from its default tag, so any row handed back here must have been built
		// by this method.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.appversion_item, null);
			holder = new AppVersionViewHolder();
			holder.versionText = (TextView) convertView.findViewById(R.id.app_version_tv);
			holder.updateTimeText = (TextView) convertView.findViewById(R.id.app_version_updatetime);
			holder.contentText = (TextView) convertView.findViewById(R.id.app_version_des);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AppVersionViewHolder) convertView.getTag();
		}
		// The position goes under a separate tag key, so it does not replace the holder kept in
		// the default tag.
		convertView.setTag(R.id.tag_position, position);

		// All three texts go through StringUtils.orEmpty before display, so a recycled row is
		// overwritten field by field.
		PersonAppVersionData data = versions.get(position);
		holder.versionText.setText(StringUtils.orEmpty(data.version));
		holder.updateTimeText.setText(StringUtils.orEmpty(data.update_time));
		holder.contentText.setText(StringUtils.orEmpty(data.update_content));

		return convertView;
	}

	static class AppVersionViewHolder
	{
		TextView versionText;
		TextView updateTimeText;
		TextView contentText;
	}

}
