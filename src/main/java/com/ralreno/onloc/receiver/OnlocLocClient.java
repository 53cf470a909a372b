package com.ralreno.onloc.receiver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.entry.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AppConfig2;
import unnamed.DateUtils;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.Logger;
import unnamed.MapLocator;
import unnamed.StringUtils;

public class OnlocLocClient implements LocaClient {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//是否在定位状态
	private boolean isrunning = false;

	private Context mContext;

	private LocDaemonThread locDaemonThread;
	
	/**
	 * Any value below 1000 makes onStart a no-op and stops a running client in setScanSpan. 100
	 * keeps the client idle until a real span in milliseconds is set, and onStop returns it to
	 * this.
	 */
	private int scanSpan = 100;
	
	private HashMap<String, LocListener> listeners = null; 

	int count;

	public OnlocLocClient(Context context) {
		mContext = context;
	}

	@Override
	public void onCreate() {

		listeners = new HashMap<String, LocListener>();
		// 获取PowerManager引用
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

		// Returns the shared daemon thread. A second onCreate keeps the existing one.
		if (locDaemonThread == null) {
			locDaemonThread = LocDaemonThread.getInstance();
		} else {
			Log.d(AppConfig2.logTag, "线程已开启");
		}
	}

	@Override
	public void onStart() {
		if(scanSpan<1000){
			return;
		}
		Log.d(AppConfig2.logTag, "scanSpan="+scanSpan);
		locDaemonThread.startThread(scanSpan);
		isrunning = true;
	}

	/**
	 * Returns true only when the client is running and the last fix is not within the span minus
	 * 30 s. Example: with scanSpan 300000 the limit is 270000. A fix 200000 ms ago gives false,
	 * and one 280000 ms ago gives true.
	 */
	@Override
	public boolean checkRule() {
		boolean flag = false;
		try {
			
			String preferLastDate = MyApplication.getInstance().appPreferences.getLastLocationDate();

			String startDateStr = "";

			if (StringUtils.isEmpty(preferLastDate)) {
				startDateStr = MyApplication.getInstance().appPreferences.getLastLocationStartDate();
			}else{
				startDateStr = preferLastDate;
			}
			// If both stored dates are empty, parse throws, and the catch returns false.
			if(StringUtils.isEmpty(startDateStr)){
				startDateStr = preferLastDate;
			}
			Date lastDate = sdf.parse(startDateStr);
			//预设误差为30秒
			long time = System.currentTimeMillis()
					- lastDate.getTime();
			// Only a stored last-location date can suppress a fix. A start date alone never sets
			// flag.
			if (!StringUtils.isEmpty(preferLastDate) && time < scanSpan-30000L) {
				flag = true;
			}
			Log.d(AppConfig2.logTag, "定位条件："+flag+" 当前:"+DateUtils.currentTimeMillisCompact()+"上一次:"+DateUtils.formatMillis(lastDate.getTime())+" 规则："+scanSpan+"  偏差条件："+(scanSpan-30000L)+" 差："+time);
			if (flag) {
				return false;
			}

			if (!isrunning) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			Logger.error(AppConfig2.logTag, ex.getMessage(), ex);
			return false;
		}
		
	}
	
	@Override
	public void onStop() {

		MapLocator.getInstance().removeListener(bdlocationListener);
		Log.d(AppConfig2.logTag, "停止定位模块");
		if(locDaemonThread != null){
			locDaemonThread.stopThread();
		}
		if(listeners != null){
			listeners.clear();
		}
		isrunning = false;
    	scanSpan = 100;
	}

	private Location location;

	private long locationTime;

	private LocationManager locationManager;

