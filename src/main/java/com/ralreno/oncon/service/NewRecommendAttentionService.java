/*
 * On each start with a network connected, a background thread reads the stored recommend time for
 * the bound phone number. It runs RecommendAttentionTask when no time is stored or a day or more
 * has passed. Without a network nothing runs. Either way the service stops straight after onStart.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.IBinder;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.NetworkInfoHelper;
import unnamed.RecommendAttentionTask;
import unnamed.StringUtils;

/**
 * 推荐关注服务：距上次推荐超过一天时执行推荐任务
 */
public class NewRecommendAttentionService extends BaseService {

	NetworkInfoHelper sessionHelper;
	String phoneNumber;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Read once at creation and used by every later start.
		phoneNumber = AccountData.getInstance().getBindphonenumber();
		sessionHelper = new NetworkInfoHelper(this);
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		// 检查网络是否连接
		if (sessionHelper.isAnyNetworkConnected()) {
			new Thread() {
				@Override
				public void run() {
					String recommendTime = MyApplication.getInstance().appPreferences.getRecommendTime(phoneNumber);
					if(StringUtils.isEmpty(recommendTime)){
						new RecommendAttentionTask().execute(new String[0]);
					} else {
						// The stored value is taken as epoch milliseconds. A non-numeric value
						// throws and ends the thread without running the task.
						long time = Long.valueOf(recommendTime);
						long cur = System.currentTimeMillis();
						long delta = cur-time;
						// 24*60*60*1000 = 86400000 ms, which still fits in an int.
						if(delta>=24*60*60*1000){
							new RecommendAttentionTask().execute(new String[0]);
						}
					}
				}
			}.start();
		}
		// Reached without waiting for the thread, which keeps running after the service stops.
		stopSelf();
	}
	
}
