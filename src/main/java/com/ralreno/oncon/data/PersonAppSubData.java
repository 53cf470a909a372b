/*
 * Holds one child item of the kind kept in PersonAppData.child_list, with text, link, type and
 * icon fields.
 */
package com.ralreno.oncon.data;

public class PersonAppSubData {

	public String title;
	public String desc;
	public String load_url;
	public String app_type;
	public String attr_name;
	public String icon_url;
	
}
