package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 一次定位结果：经纬度、精度、定位方式、提交时间、手机与定位状态、版本与启动时间。上传失败时缓存到本地，联网后补传。
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String latitude;
	private String longitude;
	private String accuracy;
	private String type;
	private String submitTime;
	private String mobileStatus;
	private String locationStatus;
	private String locationStatusErrorDesc;
	private String appVersion;
	private String appStartupTime;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(String mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

	public String getLocationStatus() {
		return locationStatus;
	}

	public void setLocationStatus(String locationStatus) {
		this.locationStatus = locationStatus;
	}

	public String getLocationStatusErrorDesc() {
		return locationStatusErrorDesc;
	}

	public void setLocationStatusErrorDesc(String locationStatusErrorDesc) {
		this.locationStatusErrorDesc = locationStatusErrorDesc;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppStartupTime() {
		return appStartupTime;
	}

	public void setAppStartupTime(String appStartupTime) {
		this.appStartupTime = appStartupTime;
	}
}
