/*
 * Waits one second after each start and then checks whether this app's process is in the
 * foreground. If it is not, a short toast is shown on the UI thread of the top activity, and the
 * service then stops itself. onCreate caches the ActivityManager and package name that the
 * foreground check uses. onCreate and onDestroy set and clear the static instance, so isRunning
 * reports whether a service object currently exists.
 */
package com.ralreno.oncon.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class AppStatusService extends BaseService
{
	  private ActivityManager activityManager;
	  private String packageName;
	  private static AppStatusService instance;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * True only between onCreate and onDestroy, because those two callbacks set and clear
     * instance.
     */
    public static boolean isRunning() {
        return instance != null;
    }
    
    @Override
    public void onCreate()
    {
    	 instance = this;
         activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
         packageName = MyApplication.getInstance().getPackageName();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {    	
    	// Each start command posts its own check, which runs 1000 ms later on the thread that
    	// created this Handler, here the main thread that delivers onStartCommand.
    	new Handler().postDelayed(new Runnable() 
        {
      	  
            public void run() {
            	if (!isAppForeground()) {

            		   MyApplication.getInstance().appController.getTopActivity().runOnUiThread(new Runnable() {
        					@Override
        					public void run() 
        					{
        				        Toast.makeText(getApplicationContext(), R.string.anti_phishing_memo, Toast.LENGTH_SHORT).show();
        					}
        				});
            	}
            	
            	
            	// Runs whether or not the toast was shown, so the service lives roughly as long as
            	// the delay.
            	AppStatusService.this.stopSelf();
            }
        }
        , 1000);
    	
        return super.onStartCommand(intent, flags, startId);
    	
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null ;
    }  
    
    private boolean isAppForeground() {
        boolean foreground = false ;
        // A null list skips the loop, so the method reports false.
        List<ActivityManager.RunningAppProcessInfo> infoList = activityManager.getRunningAppProcesses();
        if (infoList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : infoList) {
                // Both conditions must hold, so a process whose name differs from the package name
                // does not count as foreground.
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcessInfo.processName.equals(packageName)) {
                    foreground = true ;
                    break;
                }
            }
        }
        return foreground ;
    }
}
