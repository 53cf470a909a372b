package com.ralreno.onloc.net.http.entry;

/**
 * 上传客户信息时的一个字段：字段名与取值。
 */
public class KeyValue {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
