// Stand-in for the marker clustering utility of the Baidu map SDK demos
// (com.baidu.mapapi.clusterutil): markers are kept in collections that can be cleared together.
package com.baidu.mapapi.clusterutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {
    private final BaiduMap map;

    public MarkerManager(BaiduMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    /** Markers added to the map through this collection. */
    public class Collection {
        private final List<Marker> markers = new ArrayList<Marker>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = (Marker) map.addOverlay(options);
            markers.add(marker);
            return marker;
        }

        public boolean contains(Marker marker) {
            return markers.contains(marker);
        }

        /** Removes every marker of the collection from the map. */
        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
