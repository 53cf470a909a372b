/*
 * Holds the account as a process-wide singleton. Username, password and country code are loaded
 * from the private "cnf_settings" SharedPreferences on first creation and written back by their
 * setters, while balance, limit and logon state live only in memory. getInstance(Context) must run
 * once before the no-argument getInstance, which otherwise returns null.
 */
package com.ralreno.onconference.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountData {
	private String username = null;
	private String password = null;
	private String countrycode = null;
	private String balance;
	private String limit;

	private boolean isLogon = false;
	
	private Context context = null;
	private SharedPreferences sp = null;
	SharedPreferences.Editor editor = null;

	private static AccountData instance;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static AccountData getInstance() {
		return instance;
	}

	public static AccountData getInstance(Context context) {
		if (instance == null) {
			instance = new AccountData(context);
		}
		return instance;
	}

	/**
	 * Only replaces the field; sp and editor stay bound to the preferences opened from the first
	 * context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Defaults are "" for username and password and "86" for the country code, so isUsernameNull
	 * and isPasswordNull are true on first run.
	 */
	private AccountData(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("cnf_settings",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		username = sp.getString("username", "");
		password = sp.getString("password", "");
		countrycode = sp.getString("countrycode", "86");

	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	public String getCountrycode(){
		return countrycode;
	}

	/**
	 * The field is updated first and commit runs synchronously. Its result is returned, and the
	 * field keeps the new value even when commit returns false.
	 */
	public boolean setUsername(String str) {
		this.username = str;
		editor.putString("username", str);
		return editor.commit();
	}

	public boolean setPassword(String str) {
		this.password = str;
		editor.putString("password", str);
		return editor.commit();
	}
	
	public boolean setCountrycode(String str){
		this.countrycode = str;
		editor.putString("countrycode", str);
		return editor.commit();
	}

	public boolean isUsernameNull() {
		if (getUsername().equals(""))
			return true;
		else
			return false;
	}

	public boolean isPasswordNull() {
		if (getPassword().equals(""))
			return true;
		else
			return false;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String str) {
		this.limit = str;
	}

	public boolean isLogon() {
		return isLogon;
	}

	public void logon() {
		this.isLogon = true;
	}

	public void logout() {
		this.isLogon = false;
	}
	
	/**
	 * 判断余额是否够用
	 */
	public boolean isBalanceEnough() {
		// Reads through the singleton rather than this; both are the same object once
		// getInstance(Context) has run.
		String balance = getInstance().getBalance();
		String limit = getInstance().getLimit();
		if (balance == null || balance.equals("") || limit == null
				|| limit.equals("")) {
			return false;
		}
		// Both values must be whole numbers: "50" and "10" give true, "9" and "10" give false, and
		// "12.5" throws NumberFormatException.
		int ibalance = Integer.parseInt(balance);
		int ilimit = Integer.parseInt(limit);
		return ibalance >= ilimit;
	}
}
