package com.ralreno.oncon.api;

/**
 * One video conference the user takes part in, as the server lists it (m1_video_conf_query) or
 * a conference management message announces it; confno identifies it.
 */
public class SIXmppVideoConfInfo {
	public String confno = "";
}
