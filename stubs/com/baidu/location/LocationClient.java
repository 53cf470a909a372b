// Stand-in for the Baidu location SDK (com.baidu.location): reports the location that Android's
// LocationManager gives (GPS and/or network provider), converted to the coordinate type asked
// for, to the registered listeners on the main thread, with the address and the nearby places
// (their names) that the device's geocoder (android.location.Geocoder) gives for it when asked, the
// address also as the location's description.
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (option.getScanSpan() < 1000) {
                removeUpdates();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
        if (started) {
            removeUpdates();
            requestUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
        requestLocation();
    }

    public void stop() {
        started = false;
        removeUpdates();
    }

    /**
     * Hands the newest fix the system keeps to the listeners, on the main thread after this call
     * returns; with none and no provider on, or no location permission, the listeners hear a fix
     * of type TypeCriteriaException (no location to be had). Returns 0 when started, 1 when not.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                Location last = lastKnown();
                if (last != null) {
                    deliver(last);
                } else if (providers().isEmpty() || !permitted()) {
                    BDLocation none = new BDLocation();
                    none.setLocType(BDLocation.TypeCriteriaException);
                    none.setTime(now());
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(none);
                    }
                }
            }
        });
        return 0;
    }

    public String getVersion() {
        return "android-location";
    }

    /** Whether the app may read the location at all (the user allowed it). */
    private boolean permitted() {
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        List<String> result = new ArrayList<String>();
        LocationManager lm = manager();
        if (lm == null) {
            return result;
        }
        boolean gpsFirst = option.openGps && option.priority == LocationClientOption.GpsFirst;
        String[] order = gpsFirst ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
        for (String p : order) {
            if (LocationManager.GPS_PROVIDER.equals(p) && !option.openGps) {
                continue;
            }
            try {
                if (lm.isProviderEnabled(p)) {
                    result.add(p);
                }
            } catch (IllegalArgumentException e) {
                // provider not on this device
            }
        }
        return result;
    }

    private void requestUpdates() {
        LocationManager lm = manager();
        if (lm == null) {
            return;
        }
        long interval = Math.max(1000, option.getScanSpan());
        for (String p : providers()) {
            try {
                lm.requestLocationUpdates(p, interval, 0, systemListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                android.util.Log.w("LocationClient", "no location permission", e);
            }
        }
    }

    private void removeUpdates() {
        LocationManager lm = manager();
        if (lm != null) {
            lm.removeUpdates(systemListener);
        }
    }

    private Location lastKnown() {
        LocationManager lm = manager();
        Location best = null;
        if (lm == null) {
            return null;
        }
        for (String p : providers()) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                android.util.Log.w("LocationClient", "no location permission", e);
            }
        }
        return best;
    }

    private void deliver(Location location) {
        BDLocation bd = toBDLocation(location);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bd);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        LatLng wgs = new LatLng(location.getLatitude(), location.getLongitude());
        String coorType = option.getCoorType();
        LatLng p = wgs;
        if ("gcj02".equalsIgnoreCase(coorType)) {
            p = CoordinateConverter.wgs84ToGcj02(wgs);
        } else if ("bd09ll".equalsIgnoreCase(coorType) || "bd09".equalsIgnoreCase(coorType)) {
            p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(wgs).convert();
        } else {
            coorType = "wgs84";
        }
        bd.setCoorType(coorType);
        bd.setLatitude(p.latitude);
        bd.setLongitude(p.longitude);
        bd.setAltitude(location.getAltitude());
        bd.setRadius(location.getAccuracy());
        bd.setSpeed(location.getSpeed() * 3.6f);
        bd.setDirection(location.getBearing());
        Bundle extras = location.getExtras();
        bd.setSatelliteNumber(extras != null ? extras.getInt("satellites", 0) : 0);
        bd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
        if ((option.needAddress || option.needPoiList) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), option.needPoiList ? 10 : 1);
                if (option.needPoiList && found != null) {
                    List<Poi> pois = new ArrayList<Poi>();
                    for (Address place : found) {
                        if (place.getFeatureName() != null) {
                            pois.add(new Poi(String.valueOf(pois.size()), place.getFeatureName(), 1.0 - pois.size() / 10.0));
                        }
                    }
                    bd.setPoiList(pois);
                }
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        sb.append(a.getAddressLine(i));
                    }
                    bd.setAddrStr(sb.toString());
                    bd.setLocationDescribe(option.needLocationDescribe ? sb.toString() : null);
                    bd.setCity(a.getLocality());
                }
            } catch (Exception e) {
                android.util.Log.w("LocationClient", "no address for the fix", e);
            }
        }
        return bd;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
