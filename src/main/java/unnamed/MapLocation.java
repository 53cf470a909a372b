/*
 * Carries one location fix to MapLocationListener callbacks: the backend's reported position, plus
 * the same point in WGS84, Mars and Baidu coordinates in the public wgs, gcj and bd fields.
 * MapLocator builds a fresh instance for each fix, fills it through the setters and those fields,
 * and logs it with toString before notifying listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位结果实体对象
 * 
 * 
 */
public class MapLocation {
	/**
	 * Holds the backend's main position: the raw Baidu coordinates, or for Google the Mars point
	 * inside China and the raw WGS84 fix elsewhere.
	 */
	double longitude;
	double latitude;
	String addrStr;
	/**
	 * Names the system of longitude and latitude, such as gcj02 or wgs84 on the Google path.
	 */
	String coorType;
	/**
	 * Compared by MapLocator against BDLocation type constants; the Google path never sets it, so
	 * it stays 0 there.
	 */
	int locType;
	/**
	 * Baidu results store the SDK time string with a timezone offset appended; Google results
	 * store a full formatted date.
	 */
	String time;
	float radius;
	float speed;
	int satelliteNumber;
    String locationDescribe;
    double altitude;
    float direction;
    int operators;
    /**
     * Starts empty rather than null, so callers can add to it through getPois without a check.
     */
    List<LocationPoi> pois = new ArrayList<LocationPoi>();
    String city;
    
	@Override
	public String toString() {

		// Builds semicolon-separated key:value pairs of most fields for the log line; pois and
		// operators are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("longitude:" + longitude + ";")
		.append("latitude:" + latitude + ";")
		.append("addrStr:" + addrStr + ";")
		.append("coorTypr:" + coorType + ";")
		.append("time:" + time + ";")
		.append("radius:" + radius + ";")
		.append("speed:" + speed + ";")
		.append("satelliteNumber:" + satelliteNumber + ";")
		.append("locationDescribe:" + locationDescribe + ";")
		.append("direction:" + direction + ";")
		.append("altitude:" + altitude + ";")
		.append("city:" + city + ";")
		.append("wlat:" + wgsLat + ";")
		.append("wlng:" + wgsLng + ";")
		.append("glat:" + gcjLat + ";")
		.append("glng:" + gcjLng + ";")
		.append("blat:" + bdLat + ";")
		.append("blng:" + bdLng + ";")
		.append("LocType:" + locType + ";");
		return sb.toString();
	}    
    
	/**
     * 获取城市名
     * 
     * @return
     */
    public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

    /**
     * 获取poi检索结果
     * 
     * @return poi检索结果
     */
    public List<LocationPoi> getPois() {
		// Returns the live list, not a copy; MapLocator adds POIs through it.
		return pois;
	}
    
    /**
     * 获取运营商信息
     */
    public int getOperators() {
		return operators;
	}

	public void setOperators(int operators) {
		this.operators = operators;
	}
	
	/**
     * 获取手机的当前方向
     * 
     * @return direction 手机方向
     */
    public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}    
	
    /**
     * 获取高度信息
     */
    public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
     * 获取位置语义化信息
     * 
     * @return 语义化信息
     */
    public String getLocationDescribe() {
		return locationDescribe;
	}

	public void setLocationDescribe(String locationDescribe) {
		this.locationDescribe = locationDescribe;
	}
    
    /**
     * 获取速度信息
     * 
     * @return 速度
     */
    public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
     * 获取卫星数
     * 
     * @return 返回卫星数
     */
    public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}	
    
    /**
     * 获取定位精度半径
     * 
     * @return radius
     */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

    /**
     * 获取返回时间
     * 
     * @return 返回时间
     */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

    /**
     * 位置区分,当前版本包括gps定位，网络定位,和 离线定位及缓存定位
     * 
     * @return location type
     */
	public int getLocType() {
		return locType;
	}

	/**
	 * Filled by MapLocator for both backends regardless of coorType, so listeners can pick
	 * whichever system they need.
	 */
	public double wgsLat;
	public double wgsLng;
	public double gcjLat;
	public double gcjLng;
	public double bdLat;
	public double bdLng;

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	
}
