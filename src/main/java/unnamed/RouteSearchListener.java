package unnamed;

import java.util.List;

/**
 * Told how a RouteQueryBuilder search goes. On success, result holds the routes found in the
 * service's order, and shortestIndex is the index of the shortest of them.
 */
public interface RouteSearchListener {

	void onRouteFailure(RouteError routeError);

	void onRouteStart();

	void onRouteSuccess(List<RouteStep> result, int shortestIndex);

	void onRouteCancelled();
}
