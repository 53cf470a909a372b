/*
 * Pairs an app entry with a ProgressBar view so both travel together, for example as one list
 * item.
 */
package com.ralreno.oncon.data;

import android.widget.ProgressBar;

import java.io.Serializable;

public class PersonAppMixedViewData implements Serializable {

	public static final long serialVersionUID = -5706427882542485044L;

	public PersonAppData personAppData;
	
	public ProgressBar downloadPB;
}
