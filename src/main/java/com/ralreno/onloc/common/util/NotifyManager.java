/*
 * Builds and posts one reusable status-bar notification whose sound and vibration follow the
 * device ringer mode. getInstance keeps a single shared instance. notify first calls
 * initNotification to refill the shared Notification and a fallback PendingIntent. It then calls
 * setAlarmParams to add sound and vibration defaults, picks the click target and posts. Because
 * the same Notification object is reused, flags and defaults OR-ed in by earlier calls stay set on
 * later ones.
 */
package com.ralreno.onloc.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralreno.oncon.R;

import java.util.Calendar;

import unnamed.Constants;

public class NotifyManager {

	/** 通知类型：0-无图标 */
	public static final int NOTIFICATION_ATTR_NOICON = 0;

	private Notification notification;
	private NotificationManager manager;
	private PendingIntent pendingIntent;
	private AudioManager volMgr;
	private Context mContext;
	private static NotifyManager notifyManager;

	private NotifyManager(Context context) {
		super();
		mContext = context;
		manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		volMgr = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
	}

	/**
	 * Creates the shared instance lazily on the first call; the context passed then is kept for
	 * all later calls, and later context arguments are ignored.
	 */
	public static NotifyManager getInstance(Context mContext) {
		if (notifyManager == null) {
			notifyManager = new NotifyManager(mContext);
		}
		return notifyManager;
	}

	/**
	 * id is handed to initNotification as the icon resource, not as the notification id; the post
	 * always uses id 0, so each call replaces the notification shown before.
	 */
	public void notify(int id, String title, String tickerText, String activity) {
		initNotification(mContext, id, tickerText);
		setAlarmParams(notification);
		PendingIntent contentIntent = pendingIntent;
		String packageName = mContext.getResources().getString(R.string.package_name);
		String langActivity = mContext.getResources().getString(R.string.activity_name);
		if (!StringUtil.isNull(activity)) {
			try {
				// activity is treated as a fully qualified class name; if that class loads,
				// tapping the notification opens it.
				Intent actIntent = new Intent(mContext, Class.forName(activity));
				contentIntent = PendingIntent.getActivity(mContext, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} catch (ClassNotFoundException e) {

				// If the class cannot be loaded but the name equals the activity_name resource,
				// the activity is launched by explicit component in package_name with menu_tag
				// "AC"; any other unknown name keeps the fallback intent.
				if (activity.equals(langActivity)) {
					ComponentName componetName = new ComponentName(packageName, langActivity);
					Intent actIntent = new Intent();
					actIntent.putExtra("menu_tag", "AC");
					actIntent.setComponent(componetName);
					contentIntent = PendingIntent.getActivity(mContext, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				Log.e(Constants.LOG_TAG, e.getMessage(), e);
			}
		}

		notification.when = Calendar.getInstance().getTimeInMillis();
		notification.contentIntent = contentIntent;
		manager.notify(0, notification);
	}

	public void initNotification(Context context, int attr, String tickerText) {
		if (notification == null) {
			notification = new Notification();
		}

		Intent fatherIntent = new Intent();
		// The fallback intent is created once around an empty Intent and reused by every later
		// call.
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getActivity(context, 0, fatherIntent, 0);
		}
		// 0 leaves whatever icon an earlier call set.
		if (attr != NOTIFICATION_ATTR_NOICON) {
			notification.icon = attr;
		}
		notification.tickerText = tickerText;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

	}

	private void setAlarmParams(Notification notification) {
		// Silent clears sound and the vibration pattern; vibrate drops sound and adds default
		// vibration; normal adds default vibration, default sound and lights; any other mode
		// changes nothing.
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			notification.sound = null;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			PreferenceManager.getDefaultSharedPreferences(mContext);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;

		default:
			break;
		}
	}
}
