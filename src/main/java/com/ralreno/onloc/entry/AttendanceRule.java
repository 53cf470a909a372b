package com.ralreno.onloc.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤规则：规则期间、签到地点与范围、班次及签到/签退时间。
 */
public class AttendanceRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleId;
	private String ruleName;
	private String ruleStartTime;
	private String ruleEndTime;
	private String address;
	private String note;
	private String lonlats;
	private String radius;
	private String scheduleId;
	private String scheduleName;
	private String isOverDay;
	private String dayStartTime;
	private String dayEndTime;
	private String signTime;
	private String signinTime;
	private String signoutTime;
	private List<String> weekPurchase;
	private List<String> exceptionRule;

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleStartTime() {
		return ruleStartTime;
	}

	public void setRuleStartTime(String ruleStartTime) {
		this.ruleStartTime = ruleStartTime;
	}

	public String getRuleEndTime() {
		return ruleEndTime;
	}

	public void setRuleEndTime(String ruleEndTime) {
		this.ruleEndTime = ruleEndTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLonlats() {
		return lonlats;
	}

	public void setLonlats(String lonlats) {
		this.lonlats = lonlats;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getIsOverDay() {
		return isOverDay;
	}

	public void setIsOverDay(String isOverDay) {
		this.isOverDay = isOverDay;
	}

	public String getDayStartTime() {
		return dayStartTime;
	}

	public void setDayStartTime(String dayStartTime) {
		this.dayStartTime = dayStartTime;
	}

	public String getDayEndTime() {
		return dayEndTime;
	}

	public void setDayEndTime(String dayEndTime) {
		this.dayEndTime = dayEndTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getSigninTime() {
		return signinTime;
	}

	public void setSigninTime(String signinTime) {
		this.signinTime = signinTime;
	}

	public String getSignoutTime() {
		return signoutTime;
	}

	public void setSignoutTime(String signoutTime) {
		this.signoutTime = signoutTime;
	}

	public List<String> getWeekPurchase() {
		return weekPurchase;
	}

	public void setWeekPurchase(List<String> weekPurchase) {
		this.weekPurchase = weekPurchase;
	}

	public List<String> getExceptionRule() {
		return exceptionRule;
	}

	public void setExceptionRule(List<String> exceptionRule) {
		this.exceptionRule = exceptionRule;
	}
}
