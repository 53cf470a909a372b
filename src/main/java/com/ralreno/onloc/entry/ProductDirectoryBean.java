package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 产品目录节点：分组编号、名称、本节点、父节点与产品数。
 */
public class ProductDirectoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String product_groupid;
	private String product_groupname;
	private String product_selfnode;
	private String product_parentnode;
	private String product_productcount;

	public String getProduct_groupid() {
		return product_groupid;
	}

	public void setProduct_groupid(String product_groupid) {
		this.product_groupid = product_groupid;
	}

	public String getProduct_groupname() {
		return product_groupname;
	}

	public void setProduct_groupname(String product_groupname) {
		this.product_groupname = product_groupname;
	}

	public String getProduct_selfnode() {
		return product_selfnode;
	}

	public void setProduct_selfnode(String product_selfnode) {
		this.product_selfnode = product_selfnode;
	}

	public String getProduct_parentnode() {
		return product_parentnode;
	}

	public void setProduct_parentnode(String product_parentnode) {
		this.product_parentnode = product_parentnode;
	}

	public String getProduct_productcount() {
		return product_productcount;
	}

	public void setProduct_productcount(String product_productcount) {
		this.product_productcount = product_productcount;
	}
}
