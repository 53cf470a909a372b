/*
 * Shows coordinate strings passed in the intent as markers on a Baidu map, zooms to fit them,
 * follows the device position and plans a walking or driving route from the device to a tapped
 * marker. setValues reads the "LOCATIONS" extra, starts location updates through MapLocator and
 * then draws the markers. Each location callback stores currLocation, which the popup's buttons
 * later use as the route start. A marker click opens a popup anchored at that marker, and its
 * buttons pass both points to RoutePlanSearch. The result callbacks clear the map and draw the
 * first route line, and onDestroy unregisters the listener and releases the search and the map
 * view.
 */
package com.ralreno.onloc.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.oncon.R;
import com.ralreno.onloc.widget.TitleView;

import unnamed.AppConfig2;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.MapLocation;

/**
 * <客户信息定位>
 */

public class CustInfolocActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, OnGetRoutePlanResultListener {

    TitleView lq_tv;
    MapView lq_mv;
    BaiduMap baiduMap;
    BitmapDescriptor icon_marker;

    /**
     * Created in initBaiduMap and given to MapLocator; the same instance is passed to
     * removeListener in onDestroy.
     */
    MapLocationListener locListener;

    /**
     * Mode used for every MyLocationConfiguration built in locFinish; setValues sets it to NORMAL.
     */
    LocationMode locationMode;

    /**
     * Rebuilt on each popup show so the popup is anchored to the marker that was just clicked.
     */
    MapViewLayoutParams layoutParams;

    /**
     * Created in initViews with this activity as its result listener, and destroyed in onDestroy.
     */
    RoutePlanSearch mRoutePlanSearch;
    /**
     * A single popup view, inflated once and attached to the map view again on each marker click.
     */
    View mPopView;
    ProgressDialog progressDialog;
    Button popView_walkBT, popView_driverBT;
    ImageView popView_turnoffIV;

    /**
     * Latest non-null fix from locListener; route requests are sent only once it is set.
     */
    MapLocation currLocation;


