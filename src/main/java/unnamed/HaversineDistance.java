package unnamed;

/**
 * Great-circle distance between two points given as longitude/latitude in degrees.
 */
public class HaversineDistance {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/** Distance in metres between (lon1, lat1) and (lon2, lat2), by the haversine formula. */
	public static double haversineDistance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return EARTH_RADIUS * c;
	}
}
