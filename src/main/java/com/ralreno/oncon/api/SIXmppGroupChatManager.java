/*
 * Entry point for group chats. It keeps one SIXmppGroupChat per group id, the same way
 * SIXmppChatManager does for one-to-one chats. It forwards listener registration to the
 * ListenerManager singleton and group operations to the GroupManager singleton.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群消息会话管理类
 */
public class SIXmppGroupChatManager {

    /**
     * getChats returns this map as is, so callers share it with createChat.
     */
    private HashMap<String, SIXmppGroupChat> mChats;

    protected SIXmppGroupChatManager() {
        this.mChats = new HashMap<String, SIXmppGroupChat>();
    }

    /**
     * 创建群组会话, 如果已经存在，那么返回已有的会话
     *
     * @return 该方法返回SIXmppGroupChat类
     */
    public SIXmppGroupChat createChat(String groupId) {
        SIXmppGroupChat chat;
        if (mChats.containsKey(groupId)) {
            chat = mChats.get(groupId);
        } else {
            chat = new SIXmppGroupChat(groupId);
            mChats.put(groupId, chat);
        }
        return chat;
    }

    /**
     * 获取会话列表
     *
     * @return 返回hashMap （String,SIXmppGroupChat）
     */
    public HashMap<String, SIXmppGroupChat> getChats() {
        return mChats;
    }

    /**
     * 添加群组管理监听器
     */
    public void addGroupManagerListener(SIXmppGroupManagerListener l) {
        // Listeners are held by ListenerManager, not by this object, so every manager instance
        // sees the same set.
        ListenerManager.getInstance().addGroupManagerListener(l);
    }

    /**
     * 移除群组管理监听器
     */
    public void removeGroupManagerListener(SIXmppGroupManagerListener l) {
        ListenerManager.getInstance().removeGroupManagerListener(l);
    }

    /**
     * 获取群组管理监听器
     *
     * @return 返回ArrayList （SIXmppGroupManagerListener）
     */
    public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener() {
        return ListenerManager.getInstance().getGroupManagerListener();
    }

    /**
     * 修改群主题
     */
    public boolean changeGroupSubject(SIXmppGroupInfo group) {
        return GroupManager.getInstance().changeGroupSubject(group);
    }

    /**
     * 同步群信息
     */
    public synchronized void synGroups() {
        // synGroups, group_search and chatroom_members_query lock this manager, so on one instance
        // they run one at a time. changeGroupSubject and the listener methods take no lock.
        GroupManager.getInstance().synGroups();
    }

    /**
     * 搜索群
     */
    public synchronized List<SIXmppGroupInfo> group_search(String keyword, int pageNo, int pageSize) {
        return GroupManager.getInstance().group_search(keyword, pageNo, pageSize);
    }

    /**
     * chatroom_members_query 会话成员变更查询
     *
     * @param chatroomId 会话群id
     */
    public synchronized void chatroom_members_query(String chatroomId) {
        GroupManager.getInstance().chatroom_members_query(chatroomId);
    }
}
