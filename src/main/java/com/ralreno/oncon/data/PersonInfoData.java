/*
 * Serializable profile record. Name and both avatar URLs start empty, while the timestamps, mobile
 * and tags start null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class PersonInfoData implements Serializable {
	public String name = "";

	public String avatarUrl = "";
	public String largeAvatarUrl = "";

	public String bigHeadTimestamp; //大头像时间戳
	
	public String timestamp; //朋友圈封面时间戳

	public boolean isFriendCircle = false;
	public boolean isQRCode = false;
	
	public String mobile;
	public String tags;
}
