package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 任务：平台下发的任务，或本地按天生成的客户拜访任务（来源类型 "2"）。
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskNumber;
	private String taskTitle;
	private String taskContent;
	private String taskType;
	private String taskSendPerson;
	private String taskSendPhone;
	private String taskSendTime;
	private String taskEndTime;
	private String taskFinTime;
	private String taskStatus;
	private String taskFromType;
	private String insteadOfSign;

	public String getTaskNumber() {
		return taskNumber;
	}

	public void setTaskNumber(String taskNumber) {
		this.taskNumber = taskNumber;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskSendPerson() {
		return taskSendPerson;
	}

	public void setTaskSendPerson(String taskSendPerson) {
		this.taskSendPerson = taskSendPerson;
	}

	public String getTaskSendPhone() {
		return taskSendPhone;
	}

	public void setTaskSendPhone(String taskSendPhone) {
		this.taskSendPhone = taskSendPhone;
	}

	public String getTaskSendTime() {
		return taskSendTime;
	}

	public void setTaskSendTime(String taskSendTime) {
		this.taskSendTime = taskSendTime;
	}

	public String getTaskEndTime() {
		return taskEndTime;
	}

	public void setTaskEndTime(String taskEndTime) {
		this.taskEndTime = taskEndTime;
	}

	public String getTaskFinTime() {
		return taskFinTime;
	}

	public void setTaskFinTime(String taskFinTime) {
		this.taskFinTime = taskFinTime;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTaskFromType() {
		return taskFromType;
	}

	public void setTaskFromType(String taskFromType) {
		this.taskFromType = taskFromType;
	}

	public String getInsteadOfSign() {
		return insteadOfSign;
	}

	public void setInsteadOfSign(String insteadOfSign) {
		this.insteadOfSign = insteadOfSign;
	}
}
