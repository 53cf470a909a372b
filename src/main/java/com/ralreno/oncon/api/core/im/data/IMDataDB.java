package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.os.Environment;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.UrgeStatus;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access to the logged-in user's IM store. init opens the per-user database
 * (IMDataDBHelper) and every other call is handed on to it, with the user's own id filled in
 * where the helper needs it to tell sent from received rows. Before init, or after close, reads
 * return nothing and writes are dropped.
 */
public class IMDataDB {

    /** 聊天文件的本地临时目录，OnconIMCore.init 按包名设置 */
    public static String FILE_TEMP_DIC = Environment.getExternalStorageDirectory() + "/"
            + Constants.PACKAGENAME + "/oncon/temp/";

    private static IMDataDB instance;
    private static final Object lock = new Object();

    private IMDataDBHelper helper;
    private String username;

    public static IMDataDB getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IMDataDB();
                }
            }
        }
        return instance;
    }

    private IMDataDB() {
    }

    /**
     * Opens the store of the given user. Calling it again for the same user keeps the open
     * database; another user closes it and opens that user's file.
     */
    public synchronized void init(Context context, String username) {
        if (helper != null && username != null && username.equals(this.username)) {
            return;
        }
        close();
        this.username = username;
        this.helper = new IMDataDBHelper(context, username);
    }

    /** Opens the given user's store only when none is open (the history manager's start). */
    public synchronized void openIfClosed(Context context, String username) {
        if (helper == null && context != null && username != null) {
            init(context, username);
        }
    }

    public synchronized void close() {
        if (helper != null) {
            try {
                helper.close();
            } catch (Exception e) {
                // a store that fails to close is dropped all the same
            }
        }
        helper = null;
        username = null;
    }

    private synchronized IMDataDBHelper db() {
        return helper;
    }

    public boolean insertMessage(String threadId, String nickname, SIXmppMessage message,
            Type threadType) {
        IMDataDBHelper h = db();
        return h != null && h.insertMessage(threadId, nickname, message, threadType);
    }

    public void updateMessage(String threadId, SIXmppMessage message) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessage(threadId, message);
    }

    public SIXmppMessage queryMessageOfThreadById(String threadId, String packetId) {
        IMDataDBHelper h = db();
        return h == null ? null : h.queryMessageOfThreadById(threadId, packetId, username);
    }

    public SIXmppMessage repealMessage(String threadId, String packetId) {
        IMDataDBHelper h = db();
        return h == null ? null : h.repealMessage(threadId, packetId);
    }

    public void updateMessageStatusError(String threadId, String packetId) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageStatusError(threadId, packetId);
    }

    public void updateMessageStatusSended(String threadId, String packetId) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageStatusSended(threadId, packetId);
    }

    public void updateMessageStatusArrived(String threadId, String packetId) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageStatusArrived(threadId, packetId);
    }

    public void updateMessageStatusReaded(String threadId, String packetId) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageStatusReaded(threadId, packetId);
    }

    public void updateMessageStatusUnReaded(String threadId, SIXmppMessage message,
            Type threadType) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageStatusUnReaded(threadId, message, threadType);
    }

    public void updateMessageSendTime(String threadId, String packetId, long sendTime) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageSendTime(threadId, packetId, sendTime);
    }

    public void updateMessageReadids(String threadId, String packetId, String readids) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageReadids(threadId, packetId, readids);
    }

    public void updateMessageUrgeStatus(String threadId, String packetId, UrgeStatus status) {
        IMDataDBHelper h = db();
        if (h != null) h.updateMessageUrgeStatus(threadId, packetId, status);
    }

    public ArrayList<SIXmppMessage> updateSendMsgReaded(String threadId, String time) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppMessage>() : h.updateSendMsgReaded(threadId, time);
    }

    /** Marks every unread received message of the thread read and zeroes its count; gives those messages. */
    public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppMessage>() : h.updateRecvMsgView(threadId);
    }

    public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId, String time) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppMessage>() : h.updateRecvMsgView(threadId, time);
    }

    public ArrayList<SIXmppThreadInfo> queryAllThreads() {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppThreadInfo>() : h.queryAllThreads();
    }

    /** Marks messages left in sending state by an earlier run as failed. */
    public void clearSendingMsg() {
        IMDataDBHelper h = db();
        if (h != null) h.clearSendingMsg();
    }

    public void group_insertGroup(SIXmppGroupInfo groupInfo) {
        IMDataDBHelper h = db();
        if (h != null) h.group_insertGroup(groupInfo);
    }

    public void insertGroups(List<SIXmppGroupInfo> groups) {
        IMDataDBHelper h = db();
        if (h != null) h.insertGroups(groups);
    }

    public void insertOrUpdateGroupBaseInfo(SIXmppGroupInfo groupInfo) {
        IMDataDBHelper h = db();
        if (h != null) h.insertOrUpdateGroupBaseInfo(groupInfo);
    }

    public SIXmppGroupInfo getGroupById(String groupId) {
        IMDataDBHelper h = db();
        return h == null ? null : h.getGroupById(groupId);
    }

    public ArrayList<SIXmppGroupInfo> group_queryAll() {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppGroupInfo>() : h.group_queryAll();
    }

    public void group_deleteGroup(String groupId) {
        IMDataDBHelper h = db();
        if (h != null) h.group_deleteGroup(groupId);
    }

    public int group_setNickname(String groupId, String nickname) {
        IMDataDBHelper h = db();
        return h == null ? 0 : h.group_setNickname(groupId, nickname);
    }

    public int groupSetMoreAttributes(String groupId, String attribute, String attributeValue) {
        IMDataDBHelper h = db();
        return h == null ? 0 : h.groupSetMoreAttributes(groupId, attribute, attributeValue);
    }

    public void group_kickMember(String groupId, String phone) {
        IMDataDBHelper h = db();
        if (h != null) h.group_kickMember(groupId, phone);
    }

    public SIXmppP2PInfo p2p_query(String onconid) {
        IMDataDBHelper h = db();
        return h == null ? new SIXmppP2PInfo() : h.p2p_query(onconid);
    }

    public ArrayList<SIXmppP2PInfo> p2p_query_all() {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppP2PInfo>() : h.p2p_query_all();
    }

    public int p2p_setAttributes(String onconid, String attribute, String attributeValue) {
        IMDataDBHelper h = db();
        return h == null ? 0 : h.p2p_setAttributes(onconid, attribute, attributeValue);
    }

    // Reads and deletes used by the history manager (SIXmppHistoryManager).

    public SIXmppMessage getLatestMsgById(String threadId) {
        IMDataDBHelper h = db();
        return h == null ? null : h.getLatestMsgById(threadId, username);
    }

    public int queryMsgCount(String threadId) {
        IMDataDBHelper h = db();
        return h == null ? 0 : h.queryMsgCount(threadId);
    }

    public ArrayList<SIXmppMessage> queryMsgByLimit(String threadId, int offset, int rows, String order) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppMessage>() : h.queryMsgByLimit(threadId, username, offset, rows, order);
    }

    public ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppMessage>() : h.queryAllImageMsgOfThread(threadId, username);
    }

    public int queryAllThreadsMessageCount() {
        IMDataDBHelper h = db();
        return h == null ? 0 : h.queryAllThreadsMessageCount();
    }

    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<SIXmppGroupInfo>() : h.getContactGroup();
    }

    public void updateThreadAtStatus(String threadId, int atStatus) {
        IMDataDBHelper h = db();
        if (h != null) h.updateThreadAtStatus(threadId, atStatus);
    }

    public void deleteMessage(String threadId, String packetId) {
        IMDataDBHelper h = db();
        if (h != null) h.deleteMessage(threadId, packetId);
    }

    public void deleteThread(String threadId) {
        IMDataDBHelper h = db();
        if (h != null) h.deleteThread(threadId);
    }

    public void deleteAllThreads() {
        IMDataDBHelper h = db();
        if (h != null) h.deleteAllThreads();
    }

    public void deleteAllThreadsExceptMsgs() {
        IMDataDBHelper h = db();
        if (h != null) h.deleteAllThreadsExceptMsgs();
    }

    /** Deletes messages older than time; returns the ids of the threads left empty. */
    public ArrayList<String> deleteAllThreadsMessageByTime(String time) {
        IMDataDBHelper h = db();
        return h == null ? new ArrayList<String>() : h.deleteAllThreadsMessageByTime(time);
    }
}
