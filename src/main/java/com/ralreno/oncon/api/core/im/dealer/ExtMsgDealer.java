/*
 * Handles extension messages whose body parseExtMsg turns into a key/value map. Each message is
 * dispatched on "type", and on "subtype" for some types. The branches cover roster head updates,
 * group join, destroy and role changes, read receipts and urge status, and hand-off to the
 * video-conference, intercom and lucky-packet dealers. The handleMsg and handleMsgNoFeedback
 * methods walk the same branches. Only handleMsg sends feedback receipts, and the other passes
 * false for feedback where it stores a message. Storing and notifying go through
 * handleReceivedMessage of BaseMsgDealer.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.RosterManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

import unnamed.Logger;

public class ExtMsgDealer extends BaseMsgDealer{
	
	
	/**
	 * The three sub-dealers are created once per ExtMsgDealer and reused for every message it
	 * handles.
	 */
	private VideoConfMNGMsgDealer mVideoConfMNGMsgDealer = new VideoConfMNGMsgDealer();
	private IntercomMNGMsgDealer mIntercomMNGMsgDealer = new IntercomMNGMsgDealer();
	private LuckyPacketMsgDealer mLuckyPacketMsgDealer = new LuckyPacketMsgDealer();
	
	public void handleMsg(Message msg){
			
			// The body must be non-null, since it is trimmed before parsing; a map without a
			// "type" key is only acknowledged.
			HashMap<String,String> xmls = OnconIMMessage.parseExtMsg(msg.getBody().trim());
			if(xmls.get("type") != null){
				if("0".equals(xmls.get("type"))){
					try{
						// Type 0: "mobile" holds entries split by "&&", each "id#value", and an id
						// containing "@" is cut to the part before it. For example, "a@h#x&&b#y"
						// updates heads (a,x) then (b,y). Any exception, such as a missing
						// "mobile" key or an entry without "#", is logged and stops the loop, but
						// feedback is still sent.
						String[] items = xmls.get("mobile").split("&&");
						for(String item:items){
							String[] tempitems = item.split("#");
							if(tempitems[0].indexOf("@")>-1){
								RosterManager.notifyRosterHeadUpdate(tempitems[0].split("@")[0], tempitems[1]);
							}else{
								RosterManager.notifyRosterHeadUpdate(tempitems[0], tempitems[1]);
							}
						}
					}catch(Exception e){
						Logger.error(Constants.LOG_TAG, e.getMessage(), e);
					}
					sendFeedbackMessage(msg);
				}else if("6".equals(xmls.get("type"))){
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					
					// Type 6 goes to the intercom dealer and is then acknowledged.
					mIntercomMNGMsgDealer.handleMessage(werrs, msg);
					
					sendFeedbackMessage(msg);
				}else if("9".equals(xmls.get("type"))){
					// Type 9: only subtypes 1 to 3 are stored in the sender's P2P thread, and the
					// insert then decides the feedback. Other subtypes get no feedback at all.
					if( "1".equals(xmls.get("subtype")) ||
							"2".equals(xmls.get("subtype")) ||
							"3".equals(xmls.get("subtype"))){
						SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
						setNewMsgFlag(werrs);
						handleReceivedMessage(werrs.from, werrs.from, werrs, msg,true,
								SIXmppThreadInfo.Type.P2P,true);
					}
				}else if("10".equals(xmls.get("type"))){
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					// Type 10 only notifies listeners, without storing.
					MsgManager.notifyReceiveMessage(werrs.from,werrs);
					sendFeedbackMessage(msg);
				}else if("15".equals(xmls.get("type"))){
					// 如果是群申请通过消息 加入 对应的群
					if("1".equals(xmls.get("subtype"))){
						// A missing thdappid or thdroomid becomes an empty string.
						String thdappid = xmls.containsKey("thdappid")?xmls.get("thdappid"):"";
						String thdroomid = xmls.containsKey("thdroomid")?xmls.get("thdroomid"):"";
						// Subtype 1 joins the group first, then stores the message in that group
						// thread. Feedback is off in that call because this branch acknowledges
						// once below.
						new GroupMNGMsgDealer().handleJoinGroupMessage( xmls.get("groupId"),  ConnectionManager.getInstance().getUsername(), null,thdappid,thdroomid);
						SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
						handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,true,SIXmppThreadInfo.Type.GROUP,false);
					}else if("2".equals(xmls.get("subtype"))){
						
						// Subtype 2 reads the group name before the group is destroyed. The name,
						// or an empty string for an unknown group, is appended to textContent as
						// "|||groupname=<name>". The message is then notified but not stored.
						SIXmppGroupInfo groupinfo = IMDataDB.getInstance().getGroupById(xmls.get("groupId"));
						String groupname = "";
						if(groupinfo != null){
							groupname = groupinfo.name;
						}
						GroupManager.getInstance().forceDestroyGroup(xmls.get("groupId"));
						SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
						werrs.textContent += "|||groupname=" + groupname;
						handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,false,SIXmppThreadInfo.Type.GROUP,false);
					}else if("3".equals(xmls.get("subtype"))){
						// Subtype 3 compares the role case-insensitively. Any other role changes
						// nothing, but the message is still stored in the group thread.
						if("owner".equalsIgnoreCase(xmls.get("role"))){
							GroupManager.getInstance().setOwner(xmls.get("groupId"), xmls.get("userjid"));
						}else if("member".equalsIgnoreCase(xmls.get("role"))){
							GroupManager.getInstance().setMember(xmls.get("groupId"), xmls.get("userjid"));
						}
						SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
						handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,true,SIXmppThreadInfo.Type.GROUP,false);
						
						
					}
					// Every type 15 message is acknowledged here, including subtypes that matched
					// no branch.
					sendFeedbackMessage(msg);
				}else if("21".equals(xmls.get("type"))){
					// 如果是新增或修改订阅服务消息 ，则创建公众账号的聊天会话列表
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					MsgManager.notifyReceiveMessage(werrs.from,werrs);
					sendFeedbackMessage(msg);
				}else if("22".equals(xmls.get("type"))){
					// This branch sends no feedback itself; everything is left to the
					// video-conference dealer.
					mVideoConfMNGMsgDealer.handleVideoConfMessage(msg, xmls);
				}else if("23".equals(xmls.get("type"))){
					// 消息已阅读（单点登录时使用）
					dealExtMsg23(xmls);
					sendFeedbackMessage(msg);
				}else if("25".equals(xmls.get("type"))){
					// 消息已阅读后回执
					ArrayList<SIXmppMessage> heads
					=IMDataDB.getInstance().updateSendMsgReaded(xmls.get("operator"),xmls.get("optime"));
					// Listeners are told only when at least one stored message was changed.
					if(heads.size()>0) MsgManager.notifyStatusChanged(heads);
					sendFeedbackMessage(msg);
				}else if("31".equals(xmls.get("type"))){
					// 达达动作
					String operator = xmls.containsKey("operator")?xmls.get("operator"):msg.getFrom().toString().split("@")[0];
					String msgid = xmls.containsKey("msgid")?xmls.get("msgid"):"";
					SIXmppMessage werrs = IMDataDB.getInstance().queryMessageOfThreadById(operator,msgid);
					// The update runs only when the message exists and is not yet URGE_ARRIVED, so
					// a repeated notice changes nothing and notifies no one twice. The in-memory
					// copy, the database row and the listeners are updated in that order.
					if(werrs != null && werrs.urgestatus != SIXmppMessage.UrgeStatus.URGE_ARRIVED){
						werrs.urgestatus = SIXmppMessage.UrgeStatus.URGE_ARRIVED;
						IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid, SIXmppMessage.UrgeStatus.URGE_ARRIVED);
						MsgManager.notifyStatusChanged(werrs);
					}
					sendFeedbackMessage(msg);
				}else if("32".equals(xmls.get("type"))){
					// 加入自主找回群消息
					if( "1".equals(xmls.get("subtype")) ||
							"2".equals(xmls.get("subtype")) ||
							"3".equals(xmls.get("subtype"))){
						SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
						MsgManager.notifyReceiveMessage(werrs.from,werrs);
						sendFeedbackMessage(msg);
					}
					
				}else if("34".equals(xmls.get("type")) || 
						 "35".equals(xmls.get("type")) || 
						 "36".equals(xmls.get("type")) ||
						 "38".equals(xmls.get("type")) ||
						 "39".equals(xmls.get("type")) ||
						 "40".equals(xmls.get("type")) ||
						 "41".equals(xmls.get("type")) ||
						 "44".equals(xmls.get("type")) ||
						 "45".equals(xmls.get("type")) ||

						 "48".equals(xmls.get("type")) 

						 ){
					// These types only notify listeners, keyed by the sender, and are
					// acknowledged; nothing is stored.
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					MsgManager.notifyReceiveMessage(werrs.from,werrs);
					sendFeedbackMessage(msg);
				}else if("37".equals(xmls.get("type"))){
					// 创建人推送 ，不接
					sendFeedbackMessage(msg);
					return;
				}else if("1001".equals(xmls.get("type"))){
					
					// Type 1001: subtypes 8 to 12 go to the lucky-packet dealer. No feedback is
					// sent from this branch, and other subtypes are dropped silently.
					if("8".equals(xmls.get("subtype")) || // 个人红包通知消息
					   "9".equals(xmls.get("subtype")) || // 群红包通知消息
					   "10".equals(xmls.get("subtype")) || // 个人红包领取消息
					   "11".equals(xmls.get("subtype")) || // 群红包领取消息
					   "12".equals(xmls.get("subtype")) // 答案查询通知消息
					   ){
						mLuckyPacketMsgDealer.handleMessage(msg, xmls);
					}
					
				}else{
					// Any other type is acknowledged only.
					sendFeedbackMessage(msg);
				}
			}else{
				sendFeedbackMessage(msg);
			}
			
			
		
		
	}

	/**
	 * The thread id is the second "#" field of relation_id, so "x#42" gives "42". That id and
	 * optime go to updateRecvMsgView, and listeners hear only if messages changed. Any exception,
	 * such as a missing relation_id or one without "#", is swallowed, so type 23 fails silently.
	 */
	public static void dealExtMsg23(HashMap<String, String> xmls){
		try{
			String relation_id = xmls.get("relation_id").split("#")[1];
			
			ArrayList<SIXmppMessage> heads
			=IMDataDB.getInstance().updateRecvMsgView(relation_id
					,xmls.get("optime"));
			if(heads.size()>0) MsgManager.notifyViewMessage(relation_id,heads);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * This method follows the same branches as handleMsg but never sends a feedback receipt, so
	 * the caller owns acknowledgement.
	 */
	public void handleMsgNoFeedback(Message msg){
		
		HashMap<String,String> xmls = OnconIMMessage.parseExtMsg(msg.getBody().trim());
		if(xmls.get("type") != null){
			// Type 0: as in handleMsg, a bad entry is logged and ends the loop.
			if("0".equals(xmls.get("type"))){
				try{
					String[] items = xmls.get("mobile").split("&&");
					for(String item:items){
						String[] tempitems = item.split("#");
						if(tempitems[0].indexOf("@")>-1){
							RosterManager.notifyRosterHeadUpdate(tempitems[0].split("@")[0], tempitems[1]);
						}else{
							RosterManager.notifyRosterHeadUpdate(tempitems[0], tempitems[1]);
						}
					}
				}catch(Exception e){
					Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				}
			}else if("6".equals(xmls.get("type"))){
				SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);

				mIntercomMNGMsgDealer.handleMessage(werrs, msg);
				
			}else if("9".equals(xmls.get("type"))){
				if( "1".equals(xmls.get("subtype")) ||
						"2".equals(xmls.get("subtype")) ||
						"3".equals(xmls.get("subtype"))){
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					setNewMsgFlag(werrs);
					// Feedback is false here, unlike the type 9 branch of handleMsg.
					handleReceivedMessage(werrs.from, werrs.from, werrs, msg,true,
							SIXmppThreadInfo.Type.P2P,false);
				}
			}else if("10".equals(xmls.get("type"))){
				SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
				MsgManager.notifyReceiveMessage(werrs.from,werrs);
			}else if("15".equals(xmls.get("type"))){
				// 如果是群申请通过消息 加入 对应的群
				if("1".equals(xmls.get("subtype"))){
					String thdappid = xmls.containsKey("thdappid")?xmls.get("thdappid"):"";
					String thdroomid = xmls.containsKey("thdroomid")?xmls.get("thdroomid"):"";
					// The group is joined before the message is stored, as in handleMsg.
					new GroupMNGMsgDealer().handleJoinGroupMessage( xmls.get("groupId"),  ConnectionManager.getInstance().getUsername(), null,thdappid,thdroomid);
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,true,SIXmppThreadInfo.Type.GROUP,false);
				}else if("2".equals(xmls.get("subtype"))){
					SIXmppGroupInfo groupinfo = IMDataDB.getInstance().getGroupById(xmls.get("groupId"));
					String groupname = "";
					if(groupinfo != null){
						groupname = groupinfo.name;
					}
					// The name is captured before destroying, and the message is notified but not
					// stored.
					GroupManager.getInstance().forceDestroyGroup(xmls.get("groupId"));
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					werrs.textContent += "|||groupname=" + groupname;
					handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,false,SIXmppThreadInfo.Type.GROUP,false);
				}else if("3".equals(xmls.get("subtype"))){
					if("owner".equalsIgnoreCase(xmls.get("role"))){
						GroupManager.getInstance().setOwner(xmls.get("groupId"), xmls.get("userjid"));
					}else if("member".equalsIgnoreCase(xmls.get("role"))){
						GroupManager.getInstance().setMember(xmls.get("groupId"), xmls.get("userjid"));
					}
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					handleReceivedMessage(xmls.get("groupId"),  xmls.get("groupId"),  werrs, msg,true,SIXmppThreadInfo.Type.GROUP,false);
				}
			}else if("21".equals(xmls.get("type"))){
				// 如果是新增或修改订阅服务消息 ，则创建公众账号的聊天会话列表
				SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
				MsgManager.notifyReceiveMessage(werrs.from,werrs);
			}else if("22".equals(xmls.get("type"))){
				mVideoConfMNGMsgDealer.handleVideoConfMessage(msg, xmls);
			}else if("23".equals(xmls.get("type"))){
				// 消息已阅读（单点登录时使用）
				dealExtMsg23(xmls);
			}else if("25".equals(xmls.get("type"))){
				// 消息已阅读后回执
				ArrayList<SIXmppMessage> heads
				=IMDataDB.getInstance().updateSendMsgReaded(xmls.get("operator"),xmls.get("optime"));
				if(heads.size()>0) MsgManager.notifyStatusChanged(heads);
			}else if("31".equals(xmls.get("type"))){
				// 达达动作
				String operator = xmls.containsKey("operator")?xmls.get("operator"):msg.getFrom().toString().split("@")[0];
				String msgid = xmls.containsKey("msgid")?xmls.get("msgid"):"";
				SIXmppMessage werrs = IMDataDB.getInstance().queryMessageOfThreadById(operator,msgid);
				// Only the first arrival notice for a message marks it URGE_ARRIVED and notifies.
				if(werrs != null && werrs.urgestatus != SIXmppMessage.UrgeStatus.URGE_ARRIVED){
					werrs.urgestatus = SIXmppMessage.UrgeStatus.URGE_ARRIVED;
					IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid, SIXmppMessage.UrgeStatus.URGE_ARRIVED);
					MsgManager.notifyStatusChanged(werrs);
				}
				
			}else if("32".equals(xmls.get("type"))){
				// 加入自主找回群消息
				if( "1".equals(xmls.get("subtype")) ||
						"2".equals(xmls.get("subtype")) ||
						"3".equals(xmls.get("subtype"))){
					SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					MsgManager.notifyReceiveMessage(werrs.from,werrs);
					
				}
				
			}else if("34".equals(xmls.get("type")) || 
					 "35".equals(xmls.get("type")) || 
					 "36".equals(xmls.get("type")) ||
					 "38".equals(xmls.get("type")) ||
					 "39".equals(xmls.get("type")) ||
					 "40".equals(xmls.get("type")) ||
					 "41".equals(xmls.get("type")) ||
					 "44".equals(xmls.get("type")) ||
					 "45".equals(xmls.get("type")) ||
					 "48".equals(xmls.get("type"))
					 ){
				SIXmppMessage werrs = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
				MsgManager.notifyReceiveMessage(werrs.from,werrs);
			}else if("37".equals(xmls.get("type"))){
				// 创建人推送 ，不接
				return;
			}else if("1001".equals(xmls.get("type"))){
				// Only subtypes 8 to 12 reach the lucky-packet dealer; the rest are dropped.
				if("8".equals(xmls.get("subtype")) || // 个人红包通知消息
				   "9".equals(xmls.get("subtype")) || // 群红包通知消息
				   "10".equals(xmls.get("subtype")) || // 个人红包领取消息
				   "11".equals(xmls.get("subtype")) || // 群红包领取消息
				   "12".equals(xmls.get("subtype")) // 答案查询通知消息
				   ){
					mLuckyPacketMsgDealer.handleMessage(msg, xmls);
				}
				
			}
		}
		
		
	
}
	
}
