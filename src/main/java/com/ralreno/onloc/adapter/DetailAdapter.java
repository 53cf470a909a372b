package com.ralreno.onloc.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import unnamed.PoiItem;

/**
 * The places found by a nearby search, as a list: name, then address.
 */
public class DetailAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<PoiItem> mList;

	public DetailAdapter(Context context, List<PoiItem> list) {
		this.mContext = context;
		this.mList = list == null ? new ArrayList<PoiItem>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PoiItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PoiItem item = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.address);
		return convertView;
	}
}
