package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 客户的一个自定义字段及其取值；也用于考勤信息上传中的键值。
 */
public class AttrInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 字段编号 */
	public String _id;
	/** 字段取值 */
	public String value;
	private String attr_cd;
	private String attr_name;
	private String attr_value_type;
	private String is_nullable;
	private int order_no;
	private int attr_length;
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

	public String getAttr_cd() {
		return attr_cd;
	}

	public void setAttr_cd(String attr_cd) {
		this.attr_cd = attr_cd;
	}

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}

	public String getAttr_value_type() {
		return attr_value_type;
	}

	public void setAttr_value_type(String attr_value_type) {
		this.attr_value_type = attr_value_type;
	}

	public String getIs_nullable() {
		return is_nullable;
	}

	public void setIs_nullable(String is_nullable) {
		this.is_nullable = is_nullable;
	}

	public int getOrder_no() {
		return order_no;
	}

	public void setOrder_no(int order_no) {
		this.order_no = order_no;
	}

	public int getAttr_length() {
		return attr_length;
	}

	public void setAttr_length(int attr_length) {
		this.attr_length = attr_length;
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
