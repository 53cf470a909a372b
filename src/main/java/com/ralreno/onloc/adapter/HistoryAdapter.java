package com.ralreno.onloc.adapter;

import java.util.List;

import android.content.Context;

/**
 * The words searched before, one a row.
 */
public class HistoryAdapter extends TextRowAdapter<String> {

	public HistoryAdapter(Context context, List<String> list) {
		super(context, list, android.R.layout.simple_list_item_1);
	}

	@Override
	protected CharSequence text1(String item) {
		return item;
	}
}
