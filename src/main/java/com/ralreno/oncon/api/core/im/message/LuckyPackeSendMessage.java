package com.ralreno.oncon.api.core.im.message;

import java.util.ArrayList;
import java.util.List;

public class LuckyPackeSendMessage {
	public String coupon_type;// 优惠券类型
	public String couponid;// 优惠券id
	public String order_no;// 订单号
	public String coupon_sender;// 优惠券发送者
	/**
	 * Starts as an empty list rather than null, so callers can add recipients without a null
	 * check.
	 */
	public List<String> coupon_recv = new ArrayList<String>(); // 发送目标用户
	public String ntfy_recv_type;// 通知接收者类型
	public String ntfy_recv;// 接收通知人
	public String title;// 标题
	public String wishing;// 祝福语
	public String sys_alert;// 系统生成语句
	/**
	 * Kept as a String, so any numeric parsing is left to the reader.
	 */
	public String coupon_amount;// 优惠券数量
	public String send_time;// 优惠券发送时间
	public String expire_time;// 优惠券过期时间
}
