/*
 * Plain holder for a recommended person's name, mobile number, enter_code and empid.
 */
package com.ralreno.oncon.data;

public class RecommendData {
	public String name;
	public String mobile;
	public String enter_code;
	public String empid;
}
