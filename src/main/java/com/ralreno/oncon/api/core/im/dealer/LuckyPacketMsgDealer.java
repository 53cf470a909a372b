/*
 * Handles lucky-packet notices, choosing the action by the "subtype" key in a map the caller has
 * already parsed. Subtypes 9, 10 and 11 are stored as conversation messages through
 * handleReceivedMessage. Each also passes its parsed notice to LuckyPacketManager. Every branch,
 * including unknown subtypes, ends with sendFeedbackMessage. The parse helpers copy key/value
 * pairs into typed notice objects. getOnconId and getSender apply the same id rules without
 * storing anything.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class LuckyPacketMsgDealer extends BaseMsgDealer {

	public void handleMessage(Message message, HashMap<String, String> map) {
		// The subtype branches parse msg.textContent again into a typed notice, separately from
		// the map argument.
		SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(
			message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		// Subtypes 8 and 12 are only acknowledged, with no message stored.
		if ("8".equals(map.get("subtype"))) { // 发红包成功
			/**
			 * 由客户端在 发送红包的时候 主动触发 不做处理 不需要反馈状态但需要回反馈
			 */
			sendFeedbackMessage(message);
		} else if ("9".equals(map.get("subtype"))) { // 收到新红包
			LuckyPackeSendMessage sendmsg = parseSendMessage(msg.textContent);
			// An ntfy_recv_type of "0" means P2P. Any other value, including a missing one, means
			// GROUP.
			Type chatType = "0".equals(sendmsg.ntfy_recv_type) ? Type.P2P : Type.GROUP;
			// The conversation id is ntfy_recv for a group, and also for a P2P packet the user
			// sent; otherwise it is the sender. Example: user "me" sends to "bob" in P2P, giving
			// id "bob" and username "me".
			String id = sendmsg.coupon_sender;
			String username = id;
			if (chatType == Type.GROUP) {
				id = sendmsg.ntfy_recv; //群聊
			} else if(ConnectionManager.getInstance().getUsername().equals(id)){
				id = sendmsg.ntfy_recv;//自己
				username = sendmsg.coupon_sender;
			}
			
			msg.from = username;
			msg.chatType = chatType;
			// A packet the user sent is stored as sent with no status. Anyone else's is stored as
			// received and flagged as new.
			if (ConnectionManager.getInstance().getUsername().equals(username)) {
				// 自己处理自已发的消息
				msg.sourceType = SourceType.SEND_MESSAGE;
				msg.status = SendStatus.STATUS_NULL;
			} else {
				msg.sourceType = SourceType.RECEIVE_MESSAGE;
				setNewMsgFlag(msg);
			}

			// The message is stored and acknowledged first, and the manager is notified last.
			handleReceivedMessage(id, id, msg, message, true, chatType, true);
			sendFeedbackMessage(message);//在接收消息后发送反馈消息 省掉异步 
			LuckyPacketManager.notifySendLuckyPacket(sendmsg);
		} else if ("10".equals(map.get("subtype"))) { // 红包被抢完或者过期了
			LuckyPackeDisburseMessage disburseMessage = parseDisburseMessage(msg.textContent);
			Type chatType = "0".equals(disburseMessage.ntfy_recv_type) ? Type.P2P : Type.GROUP;
			// Uses the same conversation-id rule as subtype 9, but here msg.from keeps the value
			// set during conversion.
			String id = disburseMessage.coupon_sender;
			if (chatType == Type.GROUP) {
				id = disburseMessage.ntfy_recv;
			} else if(ConnectionManager.getInstance().getUsername().equals(id)){
				id = disburseMessage.ntfy_recv;
			}
			msg.chatType = chatType;

			// Unlike subtype 9, this test compares the conversation id computed above rather than
			// the sender.
			if (ConnectionManager.getInstance().getUsername().equals(id)) {
				// 自己处理自已发的消息
				msg.sourceType = SourceType.SEND_MESSAGE;
				msg.status = SendStatus.STATUS_NULL;
			} else {
				msg.sourceType = SourceType.RECEIVE_MESSAGE;
				setNewMsgFlag(msg);
			}
			
			handleReceivedMessage(id, id, msg, message, true, chatType, true);
			sendFeedbackMessage(message);//在接收消息后发送反馈消息 省掉异步 
			LuckyPacketManager.notifyDisburseLuckyPacket(disburseMessage);
		} else if ("11".equals(map.get("subtype"))) { // 红包入账，领取成功
			LuckyPackeEnterAccountMessage enterAccountMessage = parseEnterAccountMessage(msg.textContent);
			Type chatType = "0".equals(enterAccountMessage.ntfy_recv_type) ? Type.P2P : Type.GROUP;
			String id = enterAccountMessage.coupon_sender;
			if (chatType == Type.GROUP) {
				id = enterAccountMessage.ntfy_recv;
			} else if(ConnectionManager.getInstance().getUsername().equals(id)){
				id = enterAccountMessage.ntfy_recv;
			}
			
			// Again the conversation id, not coupon_sender, decides between sent and received.
			if (ConnectionManager.getInstance().getUsername().equals(id)) {
				// 自己处理自已发的消息
				msg.sourceType = SourceType.SEND_MESSAGE;
				msg.status = SendStatus.STATUS_NULL;
			} else {
				msg.sourceType = SourceType.RECEIVE_MESSAGE;
				setNewMsgFlag(msg);
			}

			handleReceivedMessage(id, id, msg, message, true, chatType, true);
			sendFeedbackMessage(message);//在接收消息后发送反馈消息 省掉异步 
			LuckyPacketManager.notifyEnterAccountLuckyPacket(enterAccountMessage);
		} else if ("12".equals(map.get("subtype"))) { // 红包超时过期
			// 接受超时 不处理 不需要回执状态
			sendFeedbackMessage(message);
		} else {
			// Unrecognized subtypes are still acknowledged.
			sendFeedbackMessage(message);//接收到不认识的消息 也发送反馈消息
		}

	}

	/**
	 * Each String overload parses the text into a map and then delegates to the map version. Keys
	 * that are missing become null fields.
	 */
	public LuckyPackeSendMessage parseSendMessage(String extmsg) {
		return parseSendMessage(OnconIMMessage.parseExtMsg(extmsg));
	}

	public LuckyPackeSendMessage parseSendMessage(HashMap<String, String> extmsg) {
		LuckyPackeSendMessage message = new LuckyPackeSendMessage();
		message.couponid = extmsg.get("couponid");
		message.order_no = extmsg.get("order_no");
		message.coupon_type = extmsg.get("coupon_type");
		message.title = extmsg.get("title");
		message.wishing = extmsg.get("wishing");
		message.sys_alert = extmsg.get("sys_alert");
		message.send_time = extmsg.get("send_time");
		message.expire_time = extmsg.get("expire_time");
		message.coupon_sender = extmsg.get("coupon_sender");
		message.ntfy_recv_type = extmsg.get("ntfy_recv_type");
		message.ntfy_recv = extmsg.get("ntfy_recv");
		// coupon_recv is a comma-separated list. For example, "a,b" adds two entries, while an
		// empty or missing value leaves the list as it was.
		String coupon_recv = extmsg.get("coupon_recv");
		if (!TextUtils.isEmpty(coupon_recv)) {
			String[] coupon_recvs = coupon_recv.split(",");
			if (coupon_recvs != null) {
				for (String s : coupon_recvs) {
					message.coupon_recv.add(s);
				}
			}
		}
		message.coupon_amount = extmsg.get("coupon_amount");
		return message;
	}

	public LuckyPackeDisburseMessage parseDisburseMessage(String extmsg) {
		return parseDisburseMessage(OnconIMMessage.parseExtMsg(extmsg));
	}

	public LuckyPackeDisburseMessage parseDisburseMessage(HashMap<String, String> extmsg) {
		LuckyPackeDisburseMessage message = new LuckyPackeDisburseMessage();
		message.couponid = extmsg.get("couponid");
		message.order_no = extmsg.get("order_no");
		message.coupon_type = extmsg.get("coupon_type");
		message.coupon_payto = extmsg.get("coupon_payto");
		message.coupon_sender = extmsg.get("coupon_sender");
		message.alert_msg = extmsg.get("alert_msg");
		message.ntfy_recv_type = extmsg.get("ntfy_recv_type");
		message.ntfy_recv = extmsg.get("ntfy_recv");
		return message;
	}

	public LuckyPackeOvertimeMessage parseOvertimeMessage(String extmsg) {
		return parseOvertimeMessage(OnconIMMessage.parseExtMsg(extmsg));
	}

	/**
	 * Only the fields present in an expiry notice are copied.
	 */
	public LuckyPackeOvertimeMessage parseOvertimeMessage(HashMap<String, String> extmsg) {
		LuckyPackeOvertimeMessage message = new LuckyPackeOvertimeMessage();
		message.couponid = extmsg.get("couponid");
		message.order_no = extmsg.get("order_no");
		message.coupon_type = extmsg.get("coupon_type");
		message.title = extmsg.get("title");
		message.wishing = extmsg.get("wishing");
		message.sys_alert = extmsg.get("sys_alert");
		message.expire_time = extmsg.get("expire_time");
		return message;
	}

	public LuckyPackeEnterAccountMessage parseEnterAccountMessage(String extmsg) {
		return parseEnterAccountMessage(OnconIMMessage.parseExtMsg(extmsg));
	}

	public LuckyPackeEnterAccountMessage parseEnterAccountMessage(HashMap<String, String> extmsg) {
		LuckyPackeEnterAccountMessage message = new LuckyPackeEnterAccountMessage();
		message.couponid = extmsg.get("couponid");
		message.order_no = extmsg.get("order_no");
		message.coupon_type = extmsg.get("coupon_type");
		message.coupon_payto = extmsg.get("coupon_payto");
		message.coupon_sender = extmsg.get("coupon_sender");
		message.pay_status = extmsg.get("pay_status");
		message.pay_time = extmsg.get("pay_time");
		message.alert_msg = extmsg.get("alert_msg");
		message.ntfy_recv_type = extmsg.get("ntfy_recv_type");
		message.ntfy_recv = extmsg.get("ntfy_recv");
		return message;
	}

	/**
	 * Returns the conversation id for type "1001" with subtypes 9 to 11, using the same rules as
	 * handleMessage. Any other type or subtype returns "".
	 */
	public String getOnconId(HashMap<String, String> extmsg) {

		String id = "";
		if ("1001".equals(extmsg.get("type"))) {
			if ("9".equals(extmsg.get("subtype"))) { // 收到新红包
				LuckyPackeSendMessage sendmsg = parseSendMessage(extmsg);
				Type chatType = "0".equals(sendmsg.ntfy_recv_type) ? Type.P2P : Type.GROUP;
				id = sendmsg.coupon_sender;
				if (chatType == Type.GROUP) {
					id = sendmsg.ntfy_recv;
				} else if(ConnectionManager.getInstance().getUsername().equals(id)){
					id = sendmsg.ntfy_recv;
				}
			} else if ("10".equals(extmsg.get("subtype"))) { // 红包被抢完或者过期了
				LuckyPackeDisburseMessage disburseMessage = parseDisburseMessage(extmsg);
				Type chatType = "0".equals(disburseMessage.ntfy_recv_type) ? Type.P2P : Type.GROUP;
				id = disburseMessage.coupon_sender;
				if (chatType == Type.GROUP) {
					id = disburseMessage.ntfy_recv;
				}else if(ConnectionManager.getInstance().getUsername().equals(id)){
					id = disburseMessage.ntfy_recv;
				}
			} else if ("11".equals(extmsg.get("subtype"))) { // 红包入账，领取成功
				LuckyPackeEnterAccountMessage enterAccountMessage = parseEnterAccountMessage(extmsg);
				Type chatType = "0".equals(enterAccountMessage.ntfy_recv_type) ? Type.P2P : Type.GROUP;
				id = enterAccountMessage.coupon_sender;
				if (chatType == Type.GROUP) {
					id = enterAccountMessage.ntfy_recv;
				}else if(ConnectionManager.getInstance().getUsername().equals(id)){
					id = enterAccountMessage.ntfy_recv;
				}
			}
		}

		return id;
	}

	/**
	 * Returns coupon_sender for type "1001" with subtypes 9 and 10, read in both cases through
	 * parseSendMessage. Otherwise it returns "".
	 */
	public String getSender(HashMap<String, String> extmsg) {
		String sender = "";
		if ("1001".equals(extmsg.get("type"))) {
			if ("9".equals(extmsg.get("subtype"))) { // 收到新红包
				LuckyPackeSendMessage sendmsg = parseSendMessage(extmsg);
				Type chatType = "0".equals(sendmsg.ntfy_recv_type) ? Type.P2P : Type.GROUP;
				sender = sendmsg.coupon_sender;
			} else if ("10".equals(extmsg.get("subtype"))) { // 红包被抢完或者过期了
				LuckyPackeSendMessage sendmsg = parseSendMessage(extmsg);
				Type chatType = "0".equals(sendmsg.ntfy_recv_type) ? Type.P2P : Type.GROUP;
				sender = sendmsg.coupon_sender;
			}
		}
		return sender;
	}

}
