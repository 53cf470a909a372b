package com.ralreno.onloc.receiver;

/**
 * 定时定位客户端：按扫描间隔（毫秒）定位，并把结果交给注册的 LocListener。
 */
public interface LocaClient {

	void onCreate();

	/** 开始定时定位（间隔小于 1000 毫秒时不开始） */
	void onStart();

	void onStop();

	/** 现在是否该定位：正在运行且距上次定位已超过一个间隔 */
	boolean checkRule();

	/** 立即定位一次 */
	boolean requestLocation(boolean isForce);

	int getScanSpan();

	void setScanSpan(int scanSpan);

	void addLocListener(LocListener locListener, String index);

	void removeLocListener(String index);

	void removeAllLocListener();

	boolean isStart();
}
