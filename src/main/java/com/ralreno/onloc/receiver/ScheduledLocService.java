package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.util.Calendar;

import unnamed.AppConfig2;
import unnamed.AppUtil;

//定位后台服务.
public class ScheduledLocService extends Service {
    private static ScheduledLocService instance;
    public static ScheduledLocService mDemoService;
    private PowerManager.WakeLock wakeLock; // 唤醒设备防止设备休眠
    private boolean isLocing = false; // 是否在定位

    public static boolean isInit() {
        boolean flag = false;
        if (instance != null) {
            flag = true;
        }
        return flag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PowerManager mgr = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // The lock is only created here. It is acquired just before a location request is made.
        wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "ScheduledLocService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            LocationRule rule = MyApplication.getInstance().appPreferences.getLocationRule();
            if (rule == null) {
                Log.d(AppConfig2.logTag, "没有定位规则rule=null");
                return START_STICKY;
            }
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Zero-pads to two digits. Hour 7 gives "007" then "07", so 07:05 becomes "0705" and
            // compares as 705.
            String hour = "00" + cal.get(Calendar.HOUR_OF_DAY);
            String minute = "00" + cal.get(Calendar.MINUTE);
            hour = hour.substring(hour.length() - 2, hour.length());
            minute = minute.substring(minute.length() - 2, minute.length());
            String crrTime = hour + minute;
            String startTime = rule.getDayStartTime();
            String stopTime = rule.getDayEndTime();

            // 如果没有设置定位规则则不处理
            if (startTime == null || startTime.length() == 0) {
                Log.d(AppConfig2.logTag, "没有定位规则无效");
                return START_STICKY;
            }

            // 如果没有设置定位规则则不处理
            if (stopTime == null || stopTime.length() == 0) {
                Log.d(AppConfig2.logTag, "没有定位规则无效");
                return START_STICKY;
            }

            // The start is inclusive and the end exclusive. A rule whose start is later than its
            // end, crossing midnight, never matches.
            if (Integer.parseInt(startTime) <= Integer.parseInt(crrTime)
                    && Integer.parseInt(crrTime) < Integer.parseInt(stopTime)) {
                AppUtil.startOnLocService(MyApplication.getInstance());
                if (!isLocing) {
                    isLocing = true;
                    // Relies on OnLocService having been created, since mDemoService is read
                    // directly.
                    if(OnLocService.mDemoService.mLocationMan.mLocaClient.checkRule()){
                        // 获得WakeLock,确保进入休眠后继续执行
                        wakeLock.acquire();
                        OnLocService.mDemoService.mLocationMan.requestLocation(false);
                    }
                }
            } else {
                Log.d(AppConfig2.logTag, "定位规则失效");
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            // The finally block always clears the flag, releases a held lock and stops the
            // service. Each start is therefore a single pass triggered from outside.
            isLocing = false;
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }
}
