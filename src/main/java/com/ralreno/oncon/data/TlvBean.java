package com.ralreno.oncon.data;

/**
 * 推送消息中的一项 TLV 数据：4 位标签、4 位长度与取值（ResponseMessage 解析得到）。
 */
public class TlvBean {
	public String tag;
	public String length;
	public String value;
}
