/*
 * Serializable record of a group's id, name and contact-object version.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 群联系人信息实体类
 *
 */
public class MClubData implements Serializable {

	public String clubId;//群编号
	public String clubName;//群名称
	/* [联系人对象版本] */
	public String udp_time;

}
