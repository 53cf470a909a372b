// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search): a planned route, as the
// points it passes through, with its length (metres) and time (seconds).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
    private final List<LatLng> points;
    private final int distance;
    private final int duration;

    public RouteLine(List<LatLng> points, int distance, int duration) {
        this.points = new ArrayList<LatLng>(points);
        this.distance = distance;
        this.duration = duration;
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
