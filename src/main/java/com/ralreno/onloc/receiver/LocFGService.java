package com.ralreno.onloc.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralreno.oncon.R;

/**
 * 定位前台服务：外勤定位运行期间以前台通知保持进程存活，避免后台定位被系统回收。
 * 外勤网页应用（WEBAPPID）可通过 JS 接口更新通知里的文字。
 */
public class LocFGService extends Service {

	/** 外勤定位网页应用的标识，与 JS 接口调用方的 appId 比较 */
	public static final String WEBAPPID = "onloc_location_webapp";

	/** 正在运行的实例，未运行时为 null */
	public static LocFGService instance;

	private static final int NOTIFICATION_ID = 0x10C;
	private static final String CHANNEL_ID = "onloc_location";

	private String notifyInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		notifyInfo = getString(R.string.locing);
		startForeground(NOTIFICATION_ID, buildNotification(notifyInfo));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** 用新的说明文字刷新前台通知 */
	public void startNotification(String info) {
		notifyInfo = info == null ? "" : info;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.notify(NOTIFICATION_ID, buildNotification(notifyInfo));
		}
	}

	private Notification buildNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && manager != null
				&& manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_loc1)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		instance = null;
		super.onDestroy();
	}
}
