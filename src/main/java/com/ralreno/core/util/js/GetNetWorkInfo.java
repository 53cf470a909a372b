/*
 * Collects the device's current network addresses into JSON for a web page. The reported network
 * type is normalised: an empty name becomes "fail", and "2g" or "3g" becomes "edge". When a
 * network is available, one entry is added for each non-empty IPv4, IPv6, tunnel IPv4 and tunnel
 * IPv6 address, each with a mask, a gateway and two DNS servers. The reply carries status "1" with
 * that array, or status "0" with a log entry if anything throws.
 */
package com.ralreno.core.util.js;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.LocalIpInfo;
import unnamed.NetworkInfoHelper;

public class GetNetWorkInfo {
    public String getNetWorkInfo() {
        JSONObject json = new JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            String networkType = NetworkInfoHelper.getNetworkTypeName();
            // The name is tested without case, so "3G" also becomes "edge"; other names such as
            // "wifi" pass through unchanged.
            if(TextUtils.isEmpty(networkType)) {
                networkType = "fail";
            } else if("2g".equalsIgnoreCase(networkType) || "3g".equalsIgnoreCase(networkType)) {
                networkType = "edge";
            }
            
            // With no available network the array stays empty, and status is still "1".
            if (NetworkInfoHelper.isNetworkAvailable(MyApplication.getInstance())) {
                LocalIpInfo localIpInfo = NetworkInfoHelper.getLocalIpInfo();
                JSONObject jsonObject = null;
                // Each address family is checked separately, so a phone with IPv4, IPv6 and an
                // IPv4 tunnel gets three entries, and the array never holds more than four.
                if(!TextUtils.isEmpty(localIpInfo.ipv4Address)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("network_type", networkType);
                    jsonObject.put("iptype", "ipv4");
                    jsonObject.put("ipadr", localIpInfo.ipv4Address);
                    jsonObject.put("mask", localIpInfo.netmask);
                    jsonObject.put("gateway", localIpInfo.gateway);
                    jsonObject.put("pri_dns", localIpInfo.dns1);
                    jsonObject.put("back_dns", localIpInfo.dns2);
                    jArray.put(jsonObject);
                }
                if(!TextUtils.isEmpty(localIpInfo.ipv6Address)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("network_type", networkType);
                    jsonObject.put("iptype", "ipv6");
                    jsonObject.put("ipadr", localIpInfo.ipv6Address);
                    // For IPv6 the mask field holds the prefix, and the gateway is always sent as
                    // an empty string, as it is for both tunnel entries.
                    jsonObject.put("mask", localIpInfo.ipv6Prefix);
                    jsonObject.put("gateway", "");
                    jsonObject.put("pri_dns", localIpInfo.dns1);
                    jsonObject.put("back_dns", localIpInfo.dns2);
                    jArray.put(jsonObject);
                }
                if(!TextUtils.isEmpty(localIpInfo.tunIpv4Address)) {
                    jsonObject = new JSONObject();
                    // Tunnel addresses are labelled "vpn" whatever the underlying network type,
                    // but they share the same two DNS values as the other entries.
                    jsonObject.put("network_type", "vpn");
                    jsonObject.put("iptype", "ipv4");
                    jsonObject.put("ipadr", localIpInfo.tunIpv4Address);
                    jsonObject.put("mask", localIpInfo.tunNetmask);
                    jsonObject.put("gateway", "");
                    jsonObject.put("pri_dns", localIpInfo.dns1);
                    jsonObject.put("back_dns", localIpInfo.dns2);
                    jArray.put(jsonObject);
                }
                if(!TextUtils.isEmpty(localIpInfo.tunIpv6Address)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("network_type", "vpn");
                    jsonObject.put("iptype", "ipv6");
                    jsonObject.put("ipadr", localIpInfo.tunIpv6Address);
                    jsonObject.put("mask", localIpInfo.tunIpv6Prefix);
                    jsonObject.put("gateway", "");
                    jsonObject.put("pri_dns", localIpInfo.dns1);
                    jsonObject.put("back_dns", localIpInfo.dns2);
                    jArray.put(jsonObject);
                }
            }
            json.put("status", "1");
            json.put("", jArray);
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
