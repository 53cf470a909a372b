package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 产品模板的一个属性：所属模板、属性键、名称、类型、是否必填、提示与取值。
 */
public class ProductTemplatAttrBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String templateid;
	private String key;
	private String keyname;
	private String typeid;
	private String ismust;
	private String hint;
	private String keyvalue;

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyname() {
		return keyname;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getIsmust() {
		return ismust;
	}

	public void setIsmust(String ismust) {
		this.ismust = ismust;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}
}
