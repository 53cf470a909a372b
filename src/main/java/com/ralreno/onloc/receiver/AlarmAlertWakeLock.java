package com.ralreno.onloc.receiver;

import android.content.Context;
import android.os.PowerManager;

import unnamed.WakeLockHelper;

/**
 * 外勤广播处理期间保持 CPU 运行的唤醒锁：收到广播时获取，处理完释放。
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	public static synchronized void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			sCpuWakeLock = WakeLockHelper.createWakeLock(context);
		}
		if (sCpuWakeLock != null && !sCpuWakeLock.isHeld()) {
			sCpuWakeLock.acquire();
		}
	}

	public static synchronized void releaseCpuLock() {
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
	}
}
