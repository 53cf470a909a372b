/*
 * Keeps one shared instance that moves message state between the network layer, the local IMDataDB
 * store and the registered listeners. getMsgStatus fetches remote message status only when some
 * thread has unread messages, then hands each parsed entry to ExtMsgDealer. syncMsg,
 * arrivedSuccess, readed, getMessageReadids and urgent_notify each update a stored message and
 * then, except syncMsg, report it through the static notify methods or a listener. Those notify
 * methods take listener lists from ListenerManager and call every listener in turn.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppMessage.UrgeStatus;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UrgeNotifyListener;
import unnamed.UrgeNotifyResult;

public class MsgManager extends BaseManager{
	
	private static MsgManager instance = null;
	private static final Object obj = new Object();
	
	/**
	 * Double-checked creation under the static lock, so concurrent first calls still end up
	 * sharing one instance.
	 */
	public static MsgManager getInstance(){
		if(instance == null){
			synchronized (obj) {
				if(instance == null){
					instance = new MsgManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Does nothing unless at least one stored thread has a positive summed newmsgcount, so the
	 * network call is skipped when nothing is unread.
	 */
	public void getMsgStatus(){
		ArrayList<SIXmppThreadInfo> threads = IMDataDB.getInstance().queryAllThreads();
		if(threads == null || threads.size()== 0){
			return;
		}
		int count = 0;
		// Stops at the first point where the running sum turns positive; for counts 0, 0, 3 it
		// stops on the third thread with count 3 and goes on to query.
		for(int i=0,l=threads.size();i<l;i++){
			SIXmppThreadInfo thread = threads.get(i);
			count = count + thread.newmsgcount;
			if(count>0){
				break;
			}
		}
		if(count == 0){
			return;
		}
		//直接取消息状态
		ArrayList<String> extMsgList = mNetInterface.get_msg_status();
		// Each returned string is parsed as an ext message and given to dealExtMsg23 in the order
		// the server returned it.
		if(extMsgList.size()>0){
			for(int i=0,l=extMsgList.size();i<l;i++){
				String extMsg = extMsgList.get(i);
				OnconIMMessage msg = OnconIMMessage.parseExtMsg(extMsg);
				ExtMsgDealer.dealExtMsg23(msg);
			}
		}
	}
	
	/**回调接收到消息
	 * @param type
	 * @param msg
	 */
	public static void notifyReceiveMessage(String type, SIXmppMessage msg){
		// Calls receiveMessage on every non-null receive listener with the same type and message.
		ArrayList<SIXmppReceiveMessageListener> listeners =
			ListenerManager.getInstance().getmReceiveMessageListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppReceiveMessageListener>
				_temps = new ArrayList<SIXmppReceiveMessageListener>();
			// Iterates over a copy, so a listener that registers or unregisters during the
			// callback does not change the list being walked.
			_temps.addAll(listeners);
			for(SIXmppReceiveMessageListener _temp:_temps){
				if(_temp != null){
					try{
						// A failing listener is logged and the remaining listeners are still
						// called; any other failure in the outer block is silently dropped.
						_temp.receiveMessage(type, msg);
					}catch(Exception e){
						Logger.error(Constants.LOG_TAG,e.getMessage(), e);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**回调更新消息
	 * @param type
	 * @param msgs
	 */
	public static void notifyViewMessage(String type, ArrayList<SIXmppMessage> msgs){
		// Same dispatch pattern as notifyReceiveMessage, but delivers a batch of messages through
		// viewMessage.
		ArrayList<SIXmppReceiveMessageListener> listeners =
			ListenerManager.getInstance().getmReceiveMessageListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppReceiveMessageListener>
				_temps = new ArrayList<SIXmppReceiveMessageListener>();
			_temps.addAll(listeners);
			for(SIXmppReceiveMessageListener _temp:_temps){
				if(_temp != null){
					try{
						_temp.viewMessage(type, msgs);
					}catch(Exception e){
						Logger.error(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**回调消息状态变化(删除或，发送成功，发送失败，阅读成功等)
	 * @param msgs
	 */
	public static void notifyStatusChanged(ArrayList<SIXmppMessage> msgs){
		// Batch variant: each send listener gets the whole list in one statusChanged call.
		ArrayList<SIXmppSendMessageListener> listeners =
			ListenerManager.getInstance().getmSendMessageListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppSendMessageListener>
				_temps = new ArrayList<SIXmppSendMessageListener>();
			_temps.addAll(listeners);
			for(SIXmppSendMessageListener _temp:_temps){
				if(_temp != null){
					try{
					_temp.statusChanged(msgs);
					}catch(Exception e){
						Logger.error(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**回调消息状态变化(删除或，发送成功，发送失败，阅读成功等)*/
	public static void notifyStatusChanged(SIXmppMessage msg){
		// Single-message variant used by arrivedSuccess, readed and urgent_notify after they
		// change a stored message.
		ArrayList<SIXmppSendMessageListener> listeners =
			ListenerManager.getInstance().getmSendMessageListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppSendMessageListener>
				_temps = new ArrayList<SIXmppSendMessageListener>();
			_temps.addAll(listeners);
			for(SIXmppSendMessageListener _temp:_temps){
				if(_temp != null){
					try{
					_temp.statusChanged(msg);
					}catch(Exception e){
						Logger.error(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	public void syncMsg(SIXmppMessage msg, Type type, boolean isSend){
		IMDataDB imdb = IMDataDB.getInstance();
		// The thread key is the other party: msg.to when isSend or for SEND_MESSAGE, msg.from for
		// RECEIVE_MESSAGE; any other source type leaves it empty and neither insert nor update
		// below runs.
		String subject = "";
		if(isSend){//自己发给自己的消息
			subject = msg.to;
		}else{
			if(msg.sourceType == SourceType.SEND_MESSAGE){
				subject = msg.to;
			}else if(msg.sourceType == SourceType.RECEIVE_MESSAGE){
				subject = msg.from;
			}
		}
		// Insert when no message with this id exists in that thread, otherwise overwrite it; type
		// is only used on insert, where the same party is passed as both thread arguments.
		SIXmppMessage insertedMsg = imdb.queryMessageOfThreadById(subject, msg.id);
		if(insertedMsg == null){
			//插入
			if(isSend){//自己发给自己的消息
				imdb.insertMessage(msg.to,msg.to,msg,type);
			}else{
				if(msg.sourceType == SourceType.SEND_MESSAGE){
					imdb.insertMessage(msg.to,msg.to,msg,type);
				}else if(msg.sourceType == SourceType.RECEIVE_MESSAGE){
					imdb.insertMessage(msg.from, msg.from, msg, type);
				}
			}
		}else{
			//更新
			if(isSend){//自己发给自己的消息
				imdb.updateMessage(msg.to, msg);
			}else{
				if(msg.sourceType == SourceType.SEND_MESSAGE){
					imdb.updateMessage(msg.to, msg);
				}else if(msg.sourceType == SourceType.RECEIVE_MESSAGE){
					imdb.updateMessage(msg.from, msg);
				}
			}
		}
	}
	
	public void getMessageReadids(final String roomJID, final SIXmppMessage d, final SIXmppReadMessageListener listener){
		OnconIMCore.getInstance().execBThread(new Thread(){
			@Override
			public void run() {
				// Runs on a background thread from OnconIMCore; nothing is stored and the listener
				// is not called when the server returns an empty string.
				String readids = new NetInterface().query_groupmsg_state(roomJID, d.id);
				if(!TextUtils.isEmpty(readids)){
					d.read_ids = readids;
					try{
						JSONObject jsn = new JSONObject(readids);
						// The unread count is the noreadlist length as a string, e.g. ["a","b"]
						// gives "2"; an empty list also marks the message read. JSON errors are
						// ignored and the raw string is still saved.
						if(jsn.has("noreadlist") && !jsn.isNull("noreadlist")){
							d.noread_count = jsn.getJSONArray("noreadlist").length()+"";
							if(jsn.getJSONArray("noreadlist").length() == 0){
								d.status = SIXmppMessage.SendStatus.STATUS_READED;
							}
						}
					}catch(Exception e){
					}
					// The raw server string is persisted as the read ids before the listener sees
					// the updated message.
					IMDataDB.getInstance().updateMessageReadids(roomJID, d.id, readids);
					if(listener != null){
						listener.readMessage(roomJID, d);
					}
				}
			}
		});
	}
	
	
	private static final String PREFERENCE_KEY_GETMSGSTATUS_QRYTIME = "oncon_im_getmsgstatus_qrytime";
	
	public String getMsgStatusLastQryTime(){
		// Returns an empty string until setMsgStatusLastQryTime has stored a value in the private
		// "oncon_im" preferences.
		SharedPreferences sp = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		return sp.getString(PREFERENCE_KEY_GETMSGSTATUS_QRYTIME, "");
	}
	
	public void setMsgStatusLastQryTime(String qrytime){
		SharedPreferences sp = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFERENCE_KEY_GETMSGSTATUS_QRYTIME, qrytime);
		// commit writes synchronously, so a read right after this call sees the new time.
		editor.commit();
	}
	
	/**
	 * 消息到达状态
	 * @param roomJID
	 * @param message
	 */
	public void arrivedSuccess(String roomJID, Message message){
		String username = ConnectionManager.getInstance().getUsername();
		try{
			SIXmppMessage sm = new SIXmppHistoryManager(mContext, username).getMessageById(roomJID, message.getStanzaId());
			if(sm != null){
				// An arrival receipt never downgrades a message already marked read; listeners are
				// notified either way, with whatever status the message now has.
				if(sm.status.ordinal() != SendStatus.STATUS_READED.ordinal()){
					sm.status = SendStatus.STATUS_ARRIVED;
					IMDataDB.getInstance().updateMessageStatusArrived(roomJID, message.getStanzaId());
				}
				notifyStatusChanged(sm);
			}
		}catch(Exception e){
			Logger.error(Constants.LOG_TAG,e.getMessage(), e);
		}
	}
	
	/**
	 * 消息已读状态
	 * @param roomJID
	 * @param message
	 */
	public void readed(String roomJID, Message message){
		try{
			String username = ConnectionManager.getInstance().getUsername();
			SIXmppMessage sm = new SIXmppHistoryManager(mContext, username).getMessageById(roomJID, message.getStanzaId());
			if(sm != null){
				// Read receipts set the status unconditionally, since read is the final state
				// here.
				sm.status = SendStatus.STATUS_READED;
				IMDataDB.getInstance().updateMessageStatusReaded(roomJID, message.getStanzaId());
				notifyStatusChanged(sm);
			}
		}catch(Exception e){
			Logger.error(Constants.LOG_TAG,e.getMessage(), e);
		}
	}
	
	/**
	 * 消息催读
	 * @param appid
	 * @param msgId
	 * @param content
	 * @param notificationType
	 * @param fromMobile
	 * @param toMobile
	 * @param entercode
	 * @param isGroup
	 * @param listener
	 */
	public void urgent_notify(final String appid, final String msgId, final String content, 
			final String notificationType, final String fromMobile, final String toMobile, 
			final String entercode, final boolean isGroup,
			final UrgeNotifyListener listener){
		new Thread(){
			public void run() {
				// Runs on its own new thread; the type argument is "2" for a group message and "1"
				// for a one-to-one message.
				UrgeNotifyResult result = new NetInterface().urgent_notify(appid, msgId, 
						content, notificationType, 
						fromMobile, toMobile, entercode, isGroup?"2":"1");
				// Only a "0" result on a one-to-one message marks the stored message as urged,
				// looked up in the thread keyed by toMobile.
				if("0".equals(result.getResult())){
					if(!isGroup){
						String username = ConnectionManager.getInstance().getUsername();
						SIXmppMessage sm = new SIXmppHistoryManager(mContext, username).getMessageById(toMobile, msgId);
						if(sm != null){
							sm.urgestatus = UrgeStatus.URGE;
							IMDataDB.getInstance().updateMessageUrgeStatus(toMobile, msgId, sm.urgestatus);
							notifyStatusChanged(sm);
						}
					}
				}
				// The listener gets the result whether or not it succeeded, and is called on this
				// background thread.
				if(listener != null){
					listener.onResult(result);
				}
			};
		}.start();
	}
}
