/*
 * Shared route result: an error code plus the route's step information.
 */
package unnamed;

public class RouteResponse {
    public SearchErrorCodes.SearchErrorCode error;
    public RouteStep routeInfo;
}
