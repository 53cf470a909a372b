// Stand-in for the Baidu map SDK's place search (com.baidu.mapapi.search), which asks Baidu's
// place servers. Here the places near a point are those the device's geocoder (android.location.
// Geocoder) knows there, within the radius, a page of ten at a time; the geocoder knows no kinds of
// place, so the keyword selects nothing. The answer comes on the main thread after the call returns
// (RESULT_NOT_FOUND when no place is near).
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || listener == null || option == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        if (option.location != null) {
            findNearby(option, result.getAllPoi());
        }
        result.error = result.getAllPoi().isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static final int PAGE_SIZE = 10;

    /** The geocoder's places within option.radius of option.location (BD-09), page option.pageNum. */
    private static void findNearby(PoiNearbySearchOption option, List<PoiInfo> into) {
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return;
        }
        LatLng center = option.location;
        LatLng shifted = toBd09(center);
        double wgsLat = center.latitude - (shifted.latitude - center.latitude);
        double wgsLng = center.longitude - (shifted.longitude - center.longitude);
        List<Address> found;
        try {
            found = new Geocoder(context, Locale.CHINA).getFromLocation(wgsLat, wgsLng, (option.pageNum + 1) * PAGE_SIZE);
        } catch (Exception e) {
            android.util.Log.w("PoiSearch", "geocoder failed", e);
            return;
        }
        if (found == null) {
            return;
        }
        int index = 0;
        float[] distance = new float[1];
        for (Address a : found) {
            if (!a.hasLatitude() || !a.hasLongitude()) {
                continue;
            }
            LatLng p = toBd09(new LatLng(a.getLatitude(), a.getLongitude()));
            Location.distanceBetween(center.latitude, center.longitude, p.latitude, p.longitude, distance);
            if (distance[0] > option.radius) {
                continue;
            }
            if (index++ / PAGE_SIZE != option.pageNum) {
                continue;
            }
            PoiInfo info = new PoiInfo();
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                line.append(a.getAddressLine(i));
            }
            info.address = line.toString();
            info.name = a.getFeatureName() != null ? a.getFeatureName() : info.address;
            info.uid = String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
            info.city = a.getLocality();
            info.phoneNum = a.getPhone();
            info.location = p;
            into.add(info);
        }
    }

    private static LatLng toBd09(LatLng wgs) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(wgs).convert();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
