package com.ralreno.onloc.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of items shown in one of Android's plain text rows: the subclass names the row layout and
 * the texts of an item.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	protected List<T> mList;
	private final int mLayout;

	protected TextRowAdapter(Context context, List<T> list, int layout) {
		this.mContext = context;
		this.mList = list == null ? new ArrayList<T>() : list;
		this.mLayout = layout;
	}

	/** The first line of item's row. */
	protected abstract CharSequence text1(T item);

	/** The second line of item's row, for two-line layouts. */
	protected CharSequence text2(T item) {
		return "";
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		T item = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text1(item));
		TextView second = (TextView) convertView.findViewById(android.R.id.text2);
		if (second != null) {
			second.setText(text2(item));
		}
		return convertView;
	}
}
