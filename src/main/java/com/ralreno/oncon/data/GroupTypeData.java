/*
 * Serializable description of a group type: title, description, integer image value and type id.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class GroupTypeData implements Serializable {
	private static final long serialVersionUID = -6590231480026332124L;
	public String typeTitle;
	public String typeDesc;
	public int typeImage;
	public String typeId;
}
