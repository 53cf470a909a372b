// Stand-in for the Baidu map SDK (com.baidu.mapapi): turns map points into screen points and
// back, in the Web Mercator projection (256-pixel tiles) around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private static final double TILE = 256;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p) {
        double scale = TILE * Math.pow(2, status.zoom);
        double cx = worldX(status.target.longitude) * scale;
        double cy = worldY(status.target.latitude) * scale;
        double x = worldX(p.longitude) * scale - cx + width / 2.0;
        double y = worldY(p.latitude) * scale - cy + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        double scale = TILE * Math.pow(2, status.zoom);
        double wx = worldX(status.target.longitude) + (p.x - width / 2.0) / scale;
        double wy = worldY(status.target.latitude) + (p.y - height / 2.0) / scale;
        double lon = wx * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * wy;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lon);
    }

    /** Metres that one screen pixel covers at the map's centre. */
    public float metersToEquatorPixels(float meters) {
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
        return (float) (meters / metersPerPixel);
    }

    static double worldX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    static double worldY(double lat) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** The largest zoom at which the box fits in width x height pixels. */
    static float zoomToFit(LatLngBounds b, int width, int height) {
        double dx = Math.abs(worldX(b.northeast.longitude) - worldX(b.southwest.longitude));
        double dy = Math.abs(worldY(b.southwest.latitude) - worldY(b.northeast.latitude));
        int w = width > 0 ? width : 1080;
        int h = height > 0 ? height : 1920;
        double zx = dx == 0 ? MapStatus.MAX_ZOOM : Math.log(w / (dx * TILE)) / Math.log(2);
        double zy = dy == 0 ? MapStatus.MAX_ZOOM : Math.log(h / (dy * TILE)) / Math.log(2);
        return (float) Math.max(MapStatus.MIN_ZOOM, Math.min(MapStatus.MAX_ZOOM, Math.min(zx, zy)));
    }
}
