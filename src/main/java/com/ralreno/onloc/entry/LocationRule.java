package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 定位规则（外勤共享参数中保存的形式）：规则期间、星期规则与异常规则，以及按当天规则得出的定位时段与间隔（秒）。
 */
public class LocationRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleName;
	private String ruleStartTime;
	private String ruleEndTime;
	private String note;
	private Object[] weekPurchase;
	private Object[] exceptionRule;
	private String dayStartTime;
	private String dayEndTime;
	private String inteval;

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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Object[] getWeekPurchase() {
		return weekPurchase;
	}

	public void setWeekPurchase(Object[] weekPurchase) {
		this.weekPurchase = weekPurchase;
	}

	public Object[] getExceptionRule() {
		return exceptionRule;
	}

	public void setExceptionRule(Object[] exceptionRule) {
		this.exceptionRule = exceptionRule;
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

	public String getInteval() {
		return inteval;
	}

	public void setInteval(String inteval) {
		this.inteval = inteval;
	}
}
