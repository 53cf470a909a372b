package com.ralreno.onloc.entry;

/**
 * 客户的一个自定义字段（字段规格）及其取值；也用于考勤信息上传中的键值。
 */
public class AttrInfo extends AttrSpec {

	private static final long serialVersionUID = 1L;

	/** 字段编号 */
	public String _id;
	/** 字段取值 */
	public String value;
	private String name;
	private String valueType;
	private int valueLength;
	private String day;
	private String signType;

	public AttrInfo() {
	}

	public AttrInfo(String _id, String value) {
		this._id = _id;
		this.value = value;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public int getValueLength() {
		return valueLength;
	}

	public void setValueLength(int valueLength) {
		this.valueLength = valueLength;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
}
