/*
 * Runs the attendance sign-out screen: it shows the user's name, phone, the current date and time,
 * and the address from the shared MapLocator, then submits a signed, encrypted sign-out request on
 * a background thread. Location fixes arrive through locFinish, which stores the coordinates and
 * ends the wait. A 30-second refresh thread started in onResume also ends the wait when it fires.
 * The tap handler's worker thread waits for one of these, then posts numbered messages to
 * ResultHandler, which dismisses the progress dialog and opens SignResultActivity with the outcome
 * as extras.
 */
package com.ralreno.oncon.app.attence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.widget.HasImageTextView;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.CryptoUtil;
import unnamed.DateUtils;
import unnamed.DeviceInfo;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.PositionAccuracyDialogBuilder;
import unnamed.ServiceResult;
import unnamed.SignInInfo;
import unnamed.SignInResult;
import unnamed.StringUtils;

public class SignOutActivity extends BaseActivity implements MapLocationListener {
	public AppCenterBase locator;
	
	HeadRoundImageView headImage;
	TextView nameView;
	TextView telView;
	HasImageTextView dateView;
	HasImageTextView timeView;
	TextView locTitleView;
	TextView locContentView;
	
	TextView signOutButton;
	
	/**
	 * 定位精确度差提醒dialog
	 */
	AlertDialog alertDialog = null;
	
	NetworkInfoHelper networkChecker;
	
	String enterCode;
	String enterId;
	String name;
	/**
	 * Key for CryptoUtil.encrypt and submitSignIn; it comes from the "key" extra, or is looked up
	 * by the "appid" extra when that is empty.
	 */
	String key;
	String mobile;
	String tranKey;
	
	/**
	 * Coordinates are kept as strings and stay null until locFinish gets a usable fix; the
	 * sign-out thread waits while longitude is empty.
	 */
	String longitude;
	String latitude;
	/**
	 * "0" lets the sign-out thread keep waiting for a fix; stopRefreshThread sets "1", which ends
	 * that wait.
	 */
	String pauseState = "0";
	
