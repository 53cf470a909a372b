/*
 * Requests walking, driving or transit routes between two coordinates. Each method builds a query
 * with alternatives enabled and runs it. The outcome becomes a mode-specific response:
 * NETWORK_ERROR on failure, or NO_ERROR with the first returned RouteStep. Start and cancel
 * callbacks do nothing, so a cancelled query never reaches routeListener.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RouteSearcher {
    /**
     * Must be set before any search, because every result callback dereferences it without a null
     * check.
     */
    RoutePlanManager.RouteSearchListener routeListener;

    public void setRouteListener(RoutePlanManager.RouteSearchListener listener) {
        this.routeListener = listener;
    }

    /**
     * The query is built and executed in a single chain, with the from point as the first waypoint
     * and the to point as the second.
     */
    public void searchWalkingRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        new RouteQueryBuilder.Builder().travelMode(TravelMode.Mode.WALKING).withListener(new RouteSearchListener() {
            @Override
            public void onRouteFailure(RouteError routeError) {
                // Every failure maps to NETWORK_ERROR; the RouteError details are not passed on.
                WalkingRouteResponse response = new WalkingRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NETWORK_ERROR;
                routeListener.onGetWalkingRouteResult(response);
            }

            @Override
            public void onRouteSuccess(List<RouteStep> result, int resultCode) {
                WalkingRouteResponse response = new WalkingRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NO_ERROR;
                // Only the first route is kept even though alternatives are requested. An empty
                // list throws IndexOutOfBoundsException here.
                response.routeInfo = result.get(0);
                routeListener.onGetWalkingRouteResult(response);
            }

            @Override
            public void onRouteStart() {

            }

            @Override
            public void onRouteCancelled() {

            }
        }).alternativeRoutes(true).waypoints(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude)).build().execute(new Void[0]);
    }

    /**
     * Same flow as the walking search, but in DRIVING mode with a DrivingRouteResponse.
     */
    public void searchDrivingRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        new RouteQueryBuilder.Builder().travelMode(TravelMode.Mode.DRIVING).withListener(new RouteSearchListener() {
            @Override
            public void onRouteFailure(RouteError routeError) {
                DrivingRouteResponse response = new DrivingRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NETWORK_ERROR;
                routeListener.onGetDrivingRouteResult(response);
            }

            @Override
            public void onRouteSuccess(List<RouteStep> result, int resultCode) {
                DrivingRouteResponse response = new DrivingRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NO_ERROR;
                // Only the first route is kept; an empty list throws IndexOutOfBoundsException
                // here.
                response.routeInfo = result.get(0);
                routeListener.onGetDrivingRouteResult(response);
            }

            @Override
            public void onRouteStart() {

            }

            @Override
            public void onRouteCancelled() {

            }
        }).alternativeRoutes(true).waypoints(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude)).build().execute(new Void[0]);
    }

    /**
     * Same flow as the walking search, but in TRANSIT mode with a TransitRouteResponse.
     */
    public void searchTransitRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        new RouteQueryBuilder.Builder().travelMode(TravelMode.Mode.TRANSIT).withListener(new RouteSearchListener() {
            @Override
            public void onRouteFailure(RouteError routeError) {
                TransitRouteResponse response = new TransitRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NETWORK_ERROR;
                routeListener.onGetTransitRouteResult(response);
            }

            @Override
            public void onRouteSuccess(List<RouteStep> result, int resultCode) {
                TransitRouteResponse response = new TransitRouteResponse();
                response.error = SearchErrorCodes.SearchErrorCode.NO_ERROR;
                // Only the first route is kept; an empty list throws IndexOutOfBoundsException
                // here.
                response.routeInfo = result.get(0);
                routeListener.onGetTransitRouteResult(response);
            }

            @Override
            public void onRouteStart() {

            }

            @Override
            public void onRouteCancelled() {

            }
        }).alternativeRoutes(true).waypoints(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude)).build().execute(new Void[0]);
    }
}
