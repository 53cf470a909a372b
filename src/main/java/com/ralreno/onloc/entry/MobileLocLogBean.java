package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 平台下发的取手机日志记录：日志编号、类型、SIM 号、取日志日期、状态、文件路径。
 */
public class MobileLocLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String log_id;
	private String log_type;
	private String sim_id;
	private String fetch_date;
	private String fetch_status;
	private String log_path;
	private String add_time;
	private String deal_time;

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

	public String getLog_type() {
		return log_type;
	}

	public void setLog_type(String log_type) {
		this.log_type = log_type;
	}

	public String getSim_id() {
		return sim_id;
	}

	public void setSim_id(String sim_id) {
		this.sim_id = sim_id;
	}

	public String getFetch_date() {
		return fetch_date;
	}

	public void setFetch_date(String fetch_date) {
		this.fetch_date = fetch_date;
	}

	public String getFetch_status() {
		return fetch_status;
	}

	public void setFetch_status(String fetch_status) {
		this.fetch_status = fetch_status;
	}

	public String getLog_path() {
		return log_path;
	}

	public void setLog_path(String log_path) {
		this.log_path = log_path;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}
}
