/*
 * Drives a Google map. Once onMapReady stores the map, callers can place a single replaceable
 * location marker, POI markers, a route polyline and info-window markers, and can move the camera.
 * A background thread replays a list of LocInfo points as a growing red polyline with a moving
 * marker. It posts every map change to the UI thread and pauses 500 ms per point, and trackIndex
 * and tracking are shared with the caller to pause, resume or reset it. Marker clicks open a
 * RouteInfoFragment through the RouteController taken from the bound fragment, and a static
 * isInChina test checks a coordinate against nested latitude/longitude boxes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.loc.GoogleLocation;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;
import com.ralreno.onloc.locqry.MapUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapManager implements OnMapReadyCallback {


    /**
     * Null until onMapReady runs. Most methods check it, but setInfoWindow, showRoute, setTrack
     * and setMarkerClickHandler use it directly, so they must run after the map is ready.
     */
    public GoogleMap map;


    /**
     * Set by bindFragment; setMarkerClickHandler calls show on it, so bindFragment must come
     * first.
     */
    RouteController infoWindow;  //用于信息窗口
    CustomMapView.OnMapReadyListener mapListener;
    CustomMapView.OnRouteViewClickListener markerListener;

    Context context;

    /**
     * Single marker replaced by each of the three show*Marker methods. The marker from
     * showMarkerWithView is not kept here, so only clearMap removes it.
     */
    Marker shownMarker;//当前已经存在的marker
    /**
     * Marker the track animation moves point by point; it is removed when a run restarts from
     * index 0 and by resetTrack.
     */
    Marker movingMarker; //行进中的marker
    /**
     * Polylines drawn by showRoute, removed at the start of the next showRoute call.
     */
    private List<Polyline> lines;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GoogleMapManager(Context context) {

        this.context = context;

        lines = new ArrayList<>();

    }


    //绑定scalable marker
    public void bindFragment(MapInfoWindowFragment fragment) {
        fragment.a(this);
        // The controller obtained here is stored in infoWindow and later used by
        // setMarkerClickHandler to show route views.
        infoWindow = fragment.a();
        infoWindow.setEnabled(true);
    }


    public void enableLocation(MapLocationListener listener) {
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
        // The locator starts even when the map is not ready yet; only the my-location layer needs
        // map.
        MapLocator.getInstance().startLocation(null, listener);
    }


    public void disableLocation() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }

    }

    //移动地图中心
    public void moveCamera(MapLocation location) {
        if (location == null) return;
        // A latitude or longitude of exactly 0 is treated as no position and the camera stays put;
        // e.g. (0, 116.4) is ignored.
        if (location.getLatitude() == 0 || location.getLongitude() == 0) {
            return;
        }
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        // Failures from animateCamera are caught and printed, so a bad camera call does not
        // propagate to the caller.
        try {
            if (map != null) {
                map.animateCamera(update);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //移动镜头焦点
    public void moveCameraWithZoom(MapLocation center, float zoom) {
        if (center == null) return;
        // Same zero-coordinate rule as moveCamera; the zoom is applied together with the new
        // centre in one animation.
        if (center.getLatitude() == 0 || center.getLongitude() == 0) {
            return;
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(center.getLatitude(), center.getLongitude()), zoom);
        try {
            if (map != null) {
                map.animateCamera(update);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //获取当前位置，并显示
    public void showLocationMarker(MapLocation info) {
        // Only the previous location marker is removed; other markers stay on the map.
        if (shownMarker != null) {
            shownMarker.remove();
        }
        // Precondition: info is non-null, because the LatLng below reads it directly. Zoom level
        // 16 is fixed here.
        moveCameraWithZoom(info, 16);
        LatLng currentLocation = new LatLng(info.getLatitude(), info.getLongitude());


        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc1);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(currentLocation)
                .icon(bitmapDescriptor);
        if (map != null) {
            shownMarker = map.addMarker(markerOptions);
        }

    }


    // 以中心marker方式显示当前位置
    public void showCenterMarker(MapLocation info) {


        if (shownMarker != null) {
            shownMarker.remove();
        }
        // Pans without changing zoom, unlike showLocationMarker, which also sets zoom 16.
        moveCamera(info);

        LatLng currentLocation = new LatLng(info.getLatitude(), info.getLongitude());
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc1);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(currentLocation)
                .icon(bitmapDescriptor);
        if (map != null) {
            shownMarker = map.addMarker(markerOptions);
        }
    }

    //不移动地图，且不以中心点方式显示
    public void showPlainMarker(MapLocation info) {
        if (shownMarker != null) {
            shownMarker.remove();
        }
        // The camera is left where it is.
        LatLng currentLocation = new LatLng(info.getLatitude(), info.getLongitude());


        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc1);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(currentLocation)
                .icon(bitmapDescriptor);
        if (map != null) {
            shownMarker = map.addMarker(markerOptions);
        }

    }

    //地图初始化
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // UI settings are applied before the listener fires, so listeners see an already
        // configured map.
        configureUiSettings();

        if (mapListener != null) {
            mapListener.onMapReady();
        }
    }

    private void configureUiSettings() {
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);//去除缩放button
        settings.setMyLocationButtonEnabled(false);
    }

    //显示带infoWindow的marker
    public void showMarkerWithView(MapLocation info, int drawableId, View markerView) {
        // The view is installed as the info window for all markers before the marker is added. The
        // new marker is not stored, so the show*Marker methods do not remove it.
        moveCameraWithZoom(info, 16);
        setInfoWindow(markerView, info);
        LatLng currentLocation = new LatLng(info.getLatitude(), info.getLongitude());

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(drawableId);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(currentLocation)
                .icon(bitmapDescriptor);
        if (map != null) {
            map.addMarker(markerOptions);
        }
    }


    public void setInfoWindow(final View v, MapLocation info) {
        // A null view leaves any earlier adapter and click listener in place.
        if (v == null) return;
        v.setVisibility(View.VISIBLE);


        // Both callbacks return the same view for every marker; since getInfoWindow returns
        // non-null, the map uses v as the whole window.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return v;
            }
        });

        // This replaces any listener set by setMarkerClickHandler, and that method replaces this
        // one, so whichever runs last handles clicks.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                // 返回true表示已消费此事件，不执行默认动作
                return true;
            }
        });

    }


    /**
     * Removes every marker, polyline and info window from the map, including those held in
     * shownMarker, trackLine and lines.
     */
    public void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    //在地图上展示结果
    public void showPoiMarkers(PoiSearchResult searchResult) {
        if (searchResult.getPoiItems() != null) {

            LatLngBounds tmp = null;
            int i = 0;
            for (PoiItem pi : searchResult.getPoiItems()
                    ) {
                // Only the first 10 items get markers and count toward the camera bounds; e.g. 25
                // results show 10 markers.
                if (i >= 10) {
                    break;
                }
                LatLng currentLocation = new LatLng(pi.location.getLatitude(), pi.location.getLongitude());


                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc2);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(currentLocation)
                        .icon(bitmapDescriptor);
                if (map != null) {
                    map.addMarker(markerOptions);
                }
                // The first point seeds a zero-size box and each later point widens it with
                // including, so tmp ends as the smallest box holding every plotted point.
                if (i == 0) {
                    tmp = new LatLngBounds(currentLocation, currentLocation);
                } else {
                    tmp = tmp.including(currentLocation);
                }
                i++;
            }
            // tmp stays null when the list is empty, so the camera does not move. Padding 0 lets
            // markers sit on the view edge.
            if (tmp != null && map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(tmp, 0), null);
            }


        }

    }


    public void showRoute(RouteResponse routeResponse) {


        // Only polylines from earlier showRoute calls are removed; start and end markers from
        // earlier routes stay until clearMap.
        if (lines.size() > 0) {
            for (Polyline line : lines
                    ) {
                line.remove();

            }
        }
        lines = new ArrayList<>();
        PolylineOptions options = new PolylineOptions();
        // Alpha 178 of 255 gives a partly transparent blue line, drawn 7 px wide.
        options.color(Color.argb(178, 0, 78, 255));
        options.width(7);
        //在此处添加路线的坐标点
        options.addAll(routeResponse.routeInfo.getPoints());
        Polyline polyline = map.addPolyline(options);
        lines.add(polyline);


        // The route needs at least one point. The first and last points get start and end markers,
        // and with a single point both land on the same spot.
        LatLng start = routeResponse.routeInfo.getPoints().get(0);
        LatLng end = routeResponse.routeInfo.getPoints().get(routeResponse.routeInfo.getPoints().size() - 1);

        BitmapDescriptor bitmapStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
        MarkerOptions markerStart = new MarkerOptions()
                .position(start)
                .icon(bitmapStart);
        map.addMarker(markerStart);

        BitmapDescriptor bitmapEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
        MarkerOptions markerEnd = new MarkerOptions()
                .position(end)
                .icon(bitmapEnd);
        map.addMarker(markerEnd);

        //地图展示区域调整为可以看到这些点
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeResponse.routeInfo.getBounds(), 80), null);

    }

    //tracking
    int trackIndex = 0;
    /**
     * The caller sets this true before startTrackAnimation and false to pause; the worker thread
     * reads it between steps.
     */
    public boolean tracking = false;
    List<LocInfo> locations;
    LocInfo currentLocation;
    /**
     * Zoom at the time setTrack ran. While the user stays at or below it, each step refits the
     * camera to the whole track.
     */
    float startZoom;

    /**
     * Call after onMapReady and before startTrackAnimation. trackIndex is not reset here, so use
     * resetTrack to begin a new track from its first point.
     */
    public void setTrack(List<LocInfo> locs, LocInfo target) {

        locations = locs;
        currentLocation = target;
        startZoom = map.getCameraPosition().zoom;


    }

    Polyline trackLine = null;
    /**
     * Points already drawn; the worker thread appends to it and the UI thread passes it to
     * setPoints.
     */
    List<LatLng> trackPoints = null;

    public void startTrackAnimation() {
        if (locations == null) {
            return;
        }

        // Each call starts a new thread. The loop resumes from trackIndex, so after a pause a new
        // call continues where it stopped without redrawing the line.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (locations == null) {
                        return;
                    }
                    // Only a run starting at index 0 clears the previous line and marker and draws
                    // a new start.
                    if (trackIndex == 0) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (trackLine != null) {
                                    trackLine.remove();
                                }
                                if (movingMarker != null) {
                                    movingMarker.remove();
                                }

                            }
                        });


                        // Fewer than two points ends the run before anything new is drawn, after
                        // the old line and marker are queued for removal.
                        if (locations.size() < 2) {
                            return;
                        }

                        LocInfo firstPoint = locations.get(0);
                        final LatLng start = new LatLng(firstPoint.latitude, firstPoint.longitude);
                        // Both seed points are the first location, so the line starts with zero
                        // length and grows as points are added.
                        final LatLng end = new LatLng(firstPoint.latitude, firstPoint.longitude);
                        trackPoints = new ArrayList<LatLng>();
                        trackPoints.add(start);
                        trackPoints.add(end);


                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PolylineOptions ptOp = new PolylineOptions()
                                        .width(5)
                                        .color(0xaaff0000)
                                        .addAll(trackPoints);
                                trackLine = map.addPolyline(ptOp);


                                // Anchor 0.5, 0.5 centres the icon on the point; the icon comes
                                // from the target LocInfo passed to setTrack.
                                MarkerOptions markerOptions = new MarkerOptions().position(end).icon((BitmapDescriptor) currentLocation.getBitmapDescriptorOnMove()).anchor(0.5f, 0.5f);
                                movingMarker = map.addMarker(markerOptions);
                            }
                        });

                    }


                    int size = locations.size();
                    while (trackIndex < size) {
                        if (!tracking) {
                            return;
                        }
                        LocInfo nextPoint = locations.get(trackIndex);
                        final LatLng nextLatLng = new LatLng(nextPoint.latitude, nextPoint.longitude);


                        trackPoints.add(nextLatLng);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackLine.setPoints(trackPoints);
                                movingMarker.setPosition(nextLatLng);
                                // The maximum z-index keeps the moving marker drawn above other
                                // markers.
                                movingMarker.setZIndex(Float.MAX_VALUE);

                                // Until the user zooms in past the starting zoom, the camera
                                // refits to the whole track at each step. Once zoomed in, it only
                                // pans when the new point leaves the screen.
                                if (map.getCameraPosition().zoom <= startZoom) {
                                    MapUtil.fitZoom(map, locations);
                                } else {

                                    // The camera target projects to the view centre, so twice its
                                    // screen coordinates approximates the view size; e.g. centre
                                    // (540, 960) gives a 1080x1920 box, and a point at x=1200
                                    // triggers a pan.
                                    Point centerPoint = map.getProjection().toScreenLocation(map.getCameraPosition().target);
                                    Point targetPoint = map.getProjection().toScreenLocation(nextLatLng);
                                    if (targetPoint.x < 0 || targetPoint.x > centerPoint.x * 2
                                            || targetPoint.y < 0 || targetPoint.y > centerPoint.y * 2) {
                                        map.animateCamera(CameraUpdateFactory.newLatLng(nextLatLng), null);
                                    }
                                }

                            }
                        });


                        // After the last point is drawn, the index and flag reset, so the next
                        // start draws the track from the beginning.
                        if (trackIndex == size - 1) {
                            trackIndex = 0;
                            tracking = false;
                            return;
                        }
                        try {
                            // 500 ms between points; a 20-point track takes about 9.5 s (19
                            // pauses).
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the pause, so a stop during sleep leaves trackIndex
                        // on the point already shown and a restart continues from there.
                        if (!tracking) {
                            return;
                        }

                        trackIndex++;
                    }
                } catch (Throwable e) {
                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                }

            }
        }.start();

    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    /**
     * Stops a running animation at its next flag check and removes the line and marker, so the
     * next start begins from the first point.
     */
    public void resetTrack() {
        trackIndex = 0;
        tracking = false;
        if (trackLine != null) {
            trackLine.remove();
        }
        if (movingMarker != null) {
            movingMarker.remove();
        }
    }

    public void setMapListener(CustomMapView.OnMapReadyListener listener) {
        this.mapListener = listener;
    }

    public void setMarkerListener(CustomMapView.OnRouteViewClickListener listener) {
        this.markerListener = listener;
    }

    /**
     * Requires onMapReady and bindFragment to have run first; replaces any listener installed by
     * setInfoWindow.
     */
    public void setMarkerClickHandler() {


        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {


                // Without a known own location, every click is consumed and ignored.
                if (GoogleLocation.getInstance().lastLocation == null) {
                    return true;
                }

                //如果是本人,点击无效
                LatLng mReal = new LatLng(GoogleLocation.getInstance().lastLocation.getLatitude(),
                        GoogleLocation.getInstance().lastLocation.getLongitude());
                LatLng markerReal = marker.getPosition();
                // Uses exact coordinate equality, so only a marker placed at precisely the last
                // known own location is skipped.
                if (mReal.latitude == markerReal.latitude && mReal.longitude == markerReal.longitude) {
                    return true;
                }


                MapLocation info2 = new MapLocation();
                info2.setLatitude(markerReal.latitude);
                info2.setLongitude(markerReal.longitude);


                RouteParams.Padding padding = new RouteParams.Padding(20, 90);

                RouteInfoFragment routeInfoFragment = new RouteInfoFragment();
                //将当前的routeInfoFragment封装由controller管理
                if (routeInfoFragment != null) {
                    routeInfoFragment.mapListener = markerListener;
                    routeInfoFragment.routeInfo = info2;
                    routeInfoFragment.routeController = infoWindow; //RouteController
                    (routeInfoFragment).routeData = new RouteParams(marker, padding,
                            routeInfoFragment);
                    // The fragment gets the click listener, the tapped position and the controller
                    // before the controller shows it for this marker.
                    infoWindow.show(routeInfoFragment.routeData, false);
                }


                return true; // 返回true标识消费这次事件，不再执行之后的动作
            }
        });


    }


    //判断是否在大陆
    static class Bounds {                                                                                                                   //北         西        南         东
        /**
         * The constructor sorts each pair, so passing west and east (or north and south) in either
         * order gives the same box.
         */
        public Bounds(double north, double west, double south, double east) {
            this.west = Math.min(west, east);
            this.north = Math.max(north, south);
            this.east = Math.max(west, east);
            this.south = Math.min(north, south);
        }

        public double east;
        public double north;
        public double south;
        public double west;

    }
    /**
     * Outer box tested first; a point outside it is rejected without checking the regions.
     */
    private static Bounds chinaBounds = new Bounds(54.1415, 73.1246, 17.871542, 135.0002);
    /**
     * A point must lie in at least one of these boxes.
     */
    private static Bounds[] chinaRegions = {
            new Bounds(49.2204, 79.4462, 42.8899, 96.33),
            new Bounds(54.1415, 109.6872, 39.3742, 135.0002),
            new Bounds(42.8899, 73.1246, 29.5297, 124.143255),
            new Bounds(29.5297, 82.9684, 26.7186, 97.0352),
            new Bounds(29.5297, 97.0253, 20.414096, 124.367395),
            new Bounds(20.414096, 107.975793, 17.871542, 111.744104)
    };
    /**
     * A point in any of these boxes is rejected, even if it lies in one of the regions above.
     */
    private static Bounds[] excludedRegions = {
            new Bounds(25.398623, 119.921265, 21.785006, 122.497559),
            new Bounds(22.284, 101.8652, 20.0988, 106.665),
            new Bounds(21.5422, 106.4525, 20.4878, 108.051),
            new Bounds(55.8175, 109.0323, 50.3257, 119.127),
            new Bounds(55.8175, 127.4568, 49.5574, 137.0227),
            new Bounds(44.8922, 131.2662, 42.5692, 137.0227)
    };

    /**
     * Example: (30.0, 100.0) is inside the outer box. It fails the first two regions, matches the
     * third (latitude 29.5297 to 42.8899, longitude 73.1246 to 124.143255) and lies in no excluded
     * box, so the result is true.
     */
    public static boolean isInChina(double latitude, double longitude) {
        if (!GoogleMapManager.containsPoint(chinaBounds, latitude, longitude)) {
            return false;
        }
        int i = 0;
        // Searches the regions until one contains the point; running past the end means no region
        // matched.
        do {
            if (i >= chinaRegions.length) {
                return false;
            }
            if (GoogleMapManager.containsPoint(chinaRegions[i], latitude, longitude)) {
                break;
            }
            i++;
        } while (true);
        i = 0;
        while (i < excludedRegions.length) {
            if (GoogleMapManager.containsPoint(excludedRegions[i], latitude, longitude)) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * All four edges are inclusive, and plain numbers are compared, so each box spans one
     * continuous longitude range.
     */
    private static boolean containsPoint(Bounds bounds, double latitude, double longitude) {
        return bounds.west <= longitude && bounds.east >= longitude && bounds.north >= latitude && bounds.south <= latitude;
    }
}
