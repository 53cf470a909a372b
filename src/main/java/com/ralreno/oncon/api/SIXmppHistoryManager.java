package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;

/**
 * 聊天记录管理: reads, writes and deletes the stored messages, threads and groups of a user
 * through the IM store (IMDataDB), opening that user's store when none is open yet.
 */
public class SIXmppHistoryManager {

    private final Context context;
    private final String username;

    public SIXmppHistoryManager(Context context, String username) {
        this.context = context;
        this.username = username;
        IMDataDB.getInstance().openIfClosed(context, username);
    }

    private IMDataDB db() {
        IMDataDB db = IMDataDB.getInstance();
        db.openIfClosed(context, username);
        return db;
    }

    /** 保存一条消息到会话 threadId */
    public boolean addMessage(String threadId, String nickname, SIXmppMessage message,
            SIXmppThreadInfo.Type threadType) {
        return db().insertMessage(threadId, nickname, message, threadType);
    }

    /** 按消息id查询会话中的消息；没有时为 null */
    public SIXmppMessage getMessageById(String threadId, String messageId) {
        if (threadId == null || messageId == null) {
            return null;
        }
        return db().queryMessageOfThreadById(threadId, messageId);
    }

    /** 分页查询会话消息，order 为 "asc" 或 "desc"（按时间） */
    public ArrayList<SIXmppMessage> getMsgByLimit(String threadId, int start, int limit, String order) {
        return db().queryMsgByLimit(threadId, start, limit, "asc".equalsIgnoreCase(order) ? "asc" : "desc");
    }

    public SIXmppMessage getLatestMsgById(String threadId) {
        return db().getLatestMsgById(threadId);
    }

    public int getMsgCount(String threadId) {
        return db().queryMsgCount(threadId);
    }

    public int queryAllThreadsMessageCount() {
        return db().queryAllThreadsMessageCount();
    }

    public ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId) {
        return db().queryAllImageMsgOfThread(threadId);
    }

    /** 删除早于 time 的消息，返回因此变空而被删除的会话 */
    public ArrayList<String> deleteAllThreadsMessageByTime(String time) {
        return db().deleteAllThreadsMessageByTime(time);
    }

    public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
        return db().group_queryAll();
    }

    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        return db().getContactGroup();
    }

    public SIXmppGroupInfo getGroupById(String groupId) {
        return db().getGroupById(groupId);
    }

    public void updateAtStatus(String threadId, int atStatus) {
        db().updateThreadAtStatus(threadId, atStatus);
    }

    /** 删除会话及其全部消息 */
    public void deleteAllMessageByUsername(String threadId) {
        db().deleteThread(threadId);
    }

    /** 删除全部会话及消息 */
    public void deleteAllMessage() {
        db().deleteAllThreads();
    }

    /** 删除全部会话，保留消息 */
    public void deleteAllThreadsExceptMsgs() {
        db().deleteAllThreadsExceptMsgs();
    }

    public void deleteMessageById(String threadId, String messageId) {
        db().deleteMessage(threadId, messageId);
    }
}
