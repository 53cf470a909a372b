package com.ralreno.onloc.net.http.entry;

/**
 * 按编号获取客户详细信息时上传的一个客户编号。
 */
public class Cust {

	private String customerId;

	public Cust(String customerNumber) {
		this.customerId = customerNumber;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
