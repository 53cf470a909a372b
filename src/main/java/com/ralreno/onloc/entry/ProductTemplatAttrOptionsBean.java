package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 产品模板属性的一个选项：属性 key、选项编号和选项值。
 */
public class ProductTemplatAttrOptionsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String itemid;
	private String itemvalue;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getItemvalue() {
		return itemvalue;
	}

	public void setItemvalue(String itemvalue) {
		this.itemvalue = itemvalue;
	}
}
