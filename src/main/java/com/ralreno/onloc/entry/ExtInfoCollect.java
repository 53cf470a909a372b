package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 信息采集的一个自定义字段：字段编号、名称、取值与所属模板。
 */
public class ExtInfoCollect implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String key;
	private String value;
	private String number;
	private String infoModelId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getInfoModelId() {
		return infoModelId;
	}

	public void setInfoModelId(String infoModelId) {
		this.infoModelId = infoModelId;
	}
}
