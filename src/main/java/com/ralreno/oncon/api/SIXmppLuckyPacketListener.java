package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

/**
 * 发送红包成功之后接收该回调
 */
public interface SIXmppLuckyPacketListener {
	
	/**
	 * 发送红包信息成功之后，发送红包支付的回调
	 * @param message LuckyPackeSendMessage
	 */
	public void luckyPacketMessageSend(LuckyPackeSendMessage message);
	/**
	 * 发送红包信息回执之后，发送红包到账的回调
	 * @param message LuckyPackeEnterAccountMessage
	 */
	public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message);
	
	/**
	 * 发送红包信息回执之后，发送红包退款的回调
	 * @param message LuckyPackeOvertimeMessage
	 */
	public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message);
	
	/**
	 * 抢红包的回调
	 * @param message LuckyPackeDisburseMessage
	 */
	public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message);

}
