package com.ralreno.onloc.receiver;

import android.content.Intent;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConfig2;

/**
 * 定位守护线程：按扫描间隔反复启动 ScheduledLocService，由它按定位规则的时段决定是否定位。
 * 全进程共用一个实例。
 */
public class LocDaemonThread {

	private static LocDaemonThread instance;

	private Thread thread;
	private volatile long period;

	private LocDaemonThread() {
	}

	public static synchronized LocDaemonThread getInstance() {
		if (instance == null) {
			instance = new LocDaemonThread();
		}
		return instance;
	}

	/** 以新的间隔（毫秒）重新开始 */
	public synchronized void startThread(long periodMillis) {
		stopThread();
		period = periodMillis;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						return;
					}
					Log.d(AppConfig2.logTag, "定位守护线程：启动定时定位");
					MyApplication app = MyApplication.getInstance();
					app.startService(new Intent(app, ScheduledLocService.class));
				}
			}
		}, "LocDaemonThread");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stopThread() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public boolean isRunning() {
		return thread != null && thread.isAlive();
	}
}
