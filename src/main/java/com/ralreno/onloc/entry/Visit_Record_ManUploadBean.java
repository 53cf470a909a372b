package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 工作计划拜访记录（手动提交）：任务编号、状态、客户、位置与是否正常。
 */
public class Visit_Record_ManUploadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String job_task_id;
	private String status;
	private String customerId;
	private String longitude;
	private String latitude;
	private String isnormal;

	public String getJob_task_id() {
		return job_task_id;
	}

	public void setJob_task_id(String job_task_id) {
		this.job_task_id = job_task_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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
