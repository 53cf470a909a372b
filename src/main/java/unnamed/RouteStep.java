package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * One route found by the directions service: the points of its line, the box around it, and its
 * length (metres) and time (seconds) with the service's texts for them.
 */
public class RouteStep {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private LatLngBounds bounds;
	private int distanceValue;
	private int durationValue;
	private String distanceText;
	private String durationText;
	private String summary;

	public List<LatLng> getPoints() {
		return points;
	}

	public void addPoints(List<LatLng> more) {
		points.addAll(more);
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public int getDistanceValue() {
		return distanceValue;
	}

	public void setDistanceValue(int distanceValue) {
		this.distanceValue = distanceValue;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int durationValue) {
		this.durationValue = durationValue;
	}

	public String getDistanceText() {
		return distanceText;
	}

	public void setDistanceText(String distanceText) {
		this.distanceText = distanceText;
	}

	public String getDurationText() {
		return durationText;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
