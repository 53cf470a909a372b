/*
 * Lets the user start an incremental or a full contact sync, and shows a progress bar until a
 * result broadcast arrives. A click on either row posts message 1 or 2 to SyncHandler to show the
 * matching bar, then starts the sync service, the group sync and a public-account sync.
 * SyncResultReceiver is registered in onCreate through AppUtil's local-receiver helper and
 * unregistered in onDestroy. It turns each refreshAction broadcast into message 3, which hides
 * both bars and toasts the outcome. The visible progress bars serve as the "sync running" flag
 * that blocks a second start.
 */
package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.lang.ref.WeakReference;

import unnamed.AppUtil;
import unnamed.PublicAccountManager;
import unnamed.StringUtils;

public class SynEnterContactActivity extends BaseActivity {

	/**
	 * Action matched by SyncResultReceiver; the broadcast is expected to carry the outcome in the
	 * "sync_result" string extra.
	 */
	public static String refreshAction = "com.ralreno.rhtx.synentercontact.refresh";
	ProgressBar refreshProgress;
	ProgressBar fullRefreshProgress;
	SyncResultReceiver syncResultReceiver;

	/**
	 * The handler holds the activity only through a weak reference, so queued messages do not keep
	 * a finished activity alive.
	 */
	private SyncHandler syncHandler = new SyncHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initLayout();
		initViews();
		initListeners();
		registerSyncReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtil.unregisterLocalReceiver(this, syncResultReceiver);
	}

	public void initLayout() {
		setContentView(R.layout.syn_enter_contact);
	}

	public void initViews() {
		refreshProgress = (ProgressBar) findViewById(R.id.syn_enter_contact_refresh);
		fullRefreshProgress = (ProgressBar) findViewById(R.id.syn_enter_contact_full_refresh);
	}

	public void initData() {
		
	}
	
	public void registerSyncReceiver() {
		syncResultReceiver = new SyncResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(refreshAction);

		AppUtil.registerLocalReceiver(SynEnterContactActivity.this, syncResultReceiver, intentFilter);
	}

	public void initListeners() {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int id = v.getId();
		
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.syn_enter_contact_RL) {
			// If either bar is visible a sync is already running, so the user only gets a toast
			// and nothing is started.
			if (fullRefreshProgress.getVisibility() == View.VISIBLE
					|| refreshProgress.getVisibility() == View.VISIBLE) {
				toastToMessage(R.string.syn_enter_contact_ing);
			} else {
				// When StringUtils.isEmpty reports no bound phone number, the click does nothing
				// at all: no bar, no toast and no sync.
				if (!StringUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
					Message msg = new Message();
					msg.what = 1;
					syncHandler.sendMessage(msg);
					AppUtil.startSynService();
					AppUtil.syncGroups();
					
					PublicAccountManager publicAccountManager = new PublicAccountManager(this);
					publicAccountManager.syncIfStale(true, false);
				}
			}
		} else if (id == R.id.syn_enter_contact_full_RL) {
			if (fullRefreshProgress.getVisibility() == View.VISIBLE
					|| refreshProgress.getVisibility() == View.VISIBLE) {
				toastToMessage(R.string.syn_enter_contact_ing);
			} else {
				if (!StringUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
					Message msg = new Message();
					msg.what = 2;
					syncHandler.sendMessage(msg);
					// Resetting the last sync time to "0" before the service starts is the only
					// step that differs from the plain refresh branch above.
					AccountData.getInstance().setLasttime("0");
					AppUtil.startSynService();
					AppUtil.syncGroups();
					
					PublicAccountManager publicAccountManager = new PublicAccountManager(this);
					publicAccountManager.syncIfStale(true, false);
				}
			}
		}
	}

	class SyncResultReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String syncstate = intent.getStringExtra("sync_result");
			if (action.equals(refreshAction)) {
				Message msg = new Message();
				msg.what = 3;
				// The raw extra is forwarded as the message object, so it is null if the broadcast
				// carried no "sync_result".
				msg.obj = syncstate;
				syncHandler.sendMessage(msg);
			}
		}
	}

	static class SyncHandler extends Handler {
		WeakReference<SynEnterContactActivity> activityRef;

		SyncHandler(SynEnterContactActivity activity) {
			activityRef = new WeakReference<SynEnterContactActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SynEnterContactActivity synEnterContactActivity = activityRef
					.get();
			// Message codes: 1 shows the incremental refresh bar, 2 shows the full refresh bar,
			// and 3 ends any sync by hiding both bars.
			switch (msg.what) {
			case 1:
				synEnterContactActivity.refreshProgress
						.setVisibility(View.VISIBLE);
				break;
			case 2:
				synEnterContactActivity.fullRefreshProgress
						.setVisibility(View.VISIBLE);
				break;
			case 3:
				synEnterContactActivity.refreshProgress
						.setVisibility(View.GONE);
				synEnterContactActivity.fullRefreshProgress
						.setVisibility(View.GONE);
				String syncstate = (String) msg.obj;
				// "0" toasts success, "-2" hides the bars with no toast, and any other value, null
				// included, toasts failure. For example, "1" produces the failure toast.
				if ("0".equals(syncstate)) {
					synEnterContactActivity.toastToMessage(String.format(
							synEnterContactActivity
									.getString(R.string.enterprise_sync_resulttip),
							synEnterContactActivity
									.getString(R.string.success)));
				} else if ("-2".equals(syncstate)) {
				} else {
					synEnterContactActivity.toastToMessage(String.format(
							synEnterContactActivity
									.getString(R.string.enterprise_sync_resulttip),
							synEnterContactActivity.getString(R.string.fail)));
				}
				break;
			}
		}
	}
}
