package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A route search against the Google directions web service (its address is
 * RouteQueryBuilder.serviceUrl), run in the background; the listener hears the outcome on the
 * main thread. Built with RouteQueryBuilder.Builder, started with execute().
 */
public class RouteQueryBuilder extends AsyncTask<Void, Void, List<RouteStep>> {

	/** The directions service; a setting, so that runs can point it elsewhere. */
	public static String serviceUrl = "https://maps.googleapis.com/maps/api/directions/json";

	private final TravelMode.Mode travelMode;
	private final RouteSearchListener listener;
	private final boolean alternativeRoutes;
	private final List<LatLng> waypoints;
	private final String key;
	private RouteError error;

	private RouteQueryBuilder(Builder b) {
		this.travelMode = b.travelMode;
		this.listener = b.listener;
		this.alternativeRoutes = b.alternativeRoutes;
		this.waypoints = b.waypoints;
		this.key = b.key;
	}

	/** The request address: first point the origin, last the destination, any others via points. */
	String buildUrl() throws IOException {
		LatLng origin = waypoints.get(0);
		LatLng dest = waypoints.get(waypoints.size() - 1);
		StringBuilder sb = new StringBuilder(serviceUrl);
		sb.append("?origin=").append(origin.latitude).append(',').append(origin.longitude);
		sb.append("&destination=").append(dest.latitude).append(',').append(dest.longitude);
		if (waypoints.size() > 2) {
			StringBuilder via = new StringBuilder();
			for (int i = 1; i < waypoints.size() - 1; i++) {
				if (via.length() > 0) {
					via.append('|');
				}
				via.append(waypoints.get(i).latitude).append(',').append(waypoints.get(i).longitude);
			}
			sb.append("&waypoints=").append(URLEncoder.encode(via.toString(), "UTF-8"));
		}
		sb.append("&mode=").append(travelMode.getValue());
		sb.append("&alternatives=").append(alternativeRoutes);
		sb.append("&language=").append(Locale.getDefault().getLanguage());
		if (key != null) {
			sb.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
		}
		return sb.toString();
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onRouteStart();
		}
	}

	@Override
	protected List<RouteStep> doInBackground(Void... voids) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return parse(out.toString("UTF-8"));
		} catch (IOException e) {
			error = new RouteError("NETWORK_ERROR", e.getMessage());
		} catch (JSONException e) {
			error = new RouteError("PARSE_ERROR", e.getMessage());
		} catch (RouteError e) {
			error = e;
		}
		return null;
	}

	/** The routes of a directions reply; a status other than "OK" is a RouteError. */
	static List<RouteStep> parse(String json) throws JSONException, RouteError {
		JSONObject root = new JSONObject(json);
		String status = root.optString("status");
		if (!"OK".equals(status)) {
			throw new RouteError(status, root.optString("error_message", status));
		}
		List<RouteStep> routes = new ArrayList<RouteStep>();
		JSONArray jRoutes = root.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			JSONObject jRoute = jRoutes.getJSONObject(i);
			RouteStep route = new RouteStep();
			route.setSummary(jRoute.optString("summary"));
			JSONObject jBounds = jRoute.getJSONObject("bounds");
			route.setBounds(new LatLngBounds(latLng(jBounds.getJSONObject("southwest")), latLng(jBounds.getJSONObject("northeast"))));
			int distance = 0;
			int duration = 0;
			JSONArray legs = jRoute.getJSONArray("legs");
			for (int l = 0; l < legs.length(); l++) {
				JSONObject leg = legs.getJSONObject(l);
				distance += leg.getJSONObject("distance").getInt("value");
				duration += leg.getJSONObject("duration").getInt("value");
				if (legs.length() == 1) {
					route.setDistanceText(leg.getJSONObject("distance").optString("text"));
					route.setDurationText(leg.getJSONObject("duration").optString("text"));
				}
				JSONArray steps = leg.getJSONArray("steps");
				for (int s = 0; s < steps.length(); s++) {
					route.addPoints(decodePolyline(steps.getJSONObject(s).getJSONObject("polyline").getString("points")));
				}
			}
			route.setDistanceValue(distance);
			route.setDurationValue(duration);
			routes.add(route);
		}
		if (routes.isEmpty()) {
			throw new RouteError("ZERO_RESULTS", "no route");
		}
		return routes;
	}

	private static LatLng latLng(JSONObject o) throws JSONException {
		return new LatLng(o.getDouble("lat"), o.getDouble("lng"));
	}

	/** Decodes an encoded polyline (the service's compact form of a list of points). */
	static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}

	@Override
	protected void onPostExecute(List<RouteStep> result) {
		if (listener == null) {
			return;
		}
		if (result == null) {
			listener.onRouteFailure(error != null ? error : new RouteError("UNKNOWN_ERROR", "no route"));
			return;
		}
		int shortest = 0;
		for (int i = 1; i < result.size(); i++) {
			if (result.get(i).getDistanceValue() < result.get(shortest).getDistanceValue()) {
				shortest = i;
			}
		}
		listener.onRouteSuccess(result, shortest);
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onRouteCancelled();
		}
	}

	public static class Builder {
		private TravelMode.Mode travelMode = TravelMode.Mode.DRIVING;
		private RouteSearchListener listener;
		private boolean alternativeRoutes;
		private List<LatLng> waypoints = new ArrayList<LatLng>();
		private String key;

		public Builder travelMode(TravelMode.Mode mode) {
			this.travelMode = mode;
			return this;
		}

		public Builder withListener(RouteSearchListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder alternativeRoutes(boolean alternativeRoutes) {
			this.alternativeRoutes = alternativeRoutes;
			return this;
		}

		public Builder waypoints(LatLng... points) {
			this.waypoints = new ArrayList<LatLng>(Arrays.asList(points));
			return this;
		}

		public Builder key(String key) {
			this.key = key;
			return this;
		}

		/** Needs at least an origin and a destination. */
		public RouteQueryBuilder build() {
			if (waypoints.size() < 2) {
				throw new IllegalArgumentException("a route needs an origin and a destination");
			}
			return new RouteQueryBuilder(this);
		}
	}
}
