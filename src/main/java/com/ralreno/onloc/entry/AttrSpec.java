package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 客户自定义字段的规格：编号、名称、取值类型、排序、长度、是否必填。
 */
public class AttrSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attr_cd;
	private String attr_name;
	private String attr_value_type;
	private String is_nullable;
	private int order_no;
	private int attr_length;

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
}
