// Stand-in for the overlay helpers of the Baidu map SDK demos (com.baidu.mapapi.overlayutil):
// shows a route as a line with start (green) and end (red) markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay<L extends RouteLine> extends OverlayManager {

    private L mRouteLine;

    protected RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(L line) {
        this.mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null || mRouteLine.getPoints().size() < 2) {
            return options;
        }
        options.add(new PolylineOptions().points(mRouteLine.getPoints()).width(10).color(getLineColor()));
        options.add(marker(mRouteLine.getStarting(), 0xFF2E7D32));
        options.add(marker(mRouteLine.getTerminal(), 0xFFC62828));
        return options;
    }

    public int getLineColor() {
        return 0xAA3366FF;
    }

    /** A tap on the start (0) or end (1) marker; true when handled. */
    public boolean onRouteNodeClick(int index) {
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        int index = indexOfMarker(marker);
        return index >= 0 && onRouteNodeClick(index);
    }
}
