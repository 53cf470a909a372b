// Stand-in for the Baidu map SDK (com.baidu.mapapi): what part of the world the map shows.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 21f;

    /** The point at the centre of the map. */
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    /** The screen point of target (the centre of the map view). */
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        this.rotate = 0;
        this.overlook = 0;
        this.targetScreen = targetScreen;
    }
}
