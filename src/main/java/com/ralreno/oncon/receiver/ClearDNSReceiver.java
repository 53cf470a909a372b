/*
 * Whenever the device reports a connected network, it removes the app's server host names from
 * InetAddress's private addressCache by reflection, so the next lookup of each host resolves
 * afresh. A missing addressCache field surfaces as an exception that onReceive logs, while
 * failures while reading the inner map are swallowed inside clearDnsCache.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;

import unnamed.Logger;

public class ClearDNSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(NetworkStatusCheck.isNetworkConnected(context)){
			try {
				clearDnsCache();
			} catch (Exception e) {
				Logger.log(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * 解决Android 域名解析异常问题
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	private static void clearDnsCache() throws NoSuchFieldException, IllegalAccessException {
		// addressCache is static, so get ignores the object passed to it; on a runtime without
		// this field, NoSuchFieldException propagates to onReceive.
		Field acf = InetAddress.class.getDeclaredField("addressCache");
		acf.setAccessible(true);
		Object addressCache = acf.get(InetAddress.class);
		Class<?> cacheClass = addressCache.getClass();
		try {
			Field cf = cacheClass.getDeclaredField("type");
			cf.setAccessible(true);
		} catch (Exception e) {
		}
		try {
			// The inner map is keyed by host name, so only entries for exactly these names are
			// dropped and any other cached host stays.
			Field cf = cacheClass.getDeclaredField("cache");
			cf.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, Object> cache = (Map<String, Object>) cf.get(addressCache);
			cache.remove(SIXmppAccout.domain);
			// the SIP, application and field-module servers, as the settings and login name them
			cache.remove(unnamed.OnconServiceClient.sipHost);
			// Uri.getHost reduces a full URL to its host, which matches the cache's keys; a URL
			// with no host yields null, and that null is then removed as a key.
			cache.remove(android.net.Uri.parse(unnamed.OnconServiceClient.appCredentialUrl).getHost());
			cache.remove(android.net.Uri.parse(com.ralreno.onloc.net.NetConnectMan.HTTP_ADDRESS).getHost());
		} catch (Exception e) {
		}
	}

}
