// Stand-in for the marker clustering utility of the Baidu map SDK demos
// (com.baidu.mapapi.clusterutil), in the modified form this app uses: items hand their own
// position and marker icons as plain objects (a com.baidu.mapapi.model.LatLng and
// BitmapDescriptors), so that one class can be an item for the Google utility too.
package com.baidu.mapapi.clusterutil.clustering;

/** Something shown on the map by a ClusterManager. */
public interface ClusterItem {

    /** A com.baidu.mapapi.model.LatLng. */
    Object getPosition();

    /** The marker icon, a com.baidu.mapapi.map.BitmapDescriptor. */
    Object getBitmapDescriptor();

    /** The marker icon while the item is selected. */
    Object getBitmapDescriptorOnClick();
}
