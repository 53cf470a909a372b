package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.core.im.manager.VideoConfManager;

import java.util.ArrayList;

/**
 * The app's IM connection: logs in and out through the IM core, keeps the connection alive, sends
 * batch messages and recalls, and registers the listeners the core notifies (ListenerManager).
 * It hands out the one-to-one and group chat managers.
 */
public class SIXmppConnection {

    private final SIXmppChatManager chatManager = new SIXmppChatManager();
    private final SIXmppGroupChatManager groupChatManager = new SIXmppGroupChatManager();

    public SIXmppConnection(Context context) {
        OnconIMCore.getInstance().init(context);
    }

    public SIXmppChatManager getChatManager() {
        return chatManager;
    }

    public SIXmppGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public void login(SIXmppAccout account, IMLoginListener listener) {
        OnconIMCore.getInstance().login(account, listener);
    }

    public void logout() {
        OnconIMCore.getInstance().logout(null);
    }

    public void startHeartBeat(SIXmppAccout account) {
        OnconIMCore.getInstance().startHeartBeat(account);
    }

    public void wakeupHeartBeat(SIXmppAccout account) {
        OnconIMCore.getInstance().wakeupHeartBeat(account);
    }

    /** The connection's status as the core reports it; 0 is online. */
    public int getConnectionStatus() {
        return ConnectionManager.getInstance().getConnectionStatus();
    }

    /** Sends (again) a message to the several numbers of its batch thread. */
    public SIXmppMessage sendBatchMsg(SIXmppMessage message) {
        message.chatType = SIXmppThreadInfo.Type.BATCH;
        return MsgSender.getInstance().sendMessage(message, false, true, false);
    }

    /** Recalls the sent message msgId of the chat with receiver. */
    public void repealMessage(String receiver, String msgId, boolean isGroup) {
        MsgSender.getInstance().repealMessage(receiver, msgId, isGroup);
    }

    /** The video conferences known to be going on. */
    public ArrayList<SIXmppVideoConfInfo> getVideoConfs() {
        return new ArrayList<SIXmppVideoConfInfo>(VideoConfManager.getInstance().videoConfInfos);
    }

    public void addConnectionListener(SIXmppConnectionListener listener) {
        ListenerManager.getInstance().addConnectionListener(listener);
    }

    public void removeConnectionListener(SIXmppConnectionListener listener) {
        ListenerManager.getInstance().removeConnectionListener(listener);
    }

    public void addReceivedMessageListener(SIXmppReceiveMessageListener listener) {
        ListenerManager.getInstance().addReceiverMessageListener(listener);
    }

    public void removeReceivedMessageListener(SIXmppReceiveMessageListener listener) {
        ListenerManager.getInstance().removeReceiverMessageListener(listener);
    }

    public ArrayList<SIXmppReceiveMessageListener> getReceiveMessageListener() {
        return ListenerManager.getInstance().getmReceiveMessageListeners();
    }

    public void addSendMessageListener(SIXmppSendMessageListener listener) {
        ListenerManager.getInstance().addSendMessageListener(listener);
    }

    public void removeSendMessageListener(SIXmppSendMessageListener listener) {
        ListenerManager.getInstance().removeSendMessageListener(listener);
    }

    public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        ListenerManager.getInstance().addRosterHeadUpdateListener(listener);
    }

    public void removeRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        ListenerManager.getInstance().removeRosterHeadUpdateListener(listener);
    }

    public void addIntercomManageListener(SIXmppIntercomManageListener listener) {
        ListenerManager.getInstance().addIntercomManageListener(listener);
    }

    public void removeIntercomManageListener(SIXmppIntercomManageListener listener) {
        ListenerManager.getInstance().removeIntercomManageListener(listener);
    }

    public void addVideoConfListener(SIXmppVideoConfListener listener) {
        ListenerManager.getInstance().addVideoConfListener(listener);
    }

    public void removeVideoConfListener(SIXmppVideoConfListener listener) {
        ListenerManager.getInstance().removeVideoConfListener(listener);
    }
}
