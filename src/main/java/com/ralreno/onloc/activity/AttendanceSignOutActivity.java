/*
 * Runs an attendance sign-out screen: it loads the day's attendance rules, gets a location fix and
 * posts one sign-out record with the chosen schedule, coordinates and a remark. onCreate and
 * onResume post MESSAGE_LOCATION_RELOC to mUIHandler, which starts either an Android GPS listener
 * (when OnlocContants.ONLY_GPS_LOC) or the MapLocator listener; each writes its fix into the
 * latitude and longitude string fields. setListeners first checks the mobile account state, and on
 * success MESSAGE_WONLOC_DESPONSE triggers signInOutInfoDayGet, whose rule list fills
 * aPlanSignTimeMuti. The submit button reads those shared fields, and every network and location
 * callback reports back only through messages to mUIHandler.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleAttendanceListViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.AttendanceRuleBean;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.AppUtil;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.BaiduCoordinateConverter;
import unnamed.MapLocation;

public class AttendanceSignOutActivity extends BaseActivity implements AuthenUserListener{

	/**
	 * Appended as remaining time to the location-progress dialog text when
	 * FLASH_DIALOG_WHEN_CHANGED is handled.
	 */
	private int time;
	RefreshTitleView attendance_titlev;
	SelfControlInfoListView mListView;
	SelfControlInfoAdapter mSelfControlInfoAdapter;
	ImageView attendance_iv_button;
	ArrayList<BaseSelfControlInfoEntry> entryList;
	//备注
	SimpleEditTextEntry aRemark;
	/**
	 * List entry holding the rule list; its selected AttendanceRuleBean supplies the ruleId,
	 * scheduleId and signTime copied into each submission.
	 */
	SimpleAttendanceListViewEntry aPlanSignTimeMuti;
	/**
	 * Coordinates are kept as strings, and an empty latitude means no fix yet: the submit handler
	 * refuses to send in that case.
	 */
	String latitude = "";
	String longitude = "";
	/**
	 * Set to 3 when a fix is stored and to 2 on a location timeout.
	 */
	int flag = 1; 
	
	/**
	 * Message codes for mUIHandler; they only need to be distinct from each other, since all are
	 * matched in one switch.
	 */
	protected static final int RELOC = 500;
	protected static final int NOT_FOUND_SATELLITE = 100;
	protected static final int SHOW_OPENGPS_DIALOG = 200;
	private static final int MESSAGE_SIGNOUT_SUCCESS = 2;
	private static final int MESSAGE_LOCATION_OVERTIME = 6;
	private static final int MESSAGE_IF_FAILED = 5;
	private static final int MESSAGE_NETWORK_OVER = 7;
	private static final int MESSAGE_LOCATION_GET = 8;  //经纬度取到
	private static final int MESSAGE_IF_SUC = 9;  //返回规则值
	private static final int MESSAGE_IF_AUTHENSUC = 10;  //返回是否为考勤用户
	private static final int MESSAGE_LOCATION_RELOC = 11;  //重新定位
	private static final int FLASH_DIALOG_WHEN_CHANGED = 12;  //刷新定位提示框
	private static final int MESSAGE_WONLOC_DESPONSE = 13;  //wonloc返回
	protected static final int MESSAGE_IF_NO_RULE=300; //请求考勤规则返回没有考勤规则
	protected static final int MESSAGE_FINSH = 400; //关闭页面
	/**
	 * Dismissed and cleared in onDestroy.
	 */
	private Dialog dialog_nr = null;
	/**
	 * Replaced by the server's list when signInOutInfoDayGet succeeds, then passed to
	 * aPlanSignTimeMuti.reflash.
	 */
	ArrayList<AttendanceRule> attendanceRule=new ArrayList<AttendanceRule>(); 
	AttendanceRuleBean attendanceRuleBean=new AttendanceRuleBean();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		// onResume posts the same message, so on first launch two location starts are queued.
		mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_RELOC);
	}

	@Override
	protected void onResume() {
		//设置软键盘模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onResume();
		// Clearing the fix on every resume forces a new location before a sign-out can be
		// submitted.
		latitude = "";
    	longitude = "";
		mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_RELOC);
	}

	@Override
	protected void onPause() {
		// Removes only the MapLocator listener and cancels the base class's dialog before pausing.
		stopLocationListener();
    	if(dialog != null) dialog.cancel();
		super.onPause();
		
	};
	
	
	@Override
	public void initAbility() {
		
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_attendance_out);
	}

	@Override
	public void initViews() {
		attendance_titlev = (RefreshTitleView) findViewById(R.id.a_titlev);
		mListView = (SelfControlInfoListView)findViewById(R.id.a_lv);
		attendance_iv_button= (ImageView)findViewById(R.id.a_iv_submit);
	}

	/**
	 * Requests the sign-in/out rules. The callback first posts MESSAGE_NETWORK_OVER to stop the
	 * title animation, then posts MESSAGE_IF_SUC for status "1" with a list, MESSAGE_IF_FAILED for
	 * status "1" with a null list, or MESSAGE_IF_NO_RULE carrying the server message for any other
	 * status.
	 */
	private void signInOutInfoDayGet(){
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void finish(NetInterfaceStatusDataStruct resultData) {
				mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
				if ("1".equals(resultData.getStatus())) {
					//判断是否有规则
					attendanceRule=(ArrayList<AttendanceRule>)resultData.getObj();
						if(attendanceRule != null){
							// Relies on aPlanSignTimeMuti having already been created in
							// setValues; there is no null check here.
							aPlanSignTimeMuti.setAttendanceRule(attendanceRule);
							mUIHandler.sendEmptyMessage(MESSAGE_IF_SUC);
						}
						else{
							Message message = new Message();
							message.what = MESSAGE_IF_FAILED;
							message.obj =resultData.getObj();
							mUIHandler.sendMessage(message);													
						}
				}else{
					Message message = new Message();
					message.what = MESSAGE_IF_NO_RULE;
					message.obj =resultData.getMessage();
					mUIHandler.sendMessage(message);	
				}
			}
		}).signInOutRule();
		// The animation starts after the request is issued and is stopped by the
		// MESSAGE_NETWORK_OVER handler.
		attendance_titlev.startRefreshAnimation();
	}
	
	
	@Override
	public void setListeners() {
		// Account check: status "1" starts the location service and fetches rules, "2" shows the
		// not-opened message, "3" tries to open an account, and "4" reports a device-binding
		// conflict; any other status does nothing.
		w_getMobileState(new BaseActivity.OngetMobileStatesListener() {
			@Override
			public void onNoNet(){
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}
			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct resultData) {
				if("1".equals(resultData.getStatus())){//成功//
					AppUtil.startOnLocService(AttendanceSignOutActivity.this);
					mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				}else if("2".equals(resultData.getStatus())){//未开通考勤//
					showNoOpenAccount(StringUtil.repNull(resultData.getMessage()));
				}else if("3".equals(resultData.getStatus())){//未注册//
					//尝试开通账户
					String deviceNumber = DeviceUtils.getIMEI(context);
					// For status "3", the account is opened synchronously with the device IMEI and
					// the bound phone number. Result "1" follows the same path as a direct
					// success, "4" reports a binding mismatch, and anything else is shown as a
					// network error.
					if(netInterface == null) netInterface = new NetInterface(AttendanceSignOutActivity.this);
					NetInterfaceStatusDataStruct result = 
							netInterface.mobileOpenAccount(deviceNumber, StringUtils.safeText(AccountData.getInstance().getBindphonenumber()));
					if("1".equals(result.getStatus())){
						AppUtil.startOnLocService(AttendanceSignOutActivity.this);
						mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					}else if("4".equals(result.getStatus())){
						showNoMatchIMEI(StringUtil.repNull(result.getMessage()));
					}else{
						//网络错误
						showNoNet(StringUtils.safeText(result.getMessage()));
					}
				}else if("4".equals(resultData.getStatus())){//机器绑定冲突//
					showNoMatchIMEI(StringUtil.repNull(resultData.getMessage()));
				}
			}
		});
		// The title's left image re-fetches the rules.
		attendance_titlev.setLeftImageOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signInOutInfoDayGet();
			}
		});
			
		attendance_iv_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Disabled to stop double submits; every early return and the network callback
				// turn it back on.
				attendance_iv_button.setClickable(false);
				hiddenSoftInputKeyBorad(v);
				List<AttendanceRuleBean> attendanceRuleBeanList = new ArrayList<AttendanceRuleBean>();
				final AttendanceRuleBean attendanceRuleBean = new AttendanceRuleBean();
				// A schedule must be selected in the plan-time entry; otherwise a toast is shown
				// and the handler returns.
				if(aPlanSignTimeMuti.getAttendanceRuleBean().getScheduleId()!=null&& aPlanSignTimeMuti.getAttendanceRuleBean().getScheduleId()!=""){
				}else{
					Toast.makeText(AttendanceSignOutActivity.this,getResources().getString(R.string.no_time), Toast.LENGTH_LONG).show();
					attendance_iv_button.setClickable(true);
					return;
				}
			    // An empty latitude means no location has been stored since the last resume.
			    if (StringUtil.repNull(latitude).length() == 0) {
					Toast.makeText(AttendanceSignOutActivity.this, getString(R.string.latitude_null), Toast.LENGTH_SHORT).show();
					attendance_iv_button.setClickable(true);
					return;
			    }else{
			    	// Every record sent from this screen carries sign type "2", the current
			    	// coordinates, the remark text and the selected rule's ids and sign time.
			    	attendanceRuleBean.setSignType("2");
					attendanceRuleBean.setLongitude(StringUtil.repNull(longitude));
					attendanceRuleBean.setLatitude(StringUtil.repNull(latitude));
					attendanceRuleBean.setContent(StringUtil.repNull(aRemark.getValueEt().getText().toString()));
					attendanceRuleBean.setRuleId(aPlanSignTimeMuti.getAttendanceRuleBean().getRuleId());
					attendanceRuleBean.setScheduleId(aPlanSignTimeMuti.getAttendanceRuleBean().getScheduleId());
					attendanceRuleBean.setSignTime(aPlanSignTimeMuti.getAttendanceRuleBean().getSignTime());
					
					// The request takes a list, but this screen always sends exactly one bean.
					attendanceRuleBeanList.add(attendanceRuleBean);
			    	new NetInterfaceWithUI(AttendanceSignOutActivity.this,new NetInterfaceWithUI.NetInterfaceListener() {
						@Override
						public void finish(NetInterfaceStatusDataStruct resultData) {
							String signInTime =null;
							if("1".equals(resultData.getStatus())){
								signInTime= resultData.getMessage();
								Message msg=new Message();
								msg.what=MESSAGE_SIGNOUT_SUCCESS;
								msg.obj=signInTime;
								mUIHandler.sendMessage(msg);
							}else{
								Message message = new Message();
								message.what = MESSAGE_IF_FAILED;
								message.obj = resultData.getMessage();
								mUIHandler.sendMessage(message);
							}
							// Re-enabled after both outcomes; on success MESSAGE_SIGNOUT_SUCCESS
							// hides the button anyway.
							attendance_iv_button.setClickable(true);
						}
					}).signInOutInfo(attendanceRuleBeanList);
			    }
			}
		});
	}

	@Override
	public void setKeyCodeBackAnim() {
		// The same pair of animations is applied when the success dialog is confirmed.
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	
	@Override
	public void setValues() {
		// Builds the list from two entries, the plan sign time first and the remark second; this
		// order is the on-screen order.
		entryList = new ArrayList<BaseSelfControlInfoEntry>();
		aPlanSignTimeMuti=new SimpleAttendanceListViewEntry(getString(R.string.plan_signin_time),attendanceRule, this);
		entryList.add(aPlanSignTimeMuti);
		attendance_iv_button.setVisibility(View.VISIBLE);
		aRemark = new SimpleEditTextEntry(getString(R.string.remark), "", "0", this, "2", 150);
		entryList.add(aRemark);
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		mSelfControlInfoAdapter.setList(entryList);
		mListView.setAdapter(mSelfControlInfoAdapter);
	}
	
	private LocationManager locationManager;
	/**
	 * Takes one GPS fix: on the first update it stores the coordinates and unregisters itself
	 * through GoogleGPSBuilder. The RELOC message also registers it directly with LocationManager.
	 */
	LocationListener locationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			getLoc(location);
			Log.d(AppConfig2.logTag, "通过GPS获取");
			GoogleGPSBuilder.removeLocationListener(context, locationListener);
		}
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	};

	/**
	 * Writes the same coordinates again and sets flag to 3; a null location posts a location
	 * timeout instead.
	 */
	private void publicGoogleHandlerUI(Location location) {
		if(location!=null){
		double latitude=location.getLatitude();
		double longtitude=location.getLongitude();
		flag = 3;
		this.latitude = StringUtil.parseStringFromDouble(latitude);
		this.longitude = StringUtil.parseStringFromDouble(longtitude);
	}else{
		mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
		}
	}
	
	/**
	 * A null location posts a timeout, which stops the MapLocator listener and sets flag to 2,
	 * then posts RELOC to request GPS updates directly from LocationManager.
	 */
	private void getLoc(Location location) {
		if(location == null){
			Log.d(AppConfig2.logTag, "google定位失败原因location = null");
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			mUIHandler.sendEmptyMessage(RELOC);
			return;
		}
		double lati = location.getLatitude();
		double langti = location.getLongitude();
		latitude = StringUtil.parseStringFromDouble(lati);
		longitude = StringUtil.parseStringFromDouble(langti);
		Log.d(AppConfig2.logTag, "google 定位成功"
				+ " latitude="+latitude+" longitude="+longitude
				+ "时间:"+StringUtil.getNowTime(new Date()));
		publicGoogleHandlerUI(location);
	}
	
	//开启定位监听
	private void startLocationListener() {
		// With ONLY_GPS_LOC, a cached fix may arrive through offlineLocation before a live one; if
		// GPS is off, a dialog offers the location settings.
		if(OnlocContants.ONLY_GPS_LOC){
			//从google监听定位//
			if(true == GoogleGPSBuilder.isGPSOpen(this)){
				GoogleGPSBuilder.requestLocation(this, locationListener, new GoogleGPSBuilder.OfflineLocationListener() {
					@Override
					public void offlineLocation(Location location) {
						getLoc(location);
						Log.d(AppConfig2.logTag, "通过缓存获取");
					}
				});
			}else{//gps未打开//
				Message message = new Message();
				message.what = SHOW_OPENGPS_DIALOG;
				mUIHandler.sendMessage(message);
			}
		}else{
			Log.d(AppConfig2.logTag, "考勤定位开始");
			initLoc();
		}
	}
	
	private void initLoc(){
		// 开始定位
		MapLocator.getInstance().startLocation(null,bdListener);
	}
	
	/**
	 * Handles MapLocator results. A null result posts a timeout and then restarts location. A GPS
	 * or network fix is logged, converted and stored, and then the listener stops. Any other
	 * location type only posts a timeout, with no restart.
	 */
	MapLocationListener bdListener = new MapLocationListener() {
		@Override
		public void locFinish(MapLocation locInfo) {
			if (locInfo == null) {
				// 定位失败
				Log.d(AppConfig2.logTag, "定位失败原因location = null");
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_RELOC);
				return;
			}else if(MapLocator.isGpsLocation(locInfo)||MapLocator.isNetworkLocation(locInfo)){
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(locInfo.getTime());
				sb.append("\\error code : ");
				sb.append(locInfo.getLocType());
				sb.append("\\latitude : ");
				sb.append(locInfo.getLatitude());
				sb.append("\\lontitude : ");
				sb.append(locInfo.getLongitude());
				sb.append("\\radius : ");
				sb.append(locInfo.getRadius());
				if (MapLocator.isGpsLocation(locInfo)) {// GPS定位结果
					sb.append("\\speed : ");
					sb.append(locInfo.getSpeed());
					sb.append("\\satellite : ");
					sb.append(locInfo.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(locInfo)) {// 网络定位结果
					sb.append("\\addr : ");
					sb.append(locInfo.getAddrStr());
				}
				Log.d(AppConfig2.logTag, "sb.toString()="+sb.toString());
				
				flag = 3;
				// The converter returns latitude at index 0 and longitude at index 1; the + ""
				// concatenation stores them in Java's default double format.
				double[] d=BaiduCoordinateConverter.baiduToMars(locInfo.getLatitude(), locInfo.getLongitude());
				latitude=d[0]+"";
				longitude=d[1]+"";
				
				//转wgs
				String str = Mars2Wgs.latlon02To84(longitude.concat(",").concat(latitude));
				// If the back-conversion returns null or has no comma, the GCJ-02 values from
				// baiduToMars are kept.
				if(str != null && str.indexOf(",") > 0){
					// The WGS converter takes and returns "longitude,latitude". For example,
					// "116.3,39.9" has its comma at index 5, giving longitude "116.3" and latitude
					// "39.9".
					longitude = str.substring(0,str.indexOf(","));
					latitude = str.substring(str.indexOf(",") + ",".length());
				}
				
				// Stopping here keeps later callbacks from overwriting the stored fix.
				stopLocationListener(); // 定位成功，就停止定位监听
			}else{
				Log.d(AppConfig2.logTag, "定位失败原因=" + locInfo.getLocType());
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}
		}
	};
	
	private void stopLocationListener(){
		MapLocator.getInstance().removeListener(bdListener);
	}
	/**
	 * Hides the keyboard for the window that owns the given view.
	 */
	protected void hiddenSoftInputKeyBorad(View view) {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Every network, location and authentication callback posts here. The handler is built with
	 * the activity, on the main thread, so dialogs and view changes run on the UI thread.
	 */
	class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// This builder is only used by the sign-out success case.
			final AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceSignOutActivity.this);
			switch(msg.what){
			// A timeout does not retry by itself; a retry happens only when the sender also posts
			// RELOC or MESSAGE_LOCATION_RELOC.
			case MESSAGE_LOCATION_OVERTIME:
				stopLocationListener();
				flag = 2;
				break;
			case NOT_FOUND_SATELLITE :
				new AlertDialog.Builder(AttendanceSignOutActivity.this)
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.tip_motion))
				.setMessage(getResources().getString(R.string.no_gps))
				.setPositiveButton(getResources().getString(R.string.know), new  android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			// "Settings" first tries the location source settings screen, then falls back to
			// general settings; "Cancel" closes the activity.
			case SHOW_OPENGPS_DIALOG:
				new AlertDialog.Builder(AttendanceSignOutActivity.this)
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.tip_motion))
				.setMessage(getResources().getString(R.string.no_open_gps))
				.setNegativeButton(getResources().getString(R.string.w_setting), new  android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Fall back to the general settings.
							intent.setAction(android.provider.Settings.ACTION_SETTINGS);
							try {
								startActivity(intent);
							} catch (Exception e2) {
								// If starting the regular settings activity fails too, then
								// give up
							}
						}
					}
					})
				.setPositiveButton(getResources().getString(R.string.cancle), new  android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AttendanceSignOutActivity.this.finish();
					}
				}).create().show();
				break;
			case RELOC:
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
				// Asks for GPS updates at least 100000 ms and 500 m apart; locationListener
				// removes itself after the first one.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000L, 500.0F, locationListener);
				break;
			case MESSAGE_LOCATION_RELOC:
				startLocationListener();
				break;
			case MESSAGE_IF_SUC:
					// Refreshes the plan-time entry with the stored rule list, then runs the base
					// class's success handling.
					if(aPlanSignTimeMuti!=null)
						aPlanSignTimeMuti.reflash(attendanceRule);
					publicSuc();
					break;
			case MESSAGE_IF_AUTHENSUC:
				// Rules are fetched here only when fromChannel is set; publicSuc runs either way.
				if(fromChannel!=null){
					signInOutInfoDayGet();
				}
					publicSuc();
					break;
			case FLASH_DIALOG_WHEN_CHANGED:
				// Updates the base class's dialog with the remaining-time countdown from time.
				dialog.setMessage(getResources().getString(R.string.tip_location_geting)
						+"\n 剩余时间:"+time);
				break;
			case MESSAGE_NETWORK_OVER:
				attendance_titlev.endRefreshAnimation();
				onRefresh();
				break;
			case MESSAGE_IF_FAILED:
				// Any failure also stops the MapLocator listener before the message dialog is
				// shown.
				stopLocationListener();
				publicDilog(msg);
				break;
			case MESSAGE_IF_NO_RULE:
				publicDilog(msg);
				break;
			case MESSAGE_WONLOC_DESPONSE:
				signInOutInfoDayGet();
				break;
			//签出成功
			case MESSAGE_SIGNOUT_SUCCESS:
				//去掉备注可编辑选项
				aRemark.getValueEt().setFocusable(false);
				// After success the remark can no longer be focused and the submit button
				// disappears, so the same screen cannot send a second sign-out.
				attendance_iv_button.setVisibility(View.GONE);
				
				stopLocationListener();
				// The server's message becomes the dialog text; if it is empty, the success title
				// is used instead.
				builder.setTitle(getString(R.string.signout_success));
				builder.setMessage(StringUtil.isNull((String)msg.obj)?getString(R.string.signout_success):(String)msg.obj);
				builder.setPositiveButton(getString(R.string.w_confirm), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  // Confirming leaves the screen with the back animations set in
						  // setKeyCodeBackAnim.
						  AttendanceSignOutActivity.this.onBackPressed();
						  overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
					  }
				  });  
				  builder.create().show();  
				break;
			case MESSAGE_FINSH:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so the handler
	 * exists before any message is posted. The listeners declared above use it only when they are
	 * called.
	 */
	private UIHandler mUIHandler = new UIHandler();
	@Override
	public void onDestroy() {
		// Dismisses the dialog held in dialog_nr before the activity is destroyed.
		if(dialog_nr != null){
			dialog_nr.dismiss();
			dialog_nr=null;
		}
		super.onDestroy();
	}

	@Override
	public void authenSuc() {
		// A successful authentication goes through the handler to reach the UI thread.
		mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}

	@Override
	public void authenFail(String desc) {
		// Authentication failures reuse the MESSAGE_IF_FAILED path, with the description as the
		// message object.
		Message message = new Message();
		message.obj = desc;
		message.what = MESSAGE_IF_FAILED;
		mUIHandler.sendMessage(message);
	}	
}
