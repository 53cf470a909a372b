/*
 * Describes one group chat as this client sees it: its id, name, settings and two member lists,
 * owners and members. The instance methods send requests through the GroupManager singleton. Where
 * the server call succeeds, they update the local lists to match. Only inviteMembers also writes
 * the group to IMDataDB.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class SIXmppGroupInfo {
    /**
     * Room type codes for comparison with roomtype. They are public static and not final, so any
     * code can change them.
     */
    public static String roomType_1 = "1";// 领动会话
    public static String roomType_2 = "2";// 公告
    public static String roomType_3 = "3";// 班级群
    public static String roomType_4 = "4"; // 校级群，
    public static String roomType_5 = "5";// 临时聊天（客服）
    public static String roomType_6 = "6";// 商户客服群
    public enum RoleType {
        TYPE_OWNER, TYPE_MEMBER
    }
    public String groupid;
	public String name = "";
    public ArrayList<String> owners;
	public ArrayList<String> members;
    public String save = "1"; // "1"-保存到通讯录 "2"-不保存到通讯录
	public String push = "1"; // 群消息通知(1-- 开 2 -- 关)
    public String tone = "1";//群消息铃声(1-- 开 2 -- 关)
    public String top = "0";// 置顶
    public String category;//分类
    public String sys_target;//领动会话 群业务号
   
    public String place;//城市
    public String mspace_url;//商铺主页url
    public String roomtype;
    public String dep_id;
    public String bizcode;
    public String biztype;
    public String geo;
    public String wspace_url;//微店铺主页url
	public String editor;
	public String creator;
	public int size;
	public String introduct;  
    public String groupImage;
	public int count;
    public String thdroomid;
    public String thdappid;
	
	public SIXmppGroupInfo() {
		this.owners = new ArrayList<String>();
		this.members = new ArrayList<String>();
	}

	public SIXmppGroupInfo(String roomName, String roomSubject,
						   ArrayList<String> roomOwners, ArrayList<String> roomMembers) {
		super();
		this.groupid = roomName;
		this.name = roomSubject;
		// The lists passed in are stored, not copied, so changes through this object show in the
		// caller's lists and the reverse.
		this.owners = roomOwners;
		this.members = roomMembers;
	}
	
	public void addMember(String jid){
		if(jid==null){
			return;
		}
		// Null is ignored, and a jid already listed as an owner or member is not added again.
		boolean isMember = false;
		for (String string : members) {
			if (jid.equals(string)) {
				isMember = true;
				break;
			}
		}
		for (String string : owners) {
			if (jid.equals(string)) {
				isMember = true;
				break;
			}
		}
		if (!isMember) {
			this.members.add(jid);
		}
	}
	public void removeMember(String jid){
		// Removes from both lists because the jid may be an owner or a member. ArrayList.remove
		// drops only the first equal entry in each.
		members.remove(jid);
		owners.remove(jid);
	}
	public ArrayList<String> getAllMembers(){
		// Builds a new list with owners first, then members, so changes to the result do not touch
		// this group.
		ArrayList<String> mList = new ArrayList<String>();
		for (Iterator<String> iterator = owners.iterator(); iterator.hasNext();) {
			String type = iterator.next();
			mList.add(type);
		}
		for (Iterator<String> iterator = members.iterator(); iterator.hasNext();) {
			String type = iterator.next();
			mList.add(type);
		}
		return mList;
	}
	public boolean isMember(String jid){
		if(jid==null){
			return false;
		}
		for (String string : this.owners) {
			if (jid.equals(string)) {
				return true;
			}
		}
		for (String string : members) {
			if (jid.equals(string)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 根据SIXmppGroupInfo类创建群聊天
	 * @return 如果创建成功 返回true
	 */
	public boolean create() {
	    MultiUserChat s = GroupManager.getInstance().createGroupChat(this);
		// Success means only that GroupManager returned a chat object; no local state changes
		// here.
		return s!=null;
	}
	
	/**
	 * 邀请群成员
	 * @param id  被邀请的成员id
	 * @return 如果邀请成员成功，返回true
	 */
	public boolean inviteMember(String id){
		// On success the member is added locally but, unlike inviteMembers, the group is not
		// written to IMDataDB.
		if(GroupManager.getInstance().inviteGroupMember(this.groupid, id)){
			this.addMember(id);
			return true;
		}
		return false;
	}

	/**
	 * 邀请群成员
	 * @param ids 成员id
	 * @return 邀请成员成功，返回true
	 */
	public boolean inviteMembers(ArrayList<String> ids) {
		// A null or empty list returns false without calling the server.
		if (ids != null && ids.size() > 0
				&& GroupManager.getInstance().inviteGroupMembers(this.groupid, ids)) {
			for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
				String id = iterator.next();
				this.addMember(id);
			}
			// the phone keeps the members it invited, as it keeps a group's members from the server
			IMDataDB.getInstance().group_insertGroup(this);
			return true;
		}
		return false;
	}
	/**
	 * 踢群成员
	 * @param id 群成员
	 */
	public boolean kickMember(String id){
		if(GroupManager.getInstance().kickMember(groupid, id)){
			this.members.remove(id);
			this.owners.remove(id);
			return true;
		}
		return false;
	}
	/**
	 * 离开群
	 * @return 如果离开成功，返回true
	 */
	public boolean leave() {
		// Leaving and destroying leave the local lists unchanged and only return the server call's
		// result.
		if (GroupManager.getInstance().leaveGroup(this.groupid, this.name)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 解散群 
	 */
	public boolean destroy() {
		if (GroupManager.getInstance().destroyGroup(this.groupid, this.name)) {
			return true;
		}
		return false;
	}

    /**
     * 凭 key 解散群
     */
    public boolean one_key_destroy(String groupId, String key) {
        // Acts on the groupId argument, not on this object's groupid.
        if (GroupManager.getInstance().onekey_destroyGroup(groupId, key)) {
            return true;
        }
        return false;
    }

	/**
	 * 生成新群的随机ID
	 * @return 返回随机产生的群id
	 */
	public static String randomNewGroupid() {
		// A random UUID with its hyphens removed, so the id is 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * group_add 群组管理
	 */
	public String group_add() {
		return GroupManager.getInstance().group_add(this);
	}

	/**
	 * 群信息修改
	 */
	public int group_edit() {
		return GroupManager.getInstance().group_edit(this);
	}

    /**
     * 群成员角色修改
     */
    public int m1_chatroom_role_set(String memberId, String role) {
        return GroupManager.getInstance().m1_chatroom_role_set(this.groupid, memberId, role);
    }

	public String check_chatroom_role() {
        // Checks the role of the user logged in through ConnectionManager within this group.
        return GroupManager.getInstance().check_chatroom_role(this.groupid, ConnectionManager.getInstance().getUsername());
    }
}
