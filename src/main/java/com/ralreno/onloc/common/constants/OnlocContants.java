package com.ralreno.onloc.common.constants;

/**
 * Values are compared as strings, so callers must match the exact digit text; some codes repeat
 * across groups, e.g. "1" is both pending status and normal-to-domestic.
 */
public class OnlocContants {
	// 客户状态 正常
	public final static String CUST_STATUS_NORMAL = "0";
	// 客户状态 待审核
	public final static String CUST_STATUS_PENDING = "1";
	// 客户状态 国际漫游 不在国内
	public final static String CUST_STATUS_GONE = "2";
	//客户状态到国际转化  正常  到 正常国内
	public final static String CUST_STATUS_NORMAL_INTER = "1";
	//客户状态到国际转化 不再国内  到国际漫游
	public final static String CUST_STATUS_GONE_INTER = "2";
	// 待审核 并不在国内
	public final static String CUST_STATUS_PENDING_INTER = "3";

	//自定义属性值短字符串类型
	public final static String SHORT_TEXT_ATTRS = "2";
	//自定义属性值长字符串类型
	public final static String LONG_TEXT_ATTRS = "1";
	//自定义属性值手机号码类型
	public final static String MOBILE_PHONE_ATTRS = "3";
	//自定义属性值固定电话类型
	public final static String TELEPHONE_ATTRS = "4";
	//自定义属性值邮箱地址类型
	public final static String EMAIL_ATTRS = "5";
	//自定义属性值日期类型
	public final static String DATE_ATTRS = "6";
	
	//客户同步状态, 0 正常，1 已过期
	public final static String CUST_SYNCH_STATUS_NOR = "0";
	/**
	 * Sync status "1" marks a customer record as expired; "0" is normal.
	 */
	public final static String CUST_SYNCH_STATUS_OVERDUE = "1";
	
	//客户审核状态，0 同意，1 拒绝，2 待审核
	public final static String CUST_AUDIT_STATUS_AGREE = "0";
	/**
	 * Audit codes differ from customer status codes: "1" here means refused, not pending.
	 */
	public final static String CUST_AUDIT_STATUS_REFUSE = "1";
	public final static String CUST_AUDIT_STATUS_WAIT = "2";
	
	//日志类型 1 登录日志，2 同步日志, 3 上传质差工单日志, 4 查询日志，5 PIP登录日志
	public final static String LOG_TYPE_1 = "1";
	/**
	 * Log type codes map 1 to 5 onto login, sync, poor-quality ticket upload, query and PIP login.
	 */
	public final static String LOG_TYPE_2 = "2";
	public final static String LOG_TYPE_3 = "3";
	public final static String LOG_TYPE_4 = "4";
	public final static String LOG_TYPE_5 = "5";
	//仅gps定位
	public static boolean ONLY_GPS_LOC = false;
	
	//任务类型 1 普通工单
	public final static String TASK_NORMAL_TYPE = "1";
	//任务类型 2 定位工单 ，定位工单特殊处理
	public final static String TASK_LOC_TYPE = "2";
	//反馈任务为完成状态
	public final static String TASK_FEE_BACK_AUDIT_FIN = "1";
	//反馈任务为未装状态
	public final static String TASK_FEE_BACK_AUDIT_UNFIN = "2";
	//反馈任务为停产状态
	public final static String TASK_FEE_BACK_AUDIT_STOP = "3";
	//反馈任务为注销状态
	public final static String TASK_FEE_BACK_AUDIT_ACC = "4";
	//反馈任务为定位同意状态
	public final static String TASK_LOC_FEE_BACK_AUDIT_AGREE ="6";
	//反馈任务为定位拒绝状态
	public final static String TASK_LOC_FEE_BACK_AUDIT_REFUSE ="7";
}
