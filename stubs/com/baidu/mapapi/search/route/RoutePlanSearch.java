// Stand-in for the Baidu map SDK's route search (com.baidu.mapapi.search), which asks Baidu's
// servers. Without them there is no road network: a route is the straight line from start to
// end (start and end closer than 10 m are "too near"). Results arrive on the main thread, after
// the call returns, as the SDK's do.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    /** Start and end closer than this (metres) are "too near" for a route. */
    private static final double TOO_NEAR = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        plan(option.from, option.to, result, points -> result.getRouteLines().add(new WalkingRouteLine(points)));
        return post(() -> listener.onGetWalkingRouteResult(result));
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        plan(option.from, option.to, result, points -> result.getRouteLines().add(new TransitRouteLine(points)));
        return post(() -> listener.onGetTransitRouteResult(result));
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        plan(option.from, option.to, result, points -> result.getRouteLines().add(new DrivingRouteLine(points)));
        return post(() -> listener.onGetDrivingRouteResult(result));
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Receives the points of the straight route found. */
    private interface LineSink {
        void add(List<LatLng> points);
    }

    /** Sets result.error and, when there is a route, hands it to sink. */
    private static void plan(PlanNode from, PlanNode to, SearchResult result, LineSink sink) {
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        if (distance(from.getLocation(), to.getLocation()) < TOO_NEAR) {
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
            return;
        }
        result.error = SearchResult.ERRORNO.NO_ERROR;
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(from.getLocation());
        points.add(to.getLocation());
        sink.add(points);
    }

    /** Great-circle distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private boolean post(Runnable r) {
        if (destroyed || listener == null) {
            return false;
        }
        final Runnable task = r;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    task.run();
                }
            }
        });
        return true;
    }
}
