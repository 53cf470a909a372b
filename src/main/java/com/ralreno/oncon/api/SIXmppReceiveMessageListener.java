package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * 接收消息回调
 */
public interface SIXmppReceiveMessageListener {

	/**
	 * 收到一条新消息
	 * @param sessionId 会话id（对方号码或群id）
	 * @param message 消息
	 */
	public void receiveMessage(String sessionId, SIXmppMessage message);

	/**
	 * 会话内的消息已被查看（已读状态变化）
	 * @param sessionId 会话id
	 * @param messages 状态变化的消息
	 */
	public void viewMessage(String sessionId, ArrayList<SIXmppMessage> messages);
}
