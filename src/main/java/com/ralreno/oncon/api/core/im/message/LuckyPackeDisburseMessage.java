package com.ralreno.oncon.api.core.im.message;

/**
 * Plain holder for a coupon disbursement notice; every field is a public String, so no value is
 * checked or defaulted.
 */
public class LuckyPackeDisburseMessage {
	public String coupon_type ;//	优惠券类型
	public String couponid ;//	优惠券id
	public String order_no ;//	订单号
	public String coupon_sender ;//	优惠券发送者
	public String coupon_payto ;//	发放给商户
	public String ntfy_recv_type ;//	通知接收者
	public String ntfy_recv ;//	发送对象
	public String alert_msg ;//	返回的应答码错误信息
}
