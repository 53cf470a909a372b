package com.ralreno.onloc.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ProductDirectoryBean;

/**
 * One level of the product catalogue: each row a group's name and how many products it holds.
 */
public class ProductDirectoryAdapter extends BaseAdapter {

	private final Context mContext;
	private ArrayList<ProductDirectoryBean> mList;

	public ProductDirectoryAdapter(Context context, ArrayList<ProductDirectoryBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	/** Swaps in a new list by reference; call notifyDataSetChanged to redraw. */
	public void setmList(ArrayList<ProductDirectoryBean> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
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
		ProductDirectoryBean bean = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getProduct_groupname());
		String count = bean.getProduct_productcount();
		((TextView) convertView.findViewById(android.R.id.text2)).setText(StringUtil.isNull(count) ? "" : "(" + count + ")");
		return convertView;
	}
}
