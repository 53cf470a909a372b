package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.util.ArrayList;

import unnamed.Logger;

/**
 * Contact-related notices that come in as server messages, such as a contact's new head image.
 */
public class RosterManager {

	/**
	 * Tells every head-update listener that the given user's head image is now at headPath.
	 */
	public static void notifyRosterHeadUpdate(String username, String headPath) {
		ArrayList<SIXmppRosterHeadUpdateListener> listeners =
				ListenerManager.getInstance().getRosterHeadUpdateListeners();
		if (listeners == null) {
			return;
		}
		ArrayList<SIXmppRosterHeadUpdateListener> temps = new ArrayList<SIXmppRosterHeadUpdateListener>(listeners);
		for (SIXmppRosterHeadUpdateListener l : temps) {
			if (l == null) {
				continue;
			}
			try {
				l.rosterHeadUpdate(username, headPath);
			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
	}
}
