package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 产品模板：模板编号、名称、是否需要图片。
 */
public class ProductTemplatBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String templateid;
	private String templatename;
	private String picneed;

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getTemplatename() {
		return templatename;
	}

	public void setTemplatename(String templatename) {
		this.templatename = templatename;
	}

	public String getPicneed() {
		return picneed;
	}

	public void setPicneed(String picneed) {
		this.picneed = picneed;
	}
}
