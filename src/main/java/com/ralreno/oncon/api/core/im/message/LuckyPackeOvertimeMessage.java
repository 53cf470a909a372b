package com.ralreno.oncon.api.core.im.message;

/**
 * Expiry notice; carries no sender or receiver fields, only the coupon and its texts.
 */
public class LuckyPackeOvertimeMessage {
	public String coupon_type;// 优惠券类型
	public String couponid;// 优惠券id
	public String order_no;// 订单号
	public String title;// 标题
	public String wishing;// 祝福语
	public String sys_alert;// 系统提示
	public String expire_time;// 优惠券过期时间
}
