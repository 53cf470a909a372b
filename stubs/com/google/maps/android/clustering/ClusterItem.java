// Stand-in for the marker clustering utility of the Google Maps Android API utility library
// (com.google.maps.android), in the modified form this app uses: items hand their own position and
// marker icons as plain objects (a com.google.android.gms.maps.model.LatLng and BitmapDescriptors).
package com.google.maps.android.clustering;

/** Something shown on the map by a ClusterManager. */
public interface ClusterItem {

    /** A com.google.android.gms.maps.model.LatLng. */
    Object getPosition();

    /** The marker icon, a com.google.android.gms.maps.model.BitmapDescriptor. */
    Object getBitmapDescriptor();

    /** The marker icon while the item is selected. */
    Object getBitmapDescriptorOnClick();
}
