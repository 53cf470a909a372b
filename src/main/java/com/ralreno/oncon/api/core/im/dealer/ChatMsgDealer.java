/*
 * Routes one received chat message by its content type into the shared receive path of
 * BaseMsgDealer. The thread id and the stored name come from the sender's bare id. For a
 * one-to-one message sent by our own account, they come from the recipient's id instead. The group
 * flag chooses a GROUP or P2P thread. Voice-picture and snap-picture messages are stored only
 * after their file download finishes, inside the download listener, so their feedback is sent late
 * as well.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

public class ChatMsgDealer extends BaseMsgDealer{
	
	
	
	public void handleMessage(final Message msg,SIXmppMessage werrs,boolean iss,boolean isSendFeedBack){
		
		// With ONLY_DEAL_PUSH_MSG set, every type except a webpage message is acknowledged and
		// dropped without being stored or notified.
		if(IMConfig.ONLY_DEAL_PUSH_MSG){
			if(werrs.contentType != SIXmppMessage.ContentType.TYPE_WEBPAGE){
				sendFeedbackMessage(msg);
				return;
			}
		}
		
		
		String myonconid = ConnectionManager.getInstance().getUsername();
		final Context context = OnconIMCore.getInstance().getContext();
		// Bare ids are the part before "@", so "123@host/res" gives "123".
		String from=msg.getFrom().toString().split("@")[0];
		final String onconid = msg.getTo().toString().split("@")[0];
		// A non-group message whose sender is our own account is filed under the recipient, so it
		// lands in the thread with the other party.
		if(!iss && from.equals(myonconid)){
			from = onconid;
		}
		
		SIXmppThreadInfo.Type threadType = iss?SIXmppThreadInfo.Type.GROUP:SIXmppThreadInfo.Type.P2P;
		switch(werrs.contentType){
		case TYPE_IMAGE:
			/* 重新生成img路径 */
			String msgId = werrs.imageFileId;
			// The image and the thumbnail both point at the same temp path, built from
			// imageFileId.
			werrs.imagePath = IMDataDB.FILE_TEMP_DIC+msgId;
			werrs.thumbnailPath = IMDataDB.FILE_TEMP_DIC+msgId;
			
			setNewMsgFlag(werrs);
			handleReceivedMessage(from,from, werrs, msg,true,threadType,isSendFeedBack);
			break;
		case TYPE_AUDIO:
			setNewMsgFlag(werrs);
			handleReceivedMessage(from,from, werrs, msg,true,threadType,isSendFeedBack);
			break;
		case TYPE_VIDEO:
			setNewMsgFlag(werrs);
			handleReceivedMessage(from,from, werrs, msg,true,threadType,isSendFeedBack);
			break;
		case TYPE_TALK_PIC:
			// the picture's voice is fetched at once, so the viewer can play it
			final String onconid1 = from;
			// Storing, notifying and feedback all wait for this callback; findNoFile is not
			// checked, so the message is stored even when no file was found.
			werrs.downloadFile(context, SIXmppMessage.DownloadType.TYPE_AUDIO, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage downedmsg, boolean findNoFile) {
					setNewMsgFlag(downedmsg);
					handleReceivedMessage(onconid1,onconid1, downedmsg, msg,true,threadType,isSendFeedBack);
				}
			});
			break;
		case TYPE_SNAP_PIC:
			final String onconid2 = from;
			werrs.downloadFile(context, SIXmppMessage.DownloadType.TYPE_IMAGE, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage downedmsg, boolean findNoFile) {
					setNewMsgFlag(downedmsg);
					handleReceivedMessage(onconid2,onconid2, downedmsg, msg,true,threadType,isSendFeedBack);
				}
			});
			break;
		case TYPE_APP_MSG:
			// App messages skip setNewMsgFlag; the display name falls back to the sender id when
			// the nickname is empty.
			handleReceivedMessage(from,TextUtils.isEmpty(werrs.nickname) ? from : werrs.nickname, werrs, msg,true,threadType,isSendFeedBack);
			break;
		case TYPE_PUBLICACCOUNT_NAMECARD:
		case TYPE_IMAGE_TEXT:
		case TYPE_TEXT:
		case TYPE_HTML_TEXT:
		case TYPE_HTML_TEXT_2:
		case TYPE_LOC:
		case TYPE_DYN_EXP:
		case TYPE_NEWS:
		case TYPE_FILE:
		case TYPE_MUSIC:
		case TYPE_FRIENDCIRCLE_NOTI:
		case TYPE_HTML_TEXT_GENERAL:
		case TYPE_LINK_MSG:
		case TYPE_TEAM:
		case TYPE_INVOKE_OFFLINE_WEBAPP:
		case TYPE_LUCKY_PACKET_REFUND:
		case TYPE_WEBPAGE:
		case TYPE_WEBPAGE2:
		case TYPE_POPUP:
			setNewMsgFlag(werrs);
			handleReceivedMessage(from,TextUtils.isEmpty(werrs.nickname) ? from : werrs.nickname, werrs, msg,true,threadType,isSendFeedBack);
			break;
		case TYPE_APP_NOTI:
		case TYPE_CONFERENCE: // a meeting's event (conf@): to the listeners, kept in no chat
			// The isSaveDB argument is false here: listeners are notified and feedback is still
			// sent if asked for, but nothing is inserted.
			handleReceivedMessage(from,TextUtils.isEmpty(werrs.nickname) ? from : werrs.nickname, werrs, msg,false,
					threadType,isSendFeedBack);
			break;
		case TYPE_REPEAL:
			// A repeal is handed to MsgSender; no feedback is sent from this branch.
			MsgSender.getInstance().handleRepeal(from, msg);
			break;
		default:
			// Unknown content types are only acknowledged.
			sendFeedbackMessage(msg);
			break;
		}
	}
	
}
