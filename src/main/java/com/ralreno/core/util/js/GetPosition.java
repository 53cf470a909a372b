/*
 * Obtains one location fix from MapLocator and reports it to a PositionListener as a JSON string
 * with a "status" field. The constructor logs cell-tower details, then builds a timeout thread and
 * a location listener. getCurrentPosition starts both. Each result, whether a fix or a timeout, is
 * posted to UIHandler. The handler interrupts the timer, removes the location listener and calls
 * back with status "1" plus coordinates, or with status "0".
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;

public class GetPosition {
	private final static int MESSAGE_LOCATION_OVERTIME = 4;
	private final static int MESSAGE_LOCED = 6;
	MapLocationListener locListener;
	PositionListener mPositionListener;
	MapLocation mLocation;
	boolean isFirstLoc = true;
	Thread locationOvertimeThread;
	private UIHandler mUIHandler;

	/**
	 * The cell-tower block only writes to the log. Any exception in it is caught and logged, so
	 * construction still goes on to build the timer and listener.
	 */
	public GetPosition(Context ctx, PositionListener listener){
		try{
			ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			String extraInfo = activeNetInfo.getExtraInfo();
			if (!TextUtils.isEmpty(extraInfo) && extraInfo.trim().length() > 0) {
				Log.d(AppConfig2.logTag, "extraInfo ======= " + extraInfo);
				int bid, blatitude, blongitude, nid, sid;
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				if(null != telephonyManager.getCellLocation()){
					// An extra-info string starting with "ct", in any case, selects the CDMA cast;
					// every other value is read as a GSM location.
					if (extraInfo.toLowerCase().startsWith("ct")) {//使用电信接入点(cdma)
						CdmaCellLocation location = (CdmaCellLocation)telephonyManager.getCellLocation();//获取电信基站信息
						bid = location.getBaseStationId();
						blatitude = location.getBaseStationLatitude();
						blongitude = location.getBaseStationLongitude();
						nid = location.getNetworkId();
						sid = location.getSystemId();
						Log.d(AppConfig2.logTag, "baseStationId ======= " + bid + "baseStationLatitude ======= " + blatitude + 
								"baseStationLongitude ======= " +  blongitude + "networkId ======= " + nid + "systemId ======= " + sid);
					} else {
						GsmCellLocation localGsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
						int cellId = localGsmCellLocation.getCid();//基站编号
						int lac = localGsmCellLocation.getLac();//位置区域码
						int psc = localGsmCellLocation.getPsc();//小区分配主扰码
						Log.d(AppConfig2.logTag, "基站编号 -- cid ======= " + cellId + "位置区域码 -- lac ======= "+lac + "小区分配主扰码 -- psc ======= " +psc);
					}
				}
			}
		}catch(Exception e){
			Log.e(AppConfig2.logTag, e.getMessage(),e);
		}
		// Waits 30 s for Baidu or 60 s for Google, and does not wait for any other map type.
		// Afterwards it posts the last stored location if there is one, or a timeout otherwise. An
		// interrupt from the handler ends it without sending anything.
		locationOvertimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 百度地图等待30秒，谷歌地图等待1分钟
					if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) 
						Thread.sleep(30 * 1000);
					else if(MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) 
						Thread.sleep(60 * 1000);

					// 超时了
					if (mLocation != null) {
						// 如果已有位置，使用此位置
						mUIHandler.obtainMessage(MESSAGE_LOCED,
								mLocation).sendToTarget();
					} else {
						// 否则告诉地图位置获取超时
						mUIHandler
								.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
					}
				} catch (InterruptedException e) {
				}

			}
		});
		
		// Every callback stores the location so the timer can use it. Google fixes are posted at
		// once. For Baidu, the first valid GPS or network fix is only logged and clears
		// isFirstLoc, and later fixes are posted. Invalid fixes before that keep the flag set.
		locListener = new MapLocationListener() {
			@Override
			public void locFinish(MapLocation location) {
				mLocation = location;
				if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
					mUIHandler.obtainMessage(MESSAGE_LOCED, location)
					.sendToTarget();
				} else if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
					if(isFirstLoc) {
						try {
							if (location != null && (MapLocator.isGpsLocation(location)
									|| MapLocator.isNetworkLocation(location))) {
								Log.d(AppConfig2.logTag, "第一次获取到的位置 纬度 ======= " + location.getLatitude() + location.getLongitude() 
										+ location.getRadius() + location.getTime());
								isFirstLoc = false;
							}
						} catch (Exception e) {
							Log.e(AppConfig2.logTag, e.getMessage());
						}
					} else {
						mUIHandler.obtainMessage(MESSAGE_LOCED, location)
								.sendToTarget();
					}
				}
			}

		};
		
		// Both the timer and the listener read mUIHandler only when they run, so it must be set
		// before getCurrentPosition. A Handler built without a Looper uses the current thread's
		// Looper, so construction must happen on a looper thread.
		mUIHandler = new UIHandler(this);
		mPositionListener = listener;
	}
	
	/**
	 * A Thread can be started only once, so a second call throws and is caught. Because the thread
	 * is then no longer NEW, no extra timeout is posted. If startLocation throws first, the thread
	 * stays NEW and a timeout is reported at once.
	 */
	public void getCurrentPosition(){
		try{
			MapLocator.getInstance().startLocation(null, locListener);
			// 启动超时线程
			locationOvertimeThread.start();
		}catch(Exception e){
			Log.e(AppConfig2.logTag, e.getMessage(), e);
			if (locationOvertimeThread.getState() == Thread.State.NEW) {
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}
		}
	}

	/**
	 * Errors while removing the listener are ignored so that reporting still goes ahead.
	 */
	private void stopLoc(){
		try{
			 //注销该LocationListener
			 MapLocator.getInstance().removeListener(locListener);
		}catch(Exception e){
		}
	}
	private void returnCurrentPosition(String json){
		if(mPositionListener != null)
			mPositionListener.getCurrentPosition(json);
	}
	public interface PositionListener {
		void getCurrentPosition(String json);
	}
	/**
	 * The weak reference lets GetPosition be collected while messages are still queued;
	 * handleMessage runs on the Looper the handler was built on.
	 */
	static class UIHandler extends Handler {
		WeakReference<GetPosition> mObj;

		UIHandler(GetPosition obj) {
			mObj = new WeakReference<GetPosition>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			final GetPosition x = mObj.get();

			switch (msg.what) {
			// A non-null location that is neither GPS nor network, or a null location, gives
			// {"status":"0"}. A valid fix gives status "1" with the keys latitude, lontitude,
			// locAddrStr and locTime, taken from bdLat and bdLng.
			case MESSAGE_LOCED:
				// 强制中断等待线程
				x.locationOvertimeThread.interrupt();
				x.stopLoc();
				try{
					MapLocation loc = (MapLocation) msg.obj;
					if (loc != null && !MapLocator.isGpsLocation(loc)
							&& !MapLocator.isNetworkLocation(loc)) {
						// 获取位置失败
						x.returnCurrentPosition("{\"status\":\"0\"}");
						return;
					}
					try {
						if (loc == null) {
							x.returnCurrentPosition("{\"status\":\"0\"}");
						} else {
							try {
								JSONObject j = new JSONObject();
								j.put("status", "1");
								j.put("latitude", loc.bdLat);
								j.put("lontitude", loc.bdLng);
								j.put("locAddrStr", loc.getAddrStr());
								j.put("locTime", loc.getTime());
								Log.d(AppConfig2.logTag, "receive getRadius():" + loc.getRadius() +", receive getTime():" + loc.getTime() + 
										"receive location:" + j.toString());
								x.returnCurrentPosition(j.toString());
							} catch (Exception e) {
								Log.e(AppConfig2.logTag, e.getMessage(),e);
							}
						}
					} catch (Exception e) {
					}
				 }catch(Exception e){}
				break;
			// The timer found no stored location, so updates are stopped and failure is reported.
			case MESSAGE_LOCATION_OVERTIME:
				x.stopLoc();
				x.returnCurrentPosition("{\"status\":\"0\"}");
				break;
			default:
				break;
			}
		}
	}
}