	@Override
	public boolean requestLocation(boolean isForce) {

		try {

			// Reset on each request, so the first callback of every request is only logged and
			// never delivered.
			isFirstLoc = true;

			String preferLastDate = MyApplication.getInstance().appPreferences.getLastLocationStartDate();
			locationManager = MyApplication.getInstance().locationManager;
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				InitOptionAndStartLocation(true,1);
			} else {
				
				InitOptionAndStartLocation(false,1);
			}
			return true;
		} catch (Exception ex) {
			Log.e(AppConfig2.logTag,ex.getMessage(),ex);
			return false;
		}

	}

	private void InitOptionAndStartLocation(boolean gps,int mode){
		MapLocator.getInstance().startLocation(null, mode, bdlocationListener);
	}

	// 是否是首次定位
	private boolean isFirstLoc = true;
	
	// 重新定位标识符
	private boolean isRetry = true;

	private MapLocationListener bdlocationListener = new MapLocationListener() {

		@Override
		public void locFinish(MapLocation location) {
			
			// A null result is logged only. No listener hears about it, and the callback stays
			// registered.
			if (location == null) {
				Log.d(AppConfig2.logTag, "定位失败原因location = null");
			} else {

				// 首次定位成功不通知接收者
				if (isFirstLoc) {
					if (MapLocator.isGpsLocation(location) || MapLocator.isNetworkLocation(location)) {
						Log.d(AppConfig2.logTag, "第一次获取到的位置 纬度 ======= " + location.getLatitude());
						Log.d(AppConfig2.logTag, "第一次获取到的位置 经度 ======= " + location.getLongitude());
						Log.d(AppConfig2.logTag, "第一次获取到的位置 半径 ======= " + location.getRadius());
						Log.d(AppConfig2.logTag, "第一次获取到的位置 时间 ======= " + location.getTime());
					}

					isFirstLoc = false;
				} else {
					LocationInfo locationInfo = new LocationInfo();
					if (MapLocator.isGpsLocation(location) || MapLocator.isNetworkLocation(location)) {
						
						StringBuffer sb = new StringBuffer(256);
						sb.append("time : ");
						sb.append(location.getTime());
						sb.append("\\error code : ");
						sb.append(location.getLocType());
						sb.append("\\latitude : ");
						sb.append(location.getLatitude());
						sb.append("\\lontitude : ");
						sb.append(location.getLongitude());
						sb.append("\\radius : ");
						sb.append(location.getRadius());
						if (MapLocator.isGpsLocation(location)) {
							sb.append("\\loctype : GPS");
						} else if (MapLocator.isNetworkLocation(location)) {
							sb.append("\\addr : ");
							sb.append(location.getAddrStr());
							sb.append("\\loctype : NetWork");
						}
						Log.d(AppConfig2.logTag, "sb.toString()=" + sb.toString());

						locationInfo.setLatitude(location.wgsLat + "");
						locationInfo.setLongitude(location.wgsLng + "");
						locationInfo.setAccuracy(location.getRadius() + "");
						Log.d(AppConfig2.logTag,"location.getLocType()="+location.getLocType());
						// A GPS fix (61) is typed GPS, a network fix (161) LBS.
						if(location.getLocType()==61){
							locationInfo.setType("GPS");
						}else if(location.getLocType()==161){
							locationInfo.setType("LBS");
						}
						locationInfo.setLocationStatus("0");
						locationInfo.setLocationStatusErrorDesc("");
					}else{
						Log.d(AppConfig2.logTag,"定位失败原因="+location.getLocType());
						// The first failure retries once with mode 2 and notifies no one. The next
						// failure reports status -3 at 0,0 and re-arms the retry for the following
						// cycle.
						if(isRetry){
							isRetry = false;
							Log.d(AppConfig2.logTag,"进入定位重试!");
							//断开
							MapLocator.getInstance().removeListener(bdlocationListener);
							//重试
							InitOptionAndStartLocation(false,2);
							return;
						}
						isRetry = true;
						
						locationInfo.setLatitude("0");
						locationInfo.setLongitude("0");
						locationInfo.setType("LBS");
						
						locationInfo.setLocationStatus("-3");
						locationInfo.setLocationStatusErrorDesc("定位失败，原因："+getLocTypeInfo(location.getLocType()));


					}
					
					locationInfo.setSubmitTime(location.getTime());

					// Listeners are called while iterating the map's key set, so a listener must
					// not add or remove entries from inside onReceiveLocation.
					Iterator<String> it = listeners.keySet().iterator();
					Log.d(AppConfig2.logTag, "listeners.size()="+listeners.size());
					while (it.hasNext()){
						Log.d(AppConfig2.logTag, "百度定位回调接口=="+listeners);
						LocListener item = listeners.get(it.next());
						item.onReceiveLocation(locationInfo);
					}
					// 定位结束，去除监听
					MapLocator.getInstance().removeListener(bdlocationListener);
					Log.d(AppConfig2.logTag, "定时定位结束，关闭定位模块");
				}

			}
		}
	};

	@Override
	public int getScanSpan() {
		return scanSpan;
	}

	@Override
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
		// While running, a new span either restarts the daemon thread with that period or, below
		// 1000, stops the client completely.
		if(isrunning){
			if(scanSpan<1000){
				onStop();
			}else{
				locDaemonThread.startThread(scanSpan);
			}
		}
	}

	@Override
	public void addLocListener(LocListener locListener, String index) {
		if(listeners!=null){
			// The first listener registered under a key is kept and later ones are ignored. Before
			// onCreate the map is null, and every call is silently ignored.
			if(listeners.get(index)==null){
				listeners.put(index, locListener);
			}

		}
	}

	@Override
	public void removeLocListener(String index) {
		if(listeners!=null){
			listeners.remove(index);
		}
	}

	@Override
	public void removeAllLocListener() {
		if(listeners!=null){
			listeners.clear();
		}
	}

	@Override
	public boolean isStart() {
		return isrunning;
	}

	/**
	 * 502, 505, 601 and 602 are tested before the 501–700 range, so they keep their own text.
	 */
	public String getLocTypeInfo(int locType){
		if(locType==61){
			return "GPS定位结果";
		}else if(locType==62){
			return "扫描整合定位依据失败，此时定位结果无效";
		}else if(locType==63){
			return "网络异常，定位无效";
		}else if(locType==65){
			return "定位缓存的结果";
		}else if(locType==66){
			return "离线定位结果";
		}else if(locType==67){
			return "离线定位失败";
		}else if(locType==68){
			return "网络连接失败时，本地离线定位时对应的返回结果";
		}else if(locType==161){
			return "网络定位结果";
		}else if(locType>=162&&locType<=167){
			return "服务端定位失败";
		}else if(locType==502){
			return "KEY参数错误";
		}else if(locType==505){
			return "KEY不存在或者非法";
		}else if(locType==601){
			return "KEY服务被开发者禁用";
		}else if(locType==602){
			return "KEY Mcode不匹配";
		}else if(locType>=501&&locType<=700){
			return "KEY验证失败";
		}
		return "未知错误";
	}
}