	/**
	 * Loop flag for the refresh thread; it is set on the main thread and read on the background
	 * thread.
	 */
	private boolean running = true;
	Thread refreshThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsAgent.logImportant(getApplicationContext(), AppConstants.SIGN_OUT_EVENT, null);
		super.onCreate(savedInstanceState);
		// The order matters: the content view must be set before initViews looks up views, and the
		// views must exist before loadIntentData writes into them.
		initHelpers();
		initLayout();
		initViews();
		loadIntentData();
		startLocating();
		requestLocPermission();
	}
	
	/**
	 * 加载页面布局
	 */
	public void initLayout() {
		setContentView(R.layout.signout);
	}
	
	/**
	 * 初始化帮助类
	 */
	public void initHelpers() {
		locator = new UserAccountManager(this);
		networkChecker = new NetworkInfoHelper(getApplicationContext()); 
	}

	/**
	 * 初始化界面组件
	 */
	public void initViews() {
		headImage = (HeadRoundImageView) findViewById(R.id.signout_IV_head);
		nameView = (TextView) findViewById(R.id.signout_TV_name);
		telView = (TextView) findViewById(R.id.signout_TV_tel);
		dateView = (HasImageTextView) findViewById(R.id.signout_TV_Date);
		timeView = (HasImageTextView) findViewById(R.id.signout_TV_Time);
		locTitleView = (TextView) findViewById(R.id.signout_TV_loctitle);
		locContentView = (TextView) findViewById(R.id.signout_TV_loccontent);
		signOutButton = (TextView) findViewById(R.id.signout_TV_signout);
		
		progressDialog.setMessage(getString(R.string.locing));
		progressDialog.setCancelable(false);
		
		// Built once here and reused by ShowDialogTask, which checks isShowing before showing it
		// again.
		alertDialog = new PositionAccuracyDialogBuilder(SignOutActivity.this).create();		
	}
	
	@Override
	protected void onDestroy() {
		// Detaches from the MapLocator singleton so it no longer calls locFinish on a finished
		// activity.
		MapLocator.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Each resume starts a fresh timer thread, and each pause stops it, so the wait timeout
		// restarts when the screen returns.
		startRefreshThread();
		super.onResume();
	}
	
	@Override  
	protected void onPause() {
		stopRefreshThread();
		super.onPause();
	}
	
	/**
	 * 启动定位
	 */
	public void startLocating() {
		MapLocator.getInstance().startLocation(null, this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Locating is restarted once the permission prompt is answered; grantResults is not
		// inspected.
		if (requestCode == LOC_PERMISSION_REQUEST) {
			startLocating();
		}
	}

	/**
	 * 加载Intent参数
	 */
	public void loadIntentData() {
		Bundle bundle = getIntent().getExtras();
		// getExtras must return a bundle here; the caller is expected to pass at least the
		// enterprise, name and mobile values.
		enterCode = bundle.getString("enter_code");
		enterId = bundle.getString("enter_id");
		name = bundle.getString("name");
		key = bundle.getString("key");
		if (StringUtils.isEmpty(key)) {
			key = new MyAppHelper(AccountData.getInstance().getUsername()).findTranKey(bundle.getString("appid"));
		}
		mobile = bundle.getString("mobile");
		
		telView.setText(mobile);
		String currentDateTime = DateUtils.currentDateTimeWithSeparators("-", ":");
		nameView.setText(StringUtils.toDisplayText(name));
		headImage.setMobile(mobile);
		// The first ten characters of the combined string fill the date row, and everything from
		// index 11 onward fills the time row, skipping the separator between them.
		dateView.setImage(R.drawable.sign_date).setTitle(DateUtils.weekdayChineseName())
			.setContent(currentDateTime.substring(0, 10));
		timeView.setImage(R.drawable.sign_time).setTitleResId(R.string.current_time)
			.setContent(currentDateTime.substring(11));
		
		// Checks Wi-Fi off the main thread and may show the accuracy warning.
		new ShowDialogTask().execute();
	}
	
	/**
	 * 加密传输参数
	 */
	private String encryptParam(String key, String param) {
		// The argument order is swapped when passed on: CryptoUtil.encrypt takes the text first
		// and the key second.
		return CryptoUtil.encrypt(param, key);
	}
	
	/**
	 * 消息Handler
	 */
	static class ResultHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued.
		 */
		WeakReference<SignOutActivity> activityRef;
		
		ResultHandler(SignOutActivity activity) {
			activityRef = new WeakReference<SignOutActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final SignOutActivity activity = activityRef.get();
			
			// 1 is a server success, 2 a server or network failure, 3 no location, 4 stops the
			// timer, 6 dismisses the progress dialog, 7 changes its text, and 8 means a missing
			// enterprise id.
			switch (msg.what) {
			case 1:
				// 签退成功
				activity.signOutButton.setEnabled(true);
				SignInResult result = (SignInResult) msg.obj;
				// When the success data is null, only the button is re-enabled and the sign-out
				// screen stays open.
				if(result != null){
					Intent intent = new Intent(activity, SignResultActivity.class);
					intent.putExtra("isSignIn", false);
					intent.putExtra("company", MyApplication.getInstance().appPreferences.getCompanyName());
					// A signTime of 16 or more characters is cut to characters 11 to 15 before
					// passing; a shorter one passes unchanged.
					if (!StringUtils.isEmpty(result.signTime)) {
						intent.putExtra("planTime", result.planTime);
						intent.putExtra(
								"signTime",
								result.signTime.length() >= 16 ? result.signTime.substring(
										11, 16) : result.signTime);
					}
					// Even with a success code, locError "1" is shown as a failed sign-out with
					// the location-error reason.
					if ("1".equals(result.locError)) {
						intent.putExtra("isSuccess", false);
						intent.putExtra("failedReason", activity
								.getString(R.string.location_error)
								+ activity.getString(R.string.signout) + "！");
					} else {
						intent.putExtra("isSuccess", true);
						intent.putExtra("signLoc", result.signLoc);
					}
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case 2:
				// 签退失败
				activity.signOutButton.setEnabled(true);
				SignInResult obj = (SignInResult) msg.obj;
				Intent intent = new Intent(activity, SignResultActivity.class);
				intent.putExtra("isSignIn", false);
				intent.putExtra("isSuccess", false);
				intent.putExtra("company",MyApplication.getInstance().appPreferences.getCompanyName());
				// The reason is chosen in this order: locError "1" gives a location error;
				// otherwise errorCode "1" gives a generic failure; otherwise the network-error
				// text is used.
				if (obj != null && "1".equals(obj.locError))
					intent.putExtra(
							"failedReason",
							activity.getString(R.string.location_error)
									+ activity.getString(R.string.signout)
									+ "！");
				else if (obj != null && "1".equals(obj.errorCode)) {
					// With errorCode "1", codeStr becomes a comma, the error-code label and "1",
					// appended after the sign-out and fail strings.
					String codeStr = "";
					if (msg.obj != null) {
						SignInResult failResult = (SignInResult) msg.obj;
						if (!TextUtils.isEmpty(failResult.errorCode))
							codeStr = "," + activity.getString(R.string.errorcode) + failResult.errorCode;
					}
					intent.putExtra(
							"failedReason",
							activity.getString(R.string.signout)
									+ activity.getString(R.string.fail)
									+ codeStr);
				} else
					intent.putExtra("failedReason",
							activity.getString(R.string.signout_network_error));

				activity.startActivity(intent);
				activity.finish();
				break;
				
			case 3:
				// 定位失败
				activity.signOutButton.setEnabled(true);
				intent = new Intent(activity, SignResultActivity.class);
				intent.putExtra("isSignIn", false);
				intent.putExtra("isSuccess", false);
				intent.putExtra("company",MyApplication.getInstance().appPreferences.getCompanyName());				
				intent.putExtra("failedReason", activity.getString(R.string.signout_loc_error));
				
				activity.startActivity(intent);
				activity.finish();
				break;
			case 4:
				// Stopping the timer also sets pauseState to "1", which releases a sign-out thread
				// waiting for coordinates.
				activity.stopRefreshThread();
				break;
			case 6:
				try { 
					// Message 6 can be sent more than once per submission, so the dismiss is
					// guarded by isShowing.
					if (activity.progressDialog != null && activity.progressDialog.isShowing())
						activity.progressDialog.dismiss();
				} catch (Exception e) {
				}
				break;
			case 7:
				activity.progressDialog.setMessage(activity.getString(R.string.signOuting));
				break;
			case 8:
				activity.signOutButton.setEnabled(true);
				activity.toastToMessage(R.string.no_enterid_memo);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread and
	 * can touch views.
	 */
	private ResultHandler handler = new ResultHandler(this);
	
	private void startRefreshThread() {
		pauseState = "0";
		// Each onResume starts a new thread and sets running back to true.
		running = true;
		this.refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						// After one 30-second sleep, message 4 calls stopRefreshThread, so the
						// loop normally ends after a single tick and acts as a timeout for getting
						// a fix.
						Thread.sleep(30000);
						handler.sendEmptyMessage(4);
					} catch (InterruptedException e) {
						Log.e(AppConfig2.logTag, e.getMessage(), e);
					}
				}
			}
		});
		this.refreshThread.start();
	}
	
	private void stopRefreshThread() {
		pauseState = "1";
		this.running = false;
	}
	
	/**
	 * 控件点击事件
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回按钮
		case R.id.common_title_TV_left:
			finish();
			break;
		// 签退按钮
		case R.id.signout_TV_signout:
			// The button stays disabled until a handler case or locFinish enables it again.
			signOutButton.setEnabled(false);
			// If the dialog is already showing, a submission is in progress, so a second tap
			// starts nothing.
			if (progressDialog == null || progressDialog.isShowing())
				return;
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls every 2 seconds until a fix sets longitude or pauseState turns "1"
					// from the timer or a failed fix.
					while ("0".equals(pauseState) && StringUtils.isEmpty(longitude)) {
						try { Thread.sleep(2000); } catch (Exception e) {}
					}
					// A failed location is reported only when mobile data is connected; otherwise
					// the request continues with whatever longitude and latitude hold.
					if (StringUtils.isEmpty(longitude) && networkChecker.isMobileConnected()) {
						// 定位失败，使用移动网络
						handler.sendEmptyMessage(6);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = new SignInResult();
						((SignInResult)msg.obj).locError = "1";
						handler.sendMessage(msg);
						return;
					} 
					// For enterCode "10000" an enterId is required; without one, message 8 shows a
					// toast and nothing is sent.
					if ("10000".equals(enterCode) && StringUtils.isEmpty(enterId)) {
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessage(8);
						return;
					}
					// Changes the dialog text from "locating" to "signing out" before the network
					// call.
					handler.sendEmptyMessage(7);
					SignInInfo info = new SignInInfo();
					info.enterCode = enterCode;
					info.enterId = enterId;
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					// getTimeInMillis is epoch milliseconds whatever zone is set, turned into a
					// decimal string that also starts the signed text.
					String timestamp = "" + cal.getTimeInMillis();
					info.time = timestamp;
					// Type "2" is sent for this sign-out request.
					info.type = "2";
					info.longitude = longitude;
					info.latitude = latitude;
					info.mobile = mobile;
					// A real IP is sent only over Wi-Fi; otherwise the fixed broadcast address is
					// sent.
					if (networkChecker.isWifiConnected()) {
						info.ip = DeviceInfo.getIpAddress();
					} else {
						info.ip = "255.255.255.255";
					}
					info.deviceId = DeviceInfo.getDeviceId((Context) SignOutActivity.this);
					OnconServiceClient client = new OnconServiceClient(SignOutActivity.this);
					boolean oid = false;
					String url = "";
					// The enterprise code chooses the endpoint, the oid flag and the signed text:
					// the mobile number is appended for other codes, and enterId for "10000".
					if ( !"10000".equals(enterCode)) {
						oid = false;
						url = AppConfig2.saveSignInUrl;
						info.sign = encryptParam(key,
								timestamp + enterCode + mobile);
					} else {
						oid = true;
						url = AppConfig2.signInOutUploadUrl;
						info.sign = encryptParam(key,
								timestamp + enterCode + enterId);
					}
					ServiceResult res = client.submitSignIn(url, info, oid, key);
					// Only the code "0" counts as success; any other code goes to the failure case
					// with the same data object.
					if ("0".equals(res.getCode())){
						handler.sendEmptyMessage(6);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = res.getData();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(6);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = res.getData();
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessage(6);
				}
			}).start();
			break;
		}
	}
	
	@Override
	public void locFinish(MapLocation location) {
		try {
			// A null fix, or one that is neither GPS nor network, sends message 4, which stops the
			// timer and ends the sign-out wait without coordinates.
			if (location == null) {
				handler.sendEmptyMessage(4);
				return;
			}
			if (!MapLocator.isGpsLocation(location) && !MapLocator.isNetworkLocation(location)) {
				handler.sendEmptyMessage(4);
				return;
			}
			try {
				// Logging has its own try so a failure while formatting details does not stop the
				// coordinates from being stored.
				Log.d(AppConfig2.logTag, getClass().getName() + ":onReceiveLocation():" + this);
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append(",error code : ");
				sb.append(location.getLocType());
				sb.append(",latitude : ");
				sb.append(location.getLatitude());
				sb.append(",lontitude : ");
				sb.append(location.getLongitude());
				sb.append(",radius : ");
				sb.append(location.getRadius());
				if (MapLocator.isGpsLocation(location)) {
					sb.append(",speed : ");
					sb.append(location.getSpeed());
					sb.append(",satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(location)) {
					sb.append(",addr : ");
					sb.append(location.getAddrStr());
					sb.append(",addr des : ");
					sb.append(location.getLocationDescribe());
				}
				sb.append(",sdk version : ").append(MapLocator.getInstance().getVersion());
				Log.d(AppConfig2.logTag, "位置信息:" + sb.toString());
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			// Stored as strings for SignInInfo; setting longitude is what lets the waiting
			// sign-out thread continue.
			longitude = "" + location.getLongitude();
			latitude = "" + location.getLatitude();
			locTitleView.setText(TextUtils.isEmpty(location.getLocationDescribe()) ? getString(R.string.no_address)
					: location.getLocationDescribe());
			locContentView.setText(TextUtils.isEmpty(location.getAddrStr()) ? getString(R.string.no_address)
					: location.getAddrStr());
			// A usable fix re-enables the button and stops the timer, so no timeout tick follows.
			signOutButton.setEnabled(true);
			stopRefreshThread();
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}
	
	/**
	 * Reads the Wi-Fi state on a worker thread and shows the accuracy dialog on the main thread
	 * only when Wi-Fi is off and the dialog is not already up.
	 */
	class ShowDialogTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Any exception falls through to false, so the dialog is not shown.
				if (!NetworkInfoHelper.isWifiEnabled() && !alertDialog.isShowing())
					return true;
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					alertDialog.show();
				} catch (Exception e) {
					Log.e(AppConfig2.logTag, e.getMessage(), e);
				}
			}
		}
	}
}
