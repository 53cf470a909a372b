/*
 * Handles group-management notices sent from a room's own address: kicks, invitations, join
 * approvals and subject changes. The notice body is parsed into key/value pairs. Membership
 * changes are written to IMDataDB and announced through GroupManager. The notice is then recorded
 * with handleReceivedMessage, whose flag tells whether a member other than the user was affected
 * or a join was processed.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.SIChatManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.Logger;
import unnamed.NameEncoder;

public class GroupMNGMsgDealer extends BaseMsgDealer {

	/**
	 * 当自己被邀请、被踢、群主解散群等事件时（群管理功能用到的消息），会收到来自代表群的消息 群管理相关消息
	 * 
	 * @param message
	 */
	public void handleGroupMNGMsg(Message message) {
		// The body, roomJID, memberJID and opt are dereferenced without null checks. roomJID is
		// split outside the try, so if it is missing the method throws before anything is
		// recorded.
		String body = message.getBody().trim();
		SIXmppMessage msg = OnconIMMessage
			.createSIXmppMessageBySmackMessage(message,
				SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		HashMap<String, String> map = OnconIMMessage.parseExtMsg(body);
		String roomjid = map.get("roomJID");
		String roomid = roomjid.split("@")[0];
		String memberJID = map.get("memberJID");
		String opt = map.get("opt");
		String roomowner = map.get("userJID");
		
		// 是否反馈处理成功
		boolean flag = false;
		try{
			
			// The optional third-party ids default to "" rather than null. handleJoinGroupMessage
			// relies on this when it calls equals on them.
			String thdappId = "";
			if (map.containsKey("thdappid")) {
				thdappId = map.get("thdappid");
			}
			String thdroomId = "";
			if (map.containsKey("thdroomid")) {
				thdroomId = map.get("thdroomid");
			}
			// memberJID can list several members joined by "&&". For example, "a@h&&b@h" yields
			// two entries.
			String[] memJIDArr = memberJID.split("&&");
			// 自己离开群、群主解散群
			if (opt.equals("kick")) {
				
				SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(
					roomid);
				String groupname = "";
				if (group != null) {
					groupname = group.name;
				}
				// The group name is read and appended here, before the loop below can delete the
				// local group record.
				msg.textContent = msg.textContent + "|||groupname=" + groupname;
				for (String jid : memJIDArr) {
					// If the user is among those kicked, the room is left, the leave is announced
					// and the local group is deleted. Any other kicked member is only removed from
					// the member list, and flag is set.
					if (jid.equals(ConnectionManager.getInstance()
						.getUsername())) { // 自己被群主踢了
						MultiUserChat ch = SIChatManager.getInstance().getGroupChatWithAdd(
							roomid);
						ch.leave();
						
						GroupManager.notifyLeaveGroup(roomid, groupname);
						IMDataDB.getInstance().group_deleteGroup(roomid);// 删除本地群
					} else {
						flag = true;
						GroupManager.notifyRemoveMember(roomid, jid);
						IMDataDB.getInstance().group_kickMember(roomid,
							jid);
					}
				}
			} else if (opt.equalsIgnoreCase("invite") || opt.equalsIgnoreCase("agree")) {
				flag = true;
				handleJoinGroupMessage(roomid, roomowner, memJIDArr, thdappId,
						thdroomId);
			}
		
		}catch(Exception e){
			// Failures are only logged. The notice is still recorded below with the flag value
			// reached so far.
			Logger.error(Constants.LOG_TAG, e.getMessage(), e);
		}
		
		//处理完成，反馈结果
		handleReceivedMessage(roomid, roomid, msg, message, flag,
			SIXmppThreadInfo.Type.GROUP, true);
	}
	
	/**
	 * Merges a join notice into the local group record, creating the record if needed, and saves
	 * it. Listeners get either the full group or just the new members. If the group was new
	 * locally, the room is then joined, and the member list is always queried afterwards.
	 */
	public void handleJoinGroupMessage(String groupid, String ownerid,String[] members,String thdappid,String thdroomid){
		
		MultiUserChat ch = SIChatManager.getInstance().getGroupChatWithAdd(groupid);
		SIXmppGroupInfo group = null;
		boolean isCreateContact = true;
		boolean isChangeInfo = false;
		/**
		 * 查找本地群是否存在
		 */
		SIXmppGroupInfo _group  = IMDataDB.getInstance().getGroupById(groupid);
		// Unknown group: a new record is built and named after the room subject, or "" if there is
		// none. isCreateContact becomes false, so the room is joined at the end.
		if(_group == null){
			_group = new SIXmppGroupInfo();
			_group.groupid = groupid;
			_group.name = TextUtils.isEmpty(ch.getSubject())?"":ch.getSubject();
			isCreateContact = false;
		}
		
		/**
		 *保存群主 
		 */
		if(ConnectionManager.getInstance().getUsername().equalsIgnoreCase(ownerid)){
			if(!_group.owners.contains(ownerid)){
				_group.owners.add(ownerid);
			}
		}else{
			_group.addMember(ConnectionManager.getInstance()
				.getUsername());
		}
		
		/**
		 * 判断thdappid、thdroomid是否需要更新
		 */
		if(!thdappid.equals(_group.thdappid)){
			_group.thdappid = thdappid;
			isChangeInfo = true;
		}
		
		if(!thdroomid.equals(_group.thdroomid)){
			_group.thdroomid = thdroomid;
			isChangeInfo = true;
		}
		
		/**
		 * 获取新的群成员
		 */
		ArrayList<String> addmem = new ArrayList<String>();
		if(members!=null&&members.length>0){
			for(String s:members){
				_group.addMember(s);
				addmem.add(s);
			}
		}
		
		
		
		group = _group;
		IMDataDB.getInstance().group_insertGroup(group);//保存群对象
		
		// If the ids changed or the group is new, notifyJoinNewGroup receives the whole group.
		// Only an existing, unchanged group gets notifyJoinMember with just the listed members.
		if (isChangeInfo) {// 有thdappid或thdroomid变更 
			GroupManager.notifyJoinNewGroup(group);
		 } else {
			if (isCreateContact) {
				 GroupManager.notifyJoinMember(group.groupid, addmem);
			} else {
				 GroupManager.notifyJoinNewGroup(group);
			}
		}

		/**
		 * 主动去加入群
		 */
		if (!isCreateContact) {// 本地原无此群
			// A failed join is logged, and the member query below still runs.
			try {
				ch.join(NameEncoder.encode(ConnectionManager.getInstance()
					.getIMNameInGroup()));

			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
		GroupManager.chatroom_members_query2(group);
	}

	/**
	 * 群主题消息
	 * 
	 * @param message
	 */

	public void handleGroupSubjectMsg(Message message) {
		// The room id is the part of the sender address before "@", and the new subject is passed
		// on unchanged.
		String fromId = message.getFrom().toString();
		String roomId = fromId.split("@")[0];
		String subject = message.getSubject();
		GroupManager.getInstance().updateSubject(roomId, subject);
	}

}
