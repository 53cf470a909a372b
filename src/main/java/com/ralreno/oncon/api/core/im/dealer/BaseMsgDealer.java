/*
 * Shared receive steps for the IM message dealers: a received message may be stored, its listeners
 * are always notified, and a feedback receipt is then sent for the original Smack Message. The
 * arrivedSuccess and readed methods first end the send-error tracking for the stanza id with the
 * matching status, then pass the receipt on to MsgManager.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

public class BaseMsgDealer {

	
	public void handleReceivedMessage(String threadid,String name, SIXmppMessage msg, Message mess,boolean isSaveDB,SIXmppThreadInfo.Type threadType,boolean isSendFeedBack){
		// A null thread id, message or stanza returns at once, with no notification and no
		// feedback.
		if(threadid == null
				|| msg == null
				|| mess == null){
			return;
		}
		boolean isInsertSuccess = false;
		if(isSaveDB){
			isInsertSuccess = IMDataDB.getInstance().insertMessage(threadid,name, msg, threadType);
		}
		MsgManager.notifyReceiveMessage(threadid,msg);
		
		// When saving, feedback goes out only if the insert succeeded, so a failed insert is never
		// acknowledged; without saving, feedback is sent whenever it was asked for.
		if(isSendFeedBack){
			if(isSaveDB){
				if(isInsertSuccess){
					sendFeedbackMessage(mess);
				}
			}else{
				sendFeedbackMessage(mess);
			}
		}
		
		
	}
	
	
	public void sendFeedbackMessage(Message mess){
		MsgSender.getInstance().sendFeedbackMessage(mess);
	}
	
	public void arrivedSuccess(String strType,Message mess){
		OnconIMCore.getInstance().termSendErrThread(mess.getStanzaId(), SIXmppMessage.SendStatus.STATUS_ARRIVED);
		MsgManager.getInstance().arrivedSuccess(strType,mess);
	}

	
	public void sendReadMessage(String onconid,String msg_id,boolean isthread){
		MsgSender.getInstance().sendReadMessage(onconid, msg_id, isthread);
	}
	
	public void readed(String strType,Message mess){
		OnconIMCore.getInstance().termSendErrThread(mess.getStanzaId(), SIXmppMessage.SendStatus.STATUS_READED);
		MsgManager.getInstance().readed(strType,mess);
	}
	
	public void setNewMsgFlag(SIXmppMessage msg){
		// For example, a message from our own username gets "0"; one from another user gets "1"
		// when onconArrived is "0", and "0" otherwise.
		msg.newMsgFlag = msg.from.equals(ConnectionManager.getInstance().getUsername())?
				"0"
				:"0".equals(msg.onconArrived)?"1":"0";
	}
}
