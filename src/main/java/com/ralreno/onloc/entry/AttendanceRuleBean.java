package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 一次签到/签退上传的内容：考勤规则、班次、签到时间、类型、经纬度和备注。
 */
public class AttendanceRuleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleId;
	private String scheduleId;
	private String signTime;
	private String signType;
	private String longitude;
	private String latitude;
	private String content;

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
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
}
