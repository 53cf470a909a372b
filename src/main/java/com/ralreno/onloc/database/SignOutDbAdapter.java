package com.ralreno.onloc.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import unnamed.LogTags;

/**
 * 签退记录表：每天的签退时间、位置与状态。
 */
public class SignOutDbAdapter extends BaseDbAdapter {

	public static final String SIGN_OUT_TABLE = "SIGN_OUT";

	private static final String CREATE_SIGN_OUT_TABLE = "CREATE TABLE IF NOT EXISTS " + SIGN_OUT_TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, signout_time TEXT, longitude TEXT,"
			+ " latitude TEXT, status TEXT, status_desc TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_SIGN_OUT_TABLE);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SIGN_OUT_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}
}