    /**
     * Raw "longitude,latitude[,label]" strings from the intent extra "LOCATIONS"; null when the
     * extra is absent.
     */
    String[] locations = null;
    /**
     * Running bounding box of the parsed coordinates, where 0 means a bound is not yet set.
     */
    double minLat, minLng, maxLat, maxLng;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed first so later location fixes no longer reach baiduMap; the map
        // view is destroyed last.
        MapLocator.getInstance().removeListener(locListener);
        progressDialog.dismiss();
        mRoutePlanSearch.destroy();
        lq_mv.onDestroy();
    }

    @Override
    public void initAbility() {
    }

    @Override
    public void initContentView() {
        this.setContentView(R.layout.w_cust_info_loc);
    }

    @Override
    public void initViews() {
        lq_tv = (TitleView) findViewById(R.id.lq_tv);
        lq_mv = (MapView) findViewById(R.id.lq_mv);

        // Inflated without a parent; it belongs to lq_mv only while it is shown.
        mPopView = getLayoutInflater().inflate(R.layout.w_popview, null);
        icon_marker = BitmapDescriptorFactory.fromResource(R.drawable.w_icon_mark);
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        // Results arrive in this activity's onGet...RouteResult callbacks, not as return values.
        mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void setKeyCodeBackAnim() {
    }

    @Override
    public void setValues() {

        locationMode = LocationMode.NORMAL;
        locations = getIntent().getStringArrayExtra("LOCATIONS");
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // Bounds start at 0 so drawCustMarker takes the first parsed coordinate as both min and
        // max.
        minLat = 0;
        minLng = 0;
        maxLat = 0;
        maxLng = 0;

        // Must run before drawCustMarker, which adds overlays to baiduMap and that field is
        // assigned here.
        initBaiduMap();
        drawCustMarker();

    }

    public void initBaiduMap() {

        baiduMap = lq_mv.getMap();
        baiduMap.setOnMarkerClickListener(this);

        // Turns on the my-location layer so that setMyLocationData in the callback is drawn.
        baiduMap.setMyLocationEnabled(true);

        // 定位初始化
        locListener = new MapLocationListener() {

            @Override
            public void locFinish(MapLocation currLocation) {

                // Null fixes are ignored, so currLocation keeps the last good position.
                if (currLocation == null) {
                    return;
                }
                CustInfolocActivity.this.currLocation = currLocation;

                // Accuracy comes from the fix radius, heading from its direction, plus its
                // latitude and longitude.
                MyLocationData locData = new MyLocationData.Builder().accuracy(currLocation.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(currLocation.getDirection()).latitude(currLocation.getLatitude()).longitude(currLocation.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                // The configuration is applied again on every fix, with direction shown and no
                // custom icon.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
            }
        };
        MapLocator.getInstance().startLocation(null,locListener);
    }

    /**
     * Draws one marker, plus an optional text label, for each entry that has both a longitude and
     * a latitude, and widens the bounds as it goes; afterwards it zooms to those bounds.
     */
    public void drawCustMarker() {

        if (locations != null) {

            for (String location : locations) {

                // Fields are longitude, latitude, then an optional label; "116.40,39.91,A" gives
                // Lng 116.40, Lat 39.91 and the label "A".
                String[] arrayString = location.split(",");

                String latString = "";
                String lonString = "";
                String period2Times = "";

                // Missing fields stay empty strings, so a short entry is skipped below instead of
                // indexing past the array.
                if (arrayString.length > 0) {
                    lonString = arrayString[0];
                }
                if (arrayString.length > 1) {
                    latString = arrayString[1];
                }
                if (arrayString.length > 2) {
                    period2Times = arrayString[2];
                }


                // An entry that lacks either coordinate is skipped completely, with no marker and
                // no bound update.
                if (lonString != null && !"".equals(lonString.trim())) {

                    if (latString != null && !"".equals(latString.trim())) {

                        lonString = lonString.trim();
                        // parseDouble throws NumberFormatException on non-numeric text, which
                        // stops the whole loop.
                        double Lat = Double.parseDouble(latString.trim());
                        double Lng = Double.parseDouble(lonString);

                        // 0 marks an unset bound. For example, latitudes 31.2 then 30.5: the first
                        // sets both minLat and maxLat to 31.2, and the second lowers minLat to
                        // 30.5.
                        if (minLat == 0 || Lat < minLat) {

                            minLat = Lat;
                        }

                        if (maxLat == 0 || Lat > maxLat) {

                            maxLat = Lat;
                        }

                        if (minLng == 0 || Lng < minLng) {

                            minLng = Lng;
                        }

                        if (maxLng == 0 || Lng > maxLng) {

                            maxLng = Lng;
                        }

                        // Input is treated as GPS coordinates and converted to Baidu's system for
                        // display; the bounds above keep the unconverted values.
                        LatLng point_n = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(Lat, Lng)).convert();

                        MarkerOptions options = new MarkerOptions().position(point_n).icon(icon_marker);
                        // Every marker shares icon_marker, and clicks on them reach onMarkerClick.
                        baiduMap.addOverlay(options);

                        if (period2Times != null && !"".equals(period2Times.trim())) {

                            // fontSize: 字体大小，(int)sp
                            // text: 文字内容
                            // position: 文字坐标点，百度坐标
                            String txt = period2Times.trim();
                            // The label is drawn at the marker's converted position with font size
                            // 24.
                            TextOptions mTextOptions_text = new TextOptions().fontSize(24).text(txt).position(point_n);
                            baiduMap.addOverlay(mTextOptions_text);
                        }


                    }
                }
            }

            // Zooms only if all four bounds were set; one valid entry gives a box with zero size.
            if(minLat!=0&&minLng!=0&&maxLat!=0&&maxLng!=0) {

                LatLng point_min = new LatLng(minLat,minLng);
                LatLng point_max = new LatLng(maxLat,maxLng);

                // The box is built from the unconverted bound values, not from the converted
                // marker points.
                MapStatusUpdate msu_zoom = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                        .include(point_max).include(point_min).build());
                baiduMap.setMapStatus(msu_zoom);
            }
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        showPopupView(marker.getPosition());
        // Returning true marks the click as handled.
        return true;
    }

    public void showPopupView(final LatLng location) {

        // mPopView is one shared view, and Android throws if a view that still has a parent is
        // added again, so any earlier attachment is removed first.
        hidePopupView();
        // 设置PopupView的位置和偏移
        layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(location).yOffset(-50)
                .build();
        lq_mv.addView(mPopView, layoutParams);
        // 显示PopupView
        mPopView.setVisibility(View.VISIBLE);

        // 步行,点击重新规划
        popView_walkBT = (Button) findViewById(R.id.walkBT);
        popView_walkBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidePopupView();
                // The dialog is dismissed by the matching route result callback.
                progressDialog.show();
                if (currLocation != null) {

                    // Mode 1 asks for a walking route from the latest fix to the clicked marker.
                    routePlanSearch(1, new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), location);
                }
            }
        });
        // 开车,点击重新规划
        popView_driverBT = (Button) findViewById(R.id.driverBT);
        popView_driverBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidePopupView();
                progressDialog.show();
                if (currLocation != null) {

                    // Mode 2 asks for a driving route along the same two points.
                    routePlanSearch(2, new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), location);
                }
            }
        });
        popView_turnoffIV = (ImageView) findViewById(R.id.turnoffIV);
        popView_turnoffIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidePopupView();
            }
        });
    }

    /**
     * Called before every show and from each popup button.
     */
    public void hidePopupView() {
        // 隐藏PopupView
        mPopView.setVisibility(View.GONE);
        lq_mv.removeView(mPopView);
    }

    /**
     * Mode 1 is walking, 2 is driving and 3 is transit; any other value sends no request. The
     * result comes back later through the matching callback.
     */
    public void routePlanSearch(int routePlanMode, LatLng startLL, LatLng endLL) {

        PlanNode startNode = PlanNode.withLocation(startLL);

        PlanNode endNode = PlanNode.withLocation(endLL);
        switch (routePlanMode) {
            // 步行
            case 1:
                mRoutePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(startNode).to(endNode));
                break;
            // 开车
            case 2:
                mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
                break;
            // 公交
            case 3:
                mRoutePlanSearch.transitSearch((new TransitRoutePlanOption()).from(startNode).to(endNode));
                break;
            default:
                break;
        }

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

        // The dialog is dismissed before the error check, so it also closes when no route is
        // found.
        progressDialog.dismiss();

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // On failure only a log line is written, and the customer markers stay on the map.
            Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Removes every overlay, including the customer markers and labels, and draws only the
            // first route line.
            baiduMap.clear();
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
            overlay.setData(result.getRouteLines().get(0));
            // Marker clicks now go to the route overlay, so the customer popup no longer opens
            // after a route is shown.
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

        progressDialog.dismiss();

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            // Same steps as the walking result; this path is reached only through mode 3, which
            // neither popup button sends.
            TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
            overlay.setData(result.getRouteLines().get(0));
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        progressDialog.dismiss();

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            // Same steps as the walking result, using the driving overlay.
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
            overlay.setData(result.getRouteLines().get(0));
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Required by the listener interface; indoor, biking and mass-transit results are ignored.
     */
    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult arg0) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
    }
}
