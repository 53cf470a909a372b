// Stand-in for the marker clustering utility of the Baidu map SDK demos
// (com.baidu.mapapi.clusterutil): a group of items shown as one marker.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    /** The mean position of the items. */
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
