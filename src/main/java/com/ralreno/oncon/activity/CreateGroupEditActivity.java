/*
 * Screen shown after a group is created, where the user can invite members or finish; each button
 * logs an analytics event before acting. The group ID arrives as the "groupID" extra and is passed
 * to ContactMsgCenterActivity with launch=1 and the class name of IMGroupMessageListActivity as
 * the next screen, after which this screen finishes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;

public class CreateGroupEditActivity extends BaseActivity {
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_finished);
		initLayout();
		groupId = getIntent().getStringExtra("groupID");
	}

	private void openMessageCenter() {
		Intent intent = new Intent(CreateGroupEditActivity.this, ContactMsgCenterActivity.class);
		// Passed under the lowercase key "groupid", unlike the "groupID" key this screen reads.
		intent.putExtra("groupid", groupId);
		intent.putExtra("launch", 1);
		intent.putExtra("nextactivity", IMGroupMessageListActivity.class.getName());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_CREATE_GROUP_BACK, null, null);
			finish();
		} else if (id == R.id.invite_member_op) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_INVITE_MEMBERS, null, null);
			openMessageCenter();
		} else if (id == R.id.create_group_finished_op) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_CREATE_GROUP_DONE, null, null);
			finish();
		}
	}

	private void initLayout() {
	}
}
