/*
 * Lazily creates a single route planner that forwards walking, driving and transit searches to
 * Baidu's RoutePlanSearch or a Google RouteSearcher, picked by MapLocator.mapType when the
 * instance is built. Each search takes the start coordinates, then the end coordinates, and
 * returns nothing. The result reaches the RouteSearchListener passed to setListener, with one
 * callback per mode. Every method re-reads mapType, so that value must not change while the
 * instance lives.
 */
package unnamed;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

public class RoutePlanManager {


    private static final Object LOCK = new Object();
    public static RoutePlanManager instance = null;

    RoutePlanHelper baiduRoute ;
    RouteSearcher googleRoute;

    RoutePlanSearch baiduRouteSearch = null;



    private RoutePlanManager() {

        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduRouteSearch = RoutePlanSearch.newInstance();

            // The helper receives the same search object that the Baidu branches of the search
            // methods call.
            baiduRoute = new RoutePlanHelper(baiduRouteSearch);

        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleRoute = new RouteSearcher();
        }

    }

    /**
     * Builds the instance under LOCK on first use; later calls return the stored one.
     */
    public static RoutePlanManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RoutePlanManager();
                }
            }
        }
        return instance;
    }




    /**
     * Baidu gets both ends as PlanNodes built from the raw coordinates; e.g. searchWalking(39.9,
     * 116.4, 39.91, 116.41) plans from (39.9, 116.4) to (39.91, 116.41).
     */
    public void searchWalking(double lat1, double lon1, double lat2, double lon2) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            PlanNode from = PlanNode.withLocation(new LatLng(lat1, lon1));

            PlanNode to = PlanNode.withLocation(new LatLng(lat2, lon2));

            baiduRouteSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(from).to(to));
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleRoute.searchWalkingRoute(lat1, lon1, lat2, lon2);
        }

    }


    /**
     * Same argument order as searchWalking: start latitude and longitude first, then end.
     */
    public void searchDriving(double lat1, double lon1, double lat2, double lon2) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            PlanNode from = PlanNode.withLocation(new LatLng(lat1, lon1));

            PlanNode to = PlanNode.withLocation(new LatLng(lat2, lon2));

            baiduRouteSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(from).to(to));

        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleRoute.searchDrivingRoute(lat1, lon1, lat2, lon2);

        }
    }


    /**
     * Same argument order as searchWalking; the transit result comes back through
     * onGetTransitRouteResult.
     */
    public void searchTransit(double lat1, double lon1, double lat2, double lon2) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            PlanNode from = PlanNode.withLocation(new LatLng(lat1, lon1));

            PlanNode to = PlanNode.withLocation(new LatLng(lat2, lon2));

            baiduRouteSearch.transitSearch((new TransitRoutePlanOption())
                    .from(from).to(to));
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleRoute.searchTransitRoute(lat1, lon1, lat2, lon2);
        }
    }


    /**
     * Each mode has its own callback and response type, so a listener must implement all three
     * even if only one mode is searched.
     */
    public interface RouteSearchListener {
        void onGetWalkingRouteResult(WalkingRouteResponse routeResponse);

        void onGetTransitRouteResult(TransitRouteResponse routeResponse);

        void onGetDrivingRouteResult(DrivingRouteResponse routeResponse);
    }

    /**
     * Needs the helper created for the current mapType; if mapType matched neither backend, this
     * does nothing.
     */
    public void setListener(RouteSearchListener listener) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduRoute.setRouteListener(listener);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleRoute.setRouteListener(listener);
        }

    }


}
