// Stand-in for the Baidu location SDK (com.baidu.location): what LocationClient asks of the
// device (GPS or not, coordinate type, interval, address).
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    int priority = NetWorkFirst;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    boolean needPoiList;
    boolean needLocationDescribe;
    boolean locationNotify;
    boolean needDeviceDirect;
    String prodName;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public boolean isOpenGps() { return openGps; }
    /** "bd09ll", "bd09" or "gcj02"; anything else is treated as WGS84. */
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getCoorType() { return coorType; }
    /** Milliseconds between fixes; below 1000 means one fix per start or requestLocation. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
        if (mode == LocationMode.Device_Sensors || mode == LocationMode.Hight_Accuracy) {
            this.priority = GpsFirst;
        }
    }
    public void setAddrType(String addrType) { this.needAddress = "all".equals(addrType); }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    /** The stand-in has no place data of its own: the description is the geocoder's address, as the nearby places are its places. */
    public void setIsNeedLocationDescribe(boolean need) { this.needLocationDescribe = need; }
    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }
    public void setLocationNotify(boolean notify) { this.locationNotify = notify; }
    public void setNeedDeviceDirect(boolean need) { this.needDeviceDirect = need; }
    public void setProdName(String prodName) { this.prodName = prodName; }
    /** The stand-in keeps no cache of its own; the system's last known fix is always used. */
    public void disableCache(boolean disable) { }
}
