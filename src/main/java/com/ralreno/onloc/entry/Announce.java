package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 一条公告：编号、有效期、标题、内容，以及附件（名称、地址、本地目录、文件类型）。
 */
public class Announce implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String startTime;
	private String endTime;
	private String title;
	private String content;
	private String accessoryName;
	private String accessoryUrl;
	private String accessoryUrl_local;
	private String fileType;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAccessoryName() {
		return accessoryName;
	}

	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}

	public String getAccessoryUrl() {
		return accessoryUrl;
	}

	public void setAccessoryUrl(String accessoryUrl) {
		this.accessoryUrl = accessoryUrl;
	}

	public String getAccessoryUrl_local() {
		return accessoryUrl_local;
	}

	public void setAccessoryUrl_local(String accessoryUrl_local) {
		this.accessoryUrl_local = accessoryUrl_local;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
