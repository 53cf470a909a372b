package com.ralreno.oncon.api;

/**
 * Online status of one contact, as kept by RosterData.
 */
public class SIXmppPresence {

	public enum Status {
		ONLINE, OFFLINE
	}

	private String username;
	private Status status;

	public SIXmppPresence(String username, Status status) {
		this.username = username;
		this.status = status == null ? Status.OFFLINE : status;
	}

	public String getUsername() {
		return username;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isOnline() {
		return status == Status.ONLINE;
	}
}
