package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * 会话（聊天线程）信息：会话id、显示名、类型、未读数，以及对讲会话的人数与成员
 */
public class SIXmppThreadInfo {

	/**
	 * 会话类型。The ordinal is stored in the thread table, and ChatSession.ChatType keeps the same
	 * order, so new values go at the end.
	 */
	public enum Type {
		P2P, GROUP, BATCH
	}

	/** 会话id：单聊为对方号码，群聊为群id，群发为逗号分隔的号码 */
	public String username = "";
	/** 会话显示名 */
	public String nickname = "";
	public Type type = Type.P2P;
	/** 未读消息数 */
	public int newmsgcount = 0;
	/** @提醒状态，1表示有人@我 */
	public int atStatus = 0;
	/** 对讲人数 */
	public int intercomCount = 0;
	/** 对讲成员 */
	public ArrayList<String> intercomMembers = new ArrayList<String>();
}
