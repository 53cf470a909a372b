package com.ralreno.onloc.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 当天的考勤规则：今天是否考勤日、规则编号与名称、是否需要拍照，以及各时间班次。
 */
public class AttendanceSignOutBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 当天是否在考勤日 */
	public String todayIsAttendance;
	/** 考勤规则编号 */
	public String ruleId;
	/** 考勤规则名称 */
	public String ruleName;
	/** 是否需要拍照 */
	public String needPic;
	/** 考勤时间班次，服务器没有给出时为 null */
	public ArrayList<AttendanceSignOutRuleTime> ruleTimeList;
}
