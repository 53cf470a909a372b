/*
 * Collects a new group's name, size, location and type, creates the group on a worker thread, and
 * then either opens the post-creation screen or, when launched with launch=1, invites the selected
 * contacts and opens the group's message list. Location and type come back from LocInfoActivity
 * (request 10086) and GroupTypeListActivity (request 10000) through onActivityResult. Worker
 * threads report to GroupCreateHandler: what 0 carries the new group ID, and what 9999 dismisses
 * the dialog, finishes the screen and clears SelectionManager. createHandler is built at the end
 * of onCreate, before any click can start a thread.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.StringUtils;
import unnamed.SelectionManager;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.ContactNameResolver;
import unnamed.LogTags;
import unnamed.ToastUtils;

public class CreateGroupActivity extends BaseActivity {
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread even when
	 * worker threads send to it.
	 */
	private GroupCreateHandler createHandler;

	private EditText nameEdit;

	private TextView memberNumText, localText, kindText;

	private String groupName = "";
	private String location = "";

	private String groupType = ""; // 群类型
	private String groupTypeId = "";
	private String roomType = ""; // 群聊天室类型
	private int groupSize; // 群规模大小

	/**
	 * Read from application resources at construction; each entry is a number followed by exactly
	 * one trailing character, which the parsing code strips.
	 */
	private String[] sizeOptions = MyApplication.getInstance().getResources().getStringArray(R.array.group_sizes);

	/**
	 * Set from the "launch" extra; a value of 1 makes a successful creation invite members instead
	 * of opening CreateGroupEditActivity.
	 */
	private int launchMode = 0; // 1 - 创建群并添加成员
	private final int launchDefault = 0; // 默认方式

	public void loadLaunchExtra() {
		Bundle extra = getIntent().getExtras();
		// launchMode is replaced only when the extra is present, otherwise it stays 0.
		if (extra != null && extra.containsKey("launch")) {
			launchMode = extra.getInt("launch");
			switch (launchMode) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		loadLaunchExtra();
		bindViews();
		createHandler = new GroupCreateHandler();
	}

	class GroupCreateHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Sent by the worker thread in createGroup with the value returned by group_add.
				case 0:
					AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_GROUP_CREATED, null, null);
					hideProgressDialog();
					String groupID = (String) msg.obj;
					// A null or empty ID counts as a failed creation and only shows a toast.
					if ("".equals(groupID) || groupID == null){
						ToastUtils.makeToast(CreateGroupActivity.this, getString(R.string.create_group_fail),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0)
								.show();
					}else {
						if (1 == launchMode) {
							addMembersToGroup(groupID);
						} else {
							Intent intent = new Intent(CreateGroupActivity.this, CreateGroupEditActivity.class);
							intent.putExtra("groupID", groupID);
							startActivity(intent);
							finish();
						}
					}
					break;
				// Sent by the worker thread in addMembersToGroup after it has started the message
				// list screen.
				case 9999:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
					SelectionManager.getInstance().clear();
					break;
				}
			} catch (Exception ex) {
				Log.e(LogTags.DEFAULT_TAG, ex.getMessage(), ex);
			}
		}
	}

	private void bindViews() {
		nameEdit = (EditText) findViewById(R.id.create_group_info_name);
		memberNumText = (TextView) findViewById(R.id.create_group_info_memberNum);
		localText = (TextView) findViewById(R.id.create_group_info_local_name);
		kindText = (TextView) findViewById(R.id.create_group_info_kind_name);

		try {
			// Default size from the first option: an entry such as "200X" loses its last character
			// and parses to 200; on a parse failure groupSize keeps its previous value, 0 at
			// first.
			groupSize = Integer.parseInt(sizeOptions[0].substring(0, sizeOptions[0].length() - 1));
		} catch (Exception ex) {
		}
		memberNumText.setText(sizeOptions[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Location result: when both "name" and "city" are non-empty, the text becomes
		// "city-name"; a non-empty "locInfo" extra then overrides it.
		if (requestCode == 10086 && resultCode == 10087) {
			String id = intent.getStringExtra("name");
			String locinfo = intent.getStringExtra("city");
			if(id != null && !"".equals(id) && locinfo != null && !"".equals(locinfo)){
				location = locinfo + "-" + id;
				localText.setText(location);
			}
			String locstr = "";
			if(!intent.hasExtra("locInfo")){}else{locstr = intent.getStringExtra("locInfo");}
			if (!TextUtils.isEmpty(locstr)) {
				location = locstr;
				localText.setText(locstr);
			}
		} else if (requestCode == 10000 && resultCode == 999) {
			// Type result: the display name, its ID and the chat-room type are stored for
			// createGroup; only the name is shown.
			groupType = intent.getStringExtra("groupTypeName"); // 群类型
			groupTypeId = intent.getStringExtra("groupTpyeId"); // 群类型ID
			roomType = intent.getStringExtra("groupRoomType"); // 群聊天室

			kindText.setText(groupType);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.create_group_info_name_RL) {
			showKeyboard(this, nameEdit);
		} else if (id == R.id.create_group_info_memberNum_RL) {
			hideKeyboard(this, nameEdit);
			showSizeDialog();
		} else if (id == R.id.create_group_info_local_RL) {
			hideKeyboard(this, nameEdit);
			Intent intent = new Intent();
			intent.setClass(this, LocInfoActivity.class);
			startActivityForResult(intent, 10086);
		} else if (id == R.id.create_group_info_kind_RL) {
			hideKeyboard(this, nameEdit);
			Intent intent = new Intent(this, GroupTypeListActivity.class);
			startActivityForResult(intent, 10000);
		} else if (id == R.id.group_info_join_oper) {
			hideKeyboard(this, nameEdit);
			createGroup();
		}
	}

	private void showSizeDialog() {
		new AlertDialog.Builder(this).setItems(sizeOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Same parse as in bindViews, for the chosen option.
					groupSize = Integer.parseInt(sizeOptions[which].substring(0, sizeOptions[which].length() - 1));
				} catch (Exception ex) {
				}
				memberNumText.setText(sizeOptions[which]);
			}
		}).show();
	}

	private void createGroup() {
		groupName = nameEdit.getText().toString();
		// The name is checked first, then the type; size and location are optional and default to
		// the first size option and an empty string.
		if (StringUtils.isEmpty(groupName)) {
			ToastUtils.makeToast(this, getString(R.string.please_enter_groupname),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
		} else if (TextUtils.isEmpty(groupType)) {
			toastToMessage(R.string.please_choise_group_type);
		} else {
			showProgressDialog(R.string.createing, true);
			new Thread(new Runnable() {
				public void run() {
					// Re-reads the name from the field; if it is empty by now, no message is sent.
					if (isNameFilled()) {
						SIXmppGroupInfo info = new SIXmppGroupInfo();
						info.name = groupName;
						info.size = groupSize;
						info.category = groupType;
						info.sys_target = groupTypeId;
						info.roomtype = roomType;
						info.place = location;
						info.creator = AccountData.getInstance().getBindphonenumber();
						// group_add runs on this worker thread and returns the new group ID, which
						// case 0 validates.
						String groupId = info.group_add();// 创建群
						
						Message msg = new Message();
						msg.obj = groupId;
						msg.what = 0;
						createHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 检查群组名称是否填写
	 */
	private boolean isNameFilled() {
		groupName = nameEdit.getText().toString();
		return groupName != null && !"".equals(groupName);
	}

	private ContactNameResolver contactResolver;

	/**
	 * 添加群成员
	 */
	private void addMembersToGroup(final String groupId) {
		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_INVITE_MEMBERS, null, null);
		// When the group is not known locally, filtering is skipped and the network path below
		// runs with an empty invite list.
		ImGroupInfo groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
		if (contactResolver == null)
			contactResolver = new ContactNameResolver(MyApplication.getInstance().getApplicationContext());
		final ArrayList<String> inviteList = new ArrayList<String>();
		final ArrayList<String> addedList = new ArrayList<String>();
		if (groupInfo != null) {
			HashMap<String, Object> selected = SelectionManager.getInstance().getSelectedMap();
			if (selected != null) {
				Iterator<String> it = selected.keySet().iterator();
				// 已存在群成员
				ArrayList<String> existsMember = groupInfo.getAllMembers();
				// Each key is normalized first; the account's own bind number is never invited,
				// and selected numbers already in the group go to addedList.
				while (it.hasNext()) {// 过滤群成员，已存在的不通知
					String contact = StringUtils.normalizeNumber(it.next());
					// A number equal to the IM username but not the bind number is treated as
					// already added.
					if (contact.equalsIgnoreCase(AccountData.getInstance().getIMUsername())
							&& !contact.equalsIgnoreCase(AccountData.getInstance().getBindphonenumber())) {
						addedList.add(contact);
					} else {
						if (existsMember.contains(contact)) {
							if (!contact.equals(AccountData.getInstance().getBindphonenumber())) {
								addedList.add(contact);
								continue;
							}
						}
						if (!contact.equals(AccountData.getInstance().getBindphonenumber())) {
							inviteList.add(contact);
						}
					}
				}
				// With two such numbers A and B, the toast reads "<contact_added>:A,B", where A
				// and B are display names; nothing further runs, so the screen stays open.
				if (addedList.size() > 0) {
					try {
						String content = getString(R.string.contact_added) + ":";
						for (int index = 0; index < addedList.size(); index++) {
							content += contactResolver.getDisplayName(addedList.get(index));
							if (index < addedList.size() - 1)
								content += ",";
						}
						toastToMessage(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
		// Without a network connection, no thread is started and the screen stays open.
		if (!NetworkStatusCheck.isNetworkConnected(this)) {
			toastToMessage(R.string.im_warning_network_check2);
			return;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The group is looked up again on the worker thread before inviting.
				ImGroupInfo groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
				if (groupInfo != null) {
					if (inviteList != null && inviteList.size() > 0) {
						final boolean flag = groupInfo.inviteMembers(inviteList);
						// The invite result is shown through runOnUiThread because this code runs
						// on a worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (flag)
										toastToMessage(getString(R.string.add_contact)
												+ getString(R.string.success));
									else
										toastToMessage(getString(R.string.add_contact) + getString(R.string.fail));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				// The message list opens whatever the invite result was, and then 9999 tells the
				// handler to close this screen.
				Intent intent = new Intent(CreateGroupActivity.this, IMGroupMessageListActivity.class);
				intent.putExtra("data", groupId);
				startActivity(intent);
				createHandler.sendEmptyMessage(9999);
			}
		}).start();
	}
}
