/*
 * Sends every kind of group message for one group. Each method passes the stored groupId and the
 * GROUP thread type to the MsgSender singleton and returns the SIXmppMessage it gives back, so
 * building and sending happen there. SIXmppGroupChatManager.createChat hands out one such object
 * per group id.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.util.ArrayList;

/**
 * 群组会话
 */
public class SIXmppGroupChat {

    /**
     * Set only in the constructor and never changed, so an instance always targets the same group.
     */
    private String groupId;

    public SIXmppGroupChat(String groupid) {
        super();
        this.groupId = groupid;
    }

    /**
     * 发送群聊文本消息
     *
     * @return 发送的消息
     */
    public SIXmppMessage sendTextMessage(String content, ArrayList<String> atList) {

        // Unlike the other senders, this call also passes the @-mention list and a fixed true flag
        // through to MsgSender.
        SIXmppMessage chatMsg = MsgSender.getInstance().sendTextMessage(groupId, content, atList,
                SIXmppThreadInfo.Type.GROUP, true);
        return chatMsg;
    }

    /**
     * 发送群聊图片消息
     *
     * @return 发送的消息
     */
    public SIXmppMessage sendImageMessage(String filePath, boolean isOriginal) {
        return MsgSender.getInstance().sendImageMessage(groupId, filePath, isOriginal, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送语音消息
     */
    public SIXmppMessage sendAudioMessage(String filePath) {
        return MsgSender.getInstance().sendAudioMessage(groupId, filePath, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送视频消息
     */
    public SIXmppMessage sendVideoMessage(String filePath, String thumbnail) {
        return MsgSender.getInstance().sendVideoMessage(groupId, filePath, thumbnail, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 以群聊类型发送 SIXmppMessage 消息
     *
     * @return 发送的消息
     */
    public SIXmppMessage sendMessage(SIXmppMessage chatMsg, boolean log) {
        // The caller's message is relabelled as a group message whatever chatType it carried. The
        // method returns MsgSender's result, not the argument.
        chatMsg.chatType = (SIXmppThreadInfo.Type.GROUP);
        // log is passed through, while the other two flags are fixed at true and false on this
        // path.
        chatMsg = MsgSender.getInstance().sendMessage(chatMsg, log, true, false);
        return chatMsg;
    }

    /**
     * 发送位置消息
     */
    public SIXmppMessage sendLocMessage(String latitude, String longitude, String address, String label) {
        return MsgSender.getInstance().sendLocMessage(groupId, latitude, longitude, address, label, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送动态表情消息
     */
    public SIXmppMessage sendDynExpMessage(String expid, String content) {
        return MsgSender.getInstance().sendDynExpMessage(groupId, expid, SIXmppThreadInfo.Type.GROUP, content);
    }

    /**
     * 发送图文模式 群聊消息
     */
    public SIXmppMessage sendTalkPicMessage(String text, String filePath) {
        return MsgSender.getInstance().sendTalkPicMessage(groupId, text, filePath, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送群聊阅后即焚消息
     *
     * @param timeout 阅后即焚时间
     */
    public SIXmppMessage sendSnapPicMessage(String filePath, int timeout) {
        // timeout is forwarded unchanged, and MsgSender decides how it is used.
        return MsgSender.getInstance().sendSnapPicMessage(groupId, filePath, timeout, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送文件消息
     */
    public SIXmppMessage sendFileMessage(String filePath) {
        return MsgSender.getInstance().sendFileMessage(groupId, filePath, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送音乐消息
     */
    public SIXmppMessage sendMusicMessage(String title, String murl, String lQmurl, String surl, String description,
                                          String input) {
        return MsgSender.getInstance().sendMusicMessage(groupId, title, murl, lQmurl, surl, description, input, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 公众号名片
     */
    public SIXmppMessage sendPublicAccountNameCardMessage(String code, String cmp) {
        return MsgSender.getInstance().sendPublicAccountNameCardMessage(groupId, code, cmp, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送图文链接消息
     */
    public SIXmppMessage sendImageTextMessage(String title, String description, String picUrl, String href,
                                              String author, String datetime) {
        return MsgSender.getInstance().sendImageTextMessage(groupId, title, description, picUrl, href, author,
                datetime, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 发送链接消息
     */
    public SIXmppMessage sendLinktMessage(SIXmppMessage.LinkMsgType typ, String titl, String descr, String hr, String picurl,
                                          String resnam, String marknam, String input) {
        return MsgSender.getInstance().sendLinkMessage(groupId, typ, titl, descr, hr, picurl, resnam, marknam, input,
                SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 转发消息
     */
    public SIXmppMessage forwardMessage(String mid, String culocalid, SIXmppMessage.ContentType chatType) {
        // This is the only sender that does not pass groupId. The message is named by mid and
        // culocalid, and only the GROUP type ties it to group chat.
        return MsgSender.getInstance().forwardMessage(mid, culocalid, SIXmppThreadInfo.Type.GROUP, chatType);
    }

    /**
     * 发送群聊已读回执
     */
    public void sendReadMessage(String mid) {
        // Passes groupId with a fixed true flag instead of the GROUP thread type that the sender
        // methods pass.
        MsgSender.getInstance().sendReadMessage(groupId, mid, true);
    }

}
