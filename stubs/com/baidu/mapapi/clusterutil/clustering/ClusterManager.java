// Stand-in for the marker clustering utility of the Baidu map SDK demos
// (com.baidu.mapapi.clusterutil), in the modified form this app uses: it keeps the selected item
// (selectedInfoIdx, drawn with its "on click" icon), can switch grouping off (clusterEnabled) and
// is handed the map's marker taps and status changes.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.clusterutil.MarkerManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows items on a Baidu map, grouping those that lie closer than about 80 pixels at the current
 * zoom into one numbered marker.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {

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

    private final BaiduMap map;
    private final float density;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, T> itemOfMarker = new HashMap<Marker, T>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<Marker, Cluster<T>>();
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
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
        clusteredZoom = map.getMapStatus().zoom;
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
                Marker marker = clusterMarkers.addMarker(new MarkerOptions().position(group.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(clusterIcon(group.items.size()))).anchor(0.5f, 0.5f));
                clusterOfMarker.put(marker, group);
            }
        }
    }

    /** A blue disc with the number of items in white. */
    private Bitmap clusterIcon(int count) {
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3385FF);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (status.zoom != clusteredZoom) {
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
