/*
 * Holds fixed network settings and endpoints read from AppConfig2 when the class loads, with
 * getters for the device id and the application.
 */
package com.ralreno.onloc.net;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConfig2;

public class NetConnectMan {
	
	/**
	 * 60 × 1000 ms, which is one minute.
	 */
	public static final int HEART_BEAT_INTERVAL = 60 * 1000;
	public static final String UDP_HOST = "203.0.113.10";
	public static final int    UDP_PORT = 9504;

	/**lbs服务代码**/
	public static String HTTP_ADDRESS = AppConfig2.onlocHttpAddress;
	/**文件上传接口**/
	public static String UPLOAD_URL = AppConfig2.onlocUploadUrl;
	
	private String imei = "000000000000000";
	private MyApplication app;

	public MyApplication getApp() {
		return app;
	}

	public String getImei() {
		return imei;
	}
}
