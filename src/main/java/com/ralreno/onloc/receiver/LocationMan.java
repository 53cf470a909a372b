package com.ralreno.onloc.receiver;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.database.LocationDbAdapter;
import com.ralreno.onloc.entry.LocationInfo;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import unnamed.AppConfig2;
import unnamed.DateUtils;
import unnamed.StringUtils;

/**
 * 定位管理：按定位规则的间隔启动定时定位，把每次定位结果上传平台；上传失败时缓存到本地，
 * 联网后由 NetCheckReceiver 补传。
 */
public class LocationMan {

	private static final String LISTENER_KEY = "LocationMan";

	private final Context mContext;
	public LocaClient mLocaClient;

	public LocationMan(Context context) {
		this.mContext = context;
		this.mLocaClient = new OnlocLocClient(context);
	}

	/** 按当前定位规则开始定时定位；没有规则或间隔时不开始 */
	public void init() {
		mLocaClient.onCreate();
		mLocaClient.addLocListener(uploadListener, LISTENER_KEY);
		LocationRule rule = MyApplication.getInstance().appPreferences.getLocationRule();
		if (rule == null || StringUtils.isEmpty(rule.getInteval())) {
			Log.d(AppConfig2.logTag, "没有定位规则，不启动定时定位");
			return;
		}
		try {
			// 规则的间隔以秒为单位
			mLocaClient.setScanSpan(Integer.parseInt(rule.getInteval().trim()) * 1000);
		} catch (NumberFormatException e) {
			Log.d(AppConfig2.logTag, "定位间隔无效：" + rule.getInteval());
			return;
		}
		MyApplication.getInstance().appPreferences.setLastLocationStartDate(
				DateUtils.currentDateTimeWithSeparators("-", ":"));
		mLocaClient.onStart();
	}

	public void stopLoc() {
		mLocaClient.onStop();
	}

	/** 定时定位是否在运行 */
	public boolean isStart() {
		return mLocaClient.isStart();
	}

	public boolean requestLocation(boolean isForce) {
		return mLocaClient.requestLocation(isForce);
	}

	private final LocListener uploadListener = new LocListener() {
		@Override
		public void onReceiveLocation(final LocationInfo locationInfo) {
			locationInfo.setMobileStatus(DeviceUtils.checkGPSIsOpen(mContext));
			locationInfo.setAppVersion(DeviceUtils.getAppVersion(mContext));
			locationInfo.setAppStartupTime(MyApplication.getInstance().appPreferences.getAppStartupTime());
			new Thread(new Runnable() {
				@Override
				public void run() {
					upload(locationInfo);
					// today's job plan: arrival within reach of a customer, departure when leaving
					((JobPlanDbAdapter) DatabaseMan.getInstance(mContext).getDbAdapter("JobPlanDbAdapter"))
							.modifyJobPlanFromLocClient(mContext, locationInfo.getLongitude(), locationInfo.getLatitude());
				}
			}).start();
		}
	};

	private void upload(LocationInfo locationInfo) {
		NetInterfaceStatusDataStruct status = new NetInterface(mContext).locationInfo(locationInfo);
		if (status != null && "1".equals(status.getStatus())) {
			MyApplication.getInstance().appPreferences.setLastLocationDate(
					DateUtils.currentDateTimeWithSeparators("-", ":"));
		} else {
			// 上传失败（多为网络不通）时缓存，联网后补传
			LocationDbAdapter cache = (LocationDbAdapter) DatabaseMan.getInstance(mContext)
					.getDbAdapter("LocationDbAdapter");
			cache.save(locationInfo);
		}
	}
}
