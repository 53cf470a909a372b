/*
 * Wraps Android system services into static helpers for device identity, SIM and network state,
 * GPS, external storage, app version, dialing and the serving GSM cell. Each method fetches the
 * service it needs from the Context passed in, so the class keeps no state of its own beyond the
 * PHONE_TYPE constant. The status checks checkNetworkConnected, checkWiFiActive and checkGPSIsOpen
 * return the string "0" for yes and "1" for no rather than a boolean.
 */
package com.ralreno.onloc.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.UUID;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;

@SuppressWarnings("deprecation")
public class DeviceUtils {
	public final static String PHONE_TYPE="9300";

	/**
	 * 获取设备号
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceid = telephonyManager.getDeviceId();
		// The id is replaced by DeviceInfo.getFallbackId() if StringUtil.isNull rejects it, if it
		// contains eight zeros in a row, or if it contains unknown in any letter case. isNull is
		// tested first, so indexOf and toLowerCase run only on values it accepts.
		if (StringUtil.isNull(deviceid) || deviceid.indexOf("00000000") != -1
				|| deviceid.toLowerCase().indexOf("unknown") != -1) {
			deviceid = DeviceInfo.getFallbackId();
		}
		return deviceid;
	}

	/**
	 * 获取Imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String pszImsi = telephonyManager.getSubscriberId();
		return pszImsi;
	}

	public static String getInfo(Context context) {
		String model = android.os.Build.MODEL;
		return model;
	}

	/**
	 * 拨打电话
	 * 
	 * @param tel
	 */
	public static void call(Context context, String tel) {
		// ACTION_CALL places the call directly with no dialer confirmation, which Android allows
		// only when the app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}

	/**
	 * 检测Sim卡是否存在
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSimExist(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int simState = telephonyManager.getSimState();
		String displayName = "";// 给用户看的提示，存在多种提示状态
		boolean isSimExtis = false;

		// Only SIM_STATE_READY returns true; every other state returns false, including states
		// without a case here.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			displayName = "无卡";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			displayName = "未知状态";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			displayName = "需要NetworkPIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			displayName = "需要PIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			displayName = "需要PUN解锁";
			break;
		case TelephonyManager.SIM_STATE_READY:
			isSimExtis = true;
			displayName = "正常";
			break;
		}

		System.out.println("SIM卡".contains(displayName));

		return isSimExtis;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 得到当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context){
		try {
			// Flag 0 asks for the basic package info, which is enough for versionName; if the
			// package is not found, the error is logged and "" is returned.
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		return "";
	}
	
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as available here, while isExternalStorageWriteable accepts only
		// MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 验证是否有网络
	 * 
	 * @param context
	 * @return 0有可用网络，1没有可用网络
	 */
	public static String checkNetworkConnected(Context context) {
		boolean netState = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network, or a network not reported as available all yield
		// "1".
		if (conn == null) {
					return "1";
				}
		NetworkInfo info = conn.getActiveNetworkInfo();
        if(info==null){
            return "1";
        }
        if(info.isAvailable()){
        	netState = true;
			    }
		return netState ? "0" : "1";
	}

	/**
	 * 检测WIFI连接状态
	 * 
	 * @param contexts
	 * @return 返回值为0 的时候，说明已连接 1表示未连接
	 */
	public static String checkWiFiActive(Context contexts) {
		boolean open = false;
		ConnectivityManager cm = (ConnectivityManager) contexts
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Every network entry is scanned with no early exit; any entry whose type name is
			// exactly "WIFI" and that is connected makes the result "0".
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if(ni!=null){
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getTypeName().equals("WIFI")
							&& ni[i].isConnected()) {
						open = true;
					}
				}
			}
		}

		return open ? "0" : "1";
	}

	/**
	 * 检测GPS的状态
	 * 
	 * @param contexts
	 * @return 1:关闭 0:打开
	 */
	public static String checkGPSIsOpen(Context contexts) {
        LocationManager locationManager = (LocationManager) contexts
                        .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on does not count.
        if (locationManager
                        .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return "0";
        } else {
            return "1";
        }
    }

	/**
	 * 获取设备网络
	 * 
	 * @param context
	 * @return arr0 是否获取到数据了 arr1 数据 MCC arr2 数据 MNC arr3 数据 CID arr4 数据 LAC 没有值时
	 *         返回原数组，有获取到值时返回新数组
	 */
	public static int[] getCellInfo(Context context) {
		int arr[] = { 0, 0, 0, 0, 0 };
		try {
			// MCC 移动国家码
			// MNC 移动网络码
			// CID 基站ID
			// LAC 位置区码
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The cast throws ClassCastException if the phone reports a non-GSM cell location.
			// Like any other exception here it is swallowed, and because arr[0] is set only after
			// all parsing, a failure leaves the array all zeros.
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

			if (location != null) {
				String operator = tm.getNetworkOperator();
				// The operator string is the MCC followed by the MNC: its first three digits are
				// the MCC and the rest the MNC, so "12345" gives 123 and 45. A shorter or
				// non-numeric string throws and falls to the catch.
				int mcc = Integer.parseInt(operator.substring(0, 3));
				int mnc = Integer.parseInt(operator.substring(3));

				int cd = location.getCid();
				int loc = location.getLac();
				arr[0] = 1;
				arr[1] = mcc;
				arr[2] = mnc;
				arr[3] = cd;
				arr[4] = loc;
			}
		} catch (Exception e) {
		}

		return arr;
	}
}
