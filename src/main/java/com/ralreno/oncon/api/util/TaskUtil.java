package com.ralreno.oncon.api.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Questions about the activity stack.
 */
public class TaskUtil {

	/**
	 * Whether the activity on top of the foreground task belongs to the given package; when the
	 * task list is not available, whether that package's process is in the foreground.
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		if (context == null || packageName == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		try {
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty()) {
				ComponentName top = tasks.get(0).topActivity;
				return top != null && packageName.equals(top.getPackageName());
			}
		} catch (SecurityException e) {
			// fall through to the process list
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (packageName.equals(p.processName)) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
