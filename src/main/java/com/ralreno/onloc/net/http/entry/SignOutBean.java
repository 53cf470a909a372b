package com.ralreno.onloc.net.http.entry;

import java.io.Serializable;

/**
 * 签到/签退上传失败时服务器给出的原因：错误类型、超出考勤范围的距离（米）和提示信息。
 */
public class SignOutBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 错误类型 */
	public String errorType;
	/** 当前位置距考勤范围的距离（单位：米） */
	public String outDistance;
	/** 提示信息 */
	public String errorMessage;
}
