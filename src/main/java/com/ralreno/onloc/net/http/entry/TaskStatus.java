package com.ralreno.onloc.net.http.entry;

/**
 * 获取任务时上传的一个任务状态。
 */
public class TaskStatus {

	private String status;

	public String getStaus() {
		return status;
	}

	public void setStaus(String status) {
		this.status = status;
	}
}
