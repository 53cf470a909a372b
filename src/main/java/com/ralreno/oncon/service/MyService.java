/*
 * Keeps the IM heartbeat alive. On each start command and each alarm broadcast, if an IM username
 * is set and the network is connected, ImManager's connection is asked to wake its heartbeat.
 * onCreate registers HeartbeatReceiver for a package-scoped action, builds the broadcast
 * PendingIntent and sets a one-shot alarm one interval ahead. It also asks ServiceScheduler to
 * restart this service every interval. The receiver sets the next alarm only after a successful
 * wakeup. onDestroy unregisters the receiver and cancels the alarm.
 */
package com.ralreno.oncon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.ChatSessionManager;
import unnamed.ImManager;
import unnamed.WakeLockHelper;
import unnamed.ServiceScheduler;

public class MyService extends BaseService {

	private static MyService instance;
	/**
	 * 5 * 60 = 300 seconds, and heartbeatIntervalMillis derives 300000 ms from it once at class
	 * initialisation.
	 */
	private static int heartbeatIntervalSeconds = 5 * 60;

	/**
	 * The same action is used for the receiver's filter and the alarm's intent, so the two must
	 * match for the alarm to reach the receiver.
	 */
	private static String heartbeatAction = "ACTION_MYIM";
	public static int heartbeatIntervalMillis = heartbeatIntervalSeconds * 1000;

	private PendingIntent alarmIntent = null;
	private AlarmManager alarmManager;
	private HeartbeatReceiver heartbeatReceiver = null;

	public static boolean isRunning() {
		return instance != null;
	}

	public MyService() {

	}

	
	@Override
	public void onCreate() {
		instance = this;
		alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		heartbeatReceiver = new HeartbeatReceiver();
		// Registered with the system, which delivers the alarm's broadcast.
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 the flag keeps the receiver unexported. The package set on the intent
			// also limits the broadcast to this app.
			MyApplication.getInstance().registerReceiver(heartbeatReceiver, new IntentFilter(heartbeatAction), Context.RECEIVER_NOT_EXPORTED);
		} else {
			MyApplication.getInstance().registerReceiver(heartbeatReceiver, new IntentFilter(heartbeatAction));
		}
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
		// cancel calls match the alarm set earlier.
		alarmIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, new Intent(heartbeatAction).setPackage(MyApplication.getInstance().getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		scheduleAlarm();

		// This call takes seconds, while the alarm uses milliseconds.
		ServiceScheduler.scheduleRepeating(this, MyService.class, heartbeatIntervalSeconds);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!TextUtils.isEmpty(AccountData.getInstance().getIMUsername())) {
			if (NetworkStatusCheck.isNetworkConnected(this)) {
				ChatSessionManager.getInstance();
				ImManager.getInstance();
				ImManager.getInstance().getConnection().wakeupHeartBeat(ImManager.getInstance().getAccount());
			}
		}

		// Unlike the receiver, a start command wakes the heartbeat without setting a new alarm.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		MyApplication.getInstance().unregisterReceiver(heartbeatReceiver);
		alarmManager.cancel(alarmIntent);

		instance = null;
	}

	private void scheduleAlarm() {
		// Cancelling first leaves at most one pending alarm for this PendingIntent.
		alarmManager.cancel(alarmIntent);

		// RTC_WAKEUP uses wall-clock time, so a change to the device clock moves when the alarm
		// fires.
		long triggerAt = System.currentTimeMillis() + heartbeatIntervalMillis;

		// From M the alarm may fire during Doze. From KitKat plain set can be deferred, so
		// setExact keeps the timing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
		}
	}

	class HeartbeatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The wake lock keeps the CPU awake while the heartbeat is woken, and it is released
			// at the end.
			PowerManager.WakeLock wakeLock = WakeLockHelper.createWakeLock(context);
			wakeLock.acquire();

			if (!TextUtils.isEmpty(AccountData.getInstance().getIMUsername())) {
				if (NetworkStatusCheck.isNetworkConnected(context)) {
					ChatSessionManager.getInstance();
					ImManager.getInstance();
					ImManager.getInstance().getConnection().wakeupHeartBeat(ImManager.getInstance().getAccount());
					
					// The alarm chain continues only on this path. When the user is logged out or
					// offline, only the ServiceScheduler repetition remains.
					scheduleAlarm();
				}
			}

			wakeLock.release();
		}
	}
}
