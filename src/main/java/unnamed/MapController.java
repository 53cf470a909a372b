/*
 * Drives one Baidu map. initMap stores the MapView and BaiduMap that nearly every other method
 * uses, so it must run first. Around that, the class shows the device location, single markers
 * with info windows, POI and route overlays, and a pop view with walk and drive buttons. It also
 * plays back a track on background threads. Playback state (index, animating, trackThread,
 * trackPoints, trackLine, locationMarker) is shared between those threads and the calls that
 * start, query and reset it. Several methods install a marker click listener on the same map, and
 * each one replaces the previous one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.ralreno.oncon.R;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;
import com.ralreno.onloc.locqry.MapUtil;

import java.util.ArrayList;
import java.util.List;

public class MapController {

    Context context;

    MapView mapView;
    BaiduMap baiduMap;

    View popView;

    InfoWindow infoWindow;
    CustomMapView.OnPoiClickListener poiClickListener;

    CustomMapView.OnMapReadyListener mapReadyListener;

    CustomMapView.OnRouteViewClickListener routeActionListener;

    // 轨迹回放依赖
    Marker locationMarker;
    /**
     * Points of the track to play back, in order. Set by setTrack and read by the playback thread.
     */
    List<LocInfo> locations;
    /**
     * Supplies the moving marker's icon through getBitmapDescriptorOnMove.
     */
    LocInfo currentLocation;

    // 轨迹回放递增点索引
    int index = 0;

    // 轨迹回放是否还在进行中
    public volatile boolean animating = false;

    // The playback thread that currently owns the track
    private volatile Thread trackThread = null;

    // 已经经过的历史轨迹点
    List<LatLng> trackPoints = null;

    // 轨迹线
    Polyline trackLine = null;

    /**
     * Zoom level captured in setTrack. While the map stays at or below it, playback refits the
     * view to the whole track on every step.
     */
    float lastZoom;

    public MapController(Context context) {
        this.context = context;
        // The context must be an Activity because of this cast. The pop view is inflated once here
        // and reused by every showPopView call.
        popView = ((Activity) context).getLayoutInflater().inflate(R.layout.w_popview, null);
    }

    public void initMap(MapView mapView) {
        this.mapView = mapView;

        // 不显示缩放控件
        mapView.showZoomControls(false);

        // 设置地图缩放等级
        MapStatusUpdate status;
        // Zoom 16 is also the level used by showLocation and addMarker.
        status = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap = mapView.getMap();
        // Animation failures are printed and ignored, so the map type below is still set.
        try {
            baiduMap.animateMapStatus(status);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 显示普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    public void enableMyLocation(MapLocationListener listener) {

        baiduMap.setMyLocationEnabled(true);

        // 开启定位
        MapLocator.getInstance().startLocation(null, listener);
    }

    public void disableMyLocation() {

        baiduMap.setMyLocationEnabled(false);

    }

    // 显示定位
    public void showLocation(MapLocation locationInfo) {
        // The heading is fixed at 100 and the accuracy comes from the location radius.
        // moveToLocation and updateLocation build the same data and differ only in what the camera
        // does; this method zooms to 16.
        MyLocationData locData =
                new MyLocationData.Builder().accuracy(locationInfo.getRadius()).direction(100)
                        .latitude(locationInfo.getLatitude()).longitude(locationInfo.getLongitude()).build();
        baiduMap.setMyLocationData(locData);

        animateToLocationZoom(locationInfo, 16.f);
    }

    // 平移定位
    public void moveToLocation(MapLocation locationInfo) {
        // Pans without changing the current zoom.
        MyLocationData locData =
                new MyLocationData.Builder().accuracy(locationInfo.getRadius()).direction(100)
                        .latitude(locationInfo.getLatitude()).longitude(locationInfo.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // 平移地图
        animateToLocation(locationInfo);
    }

    // 仅更新当前定位
    public void updateLocation(MapLocation locationInfo) {
        // Leaves the camera where it is.
        MyLocationData locData =
                new MyLocationData.Builder().accuracy(locationInfo.getRadius()).direction(100)
                        .latitude(locationInfo.getLatitude()).longitude(locationInfo.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
    }

    public void addMarker(final MapLocation location2, int id, final View view) {

        LatLng point = new LatLng(location2.getLatitude(), location2.getLongitude());

        // id is a drawable resource used as the marker icon.
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(id);

        MarkerOptions option = new MarkerOptions().position(point).icon(marker);
        baiduMap.addOverlay(option);

        LatLng target = new LatLng(point.latitude, point.longitude);

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(target, 16);
        try {
            baiduMap.animateMapStatus(status);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Fires for any marker on this map, not only the one just added, and always toasts
        // location2's address. The info window draws view at the clicked marker's position with a
        // y offset of -47.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                final LatLng latLng = marker.getPosition();

                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        Toast.makeText(context, location2.getAddrStr(), Toast.LENGTH_LONG).show();
                        baiduMap.hideInfoWindow();
                    }
                };

                infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), latLng, -47, listener);
                baiduMap.showInfoWindow(infoWindow);

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    public void showPoiResult(PoiSearchResult poiResult) {

        PoiOverlay overlay = new PoiClickOverlay(baiduMap);
        // 为了让Marker覆盖物响应点击事件，需要设置监听器，该类继承自OnMarkerClickListener接口
        baiduMap.setOnMarkerClickListener(overlay);

        // poiResult.poiResult is the raw SDK result stored by PoiSearchHelper.
        overlay.setData(poiResult.poiResult);

        // 将poi覆盖物添加到地图中
        overlay.addToMap();

        // 缩放地图，使所有poi覆盖物都显示在地图范围内
        overlay.zoomToSpan();
    }

    public void animateToLocation(MapLocation locationInfo) {
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(new LatLng(locationInfo.getLatitude(), locationInfo
                .getLongitude()));
        try {
            // The null check lets this run before initMap without throwing.
            if (null != baiduMap) {
                baiduMap.animateMapStatus(status);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void animateToLocationZoom(MapLocation locationInfo, float level) {

        LatLng latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(latLng, level);
        try {
            if (null != baiduMap) {
                baiduMap.animateMapStatus(status);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any earlier my-location click listener. A click shows view at loc, and clicking
     * that window toasts loc's address and hides the window.
     */
    public void setMyLocationClickInfo(final View view, final MapLocation loc) {

        baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {

                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());

                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {

                        Toast.makeText(context, loc.getAddrStr(), Toast.LENGTH_LONG).show();
                        baiduMap.hideInfoWindow();
                    }
                };

                infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), latLng, -47, listener);
                baiduMap.showInfoWindow(infoWindow);

                return true;
            }
        });
    }

    public void clearMap() {
        // Removes all overlays, including any track line and marker, but the fields still point at
        // them.
        baiduMap.clear();
    }

    public void removeView(View view) {
        mapView.removeView(view);
    }

    public void showDrivingRoute(DrivingRouteResponse route) {
        // route.result must hold at least one route line, because get(0) throws on an empty list;
        // check route.error before calling.
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);

        // 仅展示第一条路线
        overlay.setData(route.result.getRouteLines().get(0));
        // 为了让Marker覆盖物响应点击事件，需要设置监听器，该类继承自OnMarkerClickListener接口
        baiduMap.setOnMarkerClickListener(overlay);

        // 将路线覆盖物添加到地图中
        overlay.addToMap();

        // 缩放地图，使所有路线覆盖物都显示在地图范围内
        overlay.zoomToSpan();
    }

    public void showTransitRoute(TransitRouteResponse route) {
        // Same precondition as the driving route: at least one route line.
        TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);

        // 仅展示第一条路线
        overlay.setData(route.result.getRouteLines().get(0));
        // 为了让Marker覆盖物响应点击事件，需要设置监听器，该类继承自OnMarkerClickListener接口
        baiduMap.setOnMarkerClickListener(overlay);

        // 将路线覆盖物添加到地图中
        overlay.addToMap();

        // 缩放地图，使所有路线覆盖物都显示在地图范围内。
        overlay.zoomToSpan();
    }

    public void showWalkingRoute(WalkingRouteResponse route) {
        // Same precondition: at least one route line.
        WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);

        // 仅展示第一条路线
        overlay.setData(route.result.getRouteLines().get(0));

        // 为了让Marker覆盖物响应点击事件，需要设置监听器，该类继承自OnMarkerClickListener接口。
        baiduMap.setOnMarkerClickListener(overlay);
        // 将路线覆盖物添加到地图中
        overlay.addToMap();
        // 缩放地图，使所有路线覆盖物都显示在地图范围内
        overlay.zoomToSpan();

    }

    public void setPoiClickListener(CustomMapView.OnPoiClickListener poiClickListener) {
        this.poiClickListener = poiClickListener;
    }

    public void setTrack(List<LocInfo> locations, LocInfo current) {
        this.locations = locations;
        this.currentLocation = current;
        // Reading the zoom here requires initMap to have run. Playback compares the live zoom
        // against this snapshot.
        this.lastZoom = baiduMap.getMapStatus().zoom;
    }

    /**
     * Does not set animating: the caller must set it to true first, or the loop body never runs.
     * Each call starts a new thread that waits for the previous playback thread to finish before
     * drawing. Making the new thread trackThread causes the older one to leave its loop at its
     * next check, so only the newest playback advances.
     */
    public void startTrackAnimation() {

        if (locations == null) {
            return;
        }

        // Captured before trackThread is replaced, so the new thread can join the one it
        // supersedes.
        final Thread previous = trackThread;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        previous.join();
                    }

                    // Rechecked after the join, since locations may have changed while waiting.
                    if (locations == null) {
                        return;
                    }

                    // index 0 means a fresh start. A nonzero index resumes the previous playback
                    // and extends its existing line and marker.
                    if (index == 0) {
                        if (trackLine != null) {
                            trackLine.remove();
                        }
                        if (locationMarker != null) {
                            locationMarker.remove();
                        }

                        // With fewer than two points nothing is drawn and the thread ends, leaving
                        // animating as it was.
                        if (locations.size() < 2) {
                            return;
                        }

                        LocInfo currentLoc = locations.get(0);
                        LatLng currentPoint = new LatLng(currentLoc.latitude, currentLoc.longitude);
                        // The line starts with two copies of the first point, so it holds two
                        // points before any movement.
                        LatLng futurePoint = new LatLng(currentLoc.latitude, currentLoc.longitude);

                        trackPoints = new ArrayList<LatLng>();
                        trackPoints.add(currentPoint);
                        trackPoints.add(futurePoint);

                        PolylineOptions polylineOption = new PolylineOptions().width(5)
                                .color(0xAAFF0000).points(trackPoints);

                        trackLine = (Polyline) baiduMap.addOverlay(polylineOption);

                        // currentLocation must be set; its move icon is cast to the Baidu
                        // BitmapDescriptor.
                        MarkerOptions markerOption = new MarkerOptions().position(futurePoint)
                                .icon((BitmapDescriptor) currentLocation.getBitmapDescriptorOnMove()).anchor(0.5f, 0.5f);

                        locationMarker = (Marker) baiduMap.addOverlay(markerOption);
                    }

                    int size = locations.size();

                    // Runs while points remain, animating is true and this thread is still the
                    // current one; reset or a newer call ends it at the next check. Example with 3
                    // points: trackPoints starts as [p0,p0], then gains p0, p1 and p2 in 500 ms
                    // steps. At index 2, index goes back to 0 and animating is cleared.
                    for (; index < size && animating && trackThread == this; ) {
                        LocInfo currentLoc = locations.get(index);
                        LatLng point = new LatLng(currentLoc.latitude, currentLoc.longitude);

                        trackPoints.add(point);

                        trackLine.setPoints(trackPoints);
                        locationMarker.setPosition(point);
                        locationMarker.setToTop();

                        // At or below the zoom captured by setTrack, the whole track is refitted
                        // on each step. Once the user zooms in past that level, the map only pans
                        // when the point leaves the screen.
                        if (baiduMap.getMapStatus().zoom <= lastZoom) {
                            MapUtil.fitZoom(baiduMap, locations);
                        } else {

                            Point center = baiduMap.getMapStatus().targetScreen;
                            Point screenPoint = baiduMap.getProjection().toScreenLocation(point);

                            // Screen size is taken as twice targetScreen. With a center of (540,
                            // 960), a point counts as on screen for x in 0..1080 and y in 0..1920.
                            int distance = center.x * 2;

                            // 点移出屏幕时平移地图
                            if (screenPoint.x < 0 || screenPoint.x > distance
                                    || screenPoint.y < 0 || screenPoint.y > center.y * 2) {
                                try {
                                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // On the last point, index returns to 0 so the next call redraws from the
                        // start.
                        if (index == size - 1) {
                            index = 0;
                            animating = false;
                            return;
                        }

                        index++;
                        try {
                            // Pauses 500 ms between points; an interrupt only shortens the pause.
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    // Any error ends the thread and is logged; index keeps its last value.
                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                }
            }
        };
        trackThread = thread;
        thread.start();
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * A running thread stops at its next loop check because animating is false. Setting index to 0
     * makes the next playback redraw from the start.
     */
    public void reset() {
        this.index = 0;
        this.animating = false;

        if (trackLine != null) {
            trackLine.remove();
        }

        if (locationMarker != null) {
            locationMarker.remove();
        }
    }

    public void setMapReadyListener(CustomMapView.OnMapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;

        // Called immediately, so listener must be non-null.
        mapReadyListener.onMapReady();
    }

    public void setRouteActionListener(CustomMapView.OnRouteViewClickListener routeActionListener) {
        this.routeActionListener = routeActionListener;
    }

    public void showPopView(final MapLocation locationInfo) {

        // Anchored at the location in map coordinates and shifted 50 upward on the y axis.
        MapViewLayoutParams params = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()))

                .yOffset(-50).build();

        // 这里窗口绑定按钮事件
        bindPopButtons(locationInfo);

        // The buttons are rebound on every show, so their listeners carry this call's location.
        mapView.addView(popView, params);
    }

    public void hidePopView() {
        mapView.removeView(popView);
    }

    private void bindPopButtons(final MapLocation locationInfo) {
        Button walkBT = (Button) popView.findViewById(R.id.walkBT);

        walkBT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP, hiding the pop view before notifying the listener.
                // Returning true consumes every touch event on the button.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    hidePopView();
                    if (routeActionListener != null) {
                        routeActionListener.onWalkClick(locationInfo);
                    }
                }
                return true;
            }
        });

        Button driverBT = (Button) popView.findViewById(R.id.driverBT);
        driverBT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    hidePopView();
                    if (routeActionListener != null) {
                        routeActionListener.onDriveClick(locationInfo);
                    }
                }
                return true;
            }
        });

        // The close icon only hides the pop view and notifies no listener.
        ImageView turnoffIV = (ImageView) popView.findViewById(R.id.turnoffIV);
        turnoffIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    hidePopView();
                }
                return true;
            }
        });
    }

    class PoiClickOverlay extends PoiOverlay {

        public PoiClickOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // Base handling runs first; index then selects from getAllPoi of the current result.
            super.onPoiClick(index);
            PoiInfo info = getPoiResult().getAllPoi().get(index);

            if (poiClickListener != null) {
                // Only the latitude and longitude are filled into the PoiItem's location.
                PoiItem poiItem = new PoiItem();
                poiItem.location = new MapLocation();
                poiItem.location.setLatitude(info.location.latitude);
                poiItem.location.setLongitude(info.location.longitude);
                poiClickListener.onPoiClick(poiItem);
            }

            // true marks the click as handled.
            return true;
        }
    }
}
