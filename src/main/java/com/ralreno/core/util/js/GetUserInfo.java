/*
 * Collects the bound phone number, IMEI, app version and user UUID into one JSON string, using
 * valueOrEmpty on each value.
 */
package com.ralreno.core.util.js;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.StringUtils;

public class GetUserInfo {

	public String getUserInfo() {
		JSONObject j = new JSONObject();
		try {
			j.put("status", "1");
			j.put("mobile", StringUtils.valueOrEmpty(AccountData.getInstance().getBindphonenumber()));
			j.put("imei", StringUtils.valueOrEmpty(DeviceInfo.getImei(MyApplication.getInstance())));
			j.put("version", StringUtils.valueOrEmpty(AppConfig2.appVersion));
			j.put("userUUID", StringUtils.valueOrEmpty(AccountData.getInstance().getOnconUuid()));
		} catch (Exception e) {
			try {
				j.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.e(AppConfig2.logTag, e.getMessage(),e);
		}
		return j.toString();
	}

}
