/*
 * Binds CommonListItemEntry items to rows of icon, title, info and right-hand text, reusing row
 * views through a ViewHolder stored in each view's tag.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

public class CommonListAdapter extends ArrayListAdapter<CommonListItemEntry> {

	public CommonListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated and its four child views are looked up once; recycled rows take
		// them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.w_common_list_item, null);
			holder  = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.cli_icon_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.cli_title_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.cli_info_tv);
			holder.rightTv = (TextView) convertView.findViewById(R.id.cli_right_tv);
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
		holder.rightTv.setText(mList.get(position).getRightText());
		// Without a background resource the row is set fully transparent, so a recycled row does
		// not carry over the previous item's background.
		if(mList.get(position).getBgResId()!=null){
			convertView.setBackgroundResource(mList.get(position).getBgResId());
		}else{
			convertView.setBackgroundColor(Color.parseColor("#00000000"));
		}
		return convertView;
	}
	
	/**
	 * Holds the four child views of one row for reuse across binds.
	 */
	class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView infoTv;
		TextView rightTv;
	}
}
