package com.ralreno.onloc.locqry;

import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The people chosen in the contact chooser (ContactChooserData). Tapping one removes it from the
 * choice; the chooser's list and count follow through the selection listeners.
 */
public class SelectedContactListActivity extends LocqryListActivity {

	private final List<String> ids = new ArrayList<String>();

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
		showRows(rows);
		titleView.setTitle(String.format(getString(R.string.selected_count), rows.size()));
	}
}
