package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.packet.ArrivedPacket;
import com.ralreno.oncon.api.core.im.packet.AtPacket;
import com.ralreno.oncon.api.core.im.packet.DevicePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * The wire form of chat messages. A plain body is text. An extended body is a header such as
 * "m1_extend_msg@@@sitech-oncon@@@v1.0" followed by key=value fields joined by "|||"; its "type"
 * field tells the content type. parseExtMsg gives those fields as a map (this class is that map),
 * parseMsgBody fills a message from a body, and genMsgBody builds the body of an outgoing one.
 */
public class OnconIMMessage extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static final String SEPARATOR = "|||";
    public static final String EXTEND_HEADER = "m1_extend_msg@@@sitech-oncon@@@v1.0";
    private static final String EXTEND_PREFIX = "m1_extend_msg@@@";
    private static final String CHATROOM_PREFIX = "m1_chatroom_msg@@@";

    /** Extended "type" numbers and the content type each one is shown as. */
    private static final Map<String, ContentType> TYPES = new HashMap<String, ContentType>();
    /** The reverse, for the media types whose body is built here. */
    private static final Map<ContentType, String> TYPE_CODES = new HashMap<ContentType, String>();

    static {
        type("1", ContentType.TYPE_IMAGE);
        type("2", ContentType.TYPE_LOC);
        type("3", ContentType.TYPE_DYN_EXP);
        type("4", ContentType.TYPE_AUDIO);
        type("5", ContentType.TYPE_VIDEO);
        type("6", ContentType.TYPE_INTERCOM);
        type("7", ContentType.TYPE_APP_MSG);
        type("8", ContentType.TYPE_TALK_PIC);
        type("9", ContentType.TYPE_FRIENDCIRCLE_NOTI);
        type("10", ContentType.TYPE_SIP_CALL);
        type("11", ContentType.TYPE_MUSIC);
        type("13", ContentType.TYPE_APP_NOTI);
        type("14", ContentType.TYPE_HTML_TEXT);
        type("15", ContentType.TYPE_SYSTEM);
        type("16", ContentType.TYPE_HTML_TEXT_2);
        type("17", ContentType.TYPE_SNAP_PIC);
        type("18", ContentType.TYPE_FILE);
        type("19", ContentType.TYPE_PUBLICACCOUNT_NAMECARD);
        type("20", ContentType.TYPE_IMAGE_TEXT);
        type("21", ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI);
        type("22", ContentType.TYPE_VIDEO_CONF);
        type("24", ContentType.TYPE_NEWS);
        type("26", ContentType.TYPE_HTML_TEXT_GENERAL);
        type("27", ContentType.TYPE_LINK_MSG);
        type("30", ContentType.TYPE_INVOKE_OFFLINE_WEBAPP);
        type("32", ContentType.TYPE_TEAM);
        type("33", ContentType.TYPE_CONFERENCE);
        type("34", ContentType.TYPE_ORDER_APP);
        type("35", ContentType.TYPE_CHANGE_ENTER_CONTACT);
        type("36", ContentType.TYPE_CHANGE_SKIN);
        type("38", ContentType.TYPE_CHANGE_WEBAPP);
        type("39", ContentType.TYPE_CHANGE_IMMOREFUNC);
        type("40", ContentType.TYPE_CONFMNG);
        type("41", ContentType.TYPE_CONF_LIVE);
        type("42", ContentType.TYPE_REPEAL);
        type("44", ContentType.TYPE_LOGIN);
        type("45", ContentType.TYPE_POPUP);
        type("49", ContentType.TYPE_WEBPAGE);
        type("50", ContentType.TYPE_WEBPAGE2);
    }

    private static void type(String code, ContentType contentType) {
        TYPES.put(code, contentType);
        TYPE_CODES.put(contentType, code);
    }

    /**
     * Splits an extended body into its fields. The header (the part holding "@@@") is skipped;
     * each other part is split at its first '='. A null or empty body gives an empty map.
     */
    public static OnconIMMessage parseExtMsg(String body) {
        OnconIMMessage map = new OnconIMMessage();
        if (TextUtils.isEmpty(body)) {
            return map;
        }
        String[] parts = body.trim().split("\\|\\|\\|");
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            if (part.indexOf("@@@") > -1 && part.indexOf("@@@") < eq) {
                continue;
            }
            map.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        return map;
    }

    /** The stanza body, never null. */
    public static String getMsgBody(Message message) {
        if (message == null || message.getBody() == null) {
            return "";
        }
        return message.getBody();
    }

    /**
     * The server's send time from the stanza's delay element, in milliseconds; 0 when the stanza
     * carries none.
     */
    public static long getMessageSendTime(Message message) {
        if (message == null) {
            return 0;
        }
        try {
            ExtensionElement ext = message.getExtension("delay", "urn:xmpp:delay");
            if (ext instanceof DelayInformation && ((DelayInformation) ext).getStamp() != null) {
                return ((DelayInformation) ext).getStamp().getTime();
            }
        } catch (Exception e) {
            // a malformed delay element counts as none
        }
        return 0;
    }

    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message,
            SIXmppMessage.SourceType sourceType) {
        return createSIXmppMessageBySmackMessage(message, sourceType,
                message != null && message.getType() == Message.Type.groupchat);
    }

    /**
     * Builds a stored message from a received stanza. For a group stanza the sender is the member
     * named in the nick part of "room@conference/nick" (without a "_device" suffix) and the
     * recipient is the room; otherwise both are the local parts of the addresses. Returns null
     * for a stanza without a body.
     */
    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message,
            SIXmppMessage.SourceType sourceType, boolean isGroup) {
        if (message == null) {
            return null;
        }
        String body = getMsgBody(message);
        if (TextUtils.isEmpty(body.trim())) {
            return null;
        }
        String fromJid = message.getFrom() == null ? "" : message.getFrom().toString();
        String toJid = message.getTo() == null ? "" : message.getTo().toString();

        SIXmppMessage msg = new SIXmppMessage();
        msg.id = TextUtils.isEmpty(message.getStanzaId()) ? UUID.randomUUID().toString()
                : message.getStanzaId();
        if (isGroup) {
            String nick = fromJid.indexOf('/') > -1 ? fromJid.substring(fromJid.indexOf('/') + 1) : "";
            if (nick.indexOf('_') > 0) {
                nick = nick.substring(0, nick.indexOf('_'));
            }
            msg.from = nick;
            msg.to = localPart(fromJid);
            msg.chatType = SIXmppThreadInfo.Type.GROUP;
        } else {
            msg.from = localPart(fromJid);
            msg.to = localPart(toJid);
            msg.chatType = SIXmppThreadInfo.Type.P2P;
        }
        long sendTime = getMessageSendTime(message);
        msg.time = sendTime != 0 ? sendTime : System.currentTimeMillis();
        msg.sourceType = sourceType;
        msg.status = SIXmppMessage.SendStatus.STATUS_NULL;
        msg.oldStatus = SIXmppMessage.SendStatus.STATUS_NULL;
        msg.device = DevicePacket.getDeviceByMessage(message);

        ArrayList<String> atIds = AtPacket.getAtIdByMessage(message);
        if (atIds.size() > 0) {
            msg.atList = atIds;
        }
        try {
            ExtensionElement arrived = message.getExtension("x", "jabber:x:oncon_arrived");
            if (arrived instanceof ArrivedPacket) {
                msg.onconArrived = ((ArrivedPacket) arrived).arrived;
            }
        } catch (Exception e) {
            // no arrived flag
        }
        parseMsgBody(msg, body);
        return msg;
    }

    private static String localPart(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        int at = jid.indexOf('@');
        if (at > -1) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash > -1 ? jid.substring(0, slash) : jid;
    }

    /**
     * Sets the message's text and content type from a body, and copies the fields that the
     * content type carries (file ids and sizes, lucky packet fields, sender name).
     */
    public static void parseMsgBody(SIXmppMessage msg, String body) {
        if (msg == null) {
            return;
        }
        msg.textContent = body == null ? "" : body;
        String trimmed = msg.textContent.trim();
        if (trimmed.startsWith(CHATROOM_PREFIX)) {
            msg.contentType = ContentType.TYPE_SYSTEM;
            return;
        }
        if (!trimmed.startsWith(EXTEND_PREFIX)) {
            msg.contentType = ContentType.TYPE_TEXT;
            return;
        }
        OnconIMMessage map = parseExtMsg(trimmed);
        String type = map.get("type");
        if ("1001".equals(type)) {
            parseLuckyPacket(msg, map);
            return;
        }
        ContentType contentType = TYPES.get(type);
        // Types this client does not show are kept as system messages, which are acknowledged
        // but not listed.
        msg.contentType = contentType == null ? ContentType.TYPE_SYSTEM : contentType;
        if (!TextUtils.isEmpty(map.get("nickname"))) {
            msg.nickname = map.get("nickname");
        }
        switch (msg.contentType) {
            case TYPE_IMAGE:
                msg.imageFileId = map.get("fileid");
                msg.thumbnailFileId = TextUtils.isEmpty(map.get("thumbid")) ? msg.imageFileId
                        : map.get("thumbid");
                msg.imageFileSize = toLong(map.get("size"));
                msg.imageName = map.get("name");
                msg.isOriginalImage = "1".equals(map.get("original"));
                break;
            case TYPE_SNAP_PIC:
                msg.imageFileId = map.get("fileid");
                msg.thumbnailFileId = msg.imageFileId;
                msg.imageFileSize = toLong(map.get("size"));
                msg.snapTime = (int) toLong(map.get("snaptime"));
                break;
            case TYPE_FILE:
                msg.imageFileId = map.get("fileid");
                msg.imageFileSize = toLong(map.get("size"));
                msg.imageName = map.get("name");
                break;
            case TYPE_AUDIO:
                msg.audioFileId = map.get("fileid");
                msg.audioFileSize = toLong(map.get("size"));
                msg.audioName = map.get("name");
                break;
            case TYPE_VIDEO:
                msg.videoFileId = map.get("fileid");
                msg.videoFileSize = toLong(map.get("size"));
                msg.videoName = map.get("name");
                msg.imageFileId = map.get("imgid");
                msg.thumbnailFileId = msg.imageFileId;
                msg.imageFileSize = toLong(map.get("imgsize"));
                break;
            case TYPE_TALK_PIC:
                msg.imageFileId = map.get("imgid");
                msg.thumbnailFileId = msg.imageFileId;
                msg.imageFileSize = toLong(map.get("imgsize"));
                msg.audioFileId = map.get("audioid");
                msg.audioFileSize = toLong(map.get("audiosize"));
                break;
            default:
                break;
        }
    }

    private static void parseLuckyPacket(SIXmppMessage msg, OnconIMMessage map) {
        String subtype = map.get("subtype");
        if ("9".equals(subtype)) {
            msg.contentType = ContentType.TYPE_LUCKY_PACKET_SEND;
        } else if ("10".equals(subtype)) {
            msg.contentType = ContentType.TYPE_LUCKY_PACKET_RECEIVE;
        } else if ("11".equals(subtype)) {
            msg.contentType = ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT;
        } else if ("12".equals(subtype)) {
            msg.contentType = ContentType.TYPE_LUCKY_PACKET_EXPIRE;
        } else if ("13".equals(subtype)) {
            msg.contentType = ContentType.TYPE_LUCKY_PACKET_REFUND;
        } else {
            msg.contentType = ContentType.TYPE_SYSTEM;
        }
        msg.couponid = map.get("couponid");
        msg.order_no = map.get("order_no");
        msg.coupon_type = map.get("coupon_type");
        msg.coupon_sender = map.get("coupon_sender");
        msg.coupon_amount = map.get("coupon_amount");
        msg.coupon_payto = map.get("coupon_payto");
        msg.alert_msg = map.get("alert_msg");
        msg.ntfy_recv_type = map.get("ntfy_recv_type");
        msg.ntfy_recv = map.get("ntfy_recv");
        msg.title = map.get("title");
        msg.wishing = map.get("wishing");
        msg.coupon_recv = new ArrayList<String>();
        String recv = map.get("coupon_recv");
        if (!TextUtils.isEmpty(recv)) {
            for (String s : recv.split(",")) {
                if (!TextUtils.isEmpty(s)) {
                    msg.coupon_recv.add(s);
                }
            }
        }
    }

    /**
     * The body to send for a message. Media messages get an extended body carrying the server file
     * ids their uploads produced; every other message is sent with its text as it stands.
     */
    public static String genMsgBody(SIXmppMessage msg) {
        String code = TYPE_CODES.get(msg.contentType);
        StringBuilder sb = new StringBuilder(EXTEND_HEADER).append(SEPARATOR).append("type=").append(code);
        switch (msg.contentType) {
            case TYPE_IMAGE:
                field(sb, "fileid", msg.imageFileId);
                field(sb, "thumbid", msg.thumbnailFileId);
                field(sb, "size", String.valueOf(msg.imageFileSize));
                field(sb, "name", msg.imageName);
                field(sb, "original", msg.isOriginalImage ? "1" : "0");
                return sb.toString();
            case TYPE_SNAP_PIC:
                field(sb, "fileid", msg.imageFileId);
                field(sb, "size", String.valueOf(msg.imageFileSize));
                field(sb, "snaptime", String.valueOf(msg.snapTime));
                return sb.toString();
            case TYPE_FILE:
                field(sb, "fileid", msg.imageFileId);
                field(sb, "size", String.valueOf(msg.imageFileSize));
                field(sb, "name", msg.imageName);
                return sb.toString();
            case TYPE_AUDIO:
                field(sb, "fileid", msg.audioFileId);
                field(sb, "size", String.valueOf(msg.audioFileSize));
                field(sb, "name", msg.audioName);
                return sb.toString();
            case TYPE_VIDEO:
                field(sb, "fileid", msg.videoFileId);
                field(sb, "size", String.valueOf(msg.videoFileSize));
                field(sb, "name", msg.videoName);
                field(sb, "imgid", msg.imageFileId);
                field(sb, "imgsize", String.valueOf(msg.imageFileSize));
                return sb.toString();
            case TYPE_TALK_PIC:
                field(sb, "imgid", msg.imageFileId);
                field(sb, "imgsize", String.valueOf(msg.imageFileSize));
                field(sb, "audioid", msg.audioFileId);
                field(sb, "audiosize", String.valueOf(msg.audioFileSize));
                return sb.toString();
            default:
                return msg.textContent == null ? "" : msg.textContent;
        }
    }

    private static void field(StringBuilder sb, String key, String value) {
        sb.append(SEPARATOR).append(key).append('=').append(value == null ? "" : value);
    }

    /**
     * A message for a clicked third-party push; the push payload is JSON with an "extra" object.
     * Returns null when the payload is empty or not such JSON.
     */
    public static SIXmppMessage createExt49MsgByThridPush(String extMsg) {
        if (TextUtils.isEmpty(extMsg) || !isPushPayload(extMsg.trim())) {
            return null;
        }
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = UUID.randomUUID().toString();
        msg.textContent = extMsg.trim();
        msg.contentType = ContentType.TYPE_WEBPAGE;
        msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        msg.time = System.currentTimeMillis();
        return msg;
    }

    private static boolean isPushPayload(String text) {
        if (!text.startsWith("{")) {
            return false;
        }
        try {
            return new JSONObject(text).has("extra");
        } catch (Exception e) {
            return false;
        }
    }

    private static long toLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
