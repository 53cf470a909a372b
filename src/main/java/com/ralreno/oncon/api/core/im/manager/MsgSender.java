/*
 * Builds outgoing chat messages and delivers them, either as XMPP stanzas through Smack or, for
 * comma-separated batch recipients, through the HTTP call on mNetInterface. Each public send*
 * builder checks its arguments, fills a SIXmppMessage through createMessage, and hands it to the
 * public sendMessage. That method stores the message, notifies the UI and then, on an OnconIMCore
 * worker thread, starts a timeout task, uploads any attached files and calls the private
 * sendMessage to emit the packet. tempMessageHashMap carries each in-flight message between these
 * stages, keyed by its id. A message ends as failed through sendMessageError when the timeout runs
 * out or a step fails, or as sent through sendSuccess. Read receipts, feedback replies, presence
 * and message recall are sent through the same connection.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.LinkMsgType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.api.core.im.packet.AtPacket;
import com.ralreno.oncon.api.core.im.packet.DevicePacket;
import com.ralreno.oncon.api.core.util.network.StringUtils;
import com.ralreno.oncon.api.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.Logger;

public class MsgSender extends BaseManager {
    private static MsgSender instance;
    /**
     * In-flight messages keyed by message id. The public sendMessage and m1_contact_p2p_send put
     * an entry before their worker thread starts, and the completion step reads and removes it.
     * The map is synchronized because the caller's thread and worker threads both touch it.
     */
    Map<String, SIXmppMessage> tempMessageHashMap = Collections.synchronizedMap(new HashMap<String, SIXmppMessage>());
    private static final Object lock = new Object();

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static MsgSender getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MsgSender();
                }
            }
        }
        return instance;
    }


    /**
     * 对消息进行发送
     */
    public SIXmppMessage sendMessage(final SIXmppMessage message, final boolean rejoinGroup,
                                      final boolean needDB, final boolean isForward) {
        // Captured so the upload callbacks below can look the message up in tempMessageHashMap by
        // id.
        final String packetid = message.id;
        // Starting from draft matters because sendMessageError only turns a DRAFT message into
        // ERROR. A resent message that had failed before would otherwise never be marked failed
        // again.
        message.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        // The network is checked again further down rather than caching this result, so the stored
        // status and the send decision can disagree if the connection changes in between.
        // A batch message goes over HTTP, so it needs no XMPP connection.
        final boolean viaHttp = Type.BATCH == message.chatType;
        // When offline, the status is set to ERROR before the row is written, so the stored row
        // and the first UI notification already show the failure. No send is attempted further
        // down.
        if (!NetworkStatusCheck.isNetworkConnected(mContext) || !(viaHttp || ConnectionManager.getInstance().isConnected())) {
            message.status = SIXmppMessage.SendStatus.STATUS_ERROR;
        }

        // Inserts a new row, or updates an existing one when the id is already stored, as happens
        // on a resend.
        if (needDB) { // 是否需要插入数据库
            message.needDB = true;

            IMDataDB mIMDataDB = IMDataDB.getInstance();
            SIXmppMessage temp = mIMDataDB.queryMessageOfThreadById(message.to, message.id);
            if (temp == null) {
                // Any recipient string that contains a comma is filed under a BATCH thread,
                // whatever chatType says.
                if (message.to.indexOf(",") > -1) {
                    mIMDataDB.insertMessage(message.to, message.to, message, Type.BATCH);
                } else {
                    mIMDataDB.insertMessage(message.to, message.to, message, message.chatType);
                }
            } else {
                mIMDataDB.updateMessage(message.to, message);
            }
        }

        // 通知界面消息状态变换 或者 消息添加
        MsgManager.notifyStatusChanged(message);

        if (NetworkStatusCheck.isNetworkConnected(mContext) && (viaHttp || ConnectionManager.getInstance().isConnected())) {

            // Stored before the worker thread starts, so the private sendMessage can find the
            // message by packetid.
            tempMessageHashMap.put(message.id, message);

            OnconIMCore.getInstance().execFThread(new Runnable() {
                @Override
                public void run() {
                    // Waits half a second before any timeout or upload work starts on the worker
                    // thread.
                    SystemClock.sleep(500);
                    SIXmppMessage.ContentType contentType = message.contentType;
                    try {
                        // Timeout in seconds before the message is marked failed. Types without a
                        // file keep 10. For file types, size in KB is integer-divided by 12,
                        // doubled for images, then 15 is added. A missing file has length 0, which
                        // gives the 15-second floor.
                        int waitSeconds = 10;
                        if (SIXmppMessage.ContentType.TYPE_IMAGE == contentType) {
                            // Example: a 240 KB image gives 240/12 = 20, times 2 is 40, plus 15 is
                            // 55 seconds. An image under 12 KB gets exactly 15.
                            waitSeconds = (int) (new File(message.imagePath)
                                    .length() / 1024 / 12 * 2 + 15);
                        } else if (SIXmppMessage.ContentType.TYPE_AUDIO == contentType) {
                            // Example: a 120 KB audio file gives 120/12 = 10, plus 15 is 25
                            // seconds.
                            waitSeconds = (int) (new File(message.audioPath)
                                    .length() / 1024 / 12 + 15);
                        } else if (SIXmppMessage.ContentType.TYPE_VIDEO == contentType) {
                            // The thumbnail and the video each get their own allowance, so each
                            // adds 15. Example: a 24 KB thumbnail gives 19 and a 1200 KB video
                            // gives 115, for 134 seconds.
                            waitSeconds = (int) (new File(message.imagePath)
                                    .length() / 1024 / 12 * 2 + 15)
                                    + (int) (new File(message.videoPath)
                                    .length() / 1024 / 12 + 15);
                        } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC == contentType) {
                            waitSeconds = (int) (new File(message.imagePath)
                                    .length() / 1024 / 12 * 2 + 15)
                                    + (int) (new File(message.audioPath)
                                    .length() / 1024 / 12 + 15);
                        } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC == contentType) {
                            waitSeconds = (int) (new File(message.imagePath)
                                    .length() / 1024 / 12 * 2 + 15);
                        } else if (SIXmppMessage.ContentType.TYPE_FILE == contentType) {
                            // A file message keeps its path in imagePath; see sendFileMessage.
                            waitSeconds = (int) (new File(message.imagePath)
                                    .length() / 1024 / 12 + 15);
                        }
                        final int wait = waitSeconds;
                        // Registers a timeout task under the message id. sendSuccess passes the
                        // same id to termSendErrThread. If the full wait passes, sendMessageError
                        // runs. It only downgrades a message still in DRAFT, so a message already
                        // marked sent is only re-notified.
                        OnconIMCore.getInstance().execSendErrThread(message.id, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(wait * 1000);
                                    sendMessageError(message.to, message.id);
                                    OnconIMCore.getInstance().removeSendErrThread(
                                            message.id);
                                } catch (InterruptedException e) {
                                    System.out.println(message.id
                                            + "  send err thread interrupted 3");
                                }
                            }
                        });
                    } catch (Exception e1) {
                        // If the timeout cannot be computed, for example because a path is null,
                        // the message is marked failed at once. The send branches below still run.
                        Logger.e(Constants.LOG_TAG, e1.getMessage(), e1);
                        sendMessageError(message.to, message.id);
                    }

                    // These types carry everything in textContent, so they go straight to the
                    // packet step with success status. A forwarded message also skips every
                    // upload, whatever its content type.
                    if (SIXmppMessage.ContentType.TYPE_TEXT == contentType
                            || SIXmppMessage.ContentType.TYPE_LOC == contentType
                            || SIXmppMessage.ContentType.TYPE_DYN_EXP == contentType
                            || SIXmppMessage.ContentType.TYPE_MUSIC == contentType
                            || SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD == contentType
                            || SIXmppMessage.ContentType.TYPE_IMAGE_TEXT == contentType
                            || SIXmppMessage.ContentType.TYPE_LINK_MSG == contentType
                            || isForward) {
                        sendMessage(packetid, true, rejoinGroup);
                    } else if (contentType == SIXmppMessage.ContentType.TYPE_IMAGE
                            || contentType == SIXmppMessage.ContentType.TYPE_SNAP_PIC) {
                        // When the image already has a file id, as on a resend, the upload is
                        // skipped.
                        if (!TextUtils.isEmpty(message.imageFileId)) {
                            sendMessage(packetid, true, rejoinGroup);
                        } else {
                            // The upload result becomes sendStatus. false sends nothing and marks
                            // the message failed.
                            message.sendImageFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                                @Override
                                public void onSendFileFinish(boolean status) {
                                    sendMessage(packetid, status, rejoinGroup);
                                }
                            });
                        }
                    } else if (contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
                        message.sendAudioFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                            @Override
                            public void onSendFileFinish(boolean status) {
                                sendMessage(packetid, status, rejoinGroup);
                            }
                        });
                    } else if (contentType == SIXmppMessage.ContentType.TYPE_VIDEO) {
                        // The thumbnail is uploaded first, and the video upload starts from its
                        // callback. Only the video result, status2, is passed on; status1 is not
                        // checked.
                        message.sendImageFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                            @Override
                            public void onSendFileFinish(boolean status1) {

                                message.sendVideoFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                                    @Override
                                    public void onSendFileFinish(boolean status2) {
                                        sendMessage(packetid, status2, rejoinGroup);
                                    }
                                });
                            }
                        });
                    } else if (contentType == SIXmppMessage.ContentType.TYPE_TALK_PIC) {
                        // The image is uploaded first, then the audio. Only the audio result,
                        // status2, decides success.
                        message.sendImageFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                            @Override
                            public void onSendFileFinish(boolean status1) {

                                message.sendAudioFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                                    @Override
                                    public void onSendFileFinish(boolean status2) {
                                        sendMessage(packetid, status2, rejoinGroup);
                                    }
                                });
                            }
                        });
                    } else if (SIXmppMessage.ContentType.TYPE_FILE == contentType) {
                        message.sendFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
                            @Override
                            public void onSendFileFinish(boolean status) {
                                sendMessage(packetid, status, rejoinGroup);
                            }
                        });
                    }
                }


            });
        } else {
            // Offline branch. For P2P messages the connection status is set to 1, the value also
            // used when Smack reports not connected, and the heartbeat is woken.
            if (SIXmppThreadInfo.Type.P2P == message.chatType) {
                ConnectionManager.getInstance().notifyStatusChanged(1);
                ConnectionManager.getInstance().wakeupHeartBeat();
            }
        }
        // The returned message is still DRAFT or ERROR. Later status changes reach the UI through
        // MsgManager notifications.
        return message;
    }

    /**
     * Completion step, run after any uploads. It looks the message up by packetid and, when
     * sendStatus is true, builds the final body and sends it by chat type: Smack for P2P and
     * GROUP, a blocking HTTP call for BATCH. It removes the map entry at the end.
     */
    private void sendMessage(String packetid, boolean sendStatus,
                             boolean rejoinGroup) {
        SIXmppMessage m = tempMessageHashMap.get(packetid);
        if (sendStatus) {
            // The body is rebuilt from the message's current fields, so it reflects the state
            // after the uploads have run.
            m.textContent = OnconIMMessage.genMsgBody(m);
            if (Type.P2P.ordinal() == m.chatType.ordinal()) {
                Message message = createSMACKMessage(m);
                sendMessageBySmack(message, m.to);
            } else if (Type.GROUP.ordinal() == m.chatType.ordinal()) {
                // With rejoinGroup set, the multi-user chat is rejoined before sending. If the
                // rejoin fails, the message is marked failed and the method returns at once.
                if (rejoinGroup) {
                    MultiUserChat muc = SIChatManager.getInstance()
                            .getGroupChatWithAdd(m.to);
                    boolean rejoinSuc = GroupManager.getInstance()
                            .groupRejoin(muc);
                    if (!rejoinSuc) {
                        sendMessageError(m.to, m.id);
                        return;
                    }
                }

                Message message = createSMACKMessage(m);
                sendMessageBySmack(message, m.to);
            } else if (Type.BATCH.ordinal() == m.chatType.ordinal()) {
                String content = m.textContent;
                // Runs synchronously on the worker thread. A return value of 0 counts as
                // delivered, and any other value marks the message failed.
                int retVal = mNetInterface.m1_contact_p2p_send(m.id,
                        ConnectionManager.getInstance().getUsername(), m.to,
                        content);
                if (retVal == 0) {
                    sendSuccess(m.to, m.id);
                } else {
                    sendMessageError(m.to, m.id);
                }
            }

            // The stored row gets the rebuilt body for non-batch messages. Batch rows are not
            // updated here.
            if (Type.BATCH.ordinal() != m.chatType.ordinal())
                IMDataDB.getInstance().updateMessage(m.to, m);

        } else {
            // Upload failed. Non-batch rows are saved first, then both branches mark the message
            // failed.
            if (Type.BATCH.ordinal() != m.chatType.ordinal()) {
                IMDataDB.getInstance().updateMessage(m.to, m);
                sendMessageError(m.to, m.id);
            } else {
                sendMessageError(m.to, m.id);
            }
        }
        tempMessageHashMap.remove(packetid);
    }

    /**
     * Hands the stanza to Smack after checking the network again. Group stanzas go through the
     * object from getGroupChatWithAdd, which may be a Chat or a MultiUserChat. Other stanzas go
     * through createChat. A successful hand-off leaves the status at DRAFT; it becomes SENT only
     * when sendSuccess runs.
     */
    private void sendMessageBySmack(Message message, String tofill) {
        // The stanza id equals the message id (see createSMACKMessage), so the failure calls below
        // find the right row.
        String tempStanzaId = message.getStanzaId();
        try {
            if (NetworkStatusCheck.isNetworkConnected(mContext)
                    && ConnectionManager.getInstance().isConnected()) { // 如果有网络连接
                if (message.getType() == Message.Type.groupchat) {
                    Object chat = SIChatManager.getInstance().getGroupChatWithAdd(tofill);
                    if (chat != null) {
                        if (chat instanceof Chat)
                            ((Chat) chat).sendMessage(message);
                        else if (chat instanceof MultiUserChat) {
                            ((MultiUserChat) chat).sendMessage(message);

                        }
                        // Status 0 is reported after a stanza is handed over, in contrast to 1 on
                        // NotConnectedException.
                        ConnectionManager
                                .getInstance()
                                .notifyStatusChanged(0);
                    } else {

                        sendMessageError(tofill, tempStanzaId);
                    }
                } else {
                    Chat chat = SIChatManager.getInstance().createChat(tofill);
                    if (chat != null) {
                        chat.sendMessage(message);
                        ConnectionManager
                                .getInstance()
                                .notifyStatusChanged(0);
                    } else {

                        sendMessageError(tofill, tempStanzaId);
                    }
                }
            } else {

                sendMessageError(tofill, tempStanzaId);
            }
        } catch (SmackException.NotConnectedException e) {
            ConnectionManager.getInstance().notifyStatusChanged(1);
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
    /**
     * Marks a message failed using the row read from the database. A message with no stored row,
     * such as one sent with needDB false, is left alone and not notified.
     */
    private void sendMessageError(String from, String id) {
        final SIXmppMessage message = IMDataDB.getInstance()
                .queryMessageOfThreadById(from, id);
        if (message == null || message.status == null) {
            return;
        }

        // Only DRAFT becomes ERROR, so a late timeout cannot downgrade a message already SENT,
        // ARRIVED or READED. Any stored message with a status is still re-notified below.
        if (message.status == SendStatus.STATUS_DRAFT) {
            message.status = SendStatus.STATUS_ERROR;
            IMDataDB.getInstance().updateMessageStatusError(from, id);
            // The reconnect nudge only fires while the message is still in flight and is P2P.
            SIXmppMessage messageError = tempMessageHashMap.get(id);
            if (messageError != null) {
                if (Type.P2P == messageError.chatType) {
                    ConnectionManager.getInstance().notifyStatusChanged(1);
                    ConnectionManager.getInstance().wakeupHeartBeat();
                }
            }
        }

        MsgManager.notifyStatusChanged(message);
    }

    /**
     * Marks a message sent by id; the HTTP paths use this overload. The timeout task is ended
     * first so it cannot mark the message failed afterwards. Exceptions are logged and swallowed.
     */
    public void sendSuccess(String from, String id) {
        try {
            OnconIMCore.getInstance().termSendErrThread(id,
                    SendStatus.STATUS_SENT);
            final SIXmppMessage message = IMDataDB.getInstance()
                    .queryMessageOfThreadById(from, id);
            if (message != null) {
                message.status = SendStatus.STATUS_SENT;
                IMDataDB.getInstance().updateMessageStatusSended(from, id);
                MsgManager.notifyStatusChanged(message);
            }
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Handles a sent confirmation that carries a packet whose stanza id is the message id. Any
     * exception, including one from a row with a null status, is logged and swallowed.
     */
    public void sendSuccess(String from, Message packet) {

        try {
            OnconIMCore.getInstance().termSendErrThread(packet.getStanzaId(),
                    SendStatus.STATUS_SENT);
            final SIXmppMessage message = IMDataDB.getInstance()
                    .queryMessageOfThreadById(from, packet.getStanzaId());

            // Send time taken from the packet. When it is non-zero, it replaces the stored local
            // time.
            long sendmsgtime = OnconIMMessage.getMessageSendTime(packet);

            if (message != null) {
                // ARRIVED and READED are later states than SENT, so they are never moved back to
                // SENT. The same check guards the database write below.
                if (!(message.status.ordinal() == SendStatus.STATUS_ARRIVED
                        .ordinal() || message.status.ordinal() == SendStatus.STATUS_READED
                        .ordinal())) {
                    message.status = SendStatus.STATUS_SENT;
                }
                if (sendmsgtime != 0) {
                    message.time = TimeUtils.getStringByTime(sendmsgtime);
                    IMDataDB.getInstance().updateMessageSendTime(from,
                            packet.getStanzaId(), message.time);
                }
                if (!(message.status.ordinal() == SendStatus.STATUS_ARRIVED
                        .ordinal() || message.status.ordinal() == SendStatus.STATUS_READED
                        .ordinal()))
                    IMDataDB.getInstance().updateMessageStatusSended(from,
                            packet.getStanzaId());
                MsgManager.notifyStatusChanged(message);
            }

        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Same as the full overload with no @-mention list.
     */
    private SIXmppMessage createMessage(String to, ContentType contentType, Type chatType) {
        return createMessage(to, null, contentType, chatType);
    }

    /**
     * Fills the fields common to every outgoing message. A null chatType leaves the message's
     * default in place; m1_contact_p2p_send relies on this for non-batch recipients.
     */
    private SIXmppMessage createMessage(String to, ArrayList<String> atList, ContentType contentType, Type chatType) {

        SIXmppMessage message = new SIXmppMessage();
        message.device = SIXmppMessage.Device.DEVICE_ANDROID;
        message.from = ConnectionManager.getInstance().getUsername();
        // The random id serves as the database key, the tempMessageHashMap key, the stanza id and
        // the timeout task key.
        message.id = UUID.randomUUID().toString();

        message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        message.status = SendStatus.STATUS_DRAFT;

        message.atList = atList;
        // Local creation time. sendSuccess may later replace it with the time carried in the
        // confirmation packet.
        message.time = System.currentTimeMillis();
        message.to = to;

        message.contentType = contentType;
        if (chatType != null) {
            message.chatType = chatType;
        }
        return message;
    }

    /**
     * Turns a SIXmppMessage into a Smack stanza. The stanza id reuses the message id so
     * confirmations can be matched; a random UUID is used only when the id is empty. Only group
     * stanzas get an explicit recipient, the group name at the conference domain. Chat stanzas are
     * addressed by the Chat they are sent through.
     */
    private Message createSMACKMessage(SIXmppMessage message) {
        Message msg = new Message();
        msg.setBody(message.textContent);
        if (TextUtils.isEmpty(message.id)) {
            msg.setStanzaId(UUID.randomUUID().toString());
        } else {
            msg.setStanzaId(message.id);
        }

        if (Type.GROUP == message.chatType) {
            msg.setType(Message.Type.groupchat);
            msg.setTo(message.to + "@" + SIXmppAccout.conferenceDomain);
        } else {
            msg.setType(Message.Type.chat);
        }

        // An @-mention extension is added only when a list is given. The device extension is
        // always added.
        if (message.atList != null) {
            msg.addExtension(new AtPacket(message.atList));
        }
        DevicePacket dp = new DevicePacket();
        msg.addExtension(dp);
        return msg;
    }

    /**
     * Every argument must be non-null, or null is returned and nothing is stored. The body is a
     * header followed by key=value pairs separated by "|||". Values are inserted unescaped, so
     * they must not contain the separator.
     */
    public SIXmppMessage sendMusicMessage(String to, String songId,
                                          String songName, String singer, String songPath,
                                          String bigImgPath, String smallImgPath, Type chatType) {
        if (to == null || songId == null || songName == null || singer == null
                || songPath == null || bigImgPath == null
                || smallImgPath == null) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||"
                + "type="
                + 11
                + "|||"
                + "songId="
                + songId
                + "|||"
                + "songName="
                + songName
                + "|||"
                + "singer="
                + singer
                + "|||"
                + "songPath="
                + songPath
                + "|||"
                + "bigImgPath="
                + bigImgPath
                + "|||"
                + "smallImgPath="
                + smallImgPath;
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_MUSIC, chatType);
        message.textContent = sb;
        // Stored in the database, with no group rejoin and not marked as a forward.
        sendMessage(message, false, true, false);
        return message;
    }

    /**
     * Empty strings are rejected as well as nulls, and null is returned.
     */
    public SIXmppMessage sendPublicAccountNameCardMessage(String to, String puaccountId,
                                                          String puaccountName, Type chatType) {
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(puaccountId) || TextUtils.isEmpty(puaccountName)) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||"
                + "type="
                + 19
                + "|||"
                + "pubaccount_id="
                + puaccountId
                + "|||"
                + "pubaccount_name="
                + puaccountName;
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD, chatType);
        message.textContent = sb;
        sendMessage(message, false, true, false);
        return message;
    }

    /**
     * Only to, title, cont_info and url are required. A null imageUrl, pubName or recource is
     * written into the body as the text "null" by string concatenation.
     */
    public SIXmppMessage sendImageTextMessage(String to, String title,
                                              String cont_info, String imageUrl, String url,
                                              String pubName, String recource, Type chatType) {
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(cont_info) || TextUtils.isEmpty(url)) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||"
                + "type="
                + 20
                + "|||"
                + "title="
                + title
                + "|||"
                + "brief="
                + cont_info
                + "|||"
                + "image_url=" + imageUrl
                + "|||"
                + "detail_url=" + url
                + "|||"
                + "pub_account=" + pubName
                + "|||"
                + "author=" + recource;

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_IMAGE_TEXT, chatType);
        message.textContent = sb;
        sendMessage(message, false, true, false);
        return message;
    }

    /**
     * Builds a link card. The subtype number is the enum ordinal plus one, so the first
     * LinkMsgType constant is sent as 1. The four optional fields go through StringUtils.repNull.
     */
    public SIXmppMessage sendLinkMessage(String to, LinkMsgType subType, String title, String desc,
                                         String link, String imgurl, String imgWidth, String imgHeight,
                                         String source, Type chatType) {
        if (subType == null || TextUtils.isEmpty(to) || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(link)) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("m1_extend_msg@@@sitech-oncon@@@v1.0|||");
        sb.append("type=" + 27);
        sb.append("|||subtype=" + (subType.ordinal() + 1));
        sb.append("|||title=" + title);
        sb.append("|||desc=" + desc);
        sb.append("|||link=" + link);
        sb.append("|||img_url=" + StringUtils.repNull(imgurl));
        sb.append("|||img_width=" + StringUtils.repNull(imgWidth));
        sb.append("|||img_height=" + StringUtils.repNull(imgHeight));
        sb.append("|||source=" + StringUtils.repNull(source));

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_LINK_MSG, chatType);
        message.textContent = sb.toString();
        sendMessage(message, false, true, false);
        return message;
    }

    public SIXmppMessage sendTextMessage(String to, String text, Type chatType,
                                         boolean needDB) {
        return sendTextMessage(to, text, null, chatType, needDB);
    }

    /**
     * Sends plain text, optionally with @-mentions. The text passes through
     * StringUtils.checkXmlChar before it becomes the body. needDB is passed through, so a text
     * message may be sent without being stored.
     */
    public SIXmppMessage sendTextMessage(String to, String text, ArrayList<String> atList, Type chatType,
                                         boolean needDB) {
        if (to == null || text == null) {
            return null;
        }

        String filterstring = StringUtils.checkXmlChar(text);

        SIXmppMessage message;

        if (atList != null) {
            message = createMessage(
                    to,
                    atList,
                    SIXmppMessage.ContentType.TYPE_TEXT, chatType);
        } else {
            message = createMessage(
                    to,
                    SIXmppMessage.ContentType.TYPE_TEXT, chatType);
        }

        message.textContent = filterstring;
        sendMessage(
                message, false /* rejoinGroup */, needDB /* saveToDb */, false /* isForward */);
        return message;
    }

    /**
     * Location message that is stored in the database; sendLocMessageNoDB builds the same body
     * without storing it.
     */
    public SIXmppMessage sendLocMessage(String to, String coor,
                                        String mlplong, String mlplat, String mlploc, Type chatType) {
        if (to == null || coor == null || mlplong == null || mlplat == null
                || mlploc == null) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||"
                + "type="
                + 2
                + "|||"
                + "coor="
                + coor
                + "|||"
                + "long="
                + mlplong
                + "|||"
                + "lat="
                + mlplat
                + "|||"
                + "loc="
                + mlploc;
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_LOC,
                chatType);
        message.textContent = sb;
        sendMessage(message, false, true /* saveToDb */, false);
        return message;
    }

    /**
     * Same body as sendLocMessage but with needDB false. Because no row is written, later
     * sendMessageError and sendSuccess calls find nothing to update or notify.
     */
    public SIXmppMessage sendLocMessageNoDB(String to, String coor,
                                            String mlplong, String mlplat, String mlploc, Type chatType) {
        if (to == null || coor == null || mlplong == null || mlplat == null
                || mlploc == null) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||"
                + "type="
                + 2
                + "|||"
                + "coor="
                + coor
                + "|||"
                + "long="
                + mlplong
                + "|||"
                + "lat="
                + mlplat
                + "|||"
                + "loc="
                + mlploc;
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_LOC,
                chatType);
        message.textContent = sb;
        sendMessage(message, false, false /* saveToDb */, false);
        return message;
    }

    /**
     * Only to and path are required. A null desc is written into the body as "null".
     */
    public SIXmppMessage sendDynExpMessage(String to, String path, Type chatType,
                                           String desc) {
        if (to == null || path == null) {
            return null;
        }
        String sb = "m1_extend_msg@@@sitech-oncon@@@v1.0|||" + "type=" + 3 + "|||"
                + "name=" + path + "|||" + "desc=" + desc;
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_DYN_EXP,
                chatType);
        message.textContent = sb;
        sendMessage(message, false, true /* saveToDb */, false);
        return message;
    }

    /**
     * Both files must exist. The audio file is checked first, then the picture. If either is
     * missing, null is returned before anything is stored or sent.
     */
    public SIXmppMessage sendTalkPicMessage(String to, String pic, String audio, Type chatType) {
        if (to == null || audio == null || pic == null) {
            return null;
        }

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_TALK_PIC,
                chatType);
        message.imagePath = pic;
        message.audioPath = audio;

        File file = new File(audio);
        if (file.exists()) {
            message.audioFileSize = file.length();

            file = new File(pic);
            if (file.exists()) {
                message.imageFileSize = file.length();
            } else {
                return null;
            }

        } else {
            return null;
        }
        sendMessage(message, false, true /* saveToDb */, false);

        return message;
    }

    /**
     * interval is stored as the message's snapTime. A missing picture file returns null without
     * sending.
     */
    public SIXmppMessage sendSnapPicMessage(String to, String pic, int interval, Type chatType) {
        if (to == null || pic == null) {
            return null;
        }

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_SNAP_PIC,
                chatType);
        message.snapTime = interval;
        message.imagePath = pic;

        File file = new File(pic);
        if (file.exists()) {
            message.imageFileSize = file.length();
        } else {
            return null;
        }
        sendMessage(message, false, true /* saveToDb */, false);

        return message;
    }

    /**
     * Records the audio file size and sends only when the file exists; otherwise returns null.
     */
    public SIXmppMessage sendAudioMessage(String to, String path, Type chatType) {
        if (to == null || path == null) {
            return null;
        }

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_AUDIO,
                chatType);
        message.audioPath = path;
        File file = new File(path);
        if (file.exists()) {
            message.audioFileSize = file.length();
            sendMessage(message, false, true /* saveToDb */, false);
            return message;
        } else {
            return null;
        }
    }

    /**
     * The video file is checked first, then the thumbnail image. Both must exist or null is
     * returned.
     */
    public SIXmppMessage sendVideoMessage(String to, String imagePath,
                                          String videoPath, Type chatType) {
        if (to == null || videoPath == null || imagePath == null) {
            return null;
        }

        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_VIDEO,
                chatType);
        message.videoPath = videoPath;
        message.imagePath = imagePath;

        File file = new File(videoPath);
        if (file.exists()) {
            message.videoFileSize = file.length();

            file = new File(imagePath);
            if (file.exists()) {
                message.imageFileSize = file.length();
            } else {
                return null;
            }

        } else {
            return null;
        }
        sendMessage(message, false, true /* saveToDb */, false);

        return message;
    }

    /**
     * isOriginalImage is stored on the message. A missing file returns null without sending.
     */
    public SIXmppMessage sendImageMessage(String to, String pic,
                                          boolean isOriginalImage, Type chatType) {
        if (to == null || pic == null) {
            return null;
        }
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_IMAGE,
                chatType);
        message.imagePath = pic;
        message.isOriginalImage = isOriginalImage;
        File file = new File(pic);
        if (file.exists()) {
            message.imageFileSize = file.length();
            sendMessage(message, false, true /* saveToDb */, false);
            return message;
        } else {
            return null;
        }
    }

    /**
     * The file path is kept in imagePath and its name in imageName. Unlike the other file senders,
     * existence is not checked: a missing file has length 0 and is still sent.
     */
    public SIXmppMessage sendFileMessage(String to, String path, Type chatType) {
        if (to == null || path == null) {
            return null;
        }
        SIXmppMessage message = createMessage(to,
                SIXmppMessage.ContentType.TYPE_FILE,
                chatType);
        message.imagePath = path;
        File file;
        try {
            file = new File(path);
            message.imageFileSize = file.length();
            message.imageName = file.getName();
        } catch (Exception e) {

        }

        sendMessage(message, false, true /* saveToDb */, false);
        return message;
    }




    /**
     * 消息转发
     *
     * @param: textContent 消息内容
     * @param: to 目标
     * @param: chatType 会话类型
     * @param: contentType 内容类型
     * @return: 消息
     */
    public SIXmppMessage forwardMessage(String textContent, String to,
                                        Type chatType, ContentType contentType) {
        // Fields are filled by parsing the existing body. isForward true makes the public
        // sendMessage send it directly, with no upload.
        SIXmppMessage message = createMessage(to, contentType, chatType);
        message.textContent = textContent;
        OnconIMMessage.parseMsgBody(message, textContent);
        sendMessage(message, false, true, true);
        return message;
    }

    /**
     * The from argument becomes the recipient of the new message. A comma in it makes the message
     * BATCH; otherwise chatType is left at its default.
     */
    public SIXmppMessage m1_contact_p2p_send(String from, String msgBody,
                                             ContentType contentType) {
        SIXmppMessage message = createMessage(from,
                contentType,
                (from.indexOf(",") > -1) ? Type.BATCH
                        : null);
        message.textContent = msgBody;
        m1_contact_p2p_send(message);
        return message;
    }

    /**
     * Always sends over the HTTP interface, whatever the chat type, and always stores the message.
     * No timeout task is started, so the result comes only from the HTTP return value.
     */
    public void m1_contact_p2p_send(SIXmppMessage message) {
        final String packetid = message.id;
        tempMessageHashMap.put(message.id, message);

        message.status = SendStatus.STATUS_DRAFT;

        final IMDataDB mIMDataDB = IMDataDB.getInstance();
        SIXmppMessage temp = null;
        message.needDB = true;

        temp = mIMDataDB.queryMessageOfThreadById(message.to, message.id);
        if (temp == null) {
            if (message.to.indexOf(",") > -1) {
                mIMDataDB.insertMessage(message.to, message.to, message, Type.BATCH);
            } else {
                // Recipients without a comma are filed under a P2P thread here, unlike in the
                // public sendMessage, which uses the message's chatType.
                mIMDataDB.insertMessage(message.to, message.to, message, Type.P2P);
            }
        } else {
            mIMDataDB.updateMessage(message.to, message);
        }
        MsgManager.notifyStatusChanged(message);

        // With no network, the stored message is marked failed and its map entry removed before
        // returning.
        if (!NetworkStatusCheck.isNetworkConnected(mContext)) {
            // 断线情况下消息发送失败，跳出方法
            sendMessageError(message.to, message.id);
            tempMessageHashMap.remove(packetid);
            return;
        }

        OnconIMCore.getInstance().execFThread(new Runnable() {
            @Override
            public void run() {
                SIXmppMessage m = tempMessageHashMap.get(packetid);
                int retVal = mNetInterface.m1_contact_p2p_send(m.id,
                        ConnectionManager.getInstance().getUsername(), m.to,
                        m.textContent);
                if (retVal == 0) {
                    sendSuccess(m.to, m.id);
                } else {
                    sendMessageError(m.to, m.id);
                }
                tempMessageHashMap.remove(packetid);
            }
        });
    }

    /**
     * Sends a read receipt for msgId. The stanza reuses the acknowledged message's id, and the
     * sender's full JID includes the resource only when one is set. The recipient uses the
     * conference domain for groups and the user domain otherwise. Exceptions are logged and
     * swallowed.
     */
    public void sendReadMessage(String to, String msgId, boolean isGroup) {
        try {
            Message message = new Message();
            message.setFrom(ConnectionManager.getInstance().getUsername()
                    + "@"
                    + SIXmppAccout.domain
                    + (TextUtils.isEmpty(ConnectionManager.getInstance()
                    .getResouce()) ? "" : ("/" + ConnectionManager
                    .getInstance().getResouce())));
            message.setTo(to
                    + "@"
                    + (isGroup ? SIXmppAccout.conferenceDomain
                    : SIXmppAccout.domain));
            StringBuffer sb = new StringBuffer();
            sb.append("m1_feedback_msg@@@sitech-oncon@@@v1.0|||");
            sb.append("subtype=1");
            message.setBody(sb.toString());
            message.setStanzaId(msgId);
            if (isGroup) {
                message.setType(Message.Type.groupchat);
            } else {
                message.setType(Message.Type.chat);
            }
            ConnectionManager.getInstance().sendPacket(message);
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }

    }

    /**
     * Acknowledges a received message to its sender's bare JID, with the same stanza id and type.
     * For example, user@host/res becomes user@host.
     */
    public void sendFeedbackMessage(Message message) {
        try {
            Message fmessage = new Message();
            fmessage.setFrom(ConnectionManager.getInstance().getUsername()
                    + "@"
                    + SIXmppAccout.domain
                    + (TextUtils.isEmpty(ConnectionManager.getInstance()
                    .getResouce()) ? "" : ("/" + ConnectionManager
                    .getInstance().getResouce())));
            String fromtmp = message.getFrom().toString();
            fmessage.setTo(fromtmp.indexOf("/") >= 0 ? fromtmp.substring(0,
                    fromtmp.indexOf("/")) : fromtmp);
            StringBuffer sb = new StringBuffer();
            sb.append("m1_feedback_msg@@@ralreno-oncon@@@v1.0");
            fmessage.setBody(sb.toString());
            fmessage.setStanzaId(message.getStanzaId());
            fmessage.setType(message.getType());
            ConnectionManager.getInstance().sendPacket(fmessage);
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Announces the account as available with the given presence mode.
     */
    public void sendPresence(Presence.Mode mode) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(mode);
        ConnectionManager.getInstance().sendPacket(presence);
    }

    /* 撤回消息 */
    /**===============================================撤回消息===============================================**/
    public HashMap<String, SIXmppMessage> repealMessageHashMap = new HashMap<String, SIXmppMessage>();

    /**
     * Sends a recall request for msgId to a user or a group. The request gets its own new UUID
     * stanza id. Its body names sender, recipient, chat type (2 for a group, 1 otherwise) and the
     * recalled id. The local request object is kept only in repealMessageHashMap, not in the
     * database.
     */
    public void repealMessage(String from, String msgId, boolean isGroup) {
        String id = UUID.randomUUID().toString();
        try {
            SIXmppMessage message = new SIXmppMessage();
            message.id = id;
            message.contentType = ContentType.TYPE_REPEAL;
            StringBuffer sb = new StringBuffer();
            sb.append("m1_extend_msg@@@sitech-oncon@@@v1.0|||");
            sb.append("type=" + 42);
            sb.append("|||");
            sb.append("from=" + ConnectionManager.getInstance().getUsername());
            sb.append("|||");
            sb.append("to=" + from);
            sb.append("|||");
            sb.append("chattype="
                    + (isGroup ? 2 : 1));
            sb.append("|||");
            sb.append("msgid=" + msgId);
            message.textContent = sb.toString();
            message.to = from;

            Message msg = new Message();
            msg.setFrom(ConnectionManager.getInstance().getUsername()
                    + "@"
                    + SIXmppAccout.domain
                    + (TextUtils.isEmpty(ConnectionManager.getInstance()
                    .getResouce()) ? "" : ("/" + ConnectionManager
                    .getInstance().getResouce())));
            msg.setTo(from
                    + "@"
                    + (isGroup ? SIXmppAccout.conferenceDomain
                    : SIXmppAccout.domain));
            msg.setBody(sb.toString());
            msg.setStanzaId(id);
            if (isGroup) {
                msg.setType(Message.Type.groupchat);
            } else {
                msg.setType(Message.Type.chat);
            }
            // Stored before the packet is sent, so a fast confirmation can already find it.
            repealMessageHashMap.put(id, message);
            ConnectionManager.getInstance().sendPacket(msg);
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }

    }

    /**
     * Handles confirmation of a recall this client sent. The packet's stanza id finds the request,
     * and the recalled msgid is parsed back from its body. An absent msgid is passed on as an
     * empty string. The local copy is then recalled in the database and the UI is notified.
     */
    public void repealSuccess(String from, Message packet) {
        try {
            SIXmppMessage message = repealMessageHashMap.get(packet
                    .getStanzaId());
            if (message != null) {
                String extendMessage = message.textContent;
                HashMap<String, String> hashMap = OnconIMMessage.parseExtMsg(extendMessage);
                String msgId = "";
                if (hashMap.containsKey("msgid")) {
                    msgId = hashMap.get("msgid");
                }
                SIXmppMessage msg = IMDataDB.getInstance().repealMessage(from,
                        msgId);
                if (msg != null) {
                    MsgManager.notifyStatusChanged(msg);
                }
            }
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Handles a recall sent by someone else. The msgid is read from the incoming body and the
     * local copy is recalled. Only when a stored message was found is the UI notified and a
     * feedback reply sent back to the sender.
     */
    public void handleRepeal(String from, Message packet) {
        try {
            String extendMessage = packet.getBody();
            HashMap<String, String> hashMap = OnconIMMessage.parseExtMsg(extendMessage);
            String msgId = "";
            if (hashMap.containsKey("msgid")) {
                msgId = hashMap.get("msgid");
            }
            SIXmppMessage msg = IMDataDB.getInstance().repealMessage(from,
                    msgId);
            if (msg != null) {
                MsgManager.notifyReceiveMessage(from, msg);
                sendFeedbackMessage(packet);
            }
        } catch (Exception e) {
            Logger.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
    /**===============================================撤回消息===============================================**/
}
