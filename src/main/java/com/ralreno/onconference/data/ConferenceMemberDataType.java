package com.ralreno.onconference.data;

import java.io.Serializable;

/**
 * 记录与会人员的类
 */
public class ConferenceMemberDataType implements Serializable {
	private static final long serialVersionUID = 507730900240771926L;

	/** 与会人员的呼叫状态：已挂断、呼叫中、通话中 */
	public enum Status {
		HUNGUP, CALLING, INCALL
	}

	/** 记录人员的onconid（带国家码） */
	public String onconid;

	/** 记录人员昵称 */
	public String nickname;

	/** 记录拨打的号码 */
	public String number;

	/** 记录会议服务器分配的成员编号，踢出、静音时使用 */
	public String memberid;

	/** 记录当前呼叫状态 */
	public Status status = Status.HUNGUP;

	public ConferenceMemberDataType(String onconid, String nickname, String number) {
		this.onconid = onconid;
		this.nickname = nickname;
		this.number = number;
	}
}
