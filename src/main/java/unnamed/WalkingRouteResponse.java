/*
 * Route response that also carries the Baidu walking search result.
 */
package unnamed;

import com.baidu.mapapi.search.route.WalkingRouteResult;

public class WalkingRouteResponse extends RouteResponse {
    public WalkingRouteResult result;

}
