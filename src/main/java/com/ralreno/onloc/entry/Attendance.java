/*
 * Holds one attendance record as plain text fields: the rule times, place and coordinates, the
 * actual sign-in and sign-out times, their coordinates, statuses and descriptions, plus a day, a
 * holiday flag and sign flags. Every value is kept as a String, including coordinates and the
 * radius, so no parsing, range check or time comparison happens here and callers must do it. The
 * shared constants are the codes that status and sign fields are compared against. clone gives a
 * copy whose fields can be changed without touching the original's.
 */
package com.ralreno.onloc.entry;

import android.util.Log;

import unnamed.AppConfig2;

/**
 * 考勤
 * 
 * 
 */
public class Attendance implements Cloneable {

	/**
	 * Codes for the two kinds of sign action; SIGN_IN has the same value as SIGN_IN_SUCCESS and
	 * SIGN_OUT the same as SIGN_OUT_SUCCESS, so a bare "1" or "2" only gains meaning from the
	 * field it is read from.
	 */
	public static final String SIGN_IN = "1";
	public static final String SIGN_OUT = "2";

	public static final String SIGN_IN_SUCCESS = "1";

	public static final String SIGN_OUT_SUCCESS = "2";

	/**
	 * SIGN_IN_LATE and SIGN_OVER are both "3", so an equals test against either constant matches
	 * the same status; keep the field being tested in mind when branching on these codes.
	 */
	public static final String SIGN_IN_LATE = "3";
	public static final String SIGN_NOT_IN = "5";
	public static final String SIGN_OVER = "3";
	public static final String SIGN_OUT_EARLY = "4";
	public static final String SIGN_NOT_OUT = "6";

	/**
	 * Rule values the record is judged against: the expected sign-in and sign-out times, the rule
	 * coordinates held together in one string, and the rule place name.
	 */
	private String attenRuleSigninTime;
	private String attenRuleSignoutTime;
	private String attenRulelonlats;
	private String attenRuleLocation;
	private String attenSigninTime;
	private String attenSignoutTime;
	private String attenLocation;
	/**
	 * Status codes for each sign action, meant to hold values from the constants above; nothing in
	 * this class checks that a stored value is one of them.
	 */
	private String attenSigninStatus;
	private String attenSignoutStatus;
	private String attenSigninStatusDesc;
	private String attenSignoutStatusDesc;
	private String attenSigninDesc;
	private String attenSignoutDesc;
	/**
	 * Coordinates captured at each sign action are kept separately for sign-in and sign-out, as
	 * text.
	 */
	private String attenSigninLongitude;
	private String attenSigninLatitude;
	private String attenSignoutLongitude;
	private String attenSignoutLatitude;
	private String isHoliday;
	private String rowid;
	/**
	 * A second coordinate pair with a radius, separate from the per-action and rule coordinates;
	 * all of them are text and nothing here ties them together.
	 */
	private String longitude;
	private String latitude;
	private String radius;
	private String day;
	private String content;
	private String signFlag;
	private String signType;

	public String getAttenRuleSigninTime() {
		return attenRuleSigninTime;
	}

	public void setAttenRuleSigninTime(String attenRuleSigninTime) {
		this.attenRuleSigninTime = attenRuleSigninTime;
	}

	public String getAttenRuleSignoutTime() {
		return attenRuleSignoutTime;
	}

	public void setAttenRuleSignoutTime(String attenRuleSignoutTime) {
		this.attenRuleSignoutTime = attenRuleSignoutTime;
	}

	public String getAttenRulelonlats() {
		return attenRulelonlats;
	}

	public void setAttenRulelonlats(String attenRulelonlats) {
		this.attenRulelonlats = attenRulelonlats;
	}

	public String getAttenRuleLocation() {
		return attenRuleLocation;
	}

	public void setAttenRuleLocation(String attenRuleLocation) {
		this.attenRuleLocation = attenRuleLocation;
	}

	public String getAttenSigninTime() {
		return attenSigninTime;
	}

	public void setAttenSigninTime(String attenSigninTime) {
		this.attenSigninTime = attenSigninTime;
	}

	public String getAttenSignoutTime() {
		return attenSignoutTime;
	}

	public void setAttenSignoutTime(String attenSignoutTime) {
		this.attenSignoutTime = attenSignoutTime;
	}

	public String getAttenLocation() {
		return attenLocation;
	}

	public void setAttenLocation(String attenLocation) {
		this.attenLocation = attenLocation;
	}

	public String getAttenSigninStatus() {
		return attenSigninStatus;
	}

	public void setAttenSigninStatus(String attenSigninStatus) {
		this.attenSigninStatus = attenSigninStatus;
	}

	public String getAttenSignoutStatus() {
		return attenSignoutStatus;
	}

	public void setAttenSignoutStatus(String attenSignoutStatus) {
		this.attenSignoutStatus = attenSignoutStatus;
	}

	public String getAttenSigninStatusDesc() {
		return attenSigninStatusDesc;
	}

	public void setAttenSigninStatusDesc(String attenSigninStatusDesc) {
		this.attenSigninStatusDesc = attenSigninStatusDesc;
	}

	public String getAttenSignoutStatusDesc() {
		return attenSignoutStatusDesc;
	}

	public void setAttenSignoutStatusDesc(String attenSignoutStatusDesc) {
		this.attenSignoutStatusDesc = attenSignoutStatusDesc;
	}

	public String getAttenSigninDesc() {
		return attenSigninDesc;
	}

	public void setAttenSigninDesc(String attenSigninDesc) {
		this.attenSigninDesc = attenSigninDesc;
	}

	public String getAttenSignoutDesc() {
		return attenSignoutDesc;
	}

	public void setAttenSignoutDesc(String attenSignoutDesc) {
		this.attenSignoutDesc = attenSignoutDesc;
	}

	public String getAttenSigninLongitude() {
		return attenSigninLongitude;
	}

	public void setAttenSigninLongitude(String attenSigninLongitude) {
		this.attenSigninLongitude = attenSigninLongitude;
	}

	public String getAttenSigninLatitude() {
		return attenSigninLatitude;
	}

	public void setAttenSigninLatitude(String attenSigninLatitude) {
		this.attenSigninLatitude = attenSigninLatitude;
	}

	public String getAttenSignoutLongitude() {
		return attenSignoutLongitude;
	}

	public void setAttenSignoutLongitude(String attenSignoutLongitude) {
		this.attenSignoutLongitude = attenSignoutLongitude;
	}

	public String getAttenSignoutLatitude() {
		return attenSignoutLatitude;
	}

	public void setAttenSignoutLatitude(String attenSignoutLatitude) {
		this.attenSignoutLatitude = attenSignoutLatitude;
	}

	public String getIsHoliday() {
		return isHoliday;
	}

	public void setIsHoliday(String isHoliday) {
		this.isHoliday = isHoliday;
	}

	public String getRowid() {
		return rowid;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	@Override
	public Object clone() {
		// Starts as null so that the method returns null if the copy fails, instead of leaving the
		// variable unassigned.
		Attendance o = null;
		try {
			// Object.clone makes a field-by-field shallow copy, so the copy shares the same String
			// objects; this is harmless because Strings are immutable, and setting a field on the
			// copy leaves the original unchanged.
			o = (Attendance) super.clone();
		} catch (CloneNotSupportedException e) {
			// Because the class implements Cloneable, Object.clone does not throw here; the catch
			// only satisfies the checked exception and logs under AppConfig2.logTag.
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		return o;
	}

	public String getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

}
