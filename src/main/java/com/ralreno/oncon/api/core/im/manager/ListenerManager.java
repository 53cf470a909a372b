/*
 * Holds one shared set of listener lists, one for each kind of event: connection, group, received
 * and sent messages, roster head updates, intercom, video conference and lucky packet. Managers
 * fetch a list through its getter and iterate over it to notify. The add and remove methods change
 * the same list objects that the getters hand out, and clear empties all of them at once.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppVideoConfListener;

import java.util.ArrayList;

public class ListenerManager {
	/**
	 * This list and mLuckyPacketListeners are created in the constructor and the others inline, so
	 * all eight lists are non-null once getInstance returns.
	 */
	private ArrayList<SIXmppConnectionListener> mConnectionListeners = null;
	private ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = new ArrayList<SIXmppGroupManagerListener>();
	private ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners = new ArrayList<SIXmppReceiveMessageListener>();
	private ArrayList<SIXmppSendMessageListener> mSendMessageListeners = new ArrayList<SIXmppSendMessageListener>();
	/**
	 * These four lists are public, so code can change them directly, without the null checks in
	 * the add methods.
	 */
	public ArrayList<SIXmppRosterHeadUpdateListener> mRosterHeadUpdateListeners = new ArrayList<SIXmppRosterHeadUpdateListener>();
	public ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = new ArrayList<SIXmppIntercomManageListener>();
	public ArrayList<SIXmppVideoConfListener> mVideoConfListeners = new ArrayList<SIXmppVideoConfListener>();
	public ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListeners = null;

	private static ListenerManager instance;
	private static final Object obj = new Object();

	/**
	 * Lazily creates the single instance, checking again under the lock on obj so that concurrent
	 * first calls do not create two.
	 */
	public static ListenerManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new ListenerManager();
				}
			}
		}
		return instance;
	}

	private ListenerManager() {
		mConnectionListeners = new ArrayList<SIXmppConnectionListener>();
		mLuckyPacketListeners = new ArrayList<SIXmppLuckyPacketListener>();
	}

	/**
	 * Ignores a null listener; a listener that is already registered is added again and is then
	 * called twice for each event.
	 */
	public void addGroupManagerListener(SIXmppGroupManagerListener listener) {
		if (mGroupManagerListeners != null && listener != null) {
			mGroupManagerListeners.add(listener);
		}
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
	 * removals.
	 */
	public void removeGroupManagerListener(SIXmppGroupManagerListener listener) {
		if (mGroupManagerListeners != null && listener != null) {
			mGroupManagerListeners.remove(listener);
		}
	}

	/**
	 * Returns the live list rather than a copy, so a caller that iterates while others add or
	 * remove should copy it first, as the notify methods in IntercomManager and LuckyPacketManager
	 * do.
	 */
	public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener() {
		return mGroupManagerListeners;
	}

	public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
		return mReceiveMessageListeners;
	}

	/**
	 * Swaps in a different list object; references returned earlier by getmReceiveMessageListeners
	 * keep pointing at the old list and no longer see later adds.
	 */
	public void setmReceiveMessageListeners(ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners) {
		this.mReceiveMessageListeners = mReceiveMessageListeners;
	}

	/**
	 * There is no null check here, unlike addGroupManagerListener, so a null argument is stored in
	 * the list.
	 */
	public void addReceiverMessageListener(SIXmppReceiveMessageListener listener) {
		mReceiveMessageListeners.add(listener);
	}

	public void removeReceiverMessageListener(SIXmppReceiveMessageListener listener) {
		mReceiveMessageListeners.remove(listener);
	}

	public ArrayList<SIXmppSendMessageListener> getmSendMessageListeners() {
		return mSendMessageListeners;
	}

	public void addSendMessageListener(SIXmppSendMessageListener listener) {
		mSendMessageListeners.add(listener);
	}

	public void removeSendMessageListener(SIXmppSendMessageListener listener) {
		mSendMessageListeners.remove(listener);
	}

	public ArrayList<SIXmppRosterHeadUpdateListener> getRosterHeadUpdateListeners() {
		return mRosterHeadUpdateListeners;
	}

	public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
		if (mRosterHeadUpdateListeners != null && listener != null) {
			mRosterHeadUpdateListeners.add(listener);
		}
	}

	public void removeRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
		if (mRosterHeadUpdateListeners != null && listener != null) {
			mRosterHeadUpdateListeners.remove(listener);
		}
	}

	public void addIntercomManageListener(SIXmppIntercomManageListener listener) {
		if (mIntercomManageListeners != null && listener != null) {
			mIntercomManageListeners.add(listener);
		}
	}

	public void removeIntercomManageListener(SIXmppIntercomManageListener listener) {
		if (mIntercomManageListeners != null && listener != null) {
			mIntercomManageListeners.remove(listener);
		}
	}

	public ArrayList<SIXmppIntercomManageListener> getIntercomManageListeners() {
		return mIntercomManageListeners;
	}

	public void addVideoConfListener(SIXmppVideoConfListener listener) {
		if (mVideoConfListeners != null && listener != null) {
			mVideoConfListeners.add(listener);
		}
	}

	public void removeVideoConfListener(SIXmppVideoConfListener listener) {
		if (mVideoConfListeners != null && listener != null) {
			mVideoConfListeners.remove(listener);
		}
	}

	public ArrayList<SIXmppVideoConfListener> getVideoConfListeners() {
		return mVideoConfListeners;
	}

	public void addLuckyPacketListener(SIXmppLuckyPacketListener listener) {
		if (mLuckyPacketListeners != null && listener != null) {
			mLuckyPacketListeners.add(listener);
		}
	}

	public void removeLuckyPacketListener(SIXmppLuckyPacketListener listener) {
		if (mLuckyPacketListeners != null && listener != null) {
			mLuckyPacketListeners.remove(listener);
		}
	}

	public ArrayList<SIXmppLuckyPacketListener> getLuckyPacketListener() {
		return mLuckyPacketListeners;
	}

	public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
		return mConnectionListeners;
	}

	/**
	 * Like addReceiverMessageListener, this stores whatever it is given, including null.
	 */
	public void addConnectionListener(SIXmppConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(SIXmppConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	/**
	 * Empties the contents but keeps each list object, so references handed out earlier see empty
	 * lists, and later adds go into those same objects.
	 */
	public void clear() {
		mGroupManagerListeners.clear();
		mReceiveMessageListeners.clear();
		mSendMessageListeners.clear();
		mRosterHeadUpdateListeners.clear();
		mIntercomManageListeners.clear();
		mVideoConfListeners.clear();
		mConnectionListeners.clear();
		mLuckyPacketListeners.clear();
	}
}
