/*
 * Hands each job start to a main-thread Handler. The Handler finishes the job with rescheduling
 * requested and starts MyService. onStopJob discards any message still pending and declines
 * rescheduling for that stop.
 */
package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import unnamed.AppConfig2;
import unnamed.Logger;

@RequiresApi
public class MyJobService extends JobService
{
    /**
     * Finishes the job with reschedule=true and starts MyService (the IM heartbeat), so each run
     * both asks for another run and keeps the IM service up.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	Logger.info(AppConfig2.logTag, "MyJobService  start");
            JobParameters jobParams = (JobParameters) msg.obj;
            jobFinished(jobParams, true);
            Intent mIntent = new Intent(getApplicationContext(), MyService.class);
            startService(mIntent);
            return true;
        }
    });
    
    @Override
    public boolean onStartJob(JobParameters params) {
        // The JobParameters ride on the message because jobFinished needs them later.
        Message m = Message.obtain();
        m.obj = params;
        handler.sendMessage(m);
        // Returning true tells the system the job is still running until the handler calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removing the pending message means a stopped job never reaches jobFinished or starts
        // MyService.
        handler.removeCallbacksAndMessages(null);
        return false;
    }
   
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Matters only when the service is started with startService, since jobs arrive through
		// onStartJob.
		return START_STICKY;
	}
}
