/*
 * Plain holder for a group's name, room URL and room subject.
 */
package com.ralreno.oncon.data;

public class GroupSubjectData {
	public String name;
	public String room_url;
	public String room_subject;
}
