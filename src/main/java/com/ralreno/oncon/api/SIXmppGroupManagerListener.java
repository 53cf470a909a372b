package com.ralreno.oncon.api;

import com.ralreno.oncon.api.SIXmppGroupInfo.RoleType;

import java.util.ArrayList;

/**
 * 群管理事件回调：群名修改、加入新群、离开群、成员变化、角色变化与成员查询完成
 */
public interface SIXmppGroupManagerListener {

	/**
	 * 群名称被修改
	 */
	public void updGroupName(String groupId, String groupName);

	/**
	 * 自己加入了新群
	 */
	public void joinNewGroup(SIXmppGroupInfo groupInfo);

	/**
	 * 自己离开（或被移出）群组
	 */
	public void leaveGroup(String groupId, String member);

	/**
	 * 群成员被移出
	 */
	public void removeMember(String groupId, String member);

	/**
	 * 新成员加入群
	 */
	public void joinMember(String groupId, ArrayList<String> memberList);

	/**
	 * 成员角色变化（群主/成员）
	 */
	public void updRoleType(String groupId, String member, RoleType newUserType);

	/**
	 * 群成员查询完成，本地群信息已更新
	 */
	public void queryMember(String groupId);
}
