package com.ralreno.onloc.adapter;

import java.util.List;

import android.content.Context;

import unnamed.PoiItem;

/**
 * The places found by a nearby search, as a list: name, then address.
 */
public class DetailAdapter extends TextRowAdapter<PoiItem> {

	public DetailAdapter(Context context, List<PoiItem> list) {
		super(context, list, android.R.layout.simple_list_item_2);
	}

	@Override
	protected CharSequence text1(PoiItem item) {
		return item.name;
	}

	@Override
	protected CharSequence text2(PoiItem item) {
		return item.address;
	}
}
