package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.MsgSender;

/**
 * 点对点会话: every send is addressed to the peer given at creation and passes the P2P thread
 * type to MsgSender (the one-to-one counterpart of SIXmppGroupChat).
 */
public class SIXmppChat {

    private String chatId;

    public SIXmppChat(String chatId) {
        super();
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    /** 发送文本消息 */
    public SIXmppMessage sendTextMessage(String content) {
        return MsgSender.getInstance().sendTextMessage(chatId, content, SIXmppThreadInfo.Type.P2P, true);
    }

    /** 发送文本消息，不存入本地消息库（如发给公众号的位置上报） */
    public SIXmppMessage sendTextMessageNoDB(String content) {
        return MsgSender.getInstance().sendTextMessage(chatId, content, SIXmppThreadInfo.Type.P2P, false);
    }

    /** 发送图片消息 */
    public SIXmppMessage sendImageMessage(String filePath, boolean isOriginal) {
        return MsgSender.getInstance().sendImageMessage(chatId, filePath, isOriginal, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送语音消息 */
    public SIXmppMessage sendAudioMessage(String filePath) {
        return MsgSender.getInstance().sendAudioMessage(chatId, filePath, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送视频消息: the thumbnail first, then the video file */
    public SIXmppMessage sendVideoMessage(String thumbnail, String filePath) {
        return MsgSender.getInstance().sendVideoMessage(chatId, thumbnail, filePath, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送文件消息 */
    public SIXmppMessage sendFileMessage(String filePath) {
        return MsgSender.getInstance().sendFileMessage(chatId, filePath, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送动态表情消息 */
    public SIXmppMessage sendDynExpMessage(String expid, String content) {
        return MsgSender.getInstance().sendDynExpMessage(chatId, expid, SIXmppThreadInfo.Type.P2P, content);
    }

    /** 发送图文(有声图片)消息 */
    public SIXmppMessage sendTalkPicMessage(String picPath, String audioPath) {
        return MsgSender.getInstance().sendTalkPicMessage(chatId, picPath, audioPath, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送阅后即焚消息, timeout in seconds */
    public SIXmppMessage sendSnapPicMessage(String filePath, int timeout) {
        return MsgSender.getInstance().sendSnapPicMessage(chatId, filePath, timeout, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送音乐消息 */
    public SIXmppMessage sendMusicMessage(String songId, String songName, String singer, String songPath,
                                          String bigImgPath, String smallImgPath) {
        return MsgSender.getInstance().sendMusicMessage(chatId, songId, songName, singer, songPath, bigImgPath,
                smallImgPath, SIXmppThreadInfo.Type.P2P);
    }

    /** 公众号名片 */
    public SIXmppMessage sendPublicAccountNameCardMessage(String code, String name) {
        return MsgSender.getInstance().sendPublicAccountNameCardMessage(chatId, code, name, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送图文链接消息 */
    public SIXmppMessage sendImageTextMessage(String title, String description, String picUrl, String href,
                                              String pubName, String source) {
        return MsgSender.getInstance().sendImageTextMessage(chatId, title, description, picUrl, href, pubName,
                source, SIXmppThreadInfo.Type.P2P);
    }

    /** 发送链接消息 */
    public SIXmppMessage sendLinkMessage(SIXmppMessage.LinkMsgType type, String title, String desc, String href,
                                         String picUrl, String imgWidth, String imgHeight, String source) {
        return MsgSender.getInstance().sendLinkMessage(chatId, type, title, desc, href, picUrl, imgWidth, imgHeight,
                source, SIXmppThreadInfo.Type.P2P);
    }

    /** 转发消息: textContent to the given peer, as a P2P message of the given content type */
    public SIXmppMessage forwardMessage(String textContent, String to, SIXmppMessage.ContentType contentType) {
        return MsgSender.getInstance().forwardMessage(textContent, to, SIXmppThreadInfo.Type.P2P, contentType);
    }

    /** 以点对点类型发送(重发) SIXmppMessage 消息; a message already stored is updated in place */
    public SIXmppMessage sendMessage(SIXmppMessage chatMsg) {
        chatMsg.chatType = SIXmppThreadInfo.Type.P2P;
        return MsgSender.getInstance().sendMessage(chatMsg, false, true, false);
    }

    /** 发送位置消息: coordinate system (e.g. "bd09ll"), longitude, latitude and address */
    public SIXmppMessage sendLocMessage(String coor, String longitude, String latitude, String address) {
        return MsgSender.getInstance().sendLocMessage(chatId, coor, longitude, latitude, address,
                SIXmppThreadInfo.Type.P2P);
    }

    /** 发送已读回执 */
    public void sendReadMessage(String mid) {
        MsgSender.getInstance().sendReadMessage(chatId, mid, false);
    }
}
