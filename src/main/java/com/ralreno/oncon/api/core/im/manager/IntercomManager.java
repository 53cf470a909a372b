/*
 * Keeps a cached list of intercom thread infos in step with the server and fans intercom events
 * out to the registered intercom listeners. synIntercoms starts a background thread that calls
 * initIntercomInfosFromServer, which queries the server for the current user, compares the result
 * with the cache by username and replaces the cache and notifies listeners only when something
 * differs. The static notify methods read the listener list from ListenerManager and call each
 * listener on a copy of it.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

public class IntercomManager extends BaseManager {

	// 从服务器获取对讲的次数,和重试次数
	private int initIntercomInfosFromServerTimes = 0;
	private static final int RETRY_TIMES = 3;
	// 对讲线程信息
	private ArrayList<SIXmppThreadInfo> intercomThreadInfos = new ArrayList<SIXmppThreadInfo>();

	private static IntercomManager instance;
	private static final Object obj = new Object();
	/**
	 * Worker from the latest synIntercoms call, kept so that a second query thread is not started
	 * while one is still running.
	 */
	private Thread initThread = null;

	public IntercomManager() {
	}

	/**
	 * Lazily creates one shared instance, checking again inside the lock on obj so that two racing
	 * callers do not both construct it.
	 */
	public static IntercomManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new IntercomManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs the query with isRetry false, so a failed query from this path is not retried; if the
	 * previous worker exists and is still running, the call does nothing.
	 */
	public synchronized void synIntercoms() {
		try {
			if (initThread == null
					|| initThread.getState() == Thread.State.TERMINATED) {
				initThread = new Thread() {
					public void run() {
						initIntercomInfosFromServer(false);
					}
				};
				initThread.start();
			} else {
				// Reached only when the thread is neither TERMINATED nor alive, that is, created
				// but not yet started.
				if (!initThread.isAlive()) {
					initThread.start();
				}
			}
		} catch (Exception e) {
			Logger.error(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	public synchronized void initIntercomInfosFromServer(boolean isRetry) {
		try {
			// 查询对讲所需的 thread信息条件
			ArrayList<SIXmppThreadInfo> list = new ArrayList<SIXmppThreadInfo>();
			NetInterface.STATUS res = mNetInterface.talk_query(
					ConnectionManager.getInstance().getUsername(), list);
			if (res == NetInterface.STATUS.SUCCESS) {
				initIntercomInfosFromServerTimes = 0;
				boolean change = false;

				// A size difference alone counts as a change: the cache is replaced wholesale with
				// the new list.
				if (intercomThreadInfos.size() != list.size()) {
					intercomThreadInfos.clear();
					intercomThreadInfos.addAll(list);
					change = true;
				} else {
					// When both lists are empty, nothing changes and listeners are not notified.
					if (intercomThreadInfos.size() > 0) {
						// 数量相同时按用户名双向比较是否有变化
						loop: {
							// Checks that every cached username is present in the new list; with
							// cache [a,b] and result [a,c], b is missing, so the cache becomes
							// [a,c] and break loop also skips the reverse check.
							for (SIXmppThreadInfo info : intercomThreadInfos) {
								boolean b = false;
								for (SIXmppThreadInfo n : list) {
									if (info.username.equals(n.username)) {
										b = true;
										break;
									}
								}
								if (!b) {
									change = true;
									intercomThreadInfos.clear();
									intercomThreadInfos.addAll(list);
									break loop;
								}
							}
							// Checks the reverse direction, which catches cases the first pass
							// misses: with cache [a,a] and result [a,b], every cached name is
							// found, but b is not in the cache.
							loop1: {
								for (SIXmppThreadInfo info : list) {
									boolean b = false;
									for (SIXmppThreadInfo n : intercomThreadInfos) {
										if (n.username.equals(info.username)) {
											b = true;
											break;
										}
									}
									if (!b) {
										change = true;
										intercomThreadInfos.clear();
										intercomThreadInfos.addAll(list);
										break loop1;
									}
								}
							}
						}
					}
				}

				if (change) {
					// 通知
					notifyInitIntercom(list);
				}
			} else {
				// Retries run recursively on the same thread, holding the lock, with a 5000 ms
				// sleep before each. With four failures in a row the counter goes 0, 1, 2, 3 and
				// is then reset, so the server is queried four times in all.
				if (isRetry) {
					Thread.sleep(5000);
					if (initIntercomInfosFromServerTimes < RETRY_TIMES) {
						initIntercomInfosFromServerTimes++;
						initIntercomInfosFromServer(isRetry);
					} else {
						initIntercomInfosFromServerTimes = 0;
					}
				}
			}
		} catch (Exception e) {
			Logger.error(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Iterates over a copy so that listeners added or removed during a callback do not disturb the
	 * loop. Null entries are skipped, and an exception from any listener silently ends the loop,
	 * so later listeners are not called.
	 */
	public static void notifyInitIntercom(List<SIXmppThreadInfo> list) {
		ArrayList<SIXmppIntercomManageListener> listeners = ListenerManager
				.getInstance().getIntercomManageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppIntercomManageListener> backupListeners = new ArrayList<SIXmppIntercomManageListener>();
				backupListeners.addAll(listeners);
				for (SIXmppIntercomManageListener l : backupListeners) {
					if (l != null) {
						l.initIntercom(list);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Delivers one new intercom and its message in the same way as notifyInitIntercom.
	 */
	public static void notifyNewIntercom(SIXmppThreadInfo threadinfo,
			SIXmppMessage message) {
		ArrayList<SIXmppIntercomManageListener> listeners = ListenerManager
				.getInstance().getIntercomManageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppIntercomManageListener> backupListeners = new ArrayList<SIXmppIntercomManageListener>();
				backupListeners.addAll(listeners);
				for (SIXmppIntercomManageListener l : backupListeners) {
					if (l != null) {
						l.newIntercom(threadinfo, message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Passes the ended thread's info to each listener in the same way.
	 */
	public static void notifyDestoryIntercom(SIXmppThreadInfo info) {
		ArrayList<SIXmppIntercomManageListener> listeners = ListenerManager
				.getInstance().getIntercomManageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppIntercomManageListener> backupListeners = new ArrayList<SIXmppIntercomManageListener>();
				backupListeners.addAll(listeners);
				for (SIXmppIntercomManageListener l : backupListeners) {
					if (l != null) {
						l.destoryIntercom(info);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Passes the thread info whose members changed to each listener in the same way.
	 */
	public static void notifyUpdIntercomMems(SIXmppThreadInfo info) {
		ArrayList<SIXmppIntercomManageListener> listeners = ListenerManager
				.getInstance().getIntercomManageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppIntercomManageListener> backupListeners = new ArrayList<SIXmppIntercomManageListener>();
				backupListeners.addAll(listeners);
				for (SIXmppIntercomManageListener l : backupListeners) {
					if (l != null) {
						l.updIntercomMems(info);
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
