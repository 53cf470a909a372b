package com.ralreno.onloc.net.udp;

/**
 * 推送协议中的一项 TLV 数据：4 位标签与取值。
 */
public class TlvBean {

	private final String tag;
	private final String value;

	public TlvBean(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}
}
