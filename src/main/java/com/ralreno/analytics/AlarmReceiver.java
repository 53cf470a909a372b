package com.ralreno.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import unnamed.AnalyticsAgent;
import unnamed.LogScheduler;
import unnamed.WakeLockHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    @Deprecated
    public void onReceive(Context context, Intent intent) {

        // Catching Throwable keeps any failure inside onReceive; it is only printed.
        try {
            PowerManager.WakeLock wl = WakeLockHelper.createWakeLock(context);

            // Without a wake lock nothing is scheduled, reported or uploaded.
            if (wl != null) {
                wl.acquire();

                LogScheduler.scheduleLogs(context);
                AnalyticsAgent.reportLocation();
                AnalyticsAgent.uploadLogs();

                wl.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
