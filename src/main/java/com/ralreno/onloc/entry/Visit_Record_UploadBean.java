package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 工作计划拜访记录（自动上传）：拜访日期、开始/结束时间、位置、客户、是否正常与任务编号。
 */
public class Visit_Record_UploadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String job_task_id;
	private String customerId;
	private String visitDate;
	private String beginTime;
	private String endTime;
	private String longitude;
	private String latitude;
	private String isnormal;

	public String getJob_task_id() {
		return job_task_id;
	}

	public void setJob_task_id(String job_task_id) {
		this.job_task_id = job_task_id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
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

	public String getIsnormal() {
		return isnormal;
	}

	public void setIsnormal(String isnormal) {
		this.isnormal = isnormal;
	}
}
