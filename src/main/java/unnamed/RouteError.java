package unnamed;

/**
 * Why a route search failed: the directions service's status (for example "ZERO_RESULTS"), or
 * the network or parse error.
 */
public class RouteError extends Exception {

	private final String status;

	public RouteError(String status, String message) {
		super(message);
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
