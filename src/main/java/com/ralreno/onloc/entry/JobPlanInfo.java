/*
 * Holds one planned visit: its date, start and end time, plan state, the customer's name,
 * telephone, company, id and coordinates, a task id, a reporting flag and task counts. String
 * fields start empty and setters store values as given, while getters pass them through
 * StringUtil.repNull, except getIsreported, which returns the raw field.
 * CustomerChooserData.addArrayList keys these plans by getCustomer_tel, so plans that share a
 * telephone collapse into one selection.
 */
package com.ralreno.onloc.entry;

import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.StringUtil;

/**
 * 工作计划
 * 
 * 
 */
public class JobPlanInfo extends CommonListItemEntry {

	/**
	 * A fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 221232315L;

	private String visitDate = "";
	private String beginTime = "";
	private String endTime = "";
	private String jobplan_state = "";
	private String customer_name = "";
	private String customer_tel = "";
	private String customer_complay = "";
	private String longitude = ""; // 经度
	private String latitude = ""; // 纬度
	private String customerId = "";// 客户id
	private String job_task_id = "";// 任务id
	/**
	 * Starts as "1"; the setter stores null or any other text without checking it.
	 */
	private String isreported = "1";// 1:可以上报，0：不能上报

	/**
	 * 诸如面访 信息采集等的所有任务总数
	 */
	private int totalcount = 0;
	/**
	 * 所有已完成的类型的总数
	 */
	private int finishcount = 0;

	/**
	 * Nothing ties the two counts together, so finishcount can exceed totalcount, or go negative,
	 * if it is set that way.
	 */
	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getFinishcount() {
		return finishcount;
	}

	public void setFinishcount(int finishcount) {
		this.finishcount = finishcount;
	}

	public String getIsreported() {
		return isreported;
	}

	public void setIsreported(String isreported) {
		this.isreported = isreported;
	}

	public String getVisitDate() {
		return StringUtil.repNull(visitDate);
	}

	/**
	 * Reads the raw fields, so a field set to null prints as "null" even though its getter goes
	 * through repNull.
	 */
	@Override
	public String toString() {
		return "JobPlanInfo [visitDate=" + visitDate + ", beginTime="
				+ beginTime + ", endTime=" + endTime + ", jobplan_state="
				+ jobplan_state + ", customer_name=" + customer_name
				+ ", customer_tel=" + customer_tel + ", customer_complay="
				+ customer_complay + ", longitude=" + longitude + ", latitude="
				+ latitude + ", customerId=" + customerId + ", job_task_id="
				+ job_task_id + ", isreported=" + isreported + ", totalcount="
				+ totalcount + ", finishcount=" + finishcount + "]";
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	public String getBeginTime() {
		return StringUtil.repNull(beginTime);
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return StringUtil.repNull(endTime);
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getJobplan_state() {
		return StringUtil.repNull(jobplan_state);
	}

	public void setJobplan_state(String jobplanState) {
		this.jobplan_state = jobplanState;
	}

	public String getCustomer_name() {
		return StringUtil.repNull(customer_name);
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCustomer_tel() {
		return StringUtil.repNull(customer_tel);
	}

	/**
	 * The telephone set here becomes the selection key in CustomerChooserData, so changing it
	 * after selection leaves the old key in the map.
	 */
	public void setCustomer_tel(String customer_tel) {
		this.customer_tel = customer_tel;
	}

	public String getCustomer_complay() {
		return StringUtil.repNull(customer_complay);
	}

	public void setCustomer_complay(String customer_complay) {
		this.customer_complay = customer_complay;
	}

	public String getLongitude() {
		return StringUtil.repNull(longitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return StringUtil.repNull(latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCustomerId() {
		return StringUtil.repNull(customerId);
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getJob_task_id() {
		return StringUtil.repNull(job_task_id);
	}

	public void setJob_task_id(String job_task_id) {
		this.job_task_id = job_task_id;
	}

	/**
	 * Static accessor for the constant above; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
