package com.ralreno.onloc.receiver;

import com.ralreno.onloc.entry.LocationInfo;

/**
 * 定时定位结果的接收者，由 LocaClient.addLocListener 注册。
 */
public interface LocListener {

	/** 一次定位结束（成功或失败，失败时 locationStatus 不为 "0"） */
	void onReceiveLocation(LocationInfo locationInfo);
}
