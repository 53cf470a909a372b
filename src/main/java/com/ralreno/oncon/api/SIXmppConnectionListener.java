package com.ralreno.oncon.api;

/**
 * Listener for the IM login status. ConnectionManager reports 0 when logged in, 1 when the
 * connection is lost (it will reconnect) and 2 while it is connecting.
 */
public interface SIXmppConnectionListener {
	void loginStatusChanged(int loginStatus);
}
