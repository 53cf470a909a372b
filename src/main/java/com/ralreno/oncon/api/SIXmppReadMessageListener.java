package com.ralreno.oncon.api;

/**
 * Called when the read state of a group message has been fetched from the server; the message
 * then carries read_ids, noread_count and, when all members have read it, STATUS_READED.
 */
public interface SIXmppReadMessageListener {
	void readMessage(String roomJID, SIXmppMessage message);
}
