// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map controller of a MapView. It keeps
// the overlays (markers, lines, labels), the info window, the my-location data and what part of
// the world is shown, and tells listeners of taps and moves. It loads no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(null, false, null);
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMyLocationClickListener myLocationClickListener;

    BaiduMap(MapView view) {
        this.view = view;
        // Starts on the centre of Beijing, as the SDK does.
        this.status = new MapStatus(new LatLng(39.914935, 116.403119), 12f, new Point(0, 0));
    }

    Context context() {
        Context c = SDKInitializer.getContext();
        return c != null ? c : view.getContext();
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlay.map = this;
        overlay.visible = options.visible;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        infoWindow = null;
        invalidate();
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
            invalidate();
        }
    }

    /** Overlays in drawing order: by zIndex, then by adding order. */
    List<Overlay> drawOrder() {
        List<Overlay> sorted = new ArrayList<Overlay>(overlays);
        java.util.Collections.sort(sorted, new java.util.Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return sorted;
    }

    public final MapStatus getMapStatus() {
        return new MapStatus(status.target, status.zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        moveTo(update.apply(status, view.getWidth(), view.getHeight()));
    }

    /** Without tiles there is nothing to animate: the change is made at once. */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void moveTo(MapStatus next) {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus());
        }
        status = next;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(getMapStatus());
            statusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
        view.requestLayout();
        invalidate();
    }

    /** Moves the centre while a finger drags, telling listeners of the change but not its end. */
    void panTo(LatLng target, boolean finished) {
        status = new MapStatus(target, status.zoom, status.targetScreen);
        if (statusChangeListener != null) {
            if (finished) {
                statusChangeListener.onMapStatusChangeFinish(getMapStatus());
            } else {
                statusChangeListener.onMapStatusChange(getMapStatus());
            }
        }
        view.requestLayout();
        invalidate();
    }

    void startPan() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus());
        }
    }

    public final Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public final void setMapType(int type) {
        this.mapType = type;
        invalidate();
    }

    public final void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        invalidate();
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** In FOLLOWING or COMPASS mode the map moves to keep the location in the centre. */
    public final void setMyLocationData(MyLocationData data) {
        this.locationData = data;
        if (data != null && locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            moveTo(new MapStatus(new LatLng(data.latitude, data.longitude), status.zoom, status.targetScreen));
        }
        invalidate();
    }

    public final MyLocationData getLocationData() {
        return locationData;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.locationConfiguration = configuration == null ? new MyLocationConfiguration(null, false, null) : configuration;
        invalidate();
    }

    public final MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public final void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        invalidate();
    }

    public final void hideInfoWindow() {
        this.infoWindow = null;
        invalidate();
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public final void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        this.myLocationClickListener = listener;
    }

    OnMarkerClickListener markerClickListener() {
        return markerClickListener;
    }

    OnMyLocationClickListener myLocationClickListener() {
        return myLocationClickListener;
    }

    void invalidate() {
        view.postInvalidate();
    }
}
