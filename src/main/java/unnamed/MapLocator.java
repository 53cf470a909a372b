/*
 * Routes location requests to either the Baidu helper or the Google location class, chosen by the
 * static mapType string, and turns each backend result into a MapLocation carrying WGS84, Mars and
 * Baidu coordinates. Callers register a MapLocationListener through startLocation; the private
 * callbacks build the MapLocation, log it and pass it to every registered listener. The backend
 * keeps running until the listener set empties through removeListener or stopLocation. mapType
 * must be set before getInstance is first called, because the constructor initializes only the
 * selected backend.
 */
package unnamed;

import android.location.Address;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.ralreno.oncon.loc.GoogleLocation;
import com.ralreno.onloc.receiver.Wgs2Mars;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapLocator {
	/**
	 * Compared with equals in every method; a value other than the two recognized strings makes
	 * those methods do nothing, return false or return an empty string.
	 */
	public static String mapType = "MAP_TYPE_BAIDU";
	private static MapLocator instance = null;
	private static final Object lock = new Object();
	private Set<MapLocationListener> listeners = Collections
			.synchronizedSet(new HashSet<MapLocationListener>());

	/**
	 * Lazily creates the singleton under the lock, rechecking inside it so concurrent first calls
	 * create only one instance.
	 */
	public static MapLocator getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MapLocator();
				}
			}
		}
		return instance;
	}

	private MapLocator() {
		if(mapType.equals("MAP_TYPE_BAIDU")){
			LocationHelper.getInstance();
		}else if(mapType.equals("MAP_TYPE_GOOGLE")){
			GoogleLocation.getInstance();
		}
	}
	
	public String getVersion(){
		if(mapType.equals("MAP_TYPE_BAIDU")){
			return LocationHelper.getInstance().getSdkVersion();
		}else if(mapType.equals("MAP_TYPE_GOOGLE")){
			return "";
		}		
		return "";
	}
	
	/**
	 * Drops every registered listener, not just the caller's, so the backend stops for everyone.
	 */
	public void stopLocation(){
		listeners.clear();
		if (listeners.isEmpty()) {
			if(mapType.equals("MAP_TYPE_BAIDU")){
				LocationHelper.getInstance().stop();
			}else if(mapType.equals("MAP_TYPE_GOOGLE")){
				GoogleLocation.getInstance().stopLocationUpdates();
			}		
		}
	}
	
	/**
	 * Stops the backend only once the set is empty; removing an unknown listener still triggers
	 * the stop if no others remain.
	 */
	public void removeListener(MapLocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			if(mapType.equals("MAP_TYPE_BAIDU")){
				LocationHelper.getInstance().stop();
			}else if(mapType.equals("MAP_TYPE_GOOGLE")){
				GoogleLocation.getInstance().stopLocationUpdates();
			}
			
		}
	}

	public void startLocation(String coorType, MapLocationListener listener) {
		startLocation(coorType, 1, listener);
	}

	/**
	 * Each call issues a fresh backend request even when the listener was already registered, so
	 * repeated calls re-request with the new coordinate type and accuracy.
	 */
	public void startLocation(String coorType, int accuracy,
			MapLocationListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
		if(mapType.equals("MAP_TYPE_BAIDU")){
			LocationHelper.getInstance().requestLocation(coorType, accuracy,	baiduListener);
		}else if(mapType.equals("MAP_TYPE_GOOGLE")){
			// location request priority code
			int priority;
			 // Accuracy 2 maps to 102; any other value, including the default 1 from the shorter
			 // overload, maps to 100.
			 switch(accuracy){
			   case 2:
				   priority = 102;
				   break;
			   default:
				   priority = 100;
				   break;
			 }
			GoogleLocation.getInstance().setCallbackAndConnect(priority, googleListener);
		}		
	}

	/**
	 * Listeners are called in set iteration order; a throw from one is logged and the rest are
	 * skipped for that fix.
	 */
	private void notifyListeners(MapLocation locInfo) {
		try {
			for (MapLocationListener listner : listeners) {
				listner.locFinish(locInfo);
			}
		} catch (Throwable e) {
			Logger.logError(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * With the Google backend no loc type is recorded, so this returns true for every result.
	 */
	public static boolean isGpsLocation(MapLocation locInfo) {
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == BDLocation.TypeGpsLocation) {
				return true;
			}
		}else if(mapType.equals("MAP_TYPE_GOOGLE")){
			return true;
		}
		return false;
	}

	/**
	 * Like isGpsLocation, returns true for every Google result, so both checks can be true at
	 * once.
	 */
	public static boolean isNetworkLocation(MapLocation locInfo) {
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == BDLocation.TypeNetWorkLocation) {
				return true;
			}
		}else if(mapType.equals("MAP_TYPE_GOOGLE")){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the Baidu backend can report offline, server error, cell or cache types; under Google
	 * these four checks return false.
	 */
	public static boolean isOfflineLocation(MapLocation locInfo){
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == BDLocation.TypeOffLineLocation) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isServerError(MapLocation locInfo){
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == BDLocation.TypeServerError) {
				return true;
			}
		}
		
		return false;
	}

	public static boolean isCellLocation(MapLocation locInfo){
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == 63) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isCacheLocation(MapLocation locInfo){
		if(mapType.equals("MAP_TYPE_BAIDU")){
			if (locInfo.getLocType() == 62) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Keeps the raw Baidu coordinates as the bd fields and as the main position, derives Mars and
	 * WGS84 from them, and copies the remaining Baidu fields and POIs.
	 */
	private LocationHelper.LocationCallback baiduListener = new LocationHelper.LocationCallback() {

		@Override
		public void onLocationReceived(BDLocation location) {
			MapLocation locationInfo = new MapLocation();
			locationInfo.bdLat = location.getLatitude();
			locationInfo.bdLng = location.getLongitude();
			// This removes the BD-09 offset, yielding GCJ-02 rounded to 5
			// decimals.
			double[] pdGcj = BaiduCoordinateConverter
					.baiduToMars(locationInfo.bdLat, locationInfo.bdLng);
			locationInfo.gcjLat = pdGcj[0];
			locationInfo.gcjLng = pdGcj[1];
			
			// baiduToWgs runs baiduToMars again internally, so the WGS84 result is derived from
			// the same rounded Mars point stored above.
			double[] pdWgs = BaiduCoordinateConverter
					.baiduToWgs(locationInfo.bdLat, locationInfo.bdLng);
			locationInfo.wgsLat = pdWgs[0];
			locationInfo.wgsLng = pdWgs[1];
			locationInfo.setLongitude(location.getLongitude());
			locationInfo.setLatitude(location.getLatitude());
			locationInfo.setAddrStr(location.getAddrStr());
			locationInfo.setCoorType(location.getCoorType());
			locationInfo.setLocType(location.getLocType());
			locationInfo.setTime(location.getTime() + " " + DateUtils.timezoneOffset());
			locationInfo.setRadius(location.getRadius());
			locationInfo.setSpeed(location.getSpeed());
			locationInfo.setSatelliteNumber(location.getSatelliteNumber());
			locationInfo.setLocationDescribe(location.getLocationDescribe());
			locationInfo.setAltitude(location.getAltitude());
			locationInfo.setDirection(location.getDirection());
			locationInfo.setOperators(location.getOperators());
			locationInfo.setCity(location.getCity());
			List<Poi> pois = location.getPoiList();
			// A null POI list leaves pois empty rather than failing.
			if (pois != null) {
				for (com.baidu.location.Poi poi : pois) {
					LocationPoi poiMapInfo = new LocationPoi();
					poiMapInfo.setId(poi.getId());
					poiMapInfo.setName(poi.getName());
					poiMapInfo.setRank(poi.getRank());
					locationInfo.getPois().add(poiMapInfo);
				}
			}
			Logger.log(AppConfig2.logTag, locationInfo.toString());
			notifyListeners(locationInfo);
		}
	};
	
	/**
	 * Starts from the device's WGS84 fix, derives Mars and Baidu from it, and picks the main
	 * position by whether the point lies in China.
	 */
	private GoogleLocation.AddressCallback googleListener = new GoogleLocation.AddressCallback() {
		@Override
		public void onAddressResolved(Location loc, Address addr) {
			MapLocation locationInfo = new MapLocation();
			
			locationInfo.wgsLat=Double.parseDouble(BaiduCoordinateConverter.coordFormat.format(loc.getLatitude()));
	        locationInfo.wgsLng=Double.parseDouble(BaiduCoordinateConverter.coordFormat.format(loc.getLongitude()));
	        
	        // Wgs2Mars.convert takes longitude first and returns longitude at index 0 and latitude
	        // at index 1.
	        double[] g_values=Wgs2Mars.convert(loc.getLongitude(), loc.getLatitude());
	        locationInfo.gcjLat=Double.parseDouble(BaiduCoordinateConverter.coordFormat.format(g_values[1]));
	        locationInfo.gcjLng=Double.parseDouble(BaiduCoordinateConverter.coordFormat.format(g_values[0]));
	 
	        // This adds the BD-09 offset, so bd fields hold Baidu coordinates.
	        double[] dValues = BaiduCoordinateConverter.marsToBaidu(g_values[1], g_values[0]);
	        locationInfo.bdLat = dValues[0];
	        locationInfo.bdLng = dValues[1];
	        // Inside China the main position is the rounded Mars point; elsewhere it is the
	        // unrounded WGS84 fix.
	        if(GoogleMapManager.isInChina(loc.getLatitude(), loc.getLongitude())){
	        	locationInfo.setLongitude(locationInfo.gcjLng);
	        	locationInfo.setLatitude(locationInfo.gcjLat);
	        	locationInfo.setCoorType("gcj02");
	        }else{
	        	locationInfo.setLongitude(loc.getLongitude());
	        	locationInfo.setLatitude(loc.getLatitude());
	        	locationInfo.setCoorType("wgs84");
	        }	        
	        
	        Calendar c = Calendar.getInstance();
	        c.setTimeInMillis(loc.getTime());
	        locationInfo.setTime(DateUtils.formatCalendarFull("-", ":", c));
	        locationInfo.setSpeed(loc.getSpeed());	        
	        locationInfo.setAltitude(loc.getAltitude());
	        // Android's accuracy becomes the radius; direction, satellite count, operators and loc
	        // type stay at their defaults.
	        locationInfo.setRadius(loc.getAccuracy());
	        
	        if(addr != null){
	        	locationInfo.setCity(addr.getLocality()); 
	        	
	        	// Line 0 becomes the address whenever the address has at least one line.
	        	if(addr.getMaxAddressLineIndex() >= 0){
	        		locationInfo.setAddrStr(addr.getAddressLine(0));
			        locationInfo.setLocationDescribe(locationInfo.getAddrStr());
			        
			        if(addr.getMaxAddressLineIndex() > 1){
			        	for(int i=1;i<addr.getMaxAddressLineIndex();i++){
			        		LocationPoi poiMapInfo = new LocationPoi();
			        		poiMapInfo.setId(""+(i-1));
			        		poiMapInfo.setName(addr.getAddressLine(i));
			        		locationInfo.getPois().add(poiMapInfo);
			        	}
			        }
	        	}
	        }
	        
			Logger.log(AppConfig2.logTag, locationInfo.toString());			
			notifyListeners(locationInfo);
		}
	};
	
}
