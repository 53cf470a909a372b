/*
 * Serializable record of one app version: its id, version string, update time, change notes and
 * remark.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class PersonAppVersionData implements Serializable {

	public static final long serialVersionUID = -5706427882542485044L;

	public String app_id;
	public String version;
	public String update_time;
	public String update_content;
	public String remark;
	
}
