package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 获取工作计划记录的日期范围。
 */
public class JobPlanGet_Record_UploadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String beginDate;
	private String endDate;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
