// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search): a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class WalkingRouteLine extends RouteLine {
    public WalkingRouteLine(List<LatLng> points) {
        super(points);
    }
}
