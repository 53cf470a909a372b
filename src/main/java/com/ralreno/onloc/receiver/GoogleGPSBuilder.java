package com.ralreno.onloc.receiver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location from the system's GPS provider (no map SDK): whether GPS is on, one request for fixes,
 * and the last fix the system kept for a quick first answer.
 */
public class GoogleGPSBuilder {

	/** Minimum time between fixes (ms) and minimum distance (m) for the GPS request. */
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	/** Receives the location the system kept from an earlier fix, before a fresh one arrives. */
	public interface OfflineLocationListener {
		void offlineLocation(Location location);
	}

	public static boolean isGPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Starts GPS updates to listener (on the main looper) and hands the last known GPS or network
	 * location, when there is one, to offlineListener. Without the location permission nothing is
	 * requested.
	 */
	public static void requestLocation(Context context, LocationListener listener, OfflineLocationListener offlineListener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null && offlineListener != null) {
				offlineListener.offlineLocation(last);
			}
		} catch (SecurityException e) {
			android.util.Log.w("GoogleGPSBuilder", "no location permission", e);
		} catch (IllegalArgumentException e) {
			android.util.Log.w("GoogleGPSBuilder", "no gps provider", e);
		}
	}

	public static void removeLocationListener(Context context, LocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && listener != null) {
			lm.removeUpdates(listener);
		}
	}
}
