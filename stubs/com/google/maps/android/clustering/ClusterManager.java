// Stand-in for the marker clustering utility of the Google Maps Android API utility library
// (com.google.maps.android), in the modified form this app uses: it keeps the selected item
// (selectedInfoIdx, drawn with its "on click" icon), can switch grouping off (clusterEnabled) and
// listens to the map's marker taps and camera moves itself.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows items on a Google map, grouping those that lie closer than about 80 pixels at the current
 * zoom into one numbered marker.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener {

    /** Items closer than this many pixels (at 256 pixels per world tile) are grouped. */
    private static final double GRID_PIXELS = 80;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Index (in adding order) of the selected item. */
    public int selectedInfoIdx;
    /** true: item markers are anchored at their bottom centre; false: at their centre. */
    public boolean needAnchor = true;
    /** false: every item gets a marker of its own. */
    public boolean clusterEnabled = true;

    private final GoogleMap map;
    private final IconGenerator iconGenerator;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, T> itemOfMarker = new HashMap<Marker, T>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<Marker, Cluster<T>>();
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.iconGenerator = new IconGenerator(context);
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        map.setOnMarkerClickListener(this);
        map.setOnCameraIdleListener(this);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.onClusterItemClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public T getItemByIdx(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    /** Draws the item with its selected icon. */
    public void setClickIcon(T item) {
        setIcon(item, item.getBitmapDescriptorOnClick());
    }

    /** Draws the item with its normal icon. */
    public void setUnClickIcon(T item) {
        setIcon(item, item.getBitmapDescriptor());
    }

    private void setIcon(T item, Object icon) {
        for (Map.Entry<Marker, T> entry : itemOfMarker.entrySet()) {
            if (entry.getValue() == item && icon instanceof BitmapDescriptor) {
                entry.getKey().setIcon((BitmapDescriptor) icon);
            }
        }
    }

    /** Groups the items for the current zoom and redraws all markers. */
    public void cluster() {
        markers.clear();
        clusterMarkers.clear();
        itemOfMarker.clear();
        clusterOfMarker.clear();
        clusteredZoom = map.getCameraPosition().zoom;
        double cellDegrees = GRID_PIXELS * 360.0 / (256 * Math.pow(2, clusteredZoom));
        Map<String, StaticCluster<T>> cells = new HashMap<String, StaticCluster<T>>();
        List<StaticCluster<T>> groups = new ArrayList<StaticCluster<T>>();
        for (T item : items) {
            LatLng position = (LatLng) item.getPosition();
            if (position == null) {
                continue;
            }
            String key = clusterEnabled
                    ? Math.floor(position.latitude / cellDegrees) + "," + Math.floor(position.longitude / cellDegrees)
                    : String.valueOf(groups.size());
            StaticCluster<T> group = cells.get(key);
            if (group == null) {
                group = new StaticCluster<T>();
                cells.put(key, group);
                groups.add(group);
            }
            group.items.add(item);
        }
        T selected = getItemByIdx(selectedInfoIdx);
        for (StaticCluster<T> group : groups) {
            if (group.items.size() == 1) {
                T item = group.items.get(0);
                Object icon = item == selected ? item.getBitmapDescriptorOnClick() : item.getBitmapDescriptor();
                MarkerOptions options = new MarkerOptions().position((LatLng) item.getPosition())
                        .anchor(0.5f, needAnchor ? 1f : 0.5f);
                if (icon instanceof BitmapDescriptor) {
                    options.icon((BitmapDescriptor) icon);
                }
                itemOfMarker.put(markers.addMarker(options), item);
            } else {
                Bitmap icon = iconGenerator.makeIcon(String.valueOf(group.items.size()));
                Marker marker = clusterMarkers.addMarker(new MarkerOptions().position(group.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 0.5f));
                clusterOfMarker.put(marker, group);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemOfMarker.get(marker);
        if (item != null) {
            selectedInfoIdx = items.indexOf(item);
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = clusterOfMarker.get(marker);
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                LatLng position = (LatLng) item.getPosition();
                lat += position.latitude;
                lng += position.longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
