/*
 * Synchronises the contact directory. onStart records the alert flags from the intent and, unless
 * a sync is already running, starts CheckContactsTask on a new thread. When the server reports
 * changes, the callback either sends message 1 to sync at once or message 2 to ask the user in a
 * dialog on the top activity. Message 1 runs ContactSyncTask on another thread. The outcomes
 * handled here clear the static syncing flag and stop the service. The callback also broadcasts
 * its result code locally to SynEnterContactActivity.refreshAction.
 */
package com.ralreno.oncon.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.SynEnterContactActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppConfig2;
import unnamed.AppDataSync;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.DeptHideSync;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;

public class SynService extends BaseService
{
	
	class ContactSyncTask implements Runnable{
		String contactData;
		public ContactSyncTask(String s){
			this.contactData = s;
		}
		public void run(){
			try {
				// a full sync (lasttime "0") replaces the directory the device holds
				if (firstSync) {
					new com.ralreno.oncon.data.db.MemberHelper(AccountData.getInstance().getUsername()).delAllContacts();
				}
				// needAlert is whatever the most recent onStart intent supplied.
				UserAccountManager.syncContacts(SynService.this, AccountData.getInstance().getUsername(), contactData, needAlert);
				// The last-sync time is recorded only after syncContacts returns without throwing.
				MyApplication.getInstance().appPreferences.setSynContactsLastTime(System.currentTimeMillis());
				
				// AppDataSync runs only after a full first sync, while DeptHideSync runs after
				// every sync.
				if (firstSync) {
					AppDataSync.startSync();
				}
				
				DeptHideSync.startSync();
				
				UserAccountManager.finishSync(SynService.this);
			} catch (Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			} finally {
				// The finally clears the flag and stops the service even when a step throws.
				syncing = false;
				SynService.this.stopSelf();
			}
		}
	}
	private static SynService instance;
	/**
	 * Static, so it outlives a single service object. It is set in onStart and cleared when a sync
	 * ends or is refused.
	 */
	static boolean syncing;
	boolean needAlert = false;
	/**
	 * Defaults to true, so the user is asked before an incremental sync unless the intent passes
	 * false.
	 */
	boolean needMoreUpdateAlert = true;
	/**
	 * Becomes true only when the account's lasttime is "0".
	 */
	boolean firstSync = false;
	
	public static boolean isRunning() {
		return instance != null;
	}
	
	NetworkInfoHelper helper;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the main thread, so the sync itself is moved onto a new thread.
			case 1:
				String contactData = (String)msg.obj;
				new Thread(new ContactSyncTask(contactData)).start();
				break;				
			case 2:
				// info holds {total, pagecount, contacts}, and the confirm button forwards
				// info[2].
				final String[] info = (String[])msg.obj;
				int showTimes = 0;
				// Makes up to three attempts to show the dialog. Success breaks out, and each
				// failure increments showTimes in finally. On the third failure, when showTimes is
				// 2, the service gives up, clears the flag and stops.
				while (showTimes<3) {
					try {
						((Runnable)new Runnable(){
							public void run() {
								new AlertDialog.Builder(
										MyApplication.getInstance().appController.getTopActivity())
										.setOnCancelListener(
												new DialogInterface.OnCancelListener() {
													@Override
													public void onCancel(DialogInterface arg0) {
														syncing = false;
														SynService.this.stopSelf();
													}
												})
										.setMessage(getString(R.string.sync_contants_memo))
										.setPositiveButton(
												R.string.confirm,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// Confirming continues through message 1. Cancel,
														// back or dismissal instead clears the flag and
														// stops.
														handler
																.obtainMessage(1,info[2])
																.sendToTarget();
													}
												})
										.setNegativeButton(
												R.string.cancel,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														syncing = false;
														SynService.this.stopSelf();
													}
												}).show();
							
							}
						}).run();
						break;
					} catch (Exception e) {
						if (showTimes==2) {
							syncing = false;
							SynService.this.stopSelf();
						}
					} finally {
						showTimes++;
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		helper = new NetworkInfoHelper(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent keeps the previous flags. The flags are read before the syncing check, so
		// a repeated start updates them even for a sync already running.
		if(intent!=null){
			needAlert = intent.getBooleanExtra("isNeedAlert", false);
			needMoreUpdateAlert = intent.getBooleanExtra("isNeedMoreUpdateAlert", true);
		}
		if (syncing) {
			return;
		}
		syncing = true;
		new Thread(new CheckContactsTask()).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	class CheckContactsTask implements Runnable{
		public void run(){
			UserAccountManager.checkContacts(SynService.this, new UserAccountManager.LoginCallback() {
				
				@Override
				public void onLogined(String resultCode, String reason, AccountData account) {
					
				}
				
				@Override
				public void onCheckContactsed(String resultCode, String total,
						String pagecount, String contacts) {
					// total must parse as a number when resultCode is "0". The code is rewritten
					// to "-2", so the broadcast reports "-2" whenever a sync goes ahead.
					if("0".equals(resultCode) && Long.parseLong(total)>0){
						resultCode = "-2";
						if ("0".equals(AccountData.getInstance().getLasttime())) {
							firstSync = true;
							handler.obtainMessage(1, contacts).sendToTarget();
						} else {
							if (!needMoreUpdateAlert) {
								handler.obtainMessage(1, contacts).sendToTarget();
								
							} else {
								handler.obtainMessage(2, new String[]{total, pagecount,contacts}).sendToTarget();
							} 
						}
					} else {
						// With no changes the sync time and DeptHideSync are still updated, and a
						// toast appears only when needAlert was requested.
						if("0".equals(resultCode) && Long.parseLong(total)==0){
							MyApplication.getInstance().appPreferences.setSynContactsLastTime(System.currentTimeMillis());
							DeptHideSync.startSync();
							if (needAlert) {
								MyApplication.getInstance().appController.getTopActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Activity topActivity = MyApplication.getInstance().appController.getTopActivity();
										// Only these two activity types get the toast, and any
										// other top activity shows nothing.
										if(topActivity instanceof BaseActivity){
											((BaseActivity) topActivity).toastToMessage(R.string.contact_no_change);
										} else if(topActivity instanceof FragmentBaseActivity){
											((FragmentBaseActivity)topActivity).showToast(R.string.contact_no_change);
										}
									}
								});
							}
						}
						// Also reached for any resultCode other than "0", which ends the sync
						// without changes.
						syncing = false;
						SynService.this.stopSelf();
					}
					// Sent on every callback, including before a sync that is going ahead has
					// finished.
					Intent intent = new Intent();
					intent.putExtra("sync_result", resultCode);
					intent.setAction(SynEnterContactActivity.refreshAction);
					AppUtil.sendLocalBroadcastWithContext(SynService.this, intent);
				}
			},needAlert);
		}
	}

}
