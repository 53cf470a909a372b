package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ralreno.onloc.busi.ScheduledScanningService;

import unnamed.AppConfig2;

/**
 * 定时扫描后台服务,
 */

public class ScheduledScanService extends Service {

    public LocationMan mLocationMan;
    /** 扫描线程.*/
    private Thread scanThread;

    public static ScheduledScanService mDemoService;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired at creation and held for the whole scan, until onDestroy releases it.
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ScheduledScanService");
        wakeLock.acquire();
        try {
            scanThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Calling stopSelf from the worker ends the service once scanning returns,
                    // which in turn releases the wake lock in onDestroy.
                    ScheduledScanningService.getInstance().startScanning();
                    // 停止宿主.
                    stopSelf();
                }
            });
            scanThread.start();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            // 停止宿主.
            stopSelf();
        } finally {
            // This runs right after start, so the scan thread is interrupted at once. Scanning
            // must keep working with the interrupt flag set.
            if (scanThread != null) {
                try {
                    scanThread.interrupt();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release is unconditional because the lock was acquired in onCreate.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (scanThread != null) {
            try {
                scanThread.interrupt();
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }
}
