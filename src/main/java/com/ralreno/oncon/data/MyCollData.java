/*
 * Serializable record of one collected message, with fields for text, location, image and voice
 * content, plus the group flag, group name and collection time; every value is kept as a string.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class MyCollData implements Serializable {

	public static final long serialVersionUID = 1L;

	public String id;
	public String from;
	public String msg_from;
	public String time;
	public String contentType;
	public String thumbnailPath;

	public String textContent;

	public String locInfo;
	public String locLong;
	public String locLan;

	public String imagePath;
	public String imageFileId;

	public String voicePath;
	public String voiceFileId;
	public String voiceTime;

	public String title;

	public String isGroup;
	public String groupName;
	
	public String collTime;

}
