/*
 * Account and security settings screen: onCreate shows or hides the SMS transfer, bind mobile and
 * gesture lock rows from AppConfig2 flags, and onClick records an analytics event for the tapped
 * row before opening its screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.transferm.TransferMessageActivity;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;

public class AccountAndSafeActivity extends BaseActivity {
	private RelativeLayout bindMobileLayout;
	private RelativeLayout smsTransferLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the rows below are looked up by id, or findViewById
		// returns null.
		setLayout();
		
		bindMobileLayout = (RelativeLayout) findViewById(R.id.setting_bind_mobile);
		smsTransferLayout = (RelativeLayout) findViewById(R.id.setting_smstransfer);
		if (AppConfig2.smsTransferEnabled) {
			smsTransferLayout.setVisibility(View.VISIBLE);
		}else{
			smsTransferLayout.setVisibility(View.GONE);
		}
		if (AppConfig2.bindMobileEnabled) {
			bindMobileLayout.setVisibility(View.VISIBLE);
		}else{
			bindMobileLayout.setVisibility(View.GONE);
		}
		if (AppConfig2.gestureLockEnabled) {
			findViewById(R.id.gesture_lock_rl).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.gesture_lock_rl).setVisibility(View.GONE);
		}
		// This check runs after the bindMobileEnabled flag, so the stored preference alone decides
		// the final visibility of the bind mobile row.
		if (MyApplication.getInstance().appPreferences.isCanChangeMobile()) {
			bindMobileLayout.setVisibility(View.VISIBLE);
		}else{
			bindMobileLayout.setVisibility(View.GONE);
		}
	}

	public void setLayout(){
		this.setContentView(R.layout.activity_account_safe);
	}
	
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	    int id = v.getId();
	    // The title bar's left view closes the screen; each other row logs its own event constant
	    // through AnalyticsAgent, then starts its activity.
	    if(id == R.id.common_title_TV_left){
	        finish();
	    }else if(id == R.id.setting_smstransfer){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_SMS_TRANSFER,null,null);
	    	startActivity(new Intent(this, TransferMessageActivity.class));
	    }else if(id == R.id.setting_bind_mobile){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_BIND_MOBILE,null,null);
        	startActivity(new Intent(this, ModifyBindMobileActivity.class));
	    }else if(id == R.id.gesture_lock_rl){
			AnalyticsAgent.onEvent(getApplicationContext(), AppConstants.EVENT_GESTURE_LOCK,null,null);
	    	startActivity(new Intent(this, GestureLockSetActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every return to the screen, passing the account-safety page constant to
		// AnalyticsAgent.
		AnalyticsAgent.setAppVersion(AppConstants.PAGE_ACCOUNT_SAFE);
	}
}
