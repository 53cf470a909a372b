package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * One work experience entry: expid is the server's key, time the period as shown ("2010-2015").
 */
public class WorkExperienceData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expid;
	public String company;
	public String position;
	public String time;
	public String description;
}
