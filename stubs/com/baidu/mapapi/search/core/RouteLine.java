// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search): a planned route, as the
// points it passes through.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
    private final List<LatLng> points;

    public RouteLine(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public LatLng getStarting() {
        return points.get(0);
    }

    public LatLng getTerminal() {
        return points.get(points.size() - 1);
    }
}
