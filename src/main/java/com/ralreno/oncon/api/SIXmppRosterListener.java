package com.ralreno.oncon.api;

/**
 * Listener for the online status of contacts (RosterData notifies it).
 */
public interface SIXmppRosterListener {
	void presenceChanged(SIXmppPresence presence);
}
