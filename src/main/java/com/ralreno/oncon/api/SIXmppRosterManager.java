package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.data.RosterData;

import java.util.ArrayList;

public class SIXmppRosterManager {
	/**
	 * 从通讯录中获取指定成员
	 * @param username 用户名
	 * @return SIXmppPresence
	 */
	public SIXmppPresence getRosterByUsername(String username) {
		// A new presence is built on every call from the status the shared RosterData instance
		// holds for this name, so nothing is cached here and each call reflects the current
		// status.
		return new SIXmppPresence(username,
				RosterData.getInstance()
						.getStatus(username));
	}

	/**
	 * 从通讯录中获取所有成员（未实现）
	 * @return 始终为 null
	 */
	public ArrayList<SIXmppPresence> getRoster() {
		return null;
	}

	/**
	 * 按用户状态获取通讯录成员（未实现）
	 * @param status 用户状态
	 * @return 始终为 null
	 */
	public ArrayList<SIXmppPresence> getRosterByStatus(int status) {
		return null;
	}

	/**
	 * 添加成员到通讯录（未实现，不做任何操作）
	 */
	public void addRoster(String username) {

	}

	/**
	 * 从通讯录删除成员（未实现，不做任何操作）
	 */
	public void removeRoster(String username) {

	}


	/**
	 * 添加监听
	 * 
	 * @param l 监听
	 */
	public void addRosterListener(SIXmppRosterListener l) {
		// Listeners live in the shared RosterData singleton, not in this manager, so they stay
		// registered beyond this instance until removeRosterListener is called.
		RosterData.getInstance().addRosterListener(l);
	}

	/**
	 * 移除监听
	 * 
	 * @param l 监听
	 */
	public void removeRosterListener(SIXmppRosterListener l) {
		RosterData.getInstance().removeRosterListener(l);
	}


}
