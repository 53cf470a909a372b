/*
 * Activity whose refresh path runs dealLocRule through NetInterfaceWithUI and turns the server
 * status into a Handler message handled on the main thread. Status "1" sends MESSAGE_SUCCESS,
 * which calls onRefresh; any other status sends MESSAGE_NETWORK_OVER carrying the server message
 * for publicDilog. Every handled message first stops the title's refresh animation. The open-time
 * MESSAGE_WONLOC_DESPONSE therefore stops it, and then startRequestData restarts it.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;

/**
 * Screen that links to device status, location rules and the tracking permission; the rule is
 * requested on open and the title's left image re-requests it from the server.
 */
public class LocationManActivity extends BaseActivity{
	
	/**
	 * The what codes 0, 1 and 3 must stay distinct, since mHandler dispatches on them alone.
	 */
	public static final int MESSAGE_SUCCESS=0;
	private static final int MESSAGE_NETWORK_OVER=1;
	private static final int MESSAGE_WONLOC_DESPONSE=3;
	
	private RelativeLayout deviceStatusRl,locationRuleRl;
	private RefreshTitleView mTitleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set while the base class's
		// onCreate runs.
		context=this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initContentView() {
		setContentView(R.layout.w_loc_man);
		deviceStatusRl=(RelativeLayout)findViewById(R.id.lm_device_status_rl);
		locationRuleRl=(RelativeLayout)findViewById(R.id.lm_location_rule_rl);
		mTitleView=(RefreshTitleView)findViewById(R.id.att_titlev);
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void setValues() {
		
	}
	
	private void startRequestData(){
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			
			@Override
			public void finish(NetInterfaceStatusDataStruct result) {
				// Comparing from the literal side means a null status takes the failure branch
				// instead of throwing.
				if ("1".equals(result.getStatus())) {
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				}else {
					Message msg=new Message();
					msg.what=MESSAGE_NETWORK_OVER;
					// The server text rides in obj for publicDilog to show.
					msg.obj=result.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).dealLocRule();;
		// Started after the request is issued; the matching endRefreshAnimation sits at the top of
		// handleMessage, whatever the outcome.
		mTitleView.startRefreshAnimation();
	}

	@Override
	public void setListeners() {
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRequestData();
			}
		});
		deviceStatusRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LocationManActivity.this, DeviceStatusActivity.class);
				startActivity(intent);
				// Each row opens its screen sliding in from the bottom while this one holds still.
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		locationRuleRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LocationManActivity.this, LocationRuleActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		findViewById(R.id.lm_location_permissions_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LocationManActivity.this, LocationPermissionsActivity.class));
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		// the rule is loaded on open, as the refresh does
		mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
	}
	
	@Override
	public void setKeyCodeBackAnim(){
		// Sets the in and out pair for back-key transitions to hold and scale-out.
		keyCodeBackInAnim=R.anim.w_hold;
		keyCodeBackOutAnim=R.anim.w_activity_scale_out;
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs before the switch, so every message ends the animation, including a failure
			// shown by publicDilog.
			mTitleView.endRefreshAnimation();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				onRefresh();
				break;
			case MESSAGE_NETWORK_OVER:
				publicDilog(msg);
				break;
			// MESSAGE_WONLOC_DESPONSE runs the request (sent once on open).
			case MESSAGE_WONLOC_DESPONSE:
				startRequestData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initAbility() {
		
	}

	@Override
	public void onRefresh() {
		
	}
}
