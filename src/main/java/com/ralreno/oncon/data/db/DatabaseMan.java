package com.ralreno.oncon.data.db;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onconference.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;

/**
 * Opens and keeps the app's databases: one per account (DBOpenHelper, the file named after the
 * account) and the shared account database (DBOpenHelperAccount). Each is opened once and handed
 * to every helper that asks for it until close.
 */
public class DatabaseMan {

	private static DatabaseMan instance;

	private final Map<String, DBOpenHelper> helpers = new HashMap<String, DBOpenHelper>();
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private DBOpenHelperAccount accountHelper;
	private SQLiteDatabase accountDB;

	public static synchronized DatabaseMan getInstance() {
		if (instance == null) {
			instance = new DatabaseMan();
		}
		return instance;
	}

	private DatabaseMan() {
	}

	/**
	 * The database of the given account, opened (and created or upgraded) on first use. An empty
	 * name, as when nobody is logged in, or a file that cannot be opened gives null.
	 */
	public synchronized SQLiteDatabase getDB(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		SQLiteDatabase db = databases.get(name);
		if (db != null) {
			return db;
		}
		try {
			DBOpenHelper helper = helpers.get(name);
			if (helper == null) {
				helper = new DBOpenHelper(MyApplication.getInstance(), name);
				helpers.put(name, helper);
			}
			db = helper.getWritableDatabase();
			databases.put(name, db);
			return db;
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
			return null;
		}
	}

	/** The shared database of saved accounts, logins and server addresses. */
	public synchronized SQLiteDatabase getAccountDB() {
		if (accountDB != null) {
			return accountDB;
		}
		try {
			if (accountHelper == null) {
				accountHelper = new DBOpenHelperAccount(MyApplication.getInstance());
			}
			accountDB = accountHelper.getWritableDatabase();
			return accountDB;
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
			return null;
		}
	}

	/** Closes every open database; the next request opens it again. */
	public synchronized void close() {
		for (DBOpenHelper helper : helpers.values()) {
			try {
				helper.close();
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		helpers.clear();
		databases.clear();
		if (accountHelper != null) {
			try {
				accountHelper.close();
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		accountHelper = null;
		accountDB = null;
	}
}
