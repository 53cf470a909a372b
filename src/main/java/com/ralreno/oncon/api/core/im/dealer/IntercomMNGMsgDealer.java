/*
 * Handles intercom session notices. opt "0" creates a session and "1" ends it or changes its
 * members. A SIXmppThreadInfo is filled from the parsed body. On create, the message is stored as
 * arrived and announced through IntercomManager. On delete, the member count decides between
 * destroying the session and updating its members.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class IntercomMNGMsgDealer extends BaseMsgDealer {

	public void handleMessage(SIXmppMessage recvmsg, Message xmppmsg) {
		String jid = ConnectionManager.getInstance().getUsername();
		String body = xmppmsg.getBody().trim();
		SIXmppThreadInfo thread = new SIXmppThreadInfo();
		HashMap<String, String> map = OnconIMMessage.parseExtMsg(body);
		String opt = map.get("opt");// 0 创建; 1 删除
		String confno = map.get("confno");
		
		// The conversation id is confno with the user's own id and ampersands removed. For
		// example, "me&bob" with jid "me" gives "bob". A confno without the user's id is kept
		// whole as a group id.
		String jidId = confno.replace(jid, "").replace("&amp;", "")
			.replace("&", "");
		if (confno.indexOf(jid) >= 0) {
			thread.type = Type.P2P;
		} else {
			thread.type = Type.GROUP;
		}
		
		thread.username = jidId;
		// A count that is not numeric throws NumberFormatException out of this method.
		if(map.containsKey("count")){
			thread.intercomCount = Integer.parseInt(map.get("count"));
		}else{
			thread.intercomCount = 0;//如果无count字段，置0
		}
		
		
		String[] membersJid;
		
		// meblist holds "#"-separated ids. If it is missing, the member list is empty.
		if(map.containsKey("meblist")){
			membersJid =  map.get("meblist").split("#");
		}else{
			membersJid = new String[0];
		}
		
		ArrayList<String> memList = new ArrayList<String>();
		for (String s : membersJid) {
			memList.add(s);
		}
		thread.intercomMembers = memList;

		// A creation already stored for this conversation is ignored, and no receipt is sent here.
		if ("0".equals(opt)) {// 新增对讲
			SIXmppMessage m = IMDataDB.getInstance()
				.queryMessageOfThreadById(jidId, recvmsg.id);
			if (m != null) {
				return;
			}
			// The first listed member is taken as the creator. That decides whether the message
			// counts as sent or received.
			if (thread.intercomMembers.isEmpty()) {
				// 无成员列表，按收到的消息处理
				recvmsg.sourceType = SourceType.RECEIVE_MESSAGE;
			} else if (thread.intercomMembers.get(0).equals(jid)) {
				// 若是自己创建的消息
				recvmsg.sourceType = SourceType.SEND_MESSAGE;
				recvmsg.from = jid;
			} else {
				// 若是别人创建的消息
				recvmsg.sourceType = SourceType.RECEIVE_MESSAGE;
				recvmsg.from = thread.intercomMembers.get(0);
			}
			/**
			 * 消息设为已到
			 */
			recvmsg.status = SendStatus.STATUS_ARRIVED;
			// This type is decided separately from thread.type. Any "&" in confno means P2P, and
			// an empty confno leaves it null.
			Type chatType = null;
			if (!TextUtils.isEmpty(confno)) {
				chatType = confno.indexOf("&") > -1 ? Type.P2P : Type.GROUP;
			}
			setNewMsgFlag(recvmsg);
			// 存入数据库
			IMDataDB.getInstance().insertMessage(jidId, jidId, recvmsg,
				chatType);
			IMDataDB.getInstance().updateMessageStatusArrived(jidId,
				recvmsg.id);

			IntercomManager.notifyNewIntercom(thread, recvmsg);
		} else if ("1".equals(opt)) {// 删除对讲
			//删除对讲记录，或更新成员列表
			if (thread.intercomCount == 0) {
				IntercomManager.notifyDestoryIntercom(thread);
			}else{
				//更新成员列表
				IntercomManager.notifyUpdIntercomMems(thread);
			}
		}
	}

}
