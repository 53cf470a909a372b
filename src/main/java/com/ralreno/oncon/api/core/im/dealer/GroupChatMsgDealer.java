/*
 * Processes incoming group-chat stanzas. Each stanza is converted to an SIXmppMessage. Copies of
 * the user's own messages coming back from the room are used to confirm recalls, refresh send
 * times and send read receipts. Server feedback bodies and messages already stored are dropped,
 * and only new messages reach the inherited handleMessage. Every exit path acknowledges through
 * the parent dealer's receipt helpers.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.util.TimeUtils;

import org.jivesoftware.smack.packet.Message;

public class GroupChatMsgDealer extends ChatMsgDealer {
	
	public void handleGroupMessage(Message message) {
		String jid = ConnectionManager.getInstance().getUsername();

		String roomid = message.getFrom().toString().split("@")[0];

		if (message.getType() == Message.Type.groupchat) { // 群聊

			SIXmppMessage recvmsg = OnconIMMessage.createSIXmppMessageBySmackMessage(
				message,
				SIXmppMessage.SourceType.RECEIVE_MESSAGE, true);
			// A stanza that cannot be converted still gets a received receipt before it is
			// dropped.
			if (recvmsg == null) {
				// 发送已接收回执
				sendFeedbackMessage(message);
				return;
			}

			// Copies of the user's own messages arrive here. A pending recall is confirmed. A
			// message already stored locally only gets its time refreshed and is acknowledged.
			// Otherwise the message is recorded as sent.
			if (recvmsg.from.equals(jid)) {
				if (MsgSender.getInstance().repealMessageHashMap
					.containsKey(message.getStanzaId())) {
					MsgSender.getInstance().repealSuccess(roomid, message);
					sendReadMessage(roomid, recvmsg.id, true);
					return;
				}
				SIXmppMessage _m = IMDataDB.getInstance()
					.queryMessageOfThreadById(roomid,
						recvmsg.id);
				if (_m != null) {
					// 更新时间
					long mtime = OnconIMMessage.getMessageSendTime(message);
					// A send time of zero leaves the stored time unchanged.
					if (mtime != 0) {
						recvmsg.time = TimeUtils.getStringByTime(mtime);
						IMDataDB.getInstance()
							.updateMessageSendTime(roomid, message.getStanzaId(),
								recvmsg.time);
					}
					// 群发送自己会收到两条消息，只需发读回执
					//发读回执
					sendReadMessage(roomid,recvmsg.id, true);
					// 收到本地已存在的消息，发送接收回执
					arrivedSuccess(roomid, message);
					return;
				}
				// 收到的自己发的消息没在记录中查到,则保存为自己发的消息
				recvmsg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
				recvmsg.status = SIXmppMessage.SendStatus.STATUS_NULL;
				handleMessage(message, recvmsg, true,false);
				//发读回执
				sendReadMessage(roomid,recvmsg.id, true);
			}
			String body = OnconIMMessage.getMsgBody(message);
			// 过滤打开新消息模式时产生的反馈消息
			if (body.trim().equals(
				"server_feedback_msg@@@ralreno-oncon@@@v1.0")) {
				return;
			}
			// 过滤反馈消息
			if (body.trim().equals(
				"server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
				return;
			}
			
			// If this message id is already stored for the room, only the received receipt is
			// sent.
			if (IMDataDB.getInstance().queryMessageOfThreadById(roomid,
				recvmsg.id) != null) {
				// 本地已存在的消息，回发接收成功消息
				sendFeedbackMessage(message);
				return;
			}

			handleMessage(message, recvmsg, true, true);

		}
	}
	
}
