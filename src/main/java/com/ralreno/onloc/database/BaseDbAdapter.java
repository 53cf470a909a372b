package com.ralreno.onloc.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库表适配器的基类：DatabaseMan 建库时调用 onCreate，升级时调用 onUpgrade，
 * 打开数据库后调用 init 交给各表共用的数据库句柄。
 */
public abstract class BaseDbAdapter {

	/** 共用的数据库句柄，由 init 设置 */
	protected SQLiteDatabase sqliteDatabase;

	/** 建表 */
	abstract void onCreate(SQLiteDatabase db);

	/** 数据库版本升级 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/** 保存数据库句柄 */
	public abstract void init(SQLiteDatabase db);

	/** false：开始一个事务，之后的写入在 commit 时一起生效；true：提交已开始的事务 */
	protected void autocommit(boolean autocommit) {
		if (autocommit) {
			commit();
		} else {
			sqliteDatabase.beginTransaction();
		}
	}

	/** 提交 autocommit(false) 开始的事务 */
	protected void commit() {
		if (sqliteDatabase.inTransaction()) {
			sqliteDatabase.setTransactionSuccessful();
			sqliteDatabase.endTransaction();
		}
	}
}
