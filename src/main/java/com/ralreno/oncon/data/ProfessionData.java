/*
 * Serves as either a profession or a direction item; ProfessionArrayData fills only one id/name
 * pair.
 */
package com.ralreno.oncon.data;

public class ProfessionData {
	
	public String professionID;
	public String professionName;
	public String directionID;
	public String directionName;
}
