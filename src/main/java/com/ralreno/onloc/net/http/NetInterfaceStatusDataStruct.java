package com.ralreno.onloc.net.http;

/**
 * 接口调用结果：status 为平台返回的 code（"1" 成功，"2" 失败，"-999" 发送异常），
 * message 为提示信息，obj 为各接口解析出的业务数据。
 */
public class NetInterfaceStatusDataStruct {
	private String status;
	private String message;
	private Object obj;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
