/*
 * Routes each incoming one-to-one chat stanza by its trimmed body. Fixed server-feedback markers
 * update the state of a message sent earlier: sent or withdrawn, arrived, or read. Two markers are
 * ignored, and bodies starting with either of two extend-message prefixes are only acknowledged.
 * Any other body becomes an SIXmppMessage and goes to the inherited handleMessage, unless the
 * thread already holds a message with that id.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

public class P2PChatMsgDealer extends ChatMsgDealer {
	
	public void handleP2PMessage(Message message) {
		String username = ConnectionManager.getInstance().getUsername();
		// The sender's name is the part before the first "@". It keys the thread lookup below.
		String from = message.getFrom().toString().split("@")[0];
		String body = OnconIMMessage.getMsgBody(message);
		if (body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0"))
		{
			// If the stanza id is in the repeal map, this feedback answers a withdraw request
			// rather than a normal send.
			if (MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId()))
				MsgSender.getInstance().repealSuccess(from,message);
			else
				MsgSender.getInstance().sendSuccess(from,message);
			
		}
		else if (body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0"))
		{
			arrivedSuccess(from, message);
		}
		else if (body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1"))
		{
			readed(from, message);
		}
		else if (body.trim().equals("m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1")
				||body.trim().equals("m1_feedback_msg@@@ralreno-oncon@@@v1.0"))
		{//无处理
		}
		else if (body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=37")
				||body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=43")){
			sendFeedbackMessage(message);
			
	   }
		else
		{
			com.ralreno.oncon.api.SIXmppMessage mess = OnconIMMessage.createSIXmppMessageBySmackMessage(message,
					SIXmppMessage.SourceType.RECEIVE_MESSAGE);
			boolean isMsgReceived=true;
			// When the sender is the logged-in user, the message is stored as one we sent, and the
			// thread is keyed by the recipient instead.
			if(mess.from.equals(username))
			{
				mess.sourceType = com.ralreno.oncon.api.SIXmppMessage.SourceType.SEND_MESSAGE;
				mess.status = com.ralreno.oncon.api.SIXmppMessage.SendStatus.STATUS_SENT;
				from = message.getTo().toString().split("@")[0];
				isMsgReceived = false;
			}
			// If a message with this id already exists in the thread, it is only acknowledged
			// again, so it is never stored twice.
			if(IMDataDB.getInstance().queryMessageOfThreadById(from,mess.id)!=null){
				sendFeedbackMessage(message);
			}else{
				handleMessage(message,mess,false,isMsgReceived);
			}
		}
	}

}
