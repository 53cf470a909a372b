/*
 * Delivers the four lucky packet events (send, disburse, overtime and enter account) to every
 * listener registered in ListenerManager's lucky packet list. Each static notify method takes one
 * message type and calls the matching listener callback. The methods share no state with the
 * singleton instance, so they can be called without getInstance.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.ArrayList;

public class LuckyPacketManager extends BaseManager {
	private static LuckyPacketManager instance;
	private static final Object obj = new Object();

	/**
	 * Lazily creates one shared instance, rechecking under the lock on obj so that racing callers
	 * get the same object.
	 */
	public static LuckyPacketManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new LuckyPacketManager();
				}
			}
		}
		return instance;
	}

	public LuckyPacketManager() {
	}

	/**
	 * Copies the listener list first, so registration changes made inside a callback do not affect
	 * the loop. Null entries are skipped, and an exception from one listener is swallowed and
	 * stops the loop, so the remaining listeners are not called.
	 */
	public static void notifySendLuckyPacket(LuckyPackeSendMessage message) {
		ArrayList<SIXmppLuckyPacketListener> listeners = ListenerManager.getInstance().getLuckyPacketListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppLuckyPacketListener> backupListeners = new ArrayList<SIXmppLuckyPacketListener>();
				backupListeners.addAll(listeners);
				for (SIXmppLuckyPacketListener l : backupListeners) {
					if (l != null) {
						l.luckyPacketMessageSend(message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same copy, skip-null and stop-on-exception pattern, for disburse messages.
	 */
	public static void notifyDisburseLuckyPacket(LuckyPackeDisburseMessage message) {
		ArrayList<SIXmppLuckyPacketListener> listeners = ListenerManager.getInstance().getLuckyPacketListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppLuckyPacketListener> backupListeners = new ArrayList<SIXmppLuckyPacketListener>();
				backupListeners.addAll(listeners);
				for (SIXmppLuckyPacketListener l : backupListeners) {
					if (l != null) {
						l.luckyPacketMessageDisburse(message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same pattern, delivering overtime messages.
	 */
	public static void notifyOvertimeLuckyPacket(LuckyPackeOvertimeMessage message) {
		ArrayList<SIXmppLuckyPacketListener> listeners = ListenerManager.getInstance().getLuckyPacketListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppLuckyPacketListener> backupListeners = new ArrayList<SIXmppLuckyPacketListener>();
				backupListeners.addAll(listeners);
				for (SIXmppLuckyPacketListener l : backupListeners) {
					if (l != null) {
						l.luckyPacketMessageOvertime(message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same pattern, delivering enter-account messages.
	 */
	public static void notifyEnterAccountLuckyPacket(LuckyPackeEnterAccountMessage message) {
		ArrayList<SIXmppLuckyPacketListener> listeners = ListenerManager.getInstance().getLuckyPacketListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppLuckyPacketListener> backupListeners = new ArrayList<SIXmppLuckyPacketListener>();
				backupListeners.addAll(listeners);
				for (SIXmppLuckyPacketListener l : backupListeners) {
					if (l != null) {
						l.luckyPacketMessageEnterAccount(message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
