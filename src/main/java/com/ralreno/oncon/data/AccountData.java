package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

/**
 * The account that is logged in, kept in the SharedPreferences file "account_data" so that it
 * survives a restart. Two records are kept: the current account (cleared by clearCurrAcc on
 * logout) and the last account that logged in (cleared by clearLastAcc when the user switches
 * account), from which the app signs in again and keys its caches. Settings that belong to one
 * account (clean-up times, skin version) are stored under that account's phone number.
 */
public class AccountData {

	private static final String PREFS_NAME = "account_data";
	private static final String CURR = "curr_";
	private static final String LAST = "last_";
	private static final String DEFAULT_NATIONAL_NUMBER = "0086";

	private static AccountData instance;

	private final SharedPreferences prefs;

	public static synchronized AccountData getInstance() {
		if (instance == null) {
			instance = new AccountData(MyApplication.getInstance());
		}
		return instance;
	}

	private AccountData(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String curr(String key) {
		return prefs.getString(CURR + key, "");
	}

	private void putCurr(String key, String value) {
		prefs.edit().putString(CURR + key, value).commit();
	}

	/** Per-account setting, stored under the bound phone number (or the user name before binding). */
	private String accountKey(String key) {
		String owner = getBindphonenumber();
		if (TextUtils.isEmpty(owner)) {
			owner = getUsername();
		}
		return "acc_" + owner + "_" + key;
	}

	private String setting(String key) {
		return prefs.getString(accountKey(key), "");
	}

	private void putSetting(String key, String value) {
		prefs.edit().putString(accountKey(key), value).commit();
	}

	/** 登录用户名（手机号或账号） */
	public String getUsername() {
		return curr("username");
	}

	/** Also recorded as the last account's user name. */
	public void setUsername(String username) {
		prefs.edit().putString(CURR + "username", username)
				.putString(LAST + "username", username).commit();
	}

	public String getPassword() {
		return curr("password");
	}

	public void setPassword(String password) {
		putCurr("password", password);
	}

	/** 国家码，如 "0086"；未设置时为 "0086" */
	public String getNationalNumber() {
		String value = curr("nationalNumber");
		return TextUtils.isEmpty(value) ? DEFAULT_NATIONAL_NUMBER : value;
	}

	public void setNationalNumber(String nationalNumber) {
		putCurr("nationalNumber", nationalNumber);
	}

	/** 登录方式："0" 手机号，"1" 工号，"2" 第三方 */
	public String getLoginType() {
		return curr("loginType");
	}

	public void setLoginType(String loginType) {
		putCurr("loginType", loginType);
	}

	/** 工号登录时的工号 */
	public String getWorkName() {
		return curr("workName");
	}

	public void setWorkName(String workName) {
		putCurr("workName", workName);
	}

	/** 绑定的手机号，即用户在通讯录与消息中的号码 */
	public String getBindphonenumber() {
		return curr("bindphonenumber");
	}

	/** Also recorded as the last account's phone number. */
	public void setBindphonenumber(String bindphonenumber) {
		prefs.edit().putString(CURR + "bindphonenumber", bindphonenumber)
				.putString(LAST + "bindphonenumber", bindphonenumber).commit();
	}

	public String getLastUsername() {
		return prefs.getString(LAST + "username", "");
	}

	public String getLastBindphonenumber() {
		return prefs.getString(LAST + "bindphonenumber", "");
	}

	/** IM 账号；未单独下发时就是绑定手机号 */
	public String getIMUsername() {
		String value = curr("imusername");
		return TextUtils.isEmpty(value) ? getBindphonenumber() : value;
	}

	public void setIMUsername(String imUsername) {
		putCurr("imusername", imUsername);
	}

	public String getIMPassword() {
		return curr("impassword");
	}

	public void setIMPassword(String imPassword) {
		putCurr("impassword", imPassword);
	}

	public void setSIPPassword(String sipPassword) {
		putCurr("sippassword", sipPassword);
	}

	public String getOnconUuid() {
		return curr("onconuuid");
	}

	public void setOnconUuid(String onconUuid) {
		putCurr("onconuuid", onconUuid);
	}

	/** 服务端账号 id */
	public String getAccountId() {
		return curr("accountId");
	}

	public void setAccountId(String accountId) {
		putCurr("accountId", accountId);
	}

	/** 登录会话 id，随请求上送 */
	public String getSessionId() {
		return curr("sessionId");
	}

	public void setSessionId(String sessionId) {
		putCurr("sessionId", sessionId);
	}

	/** 个人标签，多个标签以换行分隔 */
	public String getTag() {
		return curr("tag");
	}

	public void setTag(String tag) {
		putCurr("tag", tag);
	}

	/** 通讯录上次同步时间；"0" 表示从未同步，下次做全量同步 */
	public String getLasttime() {
		String value = curr("lasttime");
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	public void setLasttime(String lasttime) {
		putCurr("lasttime", lasttime);
	}

	/** 上次自动清理聊天记录的时间（毫秒） */
	public String getLastCleanTime() {
		return setting("lastCleanTime");
	}

	public void setLastCleanTime(String time) {
		putSetting("lastCleanTime", time);
	}

	/** 自动清理方式 */
	public String getCleanType() {
		return setting("cleanType");
	}

	public void setCleanType(String cleanType) {
		putSetting("cleanType", cleanType);
	}

	/** 上次每周检查聊天记录的时间（毫秒） */
	public String getCheckTime() {
		return setting("checkTime");
	}

	public void setCheckTime(String time) {
		putSetting("checkTime", time);
	}

	/** 每周检查时选择的清理项 */
	public String getChioceItem() {
		return setting("chioceItem");
	}

	public void setChioceItem(String item) {
		putSetting("chioceItem", item);
	}

	/** 当前使用的皮肤版本 */
	public void setCurrVersion(String version) {
		putSetting("currVersion", version);
	}

	/** Forgets the logged-in account; the last account and per-account settings stay. */
	public void clearCurrAcc() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(CURR)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/** Forgets the last account, so the next start asks for a full login. */
	public void clearLastAcc() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(LAST)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
