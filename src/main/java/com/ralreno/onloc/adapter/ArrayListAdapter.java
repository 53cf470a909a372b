package com.ralreno.onloc.adapter;

import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter over a list; subclasses build the rows in getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Shows the given list (kept, not copied) and refreshes the rows. */
	public void setList(List<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}
}
