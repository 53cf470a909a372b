/*
 * Central static helper for the app's session life cycle: it starts and stops background services,
 * logs the IM layer in and out, runs the login, logout and exit sequences, copies server-provided
 * URLs into static configuration fields, applies the UI locale, schedules location alarms and
 * decides when the gesture lock screen appears. Its methods share state mostly through singletons
 * and static fields held elsewhere, chiefly MyApplication, AccountData, ImManager and the
 * AppConfig2 flags that switch whole features off. loadDataAndEnter and logoutAndExit both stop
 * MyService and then call ensureImLogin, whose login listener starts MyService again, before
 * starting the contact sync. The exit paths do their teardown on a new worker thread and end
 * either with the local broadcast "com.exit.app" or by opening the login screen.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.ralreno.core.util.js.ClearCacheDealer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.sip.util.RhtxService;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.AccountHelper;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.PublicAccountIndicatorHelper;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.service.SyncContactChangeService;
import com.ralreno.oncon.service.SyncPersonalContactService;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppUtil {
	/**
	 * Monitor for startMyServiceIfNeeded, so that two threads that both see MyService stopped do
	 * not both go on to start it.
	 */
	private static final Object lock = new Object();

	/**
	 * Stops the app's background services at logout or exit. Calling stopService for a service
	 * that is not running is harmless, so most calls here are unconditional; only SynService and
	 * AppStatusService are first checked through their own isRunning flags.
	 */
	public static void stopBackgroundServices() {
		if (SynService.isRunning())
			MyApplication
					.getInstance()
					.stopService(
							new Intent(MyApplication.getInstance(),
									SynService.class));
		AppUtil.stopRhtxService();
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(),
						SyncPersonalContactService.class));

		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), MusicService.class));

		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(),
						NewRecommendAttentionService.class));
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(),
						SyncContactChangeService.class));

		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), OnLocService.class));
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(),
						ScheduledLocService.class));
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), LocFGService.class));

		if (AppStatusService.isRunning())
			MyApplication
					.getInstance()
					.stopService(
							new Intent(MyApplication.getInstance(),
									AppStatusService.class));

	}

	public static void startMyServiceIfNeeded() {
		// With IM switched off in AppConfig2, MyService is never started from here.
		if (!AppConfig2.imEnabled)
			return;

		// The outer check avoids taking the lock when MyService is already running; the inner one,
		// made under the lock, keeps a thread that waited for the lock from starting the service a
		// second time right after another thread did.
		if (!MyService.isRunning()) {
			synchronized (lock) {
				if (!MyService.isRunning()) {
					MyApplication.getInstance().startService(
							new Intent(MyApplication.getInstance(),
									MyService.class));
				}
			}
		}
	}

	public static void stopMyService(Context context) {
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), MyService.class));
	}

	/** Starts the upload and download of the phone's own contacts. */
	public static void syncPersonalContacts() {
		MyApplication.getInstance().startService(
				new Intent(MyApplication.getInstance(),
						SyncPersonalContactService.class));
	}

	public static void stopPersonalContactSync() {
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(),
						SyncPersonalContactService.class));
	}

	/**
	 * Stops MyService and then lets ServiceHelper.stopServices stop whatever else it handles for
	 * the given context; the exit paths use this rather than stopMyService.
	 */
	public static void stopMyServiceAndCleanup(Context context) {
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), MyService.class));
		ServiceHelper.stopServices(context);
	}

	public static void startOnLocService(Context context) {
		if (!AppConfig2.locEnabled)
			return;

		// A null OnLocService.mDemoService is taken to mean the service is not running; when it is
		// set, the start is skipped and only logged, so repeated calls do not start it again.
		if (null == OnLocService.mDemoService) {
			Logger.info(AppConfig2.logTag, "启动OnLocService.mDemoService服务");
			Intent intent = new Intent(context, OnLocService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		} else {
			Logger.info(AppConfig2.logTag, "OnLocService.mDemoService服务已经启动，不需要重复启动");
		}
	}

	/** Same as startOnLocService: once the field-staff account is open, location reporting starts. */
	public static void markAccountOpened(Context context) {
		startOnLocService(context);
	}

	public static void refreshImConnection() {
		if (!AppConfig2.imEnabled)
			return;

		// Only an existing IM manager is logged out; ImManager.getInstance is not called when none
		// was created, so this never builds a manager just to log it out.
		if (ImManager.isCreated()) {
			ImManager.getInstance().logout();
		}
	}

	public static void closeDatabase() {
		DatabaseMan dbMan = DatabaseMan.getInstance();
		// The null check lets this run when DatabaseMan has no instance at that moment.
		if (null != dbMan) {
			dbMan.close();
		}
	}
	
	/**
	 * Removes the notifications posted under ids 1000 and 3023; cancelling an id that is not
	 * currently shown does nothing.
	 */
	public static void cancelNotifications() {
		// 清除通知栏图标
		((NotificationManager) MyApplication.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(1000);

		if(!MyApplication.isTbsEnabled) {
			MyApplication.isTbsEnabled = true;
		}
		((NotificationManager) MyApplication.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(3023);

	}

	/**
	 * Stops location tracking, asks ActivityManager to restart this package and then kills the own
	 * process. The location stop sits in its own try, so an exception there cannot prevent the
	 * restart and the kill.
	 */
	public static void restartApp() {
		//停止相关服务
		try {
			MapLocator.getInstance().stopLocation();
		} catch (Exception e) {
		}
		
		((ActivityManager) MyApplication.getInstance().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE))
				.restartPackage(MyApplication.getInstance()
						.getApplicationContext().getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Group sync goes through ImManager, so like the other IM helpers it is skipped when IM is
	 * switched off.
	 */
	public static void syncGroups() {
		if (!AppConfig2.imEnabled)
			return;

		ImManager.getInstance().getGroupChatManager().synGroups();
	}

	public static void ensureImLogin() {
		if (!AppConfig2.imEnabled)
			return;

		try {
			// Three cases: with no IM manager yet it does a full login; with one for the same user
			// as AccountData's IM username it only wakes that connection's heartbeat; with one for
			// another user it destroys it and logs in again. An exception, such as the
			// NullPointerException from a null IM username in the equals call, is logged and not
			// rethrown.
			if (ImManager.isCreated()) {
				if (AccountData.getInstance()
						.getIMUsername()
						.equals(ImManager.getInstance().getAccount()
								.getUsername())) {
					ImManager.getInstance().getConnection()
							.wakeupHeartBeat(ImManager.getInstance().getAccount());
				} else {
					reLoginIm();
				}
			} else {
				loginIm();
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	private static void reLoginIm() {
		// Destroying the manager and releasing the chat session manager first makes the
		// getInstance calls in loginIm run after the previous user's instances are gone.
		ImManager.destroy();
		if (ChatSessionManager.isCreated()) {
			ChatSessionManager.getInstance().release();
		}

		loginIm();
	}

	private static void loginIm() {
		// Both managers are requested before login, so both exist while the login runs and while
		// its listener fires.
		ImManager.getInstance();
		ChatSessionManager.getInstance();
		
		// Both listener branches start MyService, so it runs after any login attempt, whether it
		// succeeded or failed; this is what restarts it after loadDataAndEnter and logoutAndExit
		// stopped it.
		ImManager.getInstance().login(new IMLoginListener() {

			@Override
			public void onSuccess() {
				AppUtil.startMyServiceIfNeeded();
			}

			@Override
			public void onError(IMLoginoutListener.ERRORCODE code, String msg) {
				AppUtil.startMyServiceIfNeeded();
			}
		});
	}

	public static Intent createMainIntent(Context context) {
		return new Intent(context, FragmentMainActivity.class);
	}

	/**
	 * Builds an intent for the class named in MyApplication.loginClassName, loaded by reflection;
	 * when that class cannot be found the result is null, so callers have to handle a null intent.
	 */
	public static Intent createLauncherIntent(Context context) {
		try {
			return new Intent(context, Class.forName(MyApplication.loginClassName));
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
	}

	/**
	 * Returns the name of the loaded class, which equals loginClassName when it loads, and null
	 * when Class.forName throws.
	 */
	public static String getMainActivityName() {
		try {
			return Class.forName(
					MyApplication.loginClassName)
					.getName();
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
	}

	/**
	 * Same lookup for findpwdAndRegisterClassName, again with null when the class cannot be
	 * loaded.
	 */
	public static String getSecondActivityName() {
		try {
			return Class.forName(
					MyApplication.findpwdAndRegisterClassName).getName();
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
	}

	/**
	 * Tries, in order, two launcher activities inside the package checked here and then the
	 * generic HOME intent; each fallback runs only when the previous startActivity threw, for
	 * example ActivityNotFoundException for a component that does not exist. When the package is
	 * not installed it goes straight to the HOME intent.
	 */
	public static void goToHomeScreen(Context context) {
		if (isPackageInstalled("com.android.launcher")) {
			try {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setComponent(new ComponentName("com.android.launcher",
						"com.android.launcher2.Launcher"));
				context.startActivity(i);
			} catch (Exception ex1) {
				try {
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setComponent(new ComponentName("com.android.launcher",
							"com.android.launcher.Launcher"));
					context.startActivity(i);
				} catch (Exception ex) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					context.startActivity(intent);
				}
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}
	}

	public static void handleQrCodeResult(String data) {
		// The scanned text is decrypted with AppConfig2.publicKeyId and must read exactly
		// "phone,name"; any other shape is dropped without feedback. Example: "a,b" gives phone
		// "a" and name "b", while "a,b,c" (three parts) and "a," (split drops the trailing empty
		// string, leaving one part) both do nothing.
		String deCryptData = CryptoUtil.decrypt(data, AppConfig2.publicKeyId);
		if (deCryptData.contains(",")) {
			String[] array = deCryptData.split(",");
			if (2 == array.length) {
				String phone = array[0];
				// A phone not yet among the contacts opens AddFriendActivity with the normalized
				// mobile, the name and isQRCode=true; FLAG_ACTIVITY_NEW_TASK is needed because the
				// activity is started from the application context. A known phone opens that
				// contact's detail by its normalized mobile instead.
				if (!ContactNameResolver.existsInContacts(phone, false)) {
					Intent intent = new Intent(MyApplication.getInstance(),
							AddFriendActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("qrcode_mobile",
							StringUtils.normalizeMobile(phone));
					intent.putExtra("qrcode_name", array[1]);
					intent.putExtra("isQRCode", true);
					MyApplication.getInstance().startActivity(intent);
				} else {
					PersonInfoData person = new PersonInfoData();
					person.mobile = StringUtils.normalizeMobile(phone);
					person.name = array[1];
					person.isQRCode = true;
					ContactDetailLauncher.openDetailByMobile(
							MyApplication.getInstance(), person.mobile);
				}
			}
		}
	}

	/**
	 * PackageManager reports a missing package with NameNotFoundException, which is mapped to
	 * false here.
	 */
	public static boolean isPackageInstalled(String strPackageName) {
		PackageInfo pi = null;

		try {
			pi = MyApplication.getInstance().getPackageManager()
					.getPackageInfo(strPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
		}

		return pi != null;
	}

	public static void startSynService() {
		startSynService(false);
	}

	/**
	 * Starts SynService only when it is not already running, contact sync is enabled in AppConfig2
	 * and the account has a bound phone number; if any of these fails, the call does nothing.
	 */
	public static void startSynService(boolean isNeedAlert) {
		if (!SynService.isRunning() && AppConfig2.synEnabled
				&& !TextUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
			Intent intent = new Intent(MyApplication.getInstance(),
					SynService.class);
			intent.putExtra("isNeedAlert", isNeedAlert);
			MyApplication.getInstance().startService(intent);
		}
	}

	/**
	 * Same three conditions as startSynService, with isNeedMoreUpdateAlert sent as a second extra.
	 */
	public static void startSynServiceWithAlerts(boolean isNeedAlert, boolean isNeedMoreUpdateAlert) {
		if (!SynService.isRunning() && AppConfig2.synEnabled
				&& !TextUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
			Intent intent = new Intent(MyApplication.getInstance(),
					SynService.class);
			intent.putExtra("isNeedAlert", isNeedAlert);
			intent.putExtra("isNeedMoreUpdateAlert", isNeedMoreUpdateAlert);
			MyApplication.getInstance().startService(intent);
		}
	}

	public static void startSynServiceThrottled(boolean isNeedAlert, boolean isNeedMoreUpdateAlert) {
		if (!SynService.isRunning() && AppConfig2.synEnabled
				&& !TextUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
			// 距上次同步未满间隔时不启动
			long lastSyncTime = MyApplication.getInstance().appPreferences.getSynContactsLastTime();
			// Example: with an interval of 600000 ms and a last sync 300000 ms ago, 300000 <
			// 600000 and nothing starts; a stored last time of 0 makes the difference the whole
			// current time, so the start goes ahead.
			if (System.currentTimeMillis() - lastSyncTime < AppConfig2.syncIntervalMillis) {
				return;
			}
			Intent intent = new Intent(MyApplication.getInstance(),
					SynService.class);
			intent.putExtra("isNeedAlert", isNeedAlert);
			intent.putExtra("isNeedMoreUpdateAlert", isNeedMoreUpdateAlert);
			MyApplication.getInstance().startService(intent);
		}
	}

	public static void startBackgroundTask() {
		// Does nothing unless background tasks are enabled; ServiceStartTask runs with an empty
		// argument array, and exceptions from creating or executing it are logged, not rethrown.
		if (!AppConfig2.backgroundTaskEnabled)
			return;

		try {
			ServiceStartTask task = new ServiceStartTask();
			task.execute(new String[0]);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	public static void stopRhtxService() {
		MyApplication.getInstance().stopService(
				new Intent(MyApplication.getInstance(), RhtxService.class));
	}

	/**
	 * The target of the feedback conversation is the support JID from the cached SkinConfig's
	 * workData, but only when both that JID and the support name are non-empty; otherwise, and
	 * also when no skin config or workData is cached, AppConfig2.feedbackData is used. The name
	 * only decides the branch and is not passed on; the configured branch also adds the localized
	 * feedback label as "entrance".
	 */
	public static void openFeedbackMessages(Context context) {
		AnalyticsAgent.logEventCode(context.getApplicationContext(),
				AppConstants.FEEDBACK_EVENT, null, null);
		SkinConfig sc = (SkinConfig) SerializableFileStore.loadObject(
				SkinLoader.SKIN_DIR, MyApplication.getInstance());
		if (sc != null && sc.workData != null) {
			String id = "";
			String name = "";
			if (sc.workData.entries.get(ConfigTags.SUPPORT_JID_KEY) != null)
				id = sc.workData.entries.get(ConfigTags.SUPPORT_JID_KEY).value;
			if (sc.workData.entries.get(ConfigTags.SUPPORT_NAME_KEY) != null)
				name = sc.workData.entries.get(ConfigTags.SUPPORT_NAME_KEY).value;
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
				Intent intent = new Intent(context,
						IMMessageListActivity.class);
				intent.putExtra("entrance", SkinManager.getInstance()
						.getString(R.string.feedback));
				intent.putExtra("data", id);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						IMMessageListActivity.class);
				intent.putExtra("data", AppConfig2.feedbackData);
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(context, IMMessageListActivity.class);
			intent.putExtra("data", AppConfig2.feedbackData);
			context.startActivity(intent);
		}
	}

	public static void exitApp(final Activity activity,
			final boolean isShowLauncher) {
		try {
			// Shows the exiting indicator and clears cookies on the calling thread; every other
			// step runs on a new thread, so the caller returns at once.
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showProgressDialog(R.string.exiting, false);
			} else if (activity instanceof FragmentBaseActivity) {
				((FragmentBaseActivity) activity).showLoading(R.string.exiting, false);
			}

			CacheCleaner.clearCookies();

			new Thread(new Runnable() {
				public void run() {
					try {
						// Shared first steps: stop background services, log out the IM manager if
						// one exists and clear the status bar notifications; with clearCacheOnExit
						// it also clears cookies, the login session and web caches.
						stopBackgroundServices();
						refreshImConnection();
						cancelNotifications();
						if (AppConfig2.clearCacheOnExit) {
							CacheCleaner.clearCookies();
							
							AppConfig2.loginSession = "";
							CacheCleaner.clearWebCaches(MyApplication.getInstance());
						}
						// For one specific package name, the "local" preference entry keyed by
						// that same name is blanked; commit writes synchronously, here on the
						// worker thread rather than the UI thread.
						if (MyApplication
								.getInstance()
								.getPackageName()
								.equals("com.ralreno.sctvplus")) {
							SharedPreferences.Editor editor = MyApplication
									.getInstance()
									.getSharedPreferences("local",
											Context.MODE_PRIVATE).edit();
							editor.putString(
									"com.ralreno.sctvplus", "");
							editor.commit();
						}

						if (MyApplication.getInstance().getPackageName()
								.equals("com.ralreno.sx.wxcs")) {
							clearSxCache();
						}

						// Single-account builds close the database and clear the current account;
						// MyService and the helper services are stopped only when no launcher
						// screen follows, that is when isShowLauncher is false.
						if (!AppConfig2.multiAccount) {
							closeDatabase();

							if (!isShowLauncher) {
								stopMyServiceAndCleanup(MyApplication.getInstance());
							}
							
							AccountData.getInstance().clearCurrAcc();
						} else {
							// In multi-account builds a logout of all accounts takes the same
							// route plus an empty login session. Otherwise the account state goes
							// to "0", services stop, the current and last accounts and the saved
							// server config are forgotten, auto-login is turned off, the IM and
							// chat session managers are torn down and third-party authorizations
							// are removed.
							if (MyApplication.getInstance().appPreferences
									.isLoggedOutAll()) {
								closeDatabase();
								
								AppConfig2.loginSession = "";
								
								if (!isShowLauncher) {
									stopMyServiceAndCleanup(MyApplication.getInstance());
								}
								
								AccountData.getInstance().clearCurrAcc();
							} else {
								MyApplication.getInstance().appPreferences
										.setAccountState("0");

								AppUtil
								.stopMyServiceAndCleanup(MyApplication
										.getInstance());
								AccountData.getInstance().clearCurrAcc();
								// 当前登录账号和最新登录账号都清空，需要重新通过所有登录方式登录
								AccountData.getInstance().clearLastAcc();
								UserAccountManager.forgetServerConfig();
								MyApplication.getInstance().appPreferences.setAutoLogin(false);
								// 清空IM数据
								ImManager.destroy();
								if (ChatSessionManager.isCreated()) {
									ChatSessionManager.getInstance().release();
								}

								if (activity instanceof BaseActivity) {
									((BaseActivity) activity)
									.removeWeiboAuthors();
								} else if (activity instanceof FragmentBaseActivity) {
									((FragmentBaseActivity) activity)
									.clearOauthAuthorizations();
								}
								MyApplication.getInstance().appPreferences
								.setExiting(false);
							}
						}

					} catch (Exception e) {
						Logger.error(AppConfig2.logTag, e.getMessage(), e);
					} finally {
						// Runs even when a step above threw: the indicator is hidden and the local
						// broadcast "com.exit.app" is sent, so receivers of that action hear the
						// exit ended whether or not each step succeeded.
						if (activity instanceof BaseActivity) {
							((BaseActivity) activity).hideProgressDialog();
						} else if (activity instanceof FragmentBaseActivity) {
							((FragmentBaseActivity) activity).hideLoading();
						}

						Intent intent = new Intent();
						intent.setAction("com.exit.app");
						sendLocalBroadcastWithContext(activity, intent);
					}
				}
			}).start();
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * A shorter teardown that runs synchronously on the calling thread: it stops background
	 * services, sets the account state to "0", logs out IM, clears notifications and both current
	 * and last account, but does not stop MyService. The callback runs from finally, so it fires
	 * even when a step threw, and anything it throws is printed and swallowed; a non-null pd is
	 * dismissed before it.
	 */
	public static void clearSessionAndRunCallback(Context context,
			ProgressDialog pd, ExitCallback exitCallback) {
		try {
			stopBackgroundServices();
			MyApplication.getInstance().appPreferences
					.setAccountState("0");
			refreshImConnection();
			cancelNotifications();

			AccountData.getInstance().clearCurrAcc();
			// 当前登录账号和最新登录账号都清空，需要重新通过所有登录方式登录
			AccountData.getInstance().clearLastAcc();

		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			if (null != pd) {
				pd.dismiss();
				getMainActivityName();
				if (exitCallback != null) {
					try {
						exitCallback.onExit();
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			} else {
				if (exitCallback != null) {
					try {
						exitCallback.onExit();
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Full logout that ends on the login screen. The indicator, cookie clearing and per-package
	 * cleanup run on the calling thread; the new thread then stops all services, forgets both
	 * accounts, the logged-in flag, server config, auto-login, the login session and IM state, and
	 * finally starts the screen from createLauncherIntent.
	 */
	public static void exitApp(final Activity activity) {
		try {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showProgressDialog(R.string.exiting, false);
			} else if (activity instanceof FragmentBaseActivity) {
				((FragmentBaseActivity) activity).showLoading(R.string.exiting, false);
			}

			// 清除Cookie
			CacheCleaner.clearCookies();

			if (MyApplication
					.getInstance()
					.getPackageName()
					.equals("com.ralreno.sctvplus")) {
				SharedPreferences.Editor editor = MyApplication
						.getInstance()
						.getSharedPreferences("local", Context.MODE_PRIVATE)
						.edit();
				editor.putString("com.ralreno.sctvplus", "");
				editor.commit();
			}

			if (MyApplication.getInstance().getPackageName()
					.equals("com.ralreno.sx.wxcs")) {
				clearSxCache();
			}

		new Thread(new Runnable() {
			public void run() {
				try {
					stopBackgroundServices();
					MyApplication.getInstance().appPreferences
							.setAccountState("0");
					refreshImConnection();
					cancelNotifications();

					stopMyServiceAndCleanup(MyApplication.getInstance());
					AccountData.getInstance().clearCurrAcc();
					// 当前登录账号和最新登录账号都清空，需要重新通过所有登录方式登录
					AccountData.getInstance().clearLastAcc();
					MyApplication.getInstance().appPreferences
							.setLoggedIn(false);
					UserAccountManager.forgetServerConfig();
					MyApplication.getInstance().appPreferences.setAutoLogin(false);

					// 清空IM数据
					ImManager.destroy();
					AppConfig2.loginSession = "";
					if (ChatSessionManager.isCreated()) {
						ChatSessionManager.getInstance().release();
					}
					if (activity instanceof BaseActivity) {
						// Third-party authorizations are removed only when PlatformConfig reports
						// that share platform as configured, unlike the multi-account branch of
						// exitApp(Activity, boolean), which removes them without this check.
						if (PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
							((BaseActivity) activity).removeWeiboAuthors();
						}
					} else if (activity instanceof FragmentBaseActivity) {
						if (PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
							((FragmentBaseActivity) activity)
									.clearOauthAuthorizations();
						}
					}
					MyApplication.getInstance().appPreferences
							.setExiting(false);
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
				} finally {
					// Inside finally, so the indicator is hidden and the login screen opened even
					// when a teardown step threw.
					if (activity instanceof BaseActivity) {
						((BaseActivity) activity).hideProgressDialog();
					} else if (activity instanceof FragmentBaseActivity) {
						((FragmentBaseActivity) activity).hideLoading();
					}
					Intent intent = createLauncherIntent(activity);
					activity.startActivity(intent);
				}
			}
		}).start();
			
			// startTime is reset as soon as the thread has been started, not when it finishes;
			// checkGestureLock treats a startTime of 0 as a reason to open the lock screen.
			MyApplication.getInstance().startTime = 0;
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * setPackage limits delivery to receivers inside this app's own package; a null intent is
	 * ignored.
	 */
	public static void sendAppBroadcast(Context context, Intent intent) {
		if (intent != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Sends through LocalBroadcastManager with the application context, so the intent reaches only
	 * receivers registered in this process.
	 */
	public static void sendLocalBroadcast(Intent intent) {
		sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
	}

	public static void sendLocalBroadcastWithContext(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void registerLocalReceiver(Context context, BroadcastReceiver receiver,
	                                         IntentFilter intentFilter) {
		// Any Throwable from registration is logged, so callers never see an exception;
		// unregisterLocalReceiver handles failures the same way.
		try {
			LocalBroadcastManager.getInstance(context).registerReceiver(
					receiver, intentFilter);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
	
	public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					receiver);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Every assignment is unconditional, so a missing key sets the field to null. The exceptions
	 * are EDIT_SCHOOL_INFO, which defaults to "", and ANALYTICS_UPLOAD and IM_PORT, which are kept
	 * unchanged when absent or empty.
	 */
	public static void applyServerConfig(HashMap<String, String> extraConfig) {
		OnconServiceClient.sipHost = extraConfig.get("SIP_DOMAIN");
		OnconServiceClient.imHost = extraConfig.get("IM_DOMAIN");
		// IM_HOST falls back to the IM domain only when the key is absent; a key present with a
		// null value still sets a null host.
		if(extraConfig.containsKey("IM_HOST")) {
			SIXmppAccout.host = extraConfig.get("IM_HOST");
		} else {
			SIXmppAccout.host = OnconServiceClient.imHost;
		}
		// The port is parsed only for a non-empty value, so "8080" sets port 8080; a non-numeric
		// one such as "80a" makes parseInt throw NumberFormatException out of this method, leaving
		// every later field unassigned.
		if (!TextUtils.isEmpty(extraConfig.get("IM_PORT"))) {
			SIXmppAccout.port = Integer.parseInt(extraConfig.get("IM_PORT"));
		}
		OnconServiceClient.conferenceHost = extraConfig.get("CONFERENCE_DOMAIN");
		// The single common_https value is copied into three fields: the credential URL,
		// NetInterface.common_https and ConferenceApi.urlTemplate.
		OnconServiceClient.appCredentialUrl = extraConfig.get("common_https");
		NetInterface.common_https = extraConfig.get("common_https");
		ConferenceApi.urlTemplate = extraConfig.get("common_https");
		FastdfsHttp.UPLOAD_URL = extraConfig.get("UPLOAD_URL");
		FastdfsHttp.DOWNLOAD_URL = extraConfig.get("DOWNLOAD_URL");
		NetConnectMan.HTTP_ADDRESS = extraConfig.get("HTTP_ADDRESS");
		NetConnectMan.UPLOAD_URL = extraConfig.get("UPLOAD_URL_ONLOC");
		AppConfig2.builtTeamUrl = extraConfig.get("NOW_CREATE_TEAM");
		AppConfig2.managementUrl = extraConfig.get("NOW_MANAGER_TEAM");
		AppConfig2.exitCompanyUrl = extraConfig.get("CLOSE_TEAM");
		
		AppConfig2.officeUrl = extraConfig.get("PERSION_INFO");

		// 活动H5
		AppConfig2.createActivityUrl = extraConfig.get("PUBLISH_ACTIVITY");

		// 发帖及话题相关接口
		AppConfig2.createTopicUrl = extraConfig.get("PUBLISH_TOPIC");

		AppConfig2.circleApiBaseUrl = extraConfig.get("address_test");
		AppConfig2.clubUrl = extraConfig.get("URL_CLUB");
		AppConfig2.circleMediaUrl = extraConfig.get("URL_FILE_SERVICE");
		// The check is containsKey, not a null check, so a key present with a null value still
		// stores null.
		AppConfig2.editSchoolInfoUrl = extraConfig.containsKey("EDIT_SCHOOL_INFO")
				? extraConfig.get("EDIT_SCHOOL_INFO")
				: "";
		AppConfig2.conferenceServiceUrl = extraConfig.get("url_report_request");
		AppConfig2.contactPutUrl = extraConfig
				.get("address_syncpersonalcontact_put");
		AppConfig2.contactGetUrl = extraConfig
				.get("address_syncpersonalcontact_get");
		AppConfig2.interpersonShareUrl = extraConfig.get("CONNECTINOS_CARD_ADDRESS");
		AppConfig2.saveSignInUrl = extraConfig.get("sign_other_address");
		AppConfig2.signInOutUploadUrl = extraConfig.get("sign_ralreno_address");
		AppConfig2.smsPushUrl = extraConfig.get("mas_push");
		AppConfig2.QRCODE_PREFIX = extraConfig.get("QRCODE_PREFIX");

		if(extraConfig.containsKey("ANALYTICS_UPLOAD") && !TextUtils.isEmpty(extraConfig.get("ANALYTICS_UPLOAD"))) {
			AnalyticsConfig.uploadUrl = extraConfig.get("ANALYTICS_UPLOAD");
		}
	}
	
	/**
	 * Sets to "" most fields that applyServerConfig fills, but not SIXmppAccout host and port,
	 * ConferenceApi.urlTemplate, editSchoolInfoUrl or AnalyticsConfig.uploadUrl, which keep their
	 * last values. Cleared fields become "" rather than the null that a missing key gives in
	 * applyServerConfig.
	 */
	public static void clearServerConfig() {
		OnconServiceClient.sipHost = "";
		OnconServiceClient.imHost = "";
		OnconServiceClient.conferenceHost = "";
		OnconServiceClient.appCredentialUrl = "";
		NetInterface.common_https = "";
		FastdfsHttp.UPLOAD_URL = "";
		FastdfsHttp.DOWNLOAD_URL = "";
		NetConnectMan.HTTP_ADDRESS = "";
		NetConnectMan.UPLOAD_URL = "";
		AppConfig2.builtTeamUrl = "";
		AppConfig2.managementUrl = "";
		AppConfig2.exitCompanyUrl = "";
		AppConfig2.officeUrl = "";

		// 活动H5
		AppConfig2.createActivityUrl = "";

		// 发帖及话题相关接口
		AppConfig2.createTopicUrl = "";

		AppConfig2.circleApiBaseUrl = "";
		AppConfig2.clubUrl = "";
		AppConfig2.circleMediaUrl = "";
		AppConfig2.conferenceServiceUrl = "";
		AppConfig2.contactPutUrl = "";
		AppConfig2.contactGetUrl = "";
		AppConfig2.interpersonShareUrl = "";
		AppConfig2.saveSignInUrl = "";
		AppConfig2.signInOutUploadUrl="";
		AppConfig2.smsPushUrl="";
		AppConfig2.QRCODE_PREFIX = "";
	}

	/**
	 * Looks the own package up through PackageManager and returns its packageName; on
	 * NameNotFoundException the stack trace is printed and "" is returned.
	 */
	public static String getPackageNameOrEmpty(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageName;
	}
	
	/**
	 * "Default" and isChinese both apply the system language saved in MyApplication and store
	 * "Default" as the preference; any other value is applied and stored as given. Each value must
	 * have the form language_country: "zh_CN" splits into Locale("zh", "CN"), and a value without
	 * "_" throws ArrayIndexOutOfBoundsException.
	 */
	public static void applyLocale(Context context, String value, boolean isChinese) {
		if ("Default".equals(value) || isChinese) {
			String[] tlValues = MyApplication.getInstance().systemLanguage.split("_");
			Locale locale = new Locale(tlValues[0], tlValues[1]);
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// setLocale exists from API 17 (JELLY_BEAN_MR1); older versions assign the public
			// locale field. Both branches then push the change into the context's resources with
			// updateConfiguration.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			context.getResources().updateConfiguration(config, dm);
			MyApplication.getInstance().appPreferences.setDefaultLanguage("Default");
		} else {
			String[] tlValues = value.split("_");
			Locale locale = new Locale(tlValues[0], tlValues[1]);
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			context.getResources().updateConfiguration(config, dm);
			MyApplication.getInstance().appPreferences.setDefaultLanguage(value);
		}
	}
	
	/**
	 * Null-safe and skips cursors already closed; any exception from close is swallowed, so it can
	 * sit in a finally block without replacing the exception already in flight.
	 */
	public static void closeCursor(Cursor cursor) {
		try {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch(Exception e) {}
	}

	/**
	 * Clears cookies, the login session, web caches and the cached object under
	 * MoreFragment.CACHE_KEY before restarting the company list sync, the contact sync without
	 * alert, the instant-update sync and AccountCleaner for the current user.
	 */
	public static void resetAccountData() {
		CacheCleaner.clearCookies();
		
		AppConfig2.loginSession = "";
		CacheCleaner.clearWebCaches(MyApplication.getInstance());
		SerializableFileStore.deleteObject(MoreFragment.CACHE_KEY, MyApplication.getInstance());
		
		CompanyListSync.startSync();
		
		// 启动同步服务
		AppUtil.startSynService();
		
		// 开启同步服务(即时更新)
		SyncScheduler.startSync(true);
		
		AccountCleaner.startForCurrentUser();
	}

	public static void doNothing() {
		
	}
	
	/**
	 * Both public-account tables of the current user are emptied and the last contact sync time is
	 * set to "0" in AccountData and in the account table, the same "0" that loadDataAndEnter reads
	 * to choose startSynService; the contact sync then starts with alert on.
	 */
	public static void switchLanguage() {
		AllPublicAccountHelper helper = new AllPublicAccountHelper(
				AccountData.getInstance().getUsername());
		PublicAccountIndicatorHelper helper2 = new PublicAccountIndicatorHelper(
				AccountData.getInstance().getUsername());
		
		helper.delAll();
		helper2.delAll();
		CompanyListSync.startSync();

		AccountData.getInstance().setLasttime("0");
		new AccountHelper().modifyLastTime("0",
				AccountData.getInstance().getUsername());

		Logger.info(AppConfig2.logTag, "切换语言,更新通讯录");
		// 启动通讯录同步服务
		AppUtil.startSynService(true);
		
		// 启动同步服务(即时更新)
		AppDataSync.startSync();
		
		AccountCleaner.startForCurrentUser();
	
		String accountState = MyApplication.getInstance().appPreferences.getAccountState();
		// MoreFuncSync starts only for a non-empty account state other than "9999".
		if(!TextUtils.isEmpty(accountState)
				&& !accountState.equals("9999")) {
			// 启动更多服务
			MoreFuncSync.startSync();
		}
		
		CacheCleaner.clearWebCaches(MyApplication.getInstance());
		
		// Receivers registered through registerLocalReceiver for ONCON_LANGUAGE_CHANGEED hear of
		// the switch only after all syncs were started and web caches cleared.
		sendLocalBroadcast(new Intent("ONCON_LANGUAGE_CHANGEED"));
	}
	
	public static void refreshSettings() {
		// 5 × 60 × 1000 = 300000 ms, five minutes. The stored account state doubles as the agent's
		// app key; setAppKey comes before initAgent, and user info (username, bound phone, device
		// id) is set after it.
		AnalyticsAgent.reportLocInterval = 5 * 60 * 1000;
		AnalyticsAgent.setAppKey(MyApplication.getInstance().appPreferences.getAccountState());
        AnalyticsAgent.initAgent(MyApplication.getInstance());
        AnalyticsAgent.setUserInfo(AccountData.getInstance().getUsername(), AccountData.getInstance()
        		.getBindphonenumber(), DeviceInfo.getDeviceId(MyApplication.getInstance()));
	}
	
	/**
	 * The field module's alarms to OnLocReceiver: the background scan (SCHEDULED_SCANNING_ACTION)
	 * soon and then every two hours, the wake-up at midnight (ZERO_POINT_ACTION) each day, and the
	 * first timed fix (LOC_ACTION_ALARM, which sets the next one itself). Setting them again
	 * replaces them.
	 */
	public static void scheduleOnlocAlarms(Context context) {
		AlarmManager alarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long twoHours = 2 * 60 * 60 * 1000L;
		// The first scan fires 60 × 1000 = 60000 ms from now and then every 2 × 60 × 60 × 1000 =
		// 7200000 ms. Each alarm uses its own action and request code (4445, 4446, and 4444 in
		// scheduleLocAlarm), so they do not replace one another.
		alarmMan.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000L, twoHours,
				onlocAlarm(context, OnLocReceiver.SCHEDULED_SCANNING_ACTION, 4445));
		// The next midnight: today's date at 00:00:00 plus one day. Example: called at 15:20 it
		// yields 00:00:00 of the following day, and called at 00:00:30 it also yields the
		// following day, not the midnight just passed.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.add(Calendar.DATE, 1);
		alarmMan.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				onlocAlarm(context, OnLocReceiver.ZERO_POINT_ACTION, 4446));
		scheduleLocAlarm();
	}

	/**
	 * An explicit broadcast to OnLocReceiver within this package; FLAG_IMMUTABLE supplies the
	 * mutability flag that newer Android versions require, and FLAG_UPDATE_CURRENT reuses a
	 * matching PendingIntent while updating its extras.
	 */
	private static PendingIntent onlocAlarm(Context context, String action, int requestCode) {
		Intent intent = new Intent(context, OnLocReceiver.class);
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * A single alarm 2 × 60 × 1000 = 120000 ms ahead, with no repeat. From API 23
	 * setExactAndAllowWhileIdle also fires in Doze; API 19 to 22 use setExact because set may be
	 * delayed for batching there; below 19 set is already exact.
	 */
	public static void scheduleLocAlarm() {
		Logger.info(AppConfig2.logTag, "开启一个 Loc Alarm !");

		AlarmManager alarmMan = (AlarmManager) MyApplication.getInstance()
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);
		intent.setAction("LOC_ACTION_ALARM");
		intent.setPackage(MyApplication.getInstance().getPackageName());

		PendingIntent p = PendingIntent.getBroadcast(MyApplication.getInstance(),
				4444, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long alarmMill = System.currentTimeMillis() + 2 * 60 * 1000;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmMan.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmMill, p);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			alarmMan.setExact(AlarmManager.RTC_WAKEUP,alarmMill, p);
		} else {
			alarmMan.set(AlarmManager.RTC_WAKEUP, alarmMill, p);
		}
	}

	/**
	 * Acts only at onCreate, with a bound phone, and when the context is the current top activity.
	 * Lock types 0 and 1 are handled; any other type does nothing.
	 */
	public static void checkGestureLock(Context context, boolean onCreate) {
		if (onCreate
				&& !TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())
				&& MyApplication.getInstance().appController.getTopActivity() == context) {
			switch (GestureLockSetActivity.getLockType()) {
				case 0:
				case 1:
					GestureLockStore lockStore = new GestureLockStore(context);
					// The lock screen is skipped, and startTime moved to now, only if all hold:
					// the last screen or home action matches the expected one, startTime is not 0,
					// the timeout check is off or at most timeoutMillis has passed since
					// startTime, and a gesture password is stored. Example: with timeoutMillis
					// 60000 and startTime 90000 ms ago, 90000 > 60000, so LockPatternActivity
					// opens.
					if (ScreenOrHomeReceiver.currentAction == ScreenOrHomeReceiver.expectedAction
							&& 0 != MyApplication.getInstance().startTime
							&& (!ScreenOrHomeReceiver.checkTimeout
								|| System.currentTimeMillis()
											- MyApplication.getInstance().startTime <= AppConfig2.timeoutMillis)
							&& !TextUtils.isEmpty(lockStore.getGesturePassword())) {
						MyApplication.getInstance().startTime = System.currentTimeMillis();
					} else {
						Intent intent = new Intent(context,
								LockPatternActivity.class);
						context.startActivity(intent);
					}
					break;
			}
		}
	}

	/**
	 * After a login from a page: starts the IM login, group sync and background work on a worker
	 * thread, then opens the main screen, or the gesture lock setup first when the page asked for
	 * a gesture lock.
	 */
	public static void loadDataAndEnter(final Activity activity, final boolean setGesture) {
		// The analytics agent settings are refreshed on the calling thread before the worker
		// starts.
		refreshSettings();
		new Thread(new Runnable() {
			public void run() {
				// MyService is stopped first; ensureImLogin's login listener starts it again once
				// the login attempt ends.
				stopMyService(activity);
				ensureImLogin();
				syncGroups();
				startBackgroundTask();
				if (!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
					// A last sync time of "0" calls startSynService, which sends only
					// isNeedAlert=false; any other value also passes isNeedMoreUpdateAlert=false.
					if ("0".equals(AccountData.getInstance().getLasttime())) {
						startSynService();
					} else {
						startSynServiceWithAlerts(false, false);
					}
				}
				Intent intent;
				if (setGesture) {
					intent = new Intent(activity, GestureLockSetActivity.class);
					intent.putExtra("first", true);
				} else {
					intent = createMainIntent(activity);
				}
				activity.startActivity(intent);
			}
		}).start();
	}

	public static void loginWithCredentials(final Activity activity,
											final String username,
											final String pwd,
											final String nationalNumber,
											final boolean islogintype,
											final UserAccountManager.LoginCallback callback) {
		AnalyticsAgent.logImportant(activity.getApplicationContext(), AppConstants.LOGIN_EVENT, null);

		// With useAsyncLogin, clearSessionAndRunCallback first tears down the old session and the
		// checks and login run in its callback; otherwise the same checks and login run directly
		// with no teardown. In both branches an empty or blank username shows a prompt for
		// username/mobile or work number depending on islogintype, and a blank password shows the
		// password prompt; either case returns before any account data changes.
		if (AppConfig2.useAsyncLogin) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showProgressDialog(R.string.wait, false);
			}
			clearSessionAndRunCallback(activity, null, new ExitCallback() {
				@Override
				public void onExit() {
					if (activity instanceof BaseActivity) {
						((BaseActivity) activity).hideProgressDialog();
					}

					if (TextUtils.isEmpty(username)
							|| username.trim().length() == 0) {
						if (islogintype) {
							showToast(activity,
									activity.getString(R.string.please_enter)
											+ activity
											.getString(R.string.username_or_mobile));
						} else {
							showToast(activity,
									activity.getString(R.string.please_enter)
											+ activity
											.getString(R.string.work_number));
						}
						return;
					}
					if (TextUtils.isEmpty(pwd) || pwd.trim().length() == 0) {
						showToast(activity,
								activity.getString(R.string.please_enter)
										+ activity
										.getString(R.string.password));
						return;
					}
					AccountData accountData = AccountData.getInstance();
					accountData.clearCurrAcc();
					// islogintype true stores login type "0" with the name as username; false
					// stores "1" with the name as work name.
					if (islogintype) {
						accountData.setLoginType("0");
						accountData.setUsername(username);
					} else {
						accountData.setLoginType("1");
						accountData.setWorkName(username);
					}
					try {
						accountData.setPassword(pwd);
						// 判断国家码
						if (islogintype) {
							// A national number such as "+86" becomes "0086", since replace turns
							// each "+" into "00"; an empty one defaults to "0086", and work-number
							// logins always use "0086".
							if (!TextUtils.isEmpty(nationalNumber)) {
								accountData.setNationalNumber(nationalNumber
										.startsWith("+") ? nationalNumber
										.replace("+", "00") : null);
							} else {
								accountData.setNationalNumber("0086");
							}
						} else {
							accountData.setNationalNumber("0086");
						}
					} catch (Exception e) {
						Logger.error(AppConfig2.logTag, e.getMessage(), e);
					}

					UserAccountManager appListLoader = new UserAccountManager(activity);
					appListLoader.setCallback(callback);

					// Only with both encryptPassword and encodePassword: the password is encrypted
					// with publicKeyId, Base64-encoded without line breaks, stored in place of the
					// plain one set above and sent with the mode "aesbase64". Otherwise the plain
					// password is sent with an empty mode. Both calls pass 30 × 1000 = 30000 as
					// the third argument.
					if (AppConfig2.encryptPassword
							&& AppConfig2.encodePassword) {
						byte[] encryptBytes = CryptoUtil.encrypt(pwd,
								AppConfig2.publicKeyId, "");
						accountData.setPassword(new String(Base64.encode(
								encryptBytes, Base64.NO_WRAP)));
						appListLoader.login(accountData, true, 30 * 1000,
								"aesbase64");
					} else {
						accountData.setPassword(pwd);
						appListLoader.login(accountData, true, 30 * 1000, "");
					}
				}
			});
		} else {
			// Same validation, account setup and login as in the callback above, but on the
			// calling thread and without clearing the previous session first.
			if (TextUtils.isEmpty(username) || username.trim().length() == 0) {
				if (islogintype) {
					showToast(activity,
							activity.getString(R.string.please_enter)
									+ activity
									.getString(R.string.username_or_mobile));
				} else {
					showToast(activity,
							activity.getString(R.string.please_enter)
									+ activity.getString(R.string.work_number));
				}
				return;
			}
			if (TextUtils.isEmpty(pwd) || pwd.trim().length() == 0) {
				showToast(activity,
						activity.getString(R.string.please_enter)
								+ activity.getString(R.string.password));
				return;
			}
			AccountData accountData = AccountData.getInstance();
			accountData.clearCurrAcc();
			if (islogintype) {
				accountData.setLoginType("0");
				accountData.setUsername(username);
			} else {
				accountData.setLoginType("1");
				accountData.setWorkName(username);
			}
			try {
				accountData.setPassword(pwd);
				// 判断国家码
				if (islogintype) {
					if (!TextUtils.isEmpty(nationalNumber)) {
						accountData
								.setNationalNumber(nationalNumber.startsWith("+") ? nationalNumber
										.replace("+", "00") : null);
					}else {
                        accountData.setNationalNumber("0086");
                    }
				} else {
					accountData.setNationalNumber("0086");
				}
			} catch (Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}

			UserAccountManager appListLoader = new UserAccountManager(activity);
			appListLoader.setCallback(callback);

			if (AppConfig2.encryptPassword && AppConfig2.encodePassword) {
				byte[] encryptBytes = CryptoUtil.encrypt(pwd,
						AppConfig2.publicKeyId, "");
				accountData.setPassword(new String(Base64.encode(
						encryptBytes, Base64.NO_WRAP)));
				appListLoader.login(accountData, true, 30 * 1000, "aesbase64");
			} else {
				accountData.setPassword(pwd);
				appListLoader.login(accountData, true, 30 * 1000, "");
			}
		}
	}
	
	/**
	 * Reruns the post-login start-up from an activity: after a 100 ms pause on a worker thread it
	 * shows the prepare_data indicator, stops MyService, ensures the IM login, syncs groups and
	 * starts the background task and the contact sync as loadDataAndEnter does, then hides the
	 * indicator, opens the main screen or notifies WebView listeners, and finishes the activity.
	 */
	public static void logoutAndExit(final Activity activity, final boolean isReLogin) {
		refreshSettings();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// UI work is posted with runOnUiThread, while service and IM calls stay on the
				// worker thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (activity instanceof BaseActivity) {
								((BaseActivity) activity).showProgressDialog(R.string.prepare_data, false);
							} else if (activity instanceof FragmentBaseActivity) {
								((FragmentBaseActivity) activity).showLoading(R.string.prepare_data, false);
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				});

				AppUtil.stopMyService(activity);

				AppUtil.ensureImLogin();
				AppUtil.syncGroups();
				AppUtil.startBackgroundTask();

				// 启动同步服务
				try {
					// Exceptions here are swallowed without a log, so the UI step below still
					// runs.
					if(!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
						if ("0".equals(AccountData.getInstance()
								.getLasttime())) {
							AppUtil.startSynService();
						} else {
							  AppUtil.startSynServiceWithAlerts(false, false);
						}
					}
				} catch(Exception e) {

				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (activity instanceof BaseActivity) {
								((BaseActivity) activity).hideProgressDialog();
							} else if (activity instanceof FragmentBaseActivity) {
								((FragmentBaseActivity) activity).hideLoading();
							}
						}catch(Exception e) {
							e.printStackTrace();
						}

						// The directHome path resets the activity stack to this activity's class
						// before opening the main screen. Otherwise WebView listeners are notified
						// through a copied list, so a listener that unregisters itself during
						// onLogoutAndExit does not disturb the loop.
						if (AppConfig2.directHome) {
							MyApplication.getInstance().appController.resetTo(activity.getClass());
							Intent intent = AppUtil.createMainIntent(activity);
							copyIntentExtras(activity, intent);
							activity.startActivity(intent);
						} else {
							// 通知所有 WebView 监听器
							try {
								List<WebViewListener> all = new ArrayList<WebViewListener>();
								all.addAll(MyApplication.getInstance().getListeners(
										"LISTENER_WEBVIEW"));
								for (WebViewListener l : all) {
									if (l != null) {
										try {
											l.onLogoutAndExit();
										} catch(Exception e) {
											Logger.error(AppConfig2.logTag,
													e.getMessage(), e);
										}
									}
								}
							} catch(Exception e) {
								Logger.error(AppConfig2.logTag, e.getMessage(), e);
							}
						}

						// finish runs on both paths, after the main screen was started or after
						// each listener was called.
						activity.finish();
					}
				});
			}

		}).start();
	}

	/**
	 * Loads the cache dealer by its class name string, gives it the application context and then
	 * runs dealCache; exitApp calls this only for one specific package name.
	 */
	private static void clearSxCache() {
		ClearCacheDealer cacheDealer = ClearCacheDealer
				.getInstance("com.ralreno.core.util.js.cmcc.SXClearCache");
		cacheDealer.setContext(MyApplication.getInstance());
		cacheDealer.dealCache();
	}

	/**
	 * Copies only the string extras menu_tag and encryptInfo, each only when the activity's own
	 * intent has it; other extras are not carried over to the main screen.
	 */
	private static void copyIntentExtras(Activity activity, Intent intent) {
		if (activity.getIntent().hasExtra("menu_tag")) {
			intent.putExtra("menu_tag",
					activity.getIntent().getStringExtra("menu_tag"));
		}
		if (activity.getIntent().hasExtra("encryptInfo")) {
			intent.putExtra("encryptInfo", activity.getIntent()
					.getStringExtra("encryptInfo"));
		}
	}

	private static void showToast(Activity activity, String msg) {
		// Activities of neither base class get no message.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).toastToMessage(msg);
		} else if (activity instanceof FragmentBaseActivity) {
			((FragmentBaseActivity) activity).showToast(msg);
		}
	}

	/**
	 * True when at least one of location, background tasks or IM is enabled in AppConfig2.
	 */
	public static boolean isFeatureEnabled() {
		return AppConfig2.locEnabled
				|| AppConfig2.backgroundTaskEnabled
				|| AppConfig2.imEnabled;
	}
}
