/*
 * Wraps one Baidu LocationClient, built once on the application context, and forwards each fix to
 * the callback from the latest requestLocation call. requestLocation configures the client,
 * registers this object as its listener and starts it. If the client was already running, it also
 * asks for a fresh fix. stop unregisters the listener and stops the client, and a later
 * requestLocation starts it again.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralreno.oncon.application.MyApplication;

public class LocationHelper implements BDLocationListener {
    private static LocationHelper instance;
    private static final Object lock = new Object();
    private LocationClient locationClient;
    private LocationCallback locationCallback;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
        locationClient = new LocationClient(MyApplication.getInstance());
    }

    /**
     * 百度地图获取的地址
     * @param coorType  经纬度的坐标类型
     *                  百度地图                      bd09ll
     *                  高德地图                      gcj02
     *                  通过定位API返回的原始经纬度     gps wgs84 dlt
     */
    public void requestLocation(String coorType, int timeOut, LocationCallback callback) {
        // Replaces any earlier callback, so only the most recent caller receives later fixes.
        this.locationCallback = callback;
        if (null == coorType) {
            coorType = "bd09ll";
        }
        LocationClientOption option = new LocationClientOption();
        try {
            option.setOpenGps(MyApplication.getInstance().locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        option.setAddrType("all");
        option.setCoorType(coorType);
        boolean isOpenGps = isGpsEnabled();
        option.setOpenGps(isOpenGps);
        option.setLocationNotify(true);
        option.setPriority(isOpenGps ? LocationClientOption.GpsFirst
                : LocationClientOption.NetWorkFirst);

        option.setProdName("oncon");
        // A 2000 ms scan span makes the client deliver repeated fixes, so onReceiveLocation keeps
        // firing until stop is called.
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.disableCache(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        try {
            // Read before start because after start it would report true either way, hiding
            // whether the client was already running.
            boolean isStarted = locationClient.isStarted();
            locationClient.start();
            // 已经启动过时，再主动请求一次定位
            if (isStarted) {
                locationClient.requestLocation();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Leaves locationCallback set; the next requestLocation replaces it.
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
    }

    //百度地图定位回调
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Failures are only logged. A null location, or one whose type is neither a GPS nor a
        // network fix, is still passed on, so the callback must handle null and check getLocType
        // itself.
        if (location == null) {
            Log.d(AppConfig2.logTag, "定位失败原因location = null");
        } else if (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            Log.d(AppConfig2.logTag, "定位失败原因=" + location.getLocType());
        }
        if (locationCallback != null) {
            locationCallback.onLocationReceived(location);
        }
    }

    /**
     * locationClient is set in the constructor and never reassigned here, so the empty string is
     * only a guard.
     */
    public String getSdkVersion() {
        if (locationClient != null) {
            return locationClient.getVersion();
        }
        return "";
    }

    /**
     * Reads the GPS provider state again on each request, so turning GPS on or off takes effect at
     * the next requestLocation.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = ((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }
}
