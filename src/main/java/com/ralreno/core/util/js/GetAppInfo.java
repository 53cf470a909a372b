package com.ralreno.core.util.js;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * The app's own id, name and versions, for a page, as JSON text: status "1" with appId, appName,
 * appVersion (version code) and appDevVersion (version name), or status "0".
 */
public class GetAppInfo {

	public String getAppInfo() {
		JSONObject j = new JSONObject();
		try {
			Context context = MyApplication.getInstance();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			j.put("status", "1");
			j.put("appId", context.getPackageName());
			j.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
			j.put("appVersion", String.valueOf(info.versionCode));
			j.put("appDevVersion", info.versionName);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			try {
				j.put("status", "0");
			} catch (Exception ignored) {
			}
		}
		return j.toString();
	}
}
