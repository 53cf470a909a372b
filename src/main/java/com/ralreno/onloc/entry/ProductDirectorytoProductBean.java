package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 产品目录下的一个产品：模板、产品编号、名称、图片地址和所属分组。
 */
public class ProductDirectorytoProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String templateid;
	private String productid;
	private String productname;
	private String picurl;
	private String groupid;

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
