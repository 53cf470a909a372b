/*
 * Route response that also carries the Baidu driving search result.
 */
package unnamed;

import com.baidu.mapapi.search.route.DrivingRouteResult;

public class DrivingRouteResponse extends RouteResponse {
    public DrivingRouteResult result;

}
