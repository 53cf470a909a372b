package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * Listener for status changes of messages (sent, failed, read, deleted, repealed); MsgManager
 * notifies a batch or a single message.
 */
public interface SIXmppSendMessageListener {
	void statusChanged(ArrayList<SIXmppMessage> messages);

	void statusChanged(SIXmppMessage message);
}
