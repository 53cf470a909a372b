/*
 * Keeps one SIXmppChat per chat id. createChat builds a chat the first time an id is seen and
 * returns that same object on later calls. getChats exposes the map itself, so changing it changes
 * the manager's state.
 */
package com.ralreno.oncon.api;

import java.util.HashMap;

/**
 * im 点到点会话管理器
 */
public class SIXmppChatManager {

    private HashMap<String, SIXmppChat> mChats;

    protected SIXmppChatManager() {
        this.mChats = new HashMap<String, SIXmppChat>();
    }

    /**
     * 创建一个与标识为：chatId 的对话, 如果已经存在，那么返回与chatId 的对话
     */
    public SIXmppChat createChat(String chatId) {
        SIXmppChat chat;
        if (mChats.containsKey(chatId)) {
            chat = mChats.get(chatId);
        } else {
            chat = new SIXmppChat(chatId);
            mChats.put(chatId, chat);
        }
        return chat;
    }

    /**
     * 获取会话列表
     */
    public HashMap<String, SIXmppChat> getChats() {
        return mChats;
    }
}
