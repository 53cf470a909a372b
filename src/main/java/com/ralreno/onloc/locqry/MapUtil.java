package com.ralreno.onloc.locqry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.ralreno.oncon.map.CustomMapView;

import java.util.List;

import unnamed.MapLocator;

/**
 * Moves a map so that all given positions are in view; one position is centred at street
 * zoom. Positions at 0,0 (no fix) are left out.
 */
public class MapUtil {

    /** Zoom used when there is a single position. */
    private static final float SINGLE_POINT_ZOOM = 16f;
    /** Margin around the positions on the Google map, in pixels. */
    private static final int GOOGLE_PADDING = 100;

    /** On the map the view shows (MapLocator.mapType). */
    public static void fitZoom(CustomMapView mapView, List<LocInfo> infos) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU") && mapView.baiduMapView != null) {
            fitZoom(mapView.baiduMapView.getMap(), infos);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE") && mapView.googleDelegate != null) {
            fitZoom(mapView.googleDelegate.map, infos);
        }
    }

    public static void fitZoom(BaiduMap map, List<LocInfo> infos) {
        if (map == null || infos == null) {
            return;
        }
        com.baidu.mapapi.model.LatLngBounds.Builder bounds = new com.baidu.mapapi.model.LatLngBounds.Builder();
        com.baidu.mapapi.model.LatLng single = null;
        int count = 0;
        for (LocInfo info : infos) {
            if (info.latitude == 0 && info.longitude == 0) {
                continue;
            }
            single = new com.baidu.mapapi.model.LatLng(info.latitude, info.longitude);
            bounds.include(single);
            count++;
        }
        if (count == 1) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(single, SINGLE_POINT_ZOOM));
        } else if (count > 1) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
        }
    }

    public static void fitZoom(GoogleMap map, List<LocInfo> infos) {
        if (map == null || infos == null) {
            return;
        }
        com.google.android.gms.maps.model.LatLngBounds.Builder bounds =
                new com.google.android.gms.maps.model.LatLngBounds.Builder();
        com.google.android.gms.maps.model.LatLng single = null;
        int count = 0;
        for (LocInfo info : infos) {
            if (info.latitude == 0 && info.longitude == 0) {
                continue;
            }
            single = new com.google.android.gms.maps.model.LatLng(info.latitude, info.longitude);
            bounds.include(single);
            count++;
        }
        if (count == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(single, SINGLE_POINT_ZOOM));
        } else if (count > 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), GOOGLE_PADDING));
        }
    }
}
