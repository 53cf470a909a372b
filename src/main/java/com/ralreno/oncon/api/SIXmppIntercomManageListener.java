package com.ralreno.oncon.api;

import java.util.List;

/**
 * Listener for intercom (push-to-talk) sessions of chat threads: the running intercoms fetched
 * from the server, one started, one ended, its members changed (IntercomManager notifies these).
 */
public interface SIXmppIntercomManageListener {
	void initIntercom(List<SIXmppThreadInfo> threads);

	void newIntercom(SIXmppThreadInfo thread, SIXmppMessage message);

	void destoryIntercom(SIXmppThreadInfo thread);

	void updIntercomMems(SIXmppThreadInfo thread);
}
