/*
 * Builds a per-app notification count from the "num" entry of a parameter string. On any parse
 * failure, including a missing num, the error is logged, num stays 0 and app_id is still set.
 */
package com.ralreno.oncon.data;

import unnamed.ChatMessageUtils;
import unnamed.LogTags;
import unnamed.Logger;

public class PersonAppNotiData {
	public String app_id;
	public int num;
	
	public static PersonAppNotiData parse(String appId, String encoding) {
		PersonAppNotiData data = new PersonAppNotiData();
		data.app_id = appId;
		try {
			data.num = Integer.parseInt(ChatMessageUtils.parseParams(encoding).get("num"));
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		}
		return data;
	}
}
