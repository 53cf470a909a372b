/*
 * Shows the stored location rule as five read-only rows (rule start and end date, interval in
 * seconds, daily start and end time) and lets a device status check refresh them. setListeners
 * passes a callback to w_getMobileState; status "1" posts MESSAGE_WONLOC_DESPONSE to UIHandler,
 * which calls startRequestData. A "1" reply to dealLocRule posts MESSAGE_SUCCESS, which rebuilds
 * the rows through setValues and starts the location service through AppUtil. Other replies reach
 * publicDilog through MESSAGE_NETWORK_OVER. Statuses "2", "3" and "4" are handled inside the
 * callback itself, without the handler.
 */
package com.ralreno.onloc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.StringUtils;

public class LocationRuleActivity extends BaseActivity {
	/**
	 * What UIHandler switches on; only MESSAGE_SUCCESS is visible outside the class.
	 */
	public static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_NETWORK_OVER = 1;
	private static final int MESSAGE_WONLOC_DESPONSE = 3;
	/**
	 * Built as a field initializer, so it exists before any callback can post to it, and it is
	 * bound to the thread that creates the activity.
	 */
	private UIHandler mHandler = new UIHandler(this);
	SelfControlInfoListView mListView; 
	SelfControlInfoAdapter mSelfControlInfoAdapter;
	TextView time_error_tv;
	ArrayList<BaseSelfControlInfoEntry> entryList ;

	/**
	 * Replaced with an empty LocationRule in setValues when preferences hold none, so every getter
	 * below can still be called.
	 */
	private LocationRule locationRule;
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_location_rule);
	}

	@Override
	public void initAbility() {
	}

	@Override
	public void initViews() {
		mListView = (SelfControlInfoListView) findViewById(R.id.lr_lv);
		time_error_tv = (TextView) findViewById(R.id.time_error_tv);
	}

	@Override
	public void setValues() {

		// The list is created fresh on each call, so a second setValues from MESSAGE_SUCCESS
		// replaces the rows and the adapter rather than adding to them.
		entryList = new ArrayList<>();
		locationRule = MyApplication.getInstance().appPreferences.getLocationRule();
		if(locationRule==null) {
			 locationRule = new LocationRule();
		}
		String sdate = StringUtil.repNull(locationRule.getRuleStartTime());
		lrSdate = new SimpleTextViewEntry(getString(R.string.location_sdate),
				sdate, LocationRuleActivity.this);
		entryList.add(lrSdate);

		String edate = StringUtil.repNull(locationRule.getRuleEndTime());
		lrEdate = new SimpleTextViewEntry(getString(R.string.location_edate),
				edate, LocationRuleActivity.this);
		entryList.add(lrEdate);

		// The interval gets the localized seconds text appended, e.g. "30" followed by the
		// R.string.second text.
		String inteval = StringUtil.repNull(locationRule.getInteval())+getString(R.string.second);
		lrTimeInterval = new SimpleTextViewEntry(getString(R.string.location_timeinterval),
				inteval, LocationRuleActivity.this);
		entryList.add(lrTimeInterval);

		String stime = StringUtil.repNull(locationRule.getDayStartTime());
		// A day time longer than two characters gets a colon after its first two, e.g. "0830"
		// becomes "08:30"; a value of two characters or fewer is shown unchanged.
		if(stime.length()>2){
			stime = stime.substring(0, 2)+":"+stime.substring(2);
		}
		lrDayStartTime = new SimpleTextViewEntry(getString(R.string.location_stime),
				stime, LocationRuleActivity.this);
		entryList.add(lrDayStartTime);

		String etime = StringUtil.repNull(locationRule.getDayEndTime());
		if(etime.length()>2){
			etime = etime.substring(0, 2)+":"+etime.substring(2);
		}
		lrDayEndTime = new SimpleTextViewEntry(getString(R.string.location_etime),
				etime, LocationRuleActivity.this);
		entryList.add(lrDayEndTime);

		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		mSelfControlInfoAdapter.setList(entryList);
		mListView.setAdapter(mSelfControlInfoAdapter);
		// Only the formatted day start time decides whether the error text shows; the other four
		// values have no effect on it.
		if(StringUtil.isNull(stime)) {
			time_error_tv.setVisibility(View.VISIBLE);
		} else {
			time_error_tv.setVisibility(View.GONE);
		}

	}

	@Override
	public void setListeners() {
		// Statuses other than "1" to "4" fall through every branch and leave the screen as it is.
		w_getMobileState(new OngetMobileStatesListener() {
			
			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}
			
			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct mDataStruct) {
				if("1".equals(mDataStruct.getStatus())){
					// Posting to mHandler, rather than calling startRequestData here, makes the
					// request start on the handler's thread.
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if("2".equals(mDataStruct.getStatus())){
					showNoOpenAccount(StringUtil.repNull(mDataStruct.getMessage()));
				} else if("3".equals(mDataStruct.getStatus())){
					
					// Status "3" opens an account synchronously using the IMEI and the bound phone
					// number, with null turned into an empty string; netInterface is created once
					// and then reused.
					String imei = DeviceUtils.getIMEI(LocationRuleActivity.this.context);
					if(netInterface==null) {
						netInterface = new NetInterface(LocationRuleActivity.this);
					}
					
					NetInterfaceStatusDataStruct mobileOpenAccountStruct = netInterface.mobileOpenAccount(imei,StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber()));
					// Reply "1" starts the location service directly, "4" shows the IMEI mismatch
					// dialog, and any other reply shows its message through showNoNet.
					if("1".equals(mobileOpenAccountStruct.getStatus())){
						AppUtil.startOnLocService(LocationRuleActivity.this);
					} else if("4".equals(mobileOpenAccountStruct.getStatus())){
						showNoMatchIMEI(StringUtil.repNull(mobileOpenAccountStruct.getMessage()));
					}else {
						showNoNet(StringUtils.nullToEmpty(mobileOpenAccountStruct.getMessage()));
					}
					
					
				} else if("4".equals(mDataStruct.getStatus())){
					showNoMatchIMEI(StringUtil.repNull(mDataStruct.getMessage()));
				} 
			}
		});
	}

	private void startRequestData() {
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

			@Override
			public void finish(NetInterfaceStatusDataStruct mRespondStatusDataStruct) {
				// A failure carries the server's message in msg.obj so that publicDilog can show
				// it.
				if ("1".equals(mRespondStatusDataStruct.getStatus())) {
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = MESSAGE_NETWORK_OVER;
					msg.obj = mRespondStatusDataStruct.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).dealLocRule();
	}

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	/**
	 * Row entries kept as fields; each call to setValues reassigns all five.
	 */
	SimpleTextViewEntry lrSdate , lrEdate , lrTimeInterval , lrDayStartTime , lrDayEndTime;


	/**
	 * Static, and holding the activity only through a WeakReference, so queued messages do not
	 * keep a finished activity in memory.
	 */
	static class UIHandler extends Handler {
		WeakReference<LocationRuleActivity> mActivity;

		UIHandler(LocationRuleActivity activity) {
			mActivity = new WeakReference<LocationRuleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LocationRuleActivity activity = mActivity.get();
			switch (msg.what) {
			case MESSAGE_WONLOC_DESPONSE:
				activity.startRequestData();
				break;
			case MESSAGE_SUCCESS:
				// Re-reads the rule from preferences and rebuilds the rows before starting the
				// service.
				activity.setValues();
				AppUtil.startOnLocService(activity);
				break;

			case MESSAGE_NETWORK_OVER:
				activity.publicDilog(msg);
				break;
			default:
				break;
			}
		}
	}

}
