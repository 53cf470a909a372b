package com.ralreno.onloc.locqry;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The people chosen in the contact chooser (ContactChooserData). Tapping one removes it from the
 * choice; the chooser's list and count follow through the selection listeners.
 */
public class SelectedContactListActivity extends BaseActivity {

	private TitleView titleView;
	private ListView listView;
	private TextView noDataView;
	private final List<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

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

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactChooserData chooser = ContactChooserData.getInstance();
				Object member = chooser.getMembers().get(ids.get(position));
				chooser.removeMember(ids.get(position));
				if (member instanceof MemberData) {
					chooser.afterSelectedMembersChange((MemberData) member);
				} else {
					chooser.afterSelectedMembersChange();
				}
				setValues();
			}
		});
	}

	@Override
	public void setValues() {
		ids.clear();
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : ContactChooserData.getInstance().getMembers().entrySet()) {
			ids.add(entry.getKey());
			if (entry.getValue() instanceof MemberData) {
				MemberData member = (MemberData) entry.getValue();
				rows.add(member.name + "  " + member.mobile);
			} else {
				rows.add(entry.getKey());
			}
		}
		adapter.clear();
		adapter.addAll(rows);
		titleView.setTitle(String.format(getString(R.string.selected_count), rows.size()));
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
