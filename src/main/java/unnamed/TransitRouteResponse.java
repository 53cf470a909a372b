/*
 * Route response that also carries the Baidu transit search result.
 */
package unnamed;

import com.baidu.mapapi.search.route.TransitRouteResult;

public class TransitRouteResponse extends RouteResponse {
    TransitRouteResult result;

}
