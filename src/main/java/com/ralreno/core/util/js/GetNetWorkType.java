/*
 * Reports the current network type to a web page as JSON with status "1" and a lower-case
 * "network_type". The value is "fail" when no network is available or the type name is empty, and
 * "edge" for 2g or 3g. If building the reply throws, status becomes "0" and the error is logged.
 */
package com.ralreno.core.util.js;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.NetworkInfoHelper;
import unnamed.StringUtils;

public class GetNetWorkType {
    public String getNetWorkType() {
        JSONObject json = new JSONObject();
        try {
            // Stays "fail" when the network is unavailable, so the type name is never read in that
            // case.
            String nettype = "fail";
            if (NetworkInfoHelper.isNetworkAvailable(MyApplication.getInstance())) {
                nettype = NetworkInfoHelper.getNetworkTypeName();
                if(TextUtils.isEmpty(nettype)) {
                    nettype = "fail";
                } else if("2g".equalsIgnoreCase(nettype) || "3g".equalsIgnoreCase(nettype)) {
                    nettype = "edge";
                }
            }
            json.put("status", "1");
            // Lower-cases the final value, e.g. "WIFI" becomes "wifi".
            json.put("network_type", StringUtils.nullToEmpty(nettype).toLowerCase());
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
