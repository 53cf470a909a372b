/*
 * Shows the about screen: a version line, the app name and an optional company name, with rows
 * that open help, the feature intro or an update check. A hidden gesture on the logo counts quick
 * taps. Each tap restarts a Timer, and when it fires the count goes to AboutHandler on the main
 * thread. After five or more taps the handler toggles Logger.level between DEBUG and ERROR, then
 * clears the count. The tap state in clickCount, lastClickTime and timer is shared between onClick
 * and the handler.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.Dispatcher;
import unnamed.Logger;

/**关于*/
public class AboutActivity extends BaseActivity{

    TextView softVersionView;
    TextView softNameView;
    TextView companyNameView;
    ImageView logoView;
    /**
     * Taps in the current logo burst; cleared to 0 by AboutHandler once the burst is evaluated.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Both the longest gap between taps that still extends a burst and the quiet period after the
     * last tap before the burst is judged.
     */
    private long clickIntervalMs = 500;
    /**
     * Built with the activity, so it is tied to the looper of the thread creating the activity;
     * Timer callbacks post through it instead of touching views from the Timer thread.
     */
    private AboutHandler handler = new AboutHandler(AboutActivity.this);
    private Timer timer;
    private TimerTask timerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.about);
		initFields();
		// Views are bound before updateVersionInfo because it writes text and visibility into
		// them.
		bindViews();
        updateVersionInfo();
		initExtras();
	}
	

    public void bindViews(){
        softVersionView  = (TextView) findViewById(R.id.softver);
        softNameView     = (TextView) findViewById(R.id.softname);
        companyNameView = (TextView) findViewById(R.id.companyname);
        logoView        = (ImageView) findViewById(R.id.logo);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		AnalyticsAgent.setAppVersion(AppConstants.PAGE_ABOUT);
    }

	@SuppressLint("NewApi")
	public void updateVersionInfo(){
		Logger.log(AppConfig2.logTag, AppConfig2.versionSuffix);
        if (!AppConfig2.showCompanyName) {
        	companyNameView.setVisibility(View.GONE);
		}

		// The version line is the softver string, then appVersion and, only when enabled,
		// versionSuffix, joined with no separators.
		if (AppConfig2.showVersionSuffix) {
			softVersionView.setText(getString(R.string.softver) + AppConfig2.appVersion + AppConfig2.versionSuffix);
		} else {
			softVersionView.setText(getString(R.string.softver) + AppConfig2.appVersion);
		}

        softNameView.setText(getString(R.string.softname_1)+getString(R.string.app_name));
    }

	@Override
	public void onClick(View v) {
	    super.onClick(v);	
	    if(v.getId() == R.id.common_title_TV_left){
	        this.finish();
	    }else if(v.getId() == R.id.help){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_HELP,null,null);
	    	startActivity(new Intent(this,HelpActivity.class));
	    }else if(v.getId() == R.id.checkVersion){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_CHECK_VERSION,null,null);
	    	checkUpdate();
	    }else if(v.getId() == R.id.intro){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_INTRO,null,null);
	    	startActivity(new Intent(this,NewFuncGuideActivity.class));
	    }else if(v.getId() == R.id.logo){
            // counts quick successive taps on the logo
            long time = System.currentTimeMillis();
            // Taps at 0, 300 and 700 ms give counts 1, 2 and 3, since each gap is at most 500 ms;
            // a next tap at 1300 ms starts over at 1.
            if(time - lastClickTime <= clickIntervalMs){
                clickCount++;
            }else{
                clickCount = 1;
            }
            resetClickTimer();
            lastClickTime = time;
	    }
	}

    /**
     * Cancels the pending task so only the latest tap's deadline survives, then schedules message
     * 2 to fire clickIntervalMs after this tap.
     */
    private void resetClickTimer(){
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(2).sendToTarget();
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, clickIntervalMs);
    }
	
	public void checkUpdate(){
        if(MyApplication.isLogEnabled){
            toastToMessage(R.string.app_updateing_tip);
        }else{
            Dispatcher.getInstance().checkUpdateWithDialog();
        }
	}

    public void initFields(){

    }

    public void initExtras(){

    }



    static class AboutHandler extends Handler{
        WeakReference<AboutActivity> activityRef;
        AboutHandler(AboutActivity activity){
            activityRef = new WeakReference<AboutActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = activityRef.get();
            // Message 1 shows the no-update toast; message 2 ends a logo burst, and a count of
            // one, or of two to four, changes nothing.
            switch (msg.what) {
                case 1:
                    activity.toastToMessage(R.string.update_noupdate);
                    break;
                case 2:

                    if(activity.clickCount == 1){

                    }else if(activity.clickCount > 1){
                        // five or more quick taps toggle the debug log level
                        if(activity.clickCount >= 5){
                            if(Logger.level != Log.DEBUG){
                                Logger.level = Log.DEBUG;
                                activity.toastToMessage("你已开启了 Log DEBUG 模式.");
                            }else if(Logger.level == Log.DEBUG){
                                Logger.level = Log.ERROR;
                                activity.toastToMessage("你已关闭了 Log DEBUG 模式.");
                            }
                        }
                    }
                    // Stopping the timer and zeroing the count makes the next logo tap begin a new
                    // burst.
                    activity.timer.cancel();
                    activity.clickCount = 0;
                    break;
            }
        }
    }
}
