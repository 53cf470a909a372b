/*
 * Reads the device's state once, in initViews, and shows it as labelled rows: IMEI, mobile
 * network, GPS provider, network location provider and whether the location service's manager has
 * started. Tapping a row opens the matching system settings screen. Nothing re-reads these values
 * later, because onRefresh does nothing. The static getMobileStatus packs similar checks into a
 * five-character code for other callers. getIMEI posts to mHandler, which shows a toast when no
 * usable IMEI is found.
 */
package com.ralreno.onloc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.receiver.OnLocService;

import unnamed.DeviceInfo;
import unnamed.ToastUtils;

public class DeviceStatusActivity extends BaseActivity {
	private TextView imeiTv, netStatusTv, gpsStatusTv, wifiStatusTv, locmodeStatusTv;
	private RelativeLayout netStatusRl, gpsStatusRl, wifiStatusRl;

	private final int MESSAGE_NOIMEI = 0;
	/**
	 * The toast uses the application context, so it does not depend on this activity's window.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NOIMEI:
				ToastUtils.makeText(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getApplicationContext().getString(R.string.no_imei),
						Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_device_status);
	}

	@Override
	public void initViews() {
		imeiTv = (TextView) findViewById(R.id.lm_device_num_value);
		netStatusTv = (TextView) findViewById(R.id.lm_net_value_tv);
		gpsStatusTv = (TextView) findViewById(R.id.lm_gps_value_tv);
		wifiStatusTv = (TextView) findViewById(R.id.lm_wifi_value_tv);
		locmodeStatusTv = (TextView) findViewById(R.id.lm_locmode_value);
		netStatusRl = (RelativeLayout) findViewById(R.id.lm_net_status_rl);
		gpsStatusRl = (RelativeLayout) findViewById(R.id.lm_gps_status_rl);
		wifiStatusRl = (RelativeLayout) findViewById(R.id.lm_wifi_status_rl);

		MyApplication mMyApplication = (MyApplication) getApplication();
		imeiTv.setText(getIMEI(mMyApplication));
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a mobile radio have no mobile network info
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String netStatus = "";
		// A null mobileInfo counts as not connected. The state enum is compared by its name.
		if (mobileInfo != null && "CONNECTED".equals(mobileInfo.getState().toString()))
			netStatus = getString(R.string.connected);
		else
			netStatus = getString(R.string.not_connect);
		netStatusTv.setText(netStatus);
		String gpsStatus = "";
		if (mMyApplication.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			gpsStatus = getString(R.string.module_opened);
		else
			gpsStatus = getString(R.string.module_closed);
		gpsStatusTv.setText(gpsStatus);
		String wifiStatus = "";
		// The "wifi" row shows whether NETWORK_PROVIDER is enabled, not whether Wi-Fi is
		// connected.
		if (mMyApplication.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			wifiStatus = getString(R.string.module_opened);
		else
			wifiStatus = getString(R.string.module_closed);
		wifiStatusTv.setText(wifiStatus);
		String locmodeStatus = "";
		// Any exception, such as a null OnLocService.mDemoService when the service has not
		// started, is shown as "not started" instead of ending setup.
		try {
			if (OnLocService.mDemoService.mLocationMan.isStart())
				locmodeStatus = getString(R.string.started);
			else
				locmodeStatus = getString(R.string.not_start);
		} catch (Exception e) {
			locmodeStatus = getString(R.string.not_start);
		}
		locmodeStatusTv.setText(locmodeStatus);
	}

	@Override
	public void setValues() {

	}

	@Override
	public void setListeners() {
		netStatusRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				DeviceStatusActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});

		gpsStatusRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				DeviceStatusActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});

		wifiStatusRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The wifi row opens location settings too, because its value comes from a
				// location provider.
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				DeviceStatusActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
	}

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
	}

	/**
	 * Builds the code from GPS (0 on, 1 off), Wi-Fi (0 connected, 1 not connected or no info),
	 * mobile (same as Wi-Fi), location permission (1 granted, 0 denied; below API 23 always 1) and
	 * a fifth character that is always 0. Note that the permission flag uses the opposite
	 * polarity. For example, GPS on, Wi-Fi connected, no mobile radio and fine location granted on
	 * API 28 gives "00110".
	 */
	public static String getMobileStatus(Context context) {
		boolean isGPSOn = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		char result1 = isGPSOn ? '0' : '1';// GPS 0-开启 1-关闭
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		char result2 = '1';
		if (wifiInfo != null) {
			boolean isWifiConnected = wifiInfo.isConnected();
			result2 = isWifiConnected ? '0' : '1';// WIFI 0-连接 1-未连接
		}
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		char result3 = '1';
		if (mobileInfo != null) {
			boolean isMobileConnected = mobileInfo.isConnected();
			result3 = isMobileConnected ? '0' : '1';// 移动网络 0-连接 1-未连接
		}
		// location permission: 1-granted 0-denied
		char result4 = '1';
		if(Build.VERSION.SDK_INT >= 23){
			boolean isLocationPermissionGrated = (RTUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					|| RTUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
			result4 = isLocationPermissionGrated ? '1' : '0';
		}
		char result5 = '0';
		// The leading "" makes this string concatenation; without it, the chars would be added as
		// ints.
		String resultStr = "" + result1 + result2 + result3 + result4 + result5;
		return resultStr;
	}
	
	/**
	 * Falls back to DeviceInfo.getFallbackImei when StringUtil.isNull reports the ID, when it
	 * contains "00000000", or when it contains "unknown" in any case. For example,
	 * "000000000000000" matches and triggers the toast. The toast is posted to mHandler instead of
	 * being shown here.
	 */
	private String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (StringUtil.isNull(deviceId) || deviceId.indexOf("00000000") != -1 || deviceId.toLowerCase().indexOf("unknown") != -1) {
			mHandler.sendEmptyMessage(MESSAGE_NOIMEI);
			deviceId = DeviceInfo.getFallbackImei();
		}
		return deviceId;
	}

	@Override
	public void onRefresh() {
		
	}
}
