package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * The base profile fields the user sets about himself (sent whole as "baseinfo").
 */
public class UserBaseInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String sex;
	public String district;
	public String signature;
}
