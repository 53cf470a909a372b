/*
 * Builds an SIXmppMessage from one record of an imported chat-history text file, or returns null
 * when the record should be skipped. For extended bodies of type "1001", the recipient and sender
 * are first replaced by values from LuckyPacketMsgDealer, so the duplicate check runs against the
 * rewritten recipient. The body is then parsed by OnconIMMessage.parseMsgBody, and direction is
 * set by comparing the sender with the logged-in username from ConnectionManager. Nothing is
 * written to the database here.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.HashMap;

public class OnconIMMessageFromTxt {

    /**
     * Returns null in three cases: the id already exists in the thread keyed by to, an extended
     * body has type "0", or no user is logged in.
     */
    public static SIXmppMessage createSIXmppFromTxt(MessageForTxtFile mesForTxt) {
        IMDataDB imDataDB = IMDataDB.getInstance();
        LuckyPacketMsgDealer lpDealer = new LuckyPacketMsgDealer();

        String messageId = mesForTxt.messageId;
        // Stays null unless the body has the extended prefix; every later read of it sits behind
        // the same prefix test.
        HashMap<String, String> map = null;
        String from = mesForTxt.from;
        String to = mesForTxt.to;
        String body = mesForTxt.body;
        // 如果是扩展消息会话id相关处理
        if (body
                .startsWith("m1_extend_msg@@@")) {
            map = OnconIMMessage.parseExtMsg(body);
            // 红包消息
            if ("1001".equals(map.get("type"))) {
                String msgFrom = lpDealer.getOnconId(map);
                if (!TextUtils.isEmpty(msgFrom)) {
                    // For type "1001" the id from getOnconId replaces the recipient, so
                    // deduplication and the stored thread both use it rather than the file's to
                    // field.
                    to = msgFrom;
                }
                String realFrom = lpDealer.getSender(map);
                if (!TextUtils.isEmpty(realFrom)) {
                    from = realFrom;
                }
            }
        }
        // 从聊天记录文本导入消息到数据库，如果消息ID已经存在，则忽略该条消息
        if (imDataDB.queryMessageOfThreadById(to, messageId) != null) {
            return null;
        }

        SIXmppMessage msg = new SIXmppMessage();
        msg.id = messageId;
        msg.from = from;
        msg.to = to;
        msg.time = TimeUtils.getTimeMillis(mesForTxt.time);

        if (body.startsWith("m1_extend_msg@@@")) {
            if ("0".equals(map.get("type"))) {// 歧义消息，咱不处理
                return null;
            }
        }

        OnconIMMessage.parseMsgBody(msg, body);

        // This runs after parsing, so with no logged-in user the body is parsed and then
        // discarded; it also ensures getUsername is non-empty for the comparison in the "1001"
        // block.
        if (TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            return null;
        }

        // 如果是自己发的聊天记录，设置为发送的消息
        if (mesForTxt.from.equals(ConnectionManager.getInstance().getUsername())) {
            msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            msg.status = SIXmppMessage.SendStatus.STATUS_NULL;
        } else {
            if (msg.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM) {
                msg.sourceType = SIXmppMessage.SourceType.SYSTEM_MESSAGE;
            }
            else {
                msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
            }
        }

        if (body.startsWith("m1_extend_msg@@@")) {

            if ("1001".equals(map.get("type"))) {
                // ntfy_recv_type "1" gives a group chat; any other value, including a missing key,
                // gives P2P.
                if ("1".equals(map.get("ntfy_recv_type"))) {
                    msg.chatType = SIXmppThreadInfo.Type.GROUP;
                } else {
                    msg.chatType = SIXmppThreadInfo.Type.P2P;
                }
                if (ConnectionManager.getInstance().getUsername().equals(msg.from)) {
                    msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                    msg.status = SIXmppMessage.SendStatus.STATUS_NULL;
                } else {
                    msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                }
            }
        }

        // The path is the temp directory joined directly with the id, e.g. id "abc" gives
        // FILE_TEMP_DIC + "abc"; no separator is added here.
        if (!TextUtils.isEmpty(msg.audioFileId)) {
            msg.audioPath = IMDataDB.FILE_TEMP_DIC + msg.audioFileId;
        }

        msg.device = SIXmppMessage.Device.DEVICE_UNKNOWN;

        return msg;
    }

}
