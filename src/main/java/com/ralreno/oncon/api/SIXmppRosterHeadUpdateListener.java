package com.ralreno.oncon.api;

/**
 * Listener told when a user's head image was fetched anew: username and the local path of the
 * image (RosterManager notifies it).
 */
public interface SIXmppRosterHeadUpdateListener {
	void rosterHeadUpdate(String username, String headPath);
}
