package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * One shipping address of the user: receiver name, mobile or fixed phone, area code (district) with its
 * Chinese name, street address and postcode. id is the server's key of a stored address.
 */
public class AddressData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String mobile;
	/** Fixed-line phone, shown when there is no mobile. */
	public String telephone;
	public String district;
	public String district_zh_cn;
	public String address;
	public String postcode;
}
