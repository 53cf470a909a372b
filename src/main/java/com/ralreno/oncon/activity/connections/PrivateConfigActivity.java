/*
 * Lets the user view and change four privacy choices, each shown as a three-option checklist: who
 * sees the profile, who may add them, who may message them, and feed scope. initViews must build
 * the lists and adapters before initData starts the fetch, because the reply handler ticks items
 * in them. Two PrivateConfigInfo objects are kept: originalConfig holds the state the server last
 * confirmed, and editingConfig collects the pending choice. Request results are posted to
 * ActivityHandler as codes 1 to 4 (fetch ok, fetch failed, save ok, save failed), which updates
 * the two objects and redraws the checks.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.PrivateConfigInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import unnamed.AsyncRequester;
import unnamed.ChoiceAdapter;
import unnamed.ChoiceItem;
import unnamed.MenuBar;
import unnamed.NetworkInfoHelper;
import unnamed.ServiceResult;

public class PrivateConfigActivity extends BaseActivity {
	
	/**
	 * The configuration last confirmed by the server; a failed save rolls editingConfig back to
	 * it.
	 */
	private PrivateConfigInfo originalConfig;
	/**
	 * The working copy that item clicks write into and send whole to the server. After each fetch
	 * or save reply it is rebuilt by copying, so the two fields never point to the same object.
	 */
	private PrivateConfigInfo editingConfig;
	
	private MenuBar titleBar;
	
	private ActivityHandler handler = new ActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_config);
		initViews();
		initData();
	}
	
	private void initViews() {
		
		titleBar = MenuBar.bind(this);
		titleBar.setTitle(getString(R.string.private_config));
		titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		((TextView)findViewById(R.id.private_config_profile).findViewById(R.id.section_flag_txt)).setText(R.string.who_can_see_my_profile);
        profileOptions = new LinkedList<ChoiceItem>();
		profileOptions.add(new ChoiceItem(getString(R.string.only_me), false));
		profileOptions.add(new ChoiceItem(getString(R.string.friend_friend), false));
		profileOptions.add(new ChoiceItem(getString(R.string.all_people), false));
        ListView profileConfig = (ListView)findViewById(R.id.private_config_profile_list);
        profileAdapter = new ChoiceAdapter(this, R.layout.check_list_item_view, profileOptions, null);
        profileConfig.setAdapter(profileAdapter);
        profileConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps to code i+1, so tapping the middle row stores "2". The
                // checkmarks do not move here; they change only when the save reply reaches the
                // handler, which redraws from originalConfig. Each tap sends the full
                // editingConfig, not just this field.
                editingConfig.pinfo=String.valueOf(i+1);
                saveConfig(editingConfig);
            }
        });
		
		((TextView)findViewById(R.id.private_config_add_friend).findViewById(R.id.section_flag_txt)).setText(R.string.who_can_add_me);
        addFriendOptions = new LinkedList<ChoiceItem>();
		addFriendOptions.add(new ChoiceItem(getString(R.string.only_from_friend), false));
		addFriendOptions.add(new ChoiceItem(getString(R.string.friend_friend), false));
		addFriendOptions.add(new ChoiceItem(getString(R.string.all_people), false));
        ListView addFriendConfig = (ListView)findViewById(R.id.private_config_add_friend_list);
        addFriendAdapter = new ChoiceAdapter(this, R.layout.check_list_item_view, addFriendOptions, null);
        addFriendConfig.setAdapter(addFriendAdapter);
        addFriendConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same i+1 coding as the profile list, written into the friend field.
                editingConfig.friend=String.valueOf(i+1);
                saveConfig(editingConfig);
            }
        });
		
		((TextView)findViewById(R.id.private_config_send_msg).findViewById(R.id.section_flag_txt)).setText(R.string.who_can_send_me_message);
        messageOptions = new LinkedList<ChoiceItem>();
		messageOptions.add(new ChoiceItem(getString(R.string.only_friends), false));
		messageOptions.add(new ChoiceItem(getString(R.string.friend_friend), false));
		messageOptions.add(new ChoiceItem(getString(R.string.all_people), false));
        ListView sendMsgConfig = (ListView)findViewById(R.id.private_config_send_msg_list);
        messageAdapter = new ChoiceAdapter(this, R.layout.check_list_item_view, messageOptions, null);
        sendMsgConfig.setAdapter(messageAdapter);
        sendMsgConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                editingConfig.message=String.valueOf(i+1);
                saveConfig(editingConfig);
            }
        });
		
		((TextView)findViewById(R.id.private_config_feed_scope).findViewById(R.id.section_flag_txt)).setText(R.string.filter_dynamic);
        feedScopeOptions = new LinkedList<ChoiceItem>();
		feedScopeOptions.add(new ChoiceItem(getString(R.string.only_friends), false));
		feedScopeOptions.add(new ChoiceItem(getString(R.string.friend_friend), false));
		feedScopeOptions.add(new ChoiceItem(getString(R.string.comm_friends_all_industry), false));
        ListView feedScopeConfig = (ListView)findViewById(R.id.private_config_feed_scope_list);
        feedScopeAdapter = new ChoiceAdapter(this, R.layout.check_list_item_view, feedScopeOptions, null);
        feedScopeConfig.setAdapter(feedScopeAdapter);
        feedScopeConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The third feed option is labelled comm_friends_all_industry rather than
                // all_people, but it is still stored as "3".
                editingConfig.dp=String.valueOf(i+1);
                saveConfig(editingConfig);
            }
        });
		
	}
	
	private void initData() {
		originalConfig = new PrivateConfigInfo();
		editingConfig = new PrivateConfigInfo();
		fetchConfig();
	}
	
	private void fetchConfig() {
		// With no network the fetch is skipped without any message, leaving both configs as empty
		// PrivateConfigInfo objects and no item checked.
		if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {
				@Override
				public void finish(ServiceResult res) {
					// Only a result code of "0" counts as success. The result is attached to the
					// message either way, though the failure branches in the handler never read
					// it.
					if("0".equals(res.getCode())) {
						//成功
						Message msg = Message.obtain();
						msg.obj = res;
						msg.what = 1;
						handler.sendMessage(msg);
					}else {
						//失败
						Message msg = Message.obtain();
						msg.obj = res;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).fetchAll();
		}
	}
	
	private void saveConfig(final PrivateConfigInfo privateConfig) {
		// Offline, no request is made and no handler message follows. editingConfig keeps the
		// tapped value while the checks still show originalConfig, until a later reply copies one
		// over the other.
		if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {
				@Override
				public void finish(ServiceResult res) {
					if("0".equals(res.getCode())) {
						//成功
						Message msg = Message.obtain();
						msg.obj = res;
						// Codes 3 and 4 tell the handler whether to commit editingConfig or roll
						// it back.
						msg.what = 3;
						handler.sendMessage(msg);
					}else {
						//失败
						Message msg = Message.obtain();
						msg.obj = res;
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}).savePrivateConfig(privateConfig);
		}
	}
	
	private LinkedList<ChoiceItem> profileOptions;
	private LinkedList<ChoiceItem> addFriendOptions;
	private LinkedList<ChoiceItem> messageOptions;
	private LinkedList<ChoiceItem> feedScopeOptions;
	
	private ChoiceAdapter profileAdapter;
	private ChoiceAdapter addFriendAdapter;
	private ChoiceAdapter messageAdapter;
	private ChoiceAdapter feedScopeAdapter;
	
	/**
	 * Ticks one item per list by mapping codes "1" to "3" onto indexes 0 to 2. A null, empty or
	 * other code leaves that list's checks as they were, though its adapter is still refreshed. A
	 * null config changes nothing.
	 */
	private void applyConfigToLists(PrivateConfigInfo con) {
		if(null==con) {
			return;
		}
		
		// For example, pinfo "2" checks index 1 (friend_friend) and clears indexes 0 and 2.
		if("1".equals(con.pinfo)) {
			profileOptions.get(0).checked = true;
			profileOptions.get(1).checked = false;
			profileOptions.get(2).checked = false;
		}else if("2".equals(con.pinfo)) {
			profileOptions.get(0).checked = false;
			profileOptions.get(1).checked = true;
			profileOptions.get(2).checked = false;
		}else if("3".equals(con.pinfo)) {
			profileOptions.get(0).checked = false;
			profileOptions.get(1).checked = false;
			profileOptions.get(2).checked = true;
		}
		profileAdapter.notifyDataSetChanged();
		
		
		if("1".equals(con.friend)) {
			addFriendOptions.get(0).checked = true;
			addFriendOptions.get(1).checked = false;
			addFriendOptions.get(2).checked = false;
		}else if("2".equals(con.friend)) {
			addFriendOptions.get(0).checked = false;
			addFriendOptions.get(1).checked = true;
			addFriendOptions.get(2).checked = false;
		}else if("3".equals(con.friend)) {
			addFriendOptions.get(0).checked = false;
			addFriendOptions.get(1).checked = false;
			addFriendOptions.get(2).checked = true;
		}
		addFriendAdapter.notifyDataSetChanged();
		
		
		if("1".equals(con.message)) {
			messageOptions.get(0).checked = true;
			messageOptions.get(1).checked = false;
			messageOptions.get(2).checked = false;
		}else if("2".equals(con.message)) {
			messageOptions.get(0).checked = false;
			messageOptions.get(1).checked = true;
			messageOptions.get(2).checked = false;
		}else if("3".equals(con.message)) {
			messageOptions.get(0).checked = false;
			messageOptions.get(1).checked = false;
			messageOptions.get(2).checked = true;
		}
		messageAdapter.notifyDataSetChanged();
		
		
		if("1".equals(con.dp)) {
			feedScopeOptions.get(0).checked = true;
			feedScopeOptions.get(1).checked = false;
			feedScopeOptions.get(2).checked = false;
		}else if("2".equals(con.dp)) {
			feedScopeOptions.get(0).checked = false;
			feedScopeOptions.get(1).checked = true;
			feedScopeOptions.get(2).checked = false;
		}else if("3".equals(con.dp)) {
			feedScopeOptions.get(0).checked = false;
			feedScopeOptions.get(1).checked = false;
			feedScopeOptions.get(2).checked = true;
		}
		feedScopeAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Copies the four code fields into a new object so later edits to one do not show in the
	 * other. con must be non-null.
	 */
	private PrivateConfigInfo copyConfig(PrivateConfigInfo con) {
		PrivateConfigInfo ret = new PrivateConfigInfo();
		ret.pinfo = con.pinfo;
		ret.friend = con.friend;
		ret.message = con.message;
		ret.dp = con.dp;
		return ret;
	}
	
	/**
	 * Declared static and holding the activity through a WeakReference, so queued messages do not
	 * keep a finished activity strongly reachable.
	 */
	static class ActivityHandler extends Handler {
		
		WeakReference<PrivateConfigActivity> activityRef;
		
		ActivityHandler(PrivateConfigActivity act) {
			activityRef = new WeakReference<PrivateConfigActivity>(act);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PrivateConfigActivity act = activityRef.get();
			ServiceResult res = (ServiceResult)msg.obj;
			switch (msg.what) {
			case 1:
				//抓取私有配置成功
				PrivateConfigInfo data = (PrivateConfigInfo) res.getData();
				// copyConfig dereferences originalConfig, so the configs change only when the
				// reply carries data.
				if(null!=data) {
					act.originalConfig = data;
					act.editingConfig = act.copyConfig(act.originalConfig);
					act.applyConfigToLists(act.originalConfig);
				}
				break;
			// A failed fetch leaves both configs and all list checks unchanged.
			case 2:
				//抓取私有配置失败
				break;
				
			case 3:
				//保存私有配置成功
				act.originalConfig = act.copyConfig(act.editingConfig);
				// Commit: the saved working copy becomes the confirmed state and the lists redraw
				// from it. This is the first point at which the tapped item shows as checked.
				act.applyConfigToLists(act.originalConfig);
				break;
				
			case 4:
				//保存私有配置失败
				act.editingConfig = act.copyConfig(act.originalConfig);
				// Roll back: the working copy is reset from originalConfig and the lists redraw,
				// so the tapped choice never appears. The next tap starts again from the confirmed
				// state.
				act.applyConfigToLists(act.originalConfig);
				break;
				
			default:
				break;
			}
		}
		
	}
}
