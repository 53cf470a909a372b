package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 任务与客户的关联：任务编号、客户编号与拜访时间。
 */
public class TaskCustRel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskNumber;
	private String custNumber;
	private String taskVisitTime;

	public String getTaskNumber() {
		return taskNumber;
	}

	public void setTaskNumber(String taskNumber) {
		this.taskNumber = taskNumber;
	}

	public String getCustNumber() {
		return custNumber;
	}

	public void setCustNumber(String custNumber) {
		this.custNumber = custNumber;
	}

	public String getTaskVisitTime() {
		return taskVisitTime;
	}

	public void setTaskVisitTime(String taskVisitTime) {
		this.taskVisitTime = taskVisitTime;
	}
}
