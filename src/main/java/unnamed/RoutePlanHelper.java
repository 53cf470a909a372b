/*
 * Registers one result listener on a caller-supplied RoutePlanSearch. The queries themselves are
 * started outside this class, and each answer arrives through that listener. Walking, transit and
 * driving results reach RoutePlanManager with the raw SDK result kept. Mass-transit, indoor and
 * biking results are dropped.
 */
package unnamed;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

/**
 * Adapts RoutePlanSearch callbacks to RoutePlanManager.RouteSearchListener, wrapping each SDK
 * result with its error converted to SearchErrorCode.
 */
public class RoutePlanHelper {

    /**
     * The same search object whose queries produce the callbacks below.
     */
    RoutePlanSearch routeSearch;

    public RoutePlanHelper(RoutePlanSearch routeSearch) {
        this.routeSearch = routeSearch;
    }

    /**
     * Replaces any result listener already on routeSearch. listener must be non-null, since each
     * handled callback calls it.
     */
    public void setRouteListener(final RoutePlanManager.RouteSearchListener listener) {

        routeSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {

                unnamed.WalkingRouteResponse response = new unnamed.WalkingRouteResponse();
                // valueOf by name needs SearchErrorCode to hold a constant named like every SDK
                // error value; otherwise IllegalArgumentException is thrown inside the callback.
                response.error = unnamed.SearchErrorCodes.SearchErrorCode.valueOf(walkingResult.error.name());
                // The raw result is kept so MapController.showWalkingRoute can read its route
                // lines.
                response.result = walkingResult;

                listener.onGetWalkingRouteResult(response);
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitResult) {
                unnamed.TransitRouteResponse response = new unnamed.TransitRouteResponse();
                response.error = unnamed.SearchErrorCodes.SearchErrorCode.valueOf(transitResult.error.name());
                // Same mapping; showTransitRoute reads the first route line of this result.
                response.result = transitResult;

                listener.onGetTransitRouteResult(response);
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                // 暂不提供支持
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

                unnamed.DrivingRouteResponse response = new unnamed.DrivingRouteResponse();
                // Same mapping; showDrivingRoute takes the first route line.
                response.error = unnamed.SearchErrorCodes.SearchErrorCode.valueOf(drivingRouteResult.error.name());
                response.result = drivingRouteResult;

                listener.onGetDrivingRouteResult(response);
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
                // 暂不提供支持
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                // 暂不提供支持
            }
        });
    }
}
