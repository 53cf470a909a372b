/*
 * An Android view that shows a map through one of two backend helpers and passes display,
 * location, search, route and track-playback requests on to it. Every constructor ends in
 * initView, which inflates the layout for the chosen backend and creates its helper; after that,
 * each public method just forwards to that helper. The host calls resume, pause and destroy to
 * pass its own lifecycle on to the map. Track playback is a sequence of calls: setTrack loads the
 * points, clearMarkers starts the animation, and getMoveIdx, isCanMove and setCanMove read or
 * change the helper's progress state.
 */
package com.ralreno.oncon.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.baidu.mapapi.map.MapView;
import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.List;

import unnamed.MapController;
import unnamed.DrivingRouteResponse;
import unnamed.GoogleMapManager;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.PoiItem;
import unnamed.PoiSearchResult;
import unnamed.MapLocation;
import unnamed.TransitRouteResponse;
import unnamed.WalkingRouteResponse;

/**
 * Wraps either a Baidu or a Google map, picked by MapLocator.mapType. Only the fields for the
 * picked backend are set, so mapType must not change after construction. If it did, the other
 * backend's fields would be null and every call would throw. Every method compares the same two
 * strings; an unrecognised value makes each call a no-op.
 */
public class CustomMapView extends LinearLayout {

    /**
     * Baidu helper. It is set only by initView, and only when the Baidu type is chosen.
     */
    MapController baiduDelegate;
    MapInfoWindowFragment googleMapFragment;
    /**
     * Public, like baiduMapView, so callers can reach the backend objects directly. Each stays
     * null when the other backend is chosen.
     */
    public GoogleMapManager googleDelegate;
    public MapView baiduMapView;

