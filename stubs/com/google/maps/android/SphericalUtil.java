// Stand-in for the spherical geometry helpers of the Google Maps Android API utility library
// (com.google.maps.android): positions on a sphere of the earth's mean radius.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {

    private static final double EARTH_RADIUS = 6371009;

    /** The position reached from "from" after "distance" metres towards "heading" degrees (0 = north, clockwise). */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(bearing);
        double toLat = Math.asin(sinLat);
        double toLng = lng + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng));
    }
}
