/*
 * Groups apps under one second-level class, using the same name, priority and code fields that
 * PersonAppData has as app_class2_*.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

public class PersonAppGroupData {

	public String app_class2_name;
	public String app_class2_priority;
	public String app_class2_code;
	
	public List<PersonAppData> subApps = new ArrayList<PersonAppData>();
}
