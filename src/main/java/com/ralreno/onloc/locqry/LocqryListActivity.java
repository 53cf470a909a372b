package com.ralreno.onloc.locqry;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A location-query screen that shows one line of text a row under a title, with a note when
 * there are none; the subclass fills the rows and handles a tap.
 */
public abstract class LocqryListActivity extends BaseActivity {

	protected TitleView titleView;
	protected ListView listView;
	protected TextView noDataView;
	protected ArrayAdapter<String> adapter;

	@Override
	public void initContentView() {
		setContentView(R.layout.w_locqry_list_activity);
	}

	@Override
	public void initAbility() {
	}

	@Override
	public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list);
		noDataView = (TextView) findViewById(R.id.no_data);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
	}

	/** Shows rows in place of the list's rows, and the note when there are none. */
	protected void showRows(List<String> rows) {
		adapter.clear();
		adapter.addAll(rows);
		noDataView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}

	@Override
	public void setKeyCodeBackAnim() {
	}
}
