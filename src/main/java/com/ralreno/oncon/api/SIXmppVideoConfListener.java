package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * Listener for video conferences: the list fetched from the server, a conference started, ended
 * or changed (VideoConfManager notifies these).
 */
public interface SIXmppVideoConfListener {
	void initConf(ArrayList<SIXmppVideoConfInfo> confInfos);

	void startConf(String confno, String confname);

	void endConf(String confno);

	void updConf(SIXmppVideoConfInfo info);
}
