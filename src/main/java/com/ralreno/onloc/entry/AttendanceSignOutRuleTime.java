package com.ralreno.onloc.entry;

import java.io.Serializable;

/**
 * 考勤规则中的一个时间班次，以及按班次上传签到/签退（含异常原因）时的内容。
 */
public class AttendanceSignOutRuleTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 考勤规则编号 */
	public String ruleId;
	/** 时间班次编号 */
	public String timeId;
	/** 签到时间 */
	public String start_time;
	/** 签退时间 */
	public String end_time;
	/** 签到类型 */
	public String signType;
	public String longitude;
	public String latitude;
	public String picUrl;
	/** 签到状态 */
	public String signStatus;
	/** 异常原因 */
	public String reason;
}
