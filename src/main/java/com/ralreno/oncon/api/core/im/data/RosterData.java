/*
 * Keeps one shared table of the latest presence status per jid and tells every registered listener
 * about each change. setStatus and clearAllStatus write the table and build a fresh SIXmppPresence
 * for each listener call, in the order listeners were added; getStatus only reads. The map and
 * listener list are plain collections, and only getInstance is synchronized.
 */
package com.ralreno.oncon.api.core.im.data;

import com.ralreno.oncon.api.SIXmppPresence;
import com.ralreno.oncon.api.SIXmppRosterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RosterData {

    // 最新的联系人状态信息
    private HashMap<String, SIXmppPresence.Status> mDatas = null;
    // 单例模式
    private static RosterData instance = null;

    // 保存最新的联系人信息改变之后的联系人listener。
    private ArrayList<SIXmppRosterListener> mRosterListeners = null;


    /*
     * 线程安全的Singleton实现。
     */

    public static synchronized RosterData getInstance() {
        if (instance == null) {
            instance = new RosterData();
        }
        return instance;
    }

    private RosterData() {
        mRosterListeners = new ArrayList<SIXmppRosterListener>();
        mDatas = new HashMap<String, SIXmppPresence.Status>();
    }

    /**
     * Returns a live iterator over the backing map rather than a copy, so its remove() deletes
     * entries from the table.
     */
    public Iterator<Map.Entry<String, SIXmppPresence.Status>> getDatasIterator() {
        return mDatas.entrySet().iterator();
    }


    /**
     * 获取单个jid的联系人信息
     */
    private SIXmppPresence.Status getSingleStatus(String jid) {
        // A jid with no entry counts as OFFLINE.
        if (mDatas.containsKey(jid))
            return mDatas.get(jid);
        return SIXmppPresence.Status.OFFLINE;
    }

    /**
     * 获取jid的联系人信息。当jid包含多个jid时,其中一个在线，返回的就是在线
     */
    public SIXmppPresence.Status getStatus(String jid) {
        if (jid == null)
            return SIXmppPresence.Status.OFFLINE;
        // The argument may hold several jids joined by ';'. For "a;b" where only b is ONLINE, the
        // loop returns ONLINE on b; any other value, including unknown jids, counts as not online.
        String[] jids = jid.split(";");
        for (int i = 0; i < jids.length; i++) {
            if (SIXmppPresence.Status.ONLINE == getSingleStatus(jids[i]))
                return SIXmppPresence.Status.ONLINE;
        }

        return SIXmppPresence.Status.OFFLINE;
    }

    /**
     * 改变联系人信息，同时通知给监听者。
     */
    public void setStatus(String jid, SIXmppPresence.Status presence) {
        // Listeners are called even when the new status equals the old one.
        mDatas.put(jid, presence);
        Iterator<SIXmppRosterListener> it = mRosterListeners.iterator();
        while (it.hasNext()) {
            SIXmppRosterListener l = it.next();
            l.presenceChanged(new SIXmppPresence(jid, presence));
        }
    }

    /**
     * 清除当前所有成员在线信息
     */
    public void clearAllStatus() {
        Iterator<Map.Entry<String, SIXmppPresence.Status>> it = mDatas.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SIXmppPresence.Status> entry = it.next();

            if (entry.getValue() != SIXmppPresence.Status.OFFLINE) {
                // Overwriting an existing key leaves the map's structure unchanged, so iteration
                // continues. Listeners hear only about entries that were not already OFFLINE.
                mDatas.put(entry.getKey(), SIXmppPresence.Status.OFFLINE);

                Iterator<SIXmppRosterListener> itListener = mRosterListeners.iterator();
                while (itListener.hasNext()) {
                    SIXmppRosterListener l = itListener.next();
                    l.presenceChanged(new SIXmppPresence(entry.getKey(), SIXmppPresence.Status.OFFLINE));
                }
            }
        }
    }

    /**
     * 添加联系人状态监听器
     */
    public void addRosterListener(SIXmppRosterListener roster) {
        // Adding the same listener twice makes it notified twice per change.
        mRosterListeners.add(roster);
    }

    /**
     * 删除联系人状态监听器
     */
    public void removeRosterListener(SIXmppRosterListener roster) {
        // Removes only the first matching occurrence, found by equals.
        mRosterListeners.remove(roster);
    }

    public Iterator<SIXmppRosterListener> getRosterListenerIterator() {
        return mRosterListeners.iterator();
    }
}
