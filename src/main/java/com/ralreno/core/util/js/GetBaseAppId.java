/*
 * Builds a JSON string with status "1" and the app id, app name and version, with null values sent
 * as empty strings. If building it throws, status becomes "0" and the error is logged, while any
 * fields already added stay in the reply.
 */
package com.ralreno.core.util.js;

import android.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.StringUtils;

public class GetBaseAppId {
    public String getBaseAppId() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            json.put("appId", StringUtils.nullToEmpty(AppConfig2.appId));
            json.put("appName", StringUtils.nullToEmpty(MyApplication.getInstance().getString(R.string.app_name)));
            json.put("appVersion", StringUtils.nullToEmpty(AppConfig2.appVersion));
        } catch (Exception e) {
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return json.toString();
    }
}
