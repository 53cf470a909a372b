package com.ralreno.onloc.adapter;

import java.util.IdentityHashMap;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;

/**
 * Lays out the rows of a self-built info form: each entry builds its own view once, when the list
 * is set, and that view is shown again on later passes so that what the user typed stays in it.
 */
public class SelfControlInfoAdapter extends ArrayListAdapter<BaseSelfControlInfoEntry> {

	private final IdentityHashMap<BaseSelfControlInfoEntry, View> views = new IdentityHashMap<BaseSelfControlInfoEntry, View>();

	public SelfControlInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<BaseSelfControlInfoEntry> list) {
		views.clear();
		// The rows' views are built here, since callers reach them (listeners, fields) right after.
		if (list != null) {
			for (BaseSelfControlInfoEntry entry : list) {
				views.put(entry, entry.getView());
			}
		}
		super.setList(list);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row has its own view, so none is handed back for recycling.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseSelfControlInfoEntry entry = mList.get(position);
		View v = views.get(entry);
		if (v == null) {
			v = entry.getView();
			views.put(entry, v);
		}
		return v;
	}
}
