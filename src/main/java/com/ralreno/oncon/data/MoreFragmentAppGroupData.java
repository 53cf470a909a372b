/*
 * Serializable group of PersonAppData entries; groupDatas is null until assigned, so callers must
 * check it.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreFragmentAppGroupData implements Serializable {

	public static final long serialVersionUID = -5706427882542485044L;
	public ArrayList<PersonAppData> groupDatas = null;
}
