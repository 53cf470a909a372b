package com.lwkandroid.rtpermission.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime-permission helpers.
 */
public class RTUtils {

	/** Whether the app holds the permission; before Android 6 every declared permission is held. */
	public static boolean hasPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
