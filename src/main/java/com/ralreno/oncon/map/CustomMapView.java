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

import unnamed.BaiduMapDelegate;
import unnamed.DriveRouteInfo;
import unnamed.GoogleMapDelegate;
import unnamed.MapConfig;
import unnamed.MapOverlay;
import unnamed.MapPoi;
import unnamed.MapPoiResult;
import unnamed.MapPoint;
import unnamed.TransitRouteInfo;
import unnamed.WalkingRouteInfo;

/**
 * Wraps either a Baidu or a Google map, picked by MapConfig.mapType. Only the fields for the
 * picked backend are set, so mapType must not change after construction. If it did, the other
 * backend's fields would be null and every call would throw. Every method compares the same two
 * strings; an unrecognised value makes each call a no-op.
 */
public class CustomMapView extends LinearLayout {

    BaiduMapDelegate baiduDelegate;
    MapInfoWindowFragment googleMapFragment;
    public GoogleMapDelegate googleDelegate;
    public MapView baiduMapView;

    public CustomMapView(Context context) {
        super(context);
        initView();
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from every constructor. A null mapType throws here, since equals is called on it. Any
     * value other than the two names inflates nothing, and the view stays empty.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_mapview_baidu, this);
            baiduMapView = ((MapView) this.findViewById(R.id.baidu_map));
            baiduDelegate = new BaiduMapDelegate(getContext());
            baiduDelegate.init(baiduMapView);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_mapview_google, this);
                // This cast needs the view to be created with an Activity context. The lookup runs
                // after inflate, so the Google layout must declare a fragment with id google_map.
                // Otherwise googleMapFragment is null and init and the lifecycle calls get null.
                googleMapFragment = (MapInfoWindowFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.google_map);
            googleDelegate = new GoogleMapDelegate(getContext());
            googleDelegate.init(googleMapFragment);
        }
    }

    /**
     * The owner must forward its own lifecycle to resume, pause and destroy. The Baidu MapView and
     * the Google fragment depend on these calls here.
     */
    public void resume() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onResume();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onResume();
        }
    }

    /**
     * Pairs with resume(). Calling it before the view is built has no effect on the state, because
     * the fields are set only in the constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pause() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onPause();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onPause();
        }
    }

    /**
     * Call this once, when the owner is destroyed. Neither backend's fields are cleared
     * afterwards, so later calls still reach the destroyed view or fragment.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void destroy() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onDestroy();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
                googleMapFragment.onDestroy();
        }
    }

    public void addOverlay(MapOverlay OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.addOverlay(OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.enableLocation(OPT);
        }
    }

    public void clearOverlays() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearOverlays();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.disableLocation();
        }
    }

    public void setTarget(MapPoint OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTarget(OPT);
        } else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.moveCamera(OPT);
        }
    }

    public void setMyLocation(MapPoint OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocation(OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showLocationMarker(OPT);
        }
    }

    public void setMyLocationUnChangeZoom(MapPoint OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocationUnChangeZoom(OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showCenterMarker(OPT);
        }
    }

    public void setMyLocationUnChangeTargetAndZoom(MapPoint OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocationUnChangeTargetAndZoom(OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showPlainMarker(OPT);
        }
    }

    public void showInfoWindow(MapPoint OPT, int position, View infoWindow) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showInfoWindow(OPT, position, infoWindow);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showMarkerWithView(OPT, position, infoWindow);
        }
    }

    /**
     * The Google branch also installs a click listener on infoWindow. It replaces any listener the
     * caller set before, and the view is hidden rather than detached. infoWindow is final so the
     * anonymous listener can capture it.
     */
    public void attachInfoWindow(final View infoWindow, MapPoint OPT) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.attachInfoWindow(infoWindow, OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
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

    public void clearRoute() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearRoute();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearMap();
        }
    }

    public void setPoi(MapPoiResult poiInfo) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setPoi(poiInfo);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showPoiMarkers(poiInfo);
        }
    }

    /**
     * Overrides LinearLayout.removeView without calling super. Under Baidu the view goes to the
     * delegate; under Google nothing is removed at all. Child views added by inflate therefore
     * cannot be removed through this method.
     */
    @Override
    public void removeView(View view) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.removeView(view);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    public void setDriveRoute(DriveRouteInfo driveRouteInfo) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setDriveRoute(driveRouteInfo);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setDriveRoute(driveRouteInfo);
        }
    }

    public void setTransitRoute(TransitRouteInfo transitRouteInfo) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTransitRoute(transitRouteInfo);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setTransitRoute(transitRouteInfo);
        }
    }

    public void setWalkingRoute(WalkingRouteInfo walkingRouteInfo) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setWalkingRoute(walkingRouteInfo);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setWalkingRoute(walkingRouteInfo);
        }
    }



    /**
     * Under Google the listener argument is not passed on. Only setMarkerClickHandler() is called.
     */
    public void setPoiClickListener(OnPoiClickListener listener) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setPoiClickListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMarkerClickHandler();
        }
    }

    public void setTrack(List<LocInfo> infos, LocInfo target) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTrack(infos, target);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setTrack(infos, target);
        }
    }

    public void clearMarkers() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearMarkers();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.startTrackAnimation();
        }
    }

    public void refresh() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.refresh();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.resetTrack();
        }
    }

    /**
     * Returns 0 when mapType matches neither backend. So 0 cannot tell "first index" apart from
     * "no map".
     */
    public int getMoveIdx() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduDelegate.getMoveIdx();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.getTrackIndex();
        }
        return 0;
    }

    /**
     * Reads the delegate's public canMove field directly. It is false when no backend is active.
     */
    public boolean isCanMove() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduDelegate.canMove;
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.canMove;
        }
        return false;
    }

    /**
     * Writes the field on the active delegate only. With an unknown mapType the value is dropped,
     * and isCanMove() still returns false.
     */
    public void setCanMove(boolean isCanMove) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.canMove = isCanMove;
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.canMove = isCanMove;
        }
    }

    /**
     * Callback given to the Baidu delegate for POI taps.
     */
    public interface OnPoiClickListener {
        public void onPoiClick(MapPoi poiInfo);
    }

    public void setOnMapReadyListener(OnMapReadyListener listener) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setOnMapReadyListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMapListener(listener);
        }
    }

    /**
     * Passed to whichever backend is active. Under Google it goes through setMapListener.
     */
    public interface OnMapReadyListener {
        public void onMapReady();
    }

    public void setRouteViewClickListener(OnRouteViewClickListener listener) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setRouteViewClickListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMarkerListener(listener);
        }
    }

    /**
     * Receives the point of a route marker, for a walking or a driving request.
     */
    public interface OnRouteViewClickListener {
        public void onWalkClick(MapPoint OPT);
        public void onDriveClick(MapPoint OPT);
    }

    /**
     * Only the Baidu backend acts on this. Under Google the call does nothing.
     */
    public void removeMarker(MapPoint OPT) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.removeMarker(OPT);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    /**
     * Only the Baidu backend acts on this. Under Google the call does nothing.
     */
    public void clearAllMarkers() {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearAllMarkers();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }
}
