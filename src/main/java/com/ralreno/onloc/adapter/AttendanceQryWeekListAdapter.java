/*
 * Binds CommonListItemEntry items to week rows of icon, title and info text, reusing row views
 * through a ViewHolder kept in each view's tag.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

public class AttendanceQryWeekListAdapter extends ArrayListAdapter<CommonListItemEntry> {

	public AttendanceQryWeekListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated and its three child views are looked up once; recycled rows get
		// them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.w_attendance_query_week_item, null);
			holder  = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.cli_icon_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.cli_title_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.cli_info_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A bitmap, when present, takes precedence over the icon resource id.
		if(mList.get(position).getBitmap()!=null){
			holder.iconIv.setImageBitmap(mList.get(position).getBitmap());
		}else{
			holder.iconIv.setImageResource(mList.get(position).getIconResId());
		}
		holder.titleTv.setText(mList.get(position).getTitle());
		holder.infoTv.setText(mList.get(position).getInfo());
		// The background changes only when the entry has a resource id; otherwise the row keeps
		// whatever background it already had, including one from a recycled item.
		if(mList.get(position).getBgResId()!=null){
			convertView.setBackgroundResource(mList.get(position).getBgResId());
		}
		return convertView;
	}
	
	/**
	 * Caches the three child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView infoTv;
	}
}
