package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.busi.BusiDealService;

import unnamed.AppConfig;
import unnamed.AppUtil;
import unnamed.NetworkInfoHelper;

public class NetCheckReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(AppConfig.logTag, "检测到网络变化...");
		
		ConnectivityManager localConnectivityManager = 
		(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		localConnectivityManager.getActiveNetworkInfo();
		
		
        if (MyApplication.getInstance() != null) 
        {
    		AppUtil.startOnLocService(MyApplication.getInstance());
        }

		NetworkInfoHelper helper = new NetworkInfoHelper(context);

        boolean mobileNetStatus = helper.isMobileConnected();
    	boolean wifiNetStatus = helper.isWifiConnected();
    	
    	Log.d(AppConfig.logTag, "网络状态读数[mobileNetStatus:" + mobileNetStatus + ";wifiNetStatus:" + wifiNetStatus + ";]");
    	
    	if(mobileNetStatus || wifiNetStatus)
    	{
    		Log.d(AppConfig.logTag, "网络可用，即将补传定位数据...");
    		
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
		            //补传定位数据
		    		BusiDealService busiDealService = new BusiDealService(MyApplication.getInstance());
		    		busiDealService.dealBatchLocation();
				}
			}).start();
    	}
    	
	}
}