    public CustomMapView(Context context) {
        super(context);
        initView();
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The annotation only silences lint. The three-argument LinearLayout constructor needs API 11,
     * so callers on older devices must not use this one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21 onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // MapLocator.mapType must be non-null before any instance is built, including one inflated
        // from XML, or this equals call throws NullPointerException.
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Inflating with this as the root attaches the layout's children to this LinearLayout,
            // so findViewById on the next line can find the map view.
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_mapview_baidu, this);
            baiduMapView = ((MapView) this.findViewById(R.id.baidu_map));
            baiduDelegate = new MapController(getContext());
            // initMap runs before any other helper call, so the helper holds its map view from the
            // first forwarded request onward.
            baiduDelegate.initMap(baiduMapView);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_mapview_google, this);
                // Casts the context to Activity, so the view must be created with an Activity
                // context, or a ClassCastException follows. The lookup uses the framework
                // FragmentManager and runs after inflation, so the fragment declared in the layout
                // can be found by id.
                googleMapFragment = (MapInfoWindowFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.google_map);
            googleDelegate = new GoogleMapManager(getContext());
            googleDelegate.bindFragment(googleMapFragment);
        }
    }

    /**
     * Meant to be called from the host's onResume; it forwards to the MapView or to the fragment.
     */
    public void resume() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onResume();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onResume();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pause() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onPause();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onPause();
        }
    }

    /**
     * Passes the host's destroy on to the map; the map objects should not be used after this call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void destroy() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onDestroy();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onDestroy();
        }
    }

    /**
     * Turns on the helper's my-location display and gives it the listener. clearOverlays turns it
     * off again.
     */
    public void addOverlay(MapLocationListener OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.enableMyLocation(OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.enableLocation(OPT);
        }
    }

    public void clearOverlays() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.disableMyLocation();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.disableLocation();
        }
    }

    /**
     * Centres the map on the location: Baidu animates there, while Google moves the camera.
     */
    public void setTarget(MapLocation OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.animateToLocation(OPT);
        } else if(MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.moveCamera(OPT);
        }
    }

    /**
     * setMyLocation and the two UnChange variants each call a different helper method with the
     * same location, so a call reaches the backend's own marker-placement routine.
     */
    public void setMyLocation(MapLocation OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showLocation(OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showLocationMarker(OPT);
        }
    }

    public void setMyLocationUnChangeZoom(MapLocation OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.moveToLocation(OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showCenterMarker(OPT);
        }
    }

    public void setMyLocationUnChangeTargetAndZoom(MapLocation OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.updateLocation(OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showPlainMarker(OPT);
        }
    }

    /**
     * The position value is passed unchanged to either backend; this class does not interpret it.
     */
    public void showInfoWindow(MapLocation OPT, int position, View infoWindow) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.addMarker(OPT, position, infoWindow);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showMarkerWithView(OPT, position, infoWindow);
        }
    }

    /**
     * The parameter is final because the anonymous click listener below captures it.
     */
    public void attachInfoWindow(final View infoWindow, MapLocation OPT) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocationClickInfo(infoWindow, OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setInfoWindow(infoWindow, OPT);

            // Tapping the info window hides it
            infoWindow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoWindow.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Both backends clear their map through clearMap.
     */
    public void clearRoute() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearMap();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearMap();
        }
    }

    public void setPoi(PoiSearchResult poiInfo) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showPoiResult(poiInfo);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showPoiMarkers(poiInfo);
        }
    }

    @Override
    public void removeView(View view) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.removeView(view);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    /**
     * Baidu has a separate method for each route type, while Google uses one overloaded showRoute
     * for driving, transit and walking responses alike.
     */
    public void setDriveRoute(DrivingRouteResponse driveRouteInfo) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showDrivingRoute(driveRouteInfo);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showRoute(driveRouteInfo);
        }
    }

    public void setTransitRoute(TransitRouteResponse transitRouteInfo) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showTransitRoute(transitRouteInfo);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showRoute(transitRouteInfo);
        }
    }

    public void setWalkingRoute(WalkingRouteResponse walkingRouteInfo) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showWalkingRoute(walkingRouteInfo);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showRoute(walkingRouteInfo);
        }
    }



    public void setPoiClickListener(OnPoiClickListener listener) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setPoiClickListener(listener);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMarkerClickHandler();
        }
    }

    /**
     * Gives the helper the list of track points and the target point; the playback methods below
     * work on this track.
     */
    public void setTrack(List<LocInfo> infos, LocInfo target) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTrack(infos, target);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setTrack(infos, target);
        }
    }

    /**
     * Starts the helper's track animation over the points set by setTrack.
     */
    public void clearMarkers() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.startTrackAnimation();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.startTrackAnimation();
        }
    }

    /**
     * Resets the track state: reset on Baidu, resetTrack on Google.
     */
    public void refresh() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.reset();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.resetTrack();
        }
    }

    /**
     * Returns the helper's current index in the track, or 0 when the map type is neither value.
     */
    public int getMoveIdx() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduDelegate.getIndex();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.getTrackIndex();
        }
        return 0;
    }

    /**
     * Reads the helper's public animating or tracking flag directly, so this value and the
     * helper's own playback logic share one flag.
     */
    public boolean isCanMove() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduDelegate.animating;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.tracking;
        }
        return false;
    }

    /**
     * Writes the same flag that isCanMove reads, with no synchronisation, so callers should use it
     * on the thread that drives playback.
     */
    public void setCanMove(boolean isCanMove) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.animating = isCanMove;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.tracking = isCanMove;
        }
    }

    /**
     * Callback with the tapped point-of-interest item.
     */
    public interface OnPoiClickListener {
        public void onPoiClick(PoiItem poiInfo);
    }

    /**
     * Registers the callback that the helper fires once its map is ready.
     */
    public void setOnMapReadyListener(OnMapReadyListener listener) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMapReadyListener(listener);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMapListener(listener);
        }
    }

    /**
     * Callback with no arguments; ready-state details stay inside the helper.
     */
    public interface OnMapReadyListener {
        public void onMapReady();
    }

    /**
     * Sets the handler for route actions: the Baidu helper treats it as a route-action listener,
     * and the Google helper as a marker listener.
     */
    public void setRouteViewClickListener(OnRouteViewClickListener listener) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setRouteActionListener(listener);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMarkerListener(listener);
        }
    }

    /**
     * Each callback receives the location that the route request should use.
     */
    public interface OnRouteViewClickListener {
        public void onWalkClick(MapLocation OPT);
        public void onDriveClick(MapLocation OPT);
    }

    /**
     * On Baidu this forwards the location to showPopView.
     */
    public void removeMarker(MapLocation OPT) {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showPopView(OPT);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    /**
     * On Baidu this calls hidePopView.
     */
    public void clearAllMarkers() {
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.hidePopView();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }
}
