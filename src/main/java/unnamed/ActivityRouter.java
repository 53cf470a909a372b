/*
 * Maps a short action key to the fully qualified class name of a screen, so callers can choose a
 * target by a plain string. Keys are matched exactly after trimming.
 */
package unnamed;

public class ActivityRouter {
	/** 出勤页面*/
	private static String signInActivity = "com.ralreno.oncon.app.attence.SignInActivity";
	/** 下班页面*/
	private static String signOutActivity = "com.ralreno.oncon.app.attence.SignOutActivity";
	/** 会议页面*/
	private static String meetingActivity = "com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity";
	/** 短信页面*/
	private static String smsActivity = "com.ralreno.mas.activity.SMSActivity";
	/** 彩信页面*/
	private static String mmsActivity = "com.ralreno.mas.activity.MMSActivity";
	/** 历史发送页面*/
	private static String historyActivity = "com.ralreno.mas.activity.MsgHistoryActivity";
	/** 企业通讯录*/
	private static String enterpriseEditTreeActivity = "com.ralreno.oncon.activity.enterprise.EnterpriseEditTreeActivity";
	/** 用户通讯录*/
	private static String orgActivity = "com.ralreno.oncon.app.contact.customer.OrgActivity";
	/**商城*/
	private static String mallListActivity = "com.ralreno.oncon.app.mall.MallListActivity";
	public static String getActivityClassName(String string) {
        // Trimming lets keys padded with spaces match; a null argument throws NullPointerException
        // here before any comparison.
        String name = string.trim();
		if ("sign_in".equals(name)) {
			return signInActivity;
		}
		if ("sign_out".equals(name)) {
			return signOutActivity;
		}
		if ("meeting".equals(name)) {
			return meetingActivity;
		}
		if ("sms".equals(name)) {
			return smsActivity;
		}
		if ("mms".equals(name)) {
			return mmsActivity;
		}
		if ("history".equals(name)) {
			return historyActivity;
		}
		if ("contact_enterprise".equals(name)) {
			return enterpriseEditTreeActivity;
		}
		if ("contact_customer".equals(name)) {
			return orgActivity;
		}
		if ("mall".equals(name)) {
			return mallListActivity;
		}
		// Any unmatched key gives null, including one in a different letter case such as "SMS", so
		// callers must check before using the name.
		return null;
	}
}
