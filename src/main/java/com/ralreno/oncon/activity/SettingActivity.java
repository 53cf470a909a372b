/*
 * Builds the settings screen. AppConfig flags decide which rows are shown, and each tap either
 * opens another screen with an analytics event or posts a message to SettingHandler. Service calls
 * for the contact-sync state and the location-monitoring state run on plain threads and report
 * back only through that handler, which is created with the activity on the main thread. The
 * handler updates the views and AppConfig.locMonitorEnabled. initViews must run before initData,
 * because initData and its helpers write into views that initViews looks up. Confirming the exit
 * dialog or the change-account dialog also ends in a handler message rather than acting directly.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.PrivateConfigActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppUtil;
import unnamed.ConfigTags;
import unnamed.ExitDialog;
import unnamed.OnconServiceClient;
import unnamed.SerializableFileStore;
import unnamed.ServiceResult;
import unnamed.SkinConfig;
import unnamed.SkinLoader;
import unnamed.StringUtils;

public class SettingActivity extends BaseActivity {
	
	RelativeLayout languageLayout;
	RelativeLayout disturbLayout;
	RelativeLayout storageLayout;
	RelativeLayout feedbackLayout;
	AlertDialog.Builder menuDialog;
	/**
	 * Labels for the exitMode 0 menu: index 0 is change account and index 1 is exit, matching the
	 * which checks in onClick.
	 */
	String[] exitOptions;
	TextView syncContactText;
	ExitDialog exitDialog;
	ExitDialog changeAccountDialog;
	
	RelativeLayout offlineMsgNoticeLayout;
	
	ImageView autoUpdateToggle;
	ImageView locMonitorToggle;
	RelativeLayout locMonitorLayout;
	
	RelativeLayout yixinCloudLayout;
	
	RelativeLayout accountSafeLayout;
	TextView locMonitorMemo;
	
	/**
	 * Message codes for SettingHandler. CHANGE_ACCOUNT and EXIT come from the dialogs,
	 * CHANGE_AUTOUPDATE comes from a row tap, and codes 4 to 7 come from the background service
	 * queries.
	 */
	private final static int CHANGE_ACCOUNT = 1;//切换帐号
	private final static int EXIT = 2;//退出
	private final static int CHANGE_AUTOUPDATE = 3;
	private final static int SHOW_SYNC = 4; //显示号码同步
	private final static int HIDE_SYNC = 5; //不显示号码同步
	private final static int SHOW_LOC_MONITOR = 6; //定位监控已开启
	private final static int HIDE_LOC_MONITOR = 7; //定位监控已关闭

	/**
	 * The account's bound phone number after StringUtils.formatMobile; every service query on this
	 * screen is keyed on it.
	 */
	String bindPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		initData();
	}

	private void initData() {
		// bindPhone and dataManager are set before checkSyncStatus starts its thread, because that
		// thread reads both.
		bindPhone = StringUtils.formatMobile(AccountData.getInstance().getBindphonenumber());
		dataManager = new OnconServiceClient(SettingActivity.this);
		exitOptions = new String[] { getString(R.string.changeaccount), getString(R.string.exit) };
		// The worker thread only posts the skin lookup back to the UI thread, so loadObject and
		// setText run on the main thread after onCreate returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SkinConfig skinConfig_TEMP = (SkinConfig) SerializableFileStore
								.loadObject(SkinLoader.SKIN_DIR,
										MyApplication.getInstance());
						// Example: if the skin config has an APP_SHORT_NAME_KEY entry with value
						// "X", the label becomes "X" followed by R.string.cloud. A missing config,
						// missing workData, missing entry or empty value each fall back to
						// R.string.yixin_cloud.
						String resourceName = "";
						if (skinConfig_TEMP != null && skinConfig_TEMP.workData != null) {
							if (skinConfig_TEMP.workData.entries.get(ConfigTags.APP_SHORT_NAME_KEY) != null ) {
								resourceName = skinConfig_TEMP.workData.entries.get(ConfigTags.APP_SHORT_NAME_KEY).value;
							}
							if (TextUtils.isEmpty(resourceName)) {
								syncContactText.setText(getString(R.string.yixin_cloud));
							} else {
								syncContactText.setText(resourceName+getString(R.string.cloud));
							}
						}else {
							syncContactText.setText(getString(R.string.yixin_cloud));
						}
					}
				});
				
			}
		}).start();
		// Reads the stored auto-update preference synchronously so the toggle is correct on first
		// draw.
		updateAutoUpdateState();
		// Starts the background sync query; its result can later change the location-monitor rows
		// through SHOW_SYNC or HIDE_SYNC.
		checkSyncStatus();
	}
	
	public void initLayout() {
		setContentView(R.layout.activity_setting);
	}
	
	@Override
    protected void onResume() { 
        super.onResume();
        // Runs on every resume, so the show event is logged each time the user returns to this
        // screen, not just once.
        AnalyticsAgent.setAppVersion(AppConstants.APP_VERSION);
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_SHOW, null, null);
    }
	
	
	public void initViews() {
		syncContactText = (TextView) findViewById(R.id.syncpcontact);
		offlineMsgNoticeLayout = (RelativeLayout) findViewById(R.id.setting_offline_msg_notice);
		languageLayout = (RelativeLayout) findViewById(R.id.setting_language_change);
		disturbLayout = (RelativeLayout) findViewById(R.id.setting_disturb);
		storageLayout = (RelativeLayout) findViewById(R.id.setting_storage_space);
		autoUpdateToggle = (ImageView) findViewById(R.id.togglebutton_auto_update);
		locMonitorToggle = (ImageView) findViewById(R.id.togglebutton_loc_moniter_switch);
		locMonitorLayout = (RelativeLayout) findViewById(R.id.setting_loc_moniter_switch);
		locMonitorMemo = (TextView) findViewById(R.id.loc_moniter_switch_memo);
		yixinCloudLayout = (RelativeLayout) findViewById(R.id.setting_yixincloud);
		accountSafeLayout = (RelativeLayout) findViewById(R.id.setting_accountandsafe);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);

		// Applies the current AppConfig.locMonitorEnabled value; SettingHandler calls this again
		// after the sync query changes that flag.
		updateLocMonitorVisibility();

		// The change-account dialog hides its checkbox, so its confirm button only ever posts
		// CHANGE_ACCOUNT.
		changeAccountDialog = new ExitDialog(SettingActivity.this);
		changeAccountDialog.setCheckVisibility(View.GONE);
		changeAccountDialog.setMessage(R.string.dialog_change_account_message);
		changeAccountDialog.setConfirmButton(R.string.confirmchangeaccount,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// The dialog is dismissed before the message is posted, so it is already
						// closing when the handler starts the app exit.
						Message message = new Message();
						message.what = CHANGE_ACCOUNT;
						handler.sendMessage(message);
					}
				});
		changeAccountDialog.setCancelButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});

		
		exitDialog = new ExitDialog(SettingActivity.this);
		// The checkbox appears only when showExitCheckbox is true and disableExitCheckbox is
		// false.
		if (AppConfig.showExitCheckbox && !AppConfig.disableExitCheckbox) {
			exitDialog.setCheckVisibility(View.VISIBLE);
		}
		exitDialog.setMessage(R.string.dialog_message);
		exitDialog.setConfirmButton(R.string.confirmexit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						Message message = new Message();
						message.what = EXIT;
						// When disableExitCheckbox is true, arg1 keeps its default of 0, so EXIT
						// always takes the non-clearing branch in the handler.
						if (!AppConfig.disableExitCheckbox) {
							message.arg1 = exitDialog.isChecked()? 1 : 0;
						}
						handler.sendMessage(message);
					}
				});
		exitDialog.setCancelButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		
		// One builder is kept and reused; onClick sets its items and listener again before each
		// show.
		menuDialog = new AlertDialog.Builder(SettingActivity.this);

		// Each optional row follows its own AppConfig flag, and a false flag removes the row from
		// the layout with GONE.
		if (AppConfig.showPrivateConfig) {
			findViewById(R.id.setting_private_config).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.setting_private_config).setVisibility(View.GONE);
		}

			
			if (AppConfig.showOfflineMsgNotice) {
				offlineMsgNoticeLayout.setVisibility(View.VISIBLE);
			} else {
				offlineMsgNoticeLayout.setVisibility(View.GONE);
			}
			
			if (AppConfig.showLanguageChange) {
				languageLayout.setVisibility(View.VISIBLE);
			} else {
				languageLayout.setVisibility(View.GONE);
			}
			
			
			if (AppConfig.showAccountAndSafe) {
				accountSafeLayout.setVisibility(View.VISIBLE);
			} else {
				accountSafeLayout.setVisibility(View.GONE);
			}
			
			if (AppConfig.showDisturb) {
				disturbLayout.setVisibility(View.VISIBLE);
			} else {
				disturbLayout.setVisibility(View.GONE);
			}
			
			if (AppConfig.showStorageSpace) {
				storageLayout.setVisibility(View.VISIBLE);
			} else {
				storageLayout.setVisibility(View.GONE);
			}
			
			//易信云服务
			if (AppConfig.showCloudService) {
				yixinCloudLayout.setVisibility(View.VISIBLE);
			} else {
				yixinCloudLayout.setVisibility(View.GONE);
			}
			
			if (AppConfig.showFeedback) {
				feedbackLayout.setVisibility(View.VISIBLE);
			} else {
				feedbackLayout.setVisibility(View.GONE);
			}
	}

	/**
	 * Shows or hides both the location-monitor row and its memo text together, based on
	 * AppConfig.locMonitorEnabled.
	 */
	private void updateLocMonitorVisibility() {
		if (AppConfig.locMonitorEnabled) {
			locMonitorLayout.setVisibility(View.VISIBLE);
			locMonitorMemo.setVisibility(View.VISIBLE);
		} else {
			locMonitorLayout.setVisibility(View.GONE);
			locMonitorMemo.setVisibility(View.GONE);
		}
	}

	/**
	 * Syncs the toggle's selected state with the saved preference; the handler's CHANGE_AUTOUPDATE
	 * case later flips both together.
	 */
	private void updateAutoUpdateState() {
		if (MyApplication.getInstance().appPreferences.isAutoUpdate()) {
			autoUpdateToggle.setSelected(true);
		} else {
			autoUpdateToggle.setSelected(false);
		}
	}
	
	/**
	 * If AppConfig.checkContactSync is false, no query is made and the location-monitor rows keep
	 * the visibility set in initViews.
	 */
	private void checkSyncStatus(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(AppConfig.checkContactSync){
					loadContactSyncState();
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
			// Each branch matches one row or title button id; ids not listed here are handled only
			// by super.onClick.
			if (id == R.id.common_title_TV_left) {
			//返回
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_BACK, null, null);
			finish();
		}else if(id == R.id.setting_about){
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_ABOUT, null, null);
			Intent intent = new Intent(this,AboutActivity.class);
			startActivity(intent);
		}else if(id == R.id.setting_yixincloud){
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_CLOUD, null, null);
			Intent intent = new Intent(SettingActivity.this,PersonalContactSettingActivity.class);
			startActivity(intent);
		}else if(id == R.id.setting_accountandsafe){
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_ACCOUNT_SAFE, null, null);
			Intent intent = new Intent(SettingActivity.this,AccountAndSafeActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_private_config) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_PRIVATE_CONFIG, null, null);
			// 服务器参数设置
			Intent intent = new Intent(SettingActivity.this,
					PrivateConfigActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_offline_msg_notice) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_OFFLINE_MSG, null, null);
			Intent intent = new Intent(SettingActivity.this,
					OffMsgNoticeActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_privacy) {
			Intent intent = new Intent(this,
					PrivacyActivity.class);
			startActivity(intent);
		}else if (id == R.id.setting_feedback) {
			AnalyticsAgent.logEventCode(this, AppConstants.EVENT_FEEDBACK, null, null);
			Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
	        // The feedback page is opened in WebViewActivity, with AppConfig.feedbackUrl passed
	        // under the "url" extra.
	        intent.putExtra("url",AppConfig.feedbackUrl);
	        startActivity(intent);
		}  else if (id == R.id.setting_auto_update) {
			// The tap does not flip anything directly; the preference and the toggle are both
			// changed in the handler's CHANGE_AUTOUPDATE case.
			handler.sendEmptyMessage(CHANGE_AUTOUPDATE);
		} else if (id == R.id.setting_exit) {
			// exitMode 0 shows a menu offering both choices, 1 goes straight to the exit dialog, 2
			// goes straight to the change-account dialog, and any other value does nothing.
			if(AppConfig.exitMode==0){
				AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_EXIT, null, null);
				// setItems replaces the listener on each tap; in the callback, which 0 is change
				// account and any other index is exit.
				menuDialog.setItems(exitOptions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_CHANGE_ACCOUNT, null, null);
									// The isShowing checks stop a second tap from stacking the
									// same dialog twice.
									if(!changeAccountDialog.isShowing()){
										changeAccountDialog.show();
									}
								} else {
									AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_EXIT_APP, null, null);
									if(!exitDialog.isShowing()){
										exitDialog.show();
									}
								}
							}
						});
				menuDialog.show();
			}else if(AppConfig.exitMode==1){
				AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_EXIT_APP, null, null);
				if(!exitDialog.isShowing()){
					exitDialog.show();
		        }
			}else if(AppConfig.exitMode==2){
				AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_CHANGE_ACCOUNT, null, null);
				if(!changeAccountDialog.isShowing()){
					changeAccountDialog.show();
		        }
			}
		} else if (id == R.id.setting_disturb) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_DISTURB, null, null);
			Intent intent = new Intent(SettingActivity.this,
					DisturbOpenOrCloseSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_storage_space) {
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SETTING_STORAGE, null, null);
			Intent intent = new Intent(SettingActivity.this,
					RetainMsgActivity.class);
			startActivity(intent);
		} else if(id==R.id.setting_skin_rl){
			Intent intent = new Intent(SettingActivity.this,SettingSkinActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_loc_moniter_switch) {
			// The request is the opposite of the toggle's current state: selected sends "0" and
			// unselected sends "1". The toggle itself changes only after updateLocMonitor hears
			// back from the service.
			final boolean enabled = locMonitorToggle.isSelected();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (enabled) {
						updateLocMonitor("0");
					} else {
						updateLocMonitor("1");
					}
				}
			}).start();
		} else if(id == R.id.setting_language_change){
			Intent intent = new Intent(SettingActivity.this,LanguageChangeActivity.class);
			startActivity(intent);
		} 
	}
	
	/**
	 * A code of "1" means success. Data "1" selects the toggle, and "0" or "2" deselect it. Any
	 * other data, or a failed call, leaves the toggle as it was.
	 */
	private void loadLocMonitorState(){
		ServiceResult sr = dataManager.queryLocMonitorState(bindPhone);
		if ("1".equalsIgnoreCase(sr.getCode())) {
			String result = (String)sr.getData();
			if("0".equalsIgnoreCase(result)){
				handler.sendEmptyMessage(HIDE_LOC_MONITOR);
			}else if("1".equalsIgnoreCase(result)){
				handler.sendEmptyMessage(SHOW_LOC_MONITOR);
			}else if("2".equalsIgnoreCase(result)){
				handler.sendEmptyMessage(HIDE_LOC_MONITOR);
			}
		}
	}
	/**
	 * On success with data "1", the rows are shown and the location-monitor state is then queried
	 * on the same worker thread. Data "0" or any non-"1" code hides the rows. Success with other
	 * data posts nothing.
	 */
	private void loadContactSyncState(){
		ServiceResult sr = dataManager.queryContactSyncState(bindPhone);
		if ("1".equalsIgnoreCase(sr.getCode())) {
			String result = (String)sr.getData();
			if("0".equalsIgnoreCase(result)){
				handler.sendEmptyMessage(HIDE_SYNC);
			}else if("1".equalsIgnoreCase(result)){
				handler.sendEmptyMessage(SHOW_SYNC);
				loadLocMonitorState();
			}
		}else{
			handler.sendEmptyMessage(HIDE_SYNC);
		}
	}
	
	/**
	 * On success, the toggle is set to the requested value ("1" selects it, "0" deselects it). Any
	 * failure deselects it, whatever was requested.
	 */
	private void updateLocMonitor(String value){
		ServiceResult sr = dataManager.setLocMonitorState(bindPhone, value);
		if ("1".equalsIgnoreCase(sr.getCode())) {
			if("1".equalsIgnoreCase(value)){
				handler.sendEmptyMessage(SHOW_LOC_MONITOR);
			}else if("0".equalsIgnoreCase(value)){
				handler.sendEmptyMessage(HIDE_LOC_MONITOR);
			}
		}else{
			handler.sendEmptyMessage(HIDE_LOC_MONITOR);
		}
	}
	/**
	 * Assigned in initData; every service call in this class goes through this instance.
	 */
	private OnconServiceClient dataManager;
	/**
	 * Created as the activity is constructed, on the main thread, so handleMessage runs on the
	 * main looper.
	 */
	private SettingHandler handler = new SettingHandler(this);
 
	/**
	 * The handler is static and holds only a weak reference, so messages queued by the worker
	 * threads do not keep the activity alive.
	 */
	static class SettingHandler extends Handler {
		WeakReference<SettingActivity> activityRef;
		SettingHandler(SettingActivity activity){
			activityRef = new WeakReference<SettingActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every case uses this activity reference, including AppUtil calls and direct view
			// updates.
			SettingActivity activity = activityRef.get();
			switch (msg.what) {
			case CHANGE_ACCOUNT:
				AppUtil.exitApp(activity);
				break;
			case EXIT:
				// arg1 is 1 only when the exit dialog's checkbox was ticked at confirm time.
				boolean clearLogin = (msg.arg1 == 1) ? true : false;
				// exit: with the box checked the login is cleared too, else the account stays
				if (clearLogin) {
					AppUtil.exitApp(activity, false);
				} else {
					AppUtil.sendLocalBroadcastWithContext(activity, new Intent("com.exit.app"));
				}
				break;
			case CHANGE_AUTOUPDATE:
				// Example: if auto-update is on, the toggle is deselected and the preference is
				// saved as false; the next tap reverses both.
				if (MyApplication.getInstance().appPreferences.isAutoUpdate()) {
					activity.autoUpdateToggle.setSelected(false);
					MyApplication.getInstance().appPreferences.setAutoUpdate(false);
				} else {
					activity.autoUpdateToggle.setSelected(true);
					MyApplication.getInstance().appPreferences.setAutoUpdate(true);
				}
				AnalyticsAgent.logEvent(activityRef.get(), AppConstants.EVENT_SETTING_AUTO_UPDATE+"", null, null, 0);
				break;
			case SHOW_SYNC:
				// The sync result is written into the global AppConfig.locMonitorEnabled flag, and
				// updateLocMonitorVisibility then reads that flag again.
				AppConfig.locMonitorEnabled = true;
				activity.updateLocMonitorVisibility();
				break;
			case HIDE_SYNC:
				AppConfig.locMonitorEnabled = false;
				activity.updateLocMonitorVisibility();
				break;
			// These two codes only change the toggle's selection; row visibility is handled by
			// SHOW_SYNC and HIDE_SYNC.
			case SHOW_LOC_MONITOR:
				activity.locMonitorToggle.setSelected(true);
				break;
			case HIDE_LOC_MONITOR:
				activity.locMonitorToggle.setSelected(false);
				break;
			}
		}
	}
}
