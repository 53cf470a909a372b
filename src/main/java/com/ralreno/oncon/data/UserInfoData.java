package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A user's profile as the server holds it: sex ("1" man, "2" woman) and the area code (district)
 * with its Chinese name.
 */
public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mobile;
	public String nickname;
	public String sex;
	public String district;
	public String district_zh_cn;
}
