/*
 * Stores records of fetched logs in one SQLite table, LOG_FETCH_RECORD, looked up by log_id. The
 * table is created in onCreate and dropped and recreated on any upgrade, so its rows do not
 * survive a version change. init must be called with the open database before any query or write,
 * because all of those go through the inherited sqliteDatabase field. Reads turn each cursor row
 * into a MobileLocLogBean through cursor2Bean, and save replaces any row sharing the bean's log_id
 * before inserting.
 */
package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.MobileLocLogBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogTags;

public class AppLogDbAdapter extends BaseDbAdapter {

	private static final String LOG_FETCH_RECORD_TABLE = "LOG_FETCH_RECORD";
	private static final String LOG_FETCH_RECORD_LOG_ID = "log_id";
	private static final String LOG_FETCH_RECORD_LOG_TYPE = "log_type";
	private static final String LOG_FETCH_RECORD_SIM_ID = "sim_id";
	private static final String LOG_FETCH_RECORD_FETCH_DATE = "fetch_date";
	private static final String LOG_FETCH_RECORD_FETCH_SATUS = "fetch_status";
	private static final String LOG_FETCH_RECORD_LOG_PATH = "log_path";
	private static final String LOG_FETCH_RECORD_ADD_TIME = "add_time";
	private static final String LOG_FETCH_RECORD_DEAL_TIME = "deal_time";

	private static final String LOG_FETCH_RECORD_TABLE_CREATE_SQL = " CREATE TABLE IF NOT EXISTS "
			+ LOG_FETCH_RECORD_TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ LOG_FETCH_RECORD_LOG_ID + " text not null,"
			+ LOG_FETCH_RECORD_LOG_TYPE + " text,"
			+ LOG_FETCH_RECORD_SIM_ID + " text,"
			+ LOG_FETCH_RECORD_FETCH_DATE + " text,"
			+ LOG_FETCH_RECORD_FETCH_SATUS + " text,"
			+ LOG_FETCH_RECORD_LOG_PATH + " text,"
			+ LOG_FETCH_RECORD_ADD_TIME + " text,"
			+ LOG_FETCH_RECORD_DEAL_TIME + " text" + ");";

	private static final String KEY_ROWID = "_id";

	/**
	 * Set only by onCreate; the query and write methods use sqliteDatabase instead.
	 */
	private SQLiteDatabase db;

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		// A failed CREATE is logged and swallowed, so the helper's creation pass still reaches the
		// other adapters.
		try {
			db.execSQL(LOG_FETCH_RECORD_TABLE_CREATE_SQL);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	/**
	 * 升级方法 先删除表再重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + LOG_FETCH_RECORD_TABLE);
		onCreate(db);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	public void clear() {
		sqliteDatabase.delete(LOG_FETCH_RECORD_TABLE, null, null);
	}

	/**
	 * Returns 0 for a null bean, otherwise the row id from insert, or -1 if the insert fails.
	 * Deleting the row found by findById first leaves one row per log_id after each save; an id
	 * that StringUtil.isNull accepts skips the lookup and goes straight to insert, where a null id
	 * breaks the not-null constraint.
	 */
	public long save(MobileLocLogBean bean) {
		if (bean == null) {
			return 0;
		}
		MobileLocLogBean existing = findById(bean.getLog_id());
		if (existing != null) {
			delete(existing);
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(LOG_FETCH_RECORD_LOG_ID, bean.getLog_id());
		initialValues.put(LOG_FETCH_RECORD_LOG_TYPE, bean.getLog_type());
		initialValues.put(LOG_FETCH_RECORD_SIM_ID, bean.getSim_id());
		initialValues.put(LOG_FETCH_RECORD_FETCH_DATE, bean.getFetch_date());
		initialValues.put(LOG_FETCH_RECORD_FETCH_SATUS, bean.getFetch_status());
		initialValues.put(LOG_FETCH_RECORD_LOG_PATH, bean.getLog_path());
		initialValues.put(LOG_FETCH_RECORD_ADD_TIME, bean.getAdd_time());
		initialValues.put(LOG_FETCH_RECORD_DEAL_TIME, bean.getDeal_time());
		return sqliteDatabase.insert(LOG_FETCH_RECORD_TABLE, null, initialValues);
	}

	/**
	 * Overwrites every column except log_id on rows matching the bean's log_id and returns how
	 * many changed; 0 means no row matched, and no insert is made in that case.
	 */
	public int update(MobileLocLogBean bean) {
		if (bean == null) {
			return 0;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(LOG_FETCH_RECORD_LOG_TYPE, bean.getLog_type());
		initialValues.put(LOG_FETCH_RECORD_SIM_ID, bean.getSim_id());
		initialValues.put(LOG_FETCH_RECORD_FETCH_DATE, bean.getFetch_date());
		initialValues.put(LOG_FETCH_RECORD_FETCH_SATUS, bean.getFetch_status());
		initialValues.put(LOG_FETCH_RECORD_LOG_PATH, bean.getLog_path());
		initialValues.put(LOG_FETCH_RECORD_ADD_TIME, bean.getAdd_time());
		initialValues.put(LOG_FETCH_RECORD_DEAL_TIME, bean.getDeal_time());
		String update_where = LOG_FETCH_RECORD_LOG_ID + " = ?";
		return sqliteDatabase.update(LOG_FETCH_RECORD_TABLE, initialValues, update_where,
				new String[]{bean.getLog_id()});
	}

	/**
	 * Removes every row with the bean's log_id and returns the count; the bean must not be null,
	 * unlike in save and update.
	 */
	public int delete(MobileLocLogBean bean) {
		return sqliteDatabase.delete(LOG_FETCH_RECORD_TABLE, LOG_FETCH_RECORD_LOG_ID + " = ?",
				new String[]{bean.getLog_id()});
	}

	/**
	 * Columns are looked up by name, so the cursor must carry all eight named columns, as the
	 * three finders request.
	 */
	MobileLocLogBean cursor2Bean(Cursor cursor) {
		MobileLocLogBean bean = new MobileLocLogBean();
		bean.setLog_id(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_LOG_ID)));
		bean.setLog_type(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_LOG_TYPE)));
		bean.setSim_id(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_SIM_ID)));
		bean.setFetch_date(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_FETCH_DATE)));
		bean.setFetch_status(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_FETCH_SATUS)));
		bean.setLog_path(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_LOG_PATH)));
		bean.setAdd_time(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_ADD_TIME)));
		bean.setDeal_time(cursor.getString(cursor.getColumnIndex(LOG_FETCH_RECORD_DEAL_TIME)));
		return bean;
	}

	/**
	 * Gives an empty list when the table is empty; the cursor is closed before returning in both
	 * cases.
	 */
	public List<MobileLocLogBean> findAll() {
		List<MobileLocLogBean> dlist = new ArrayList<MobileLocLogBean>();
		// table column names
		String[] columns = new String[]{LOG_FETCH_RECORD_LOG_ID, LOG_FETCH_RECORD_LOG_TYPE,
				LOG_FETCH_RECORD_SIM_ID, LOG_FETCH_RECORD_FETCH_DATE, LOG_FETCH_RECORD_FETCH_SATUS,
				LOG_FETCH_RECORD_LOG_PATH, LOG_FETCH_RECORD_ADD_TIME, LOG_FETCH_RECORD_DEAL_TIME};
		Cursor cursor = sqliteDatabase.query(LOG_FETCH_RECORD_TABLE, columns, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				dlist.add(cursor2Bean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return dlist;
	}

	/**
	 * Returns the first matching row or null; ids that StringUtil.isNull accepts return null
	 * without a query.
	 */
	public MobileLocLogBean findById(String logId) {
		MobileLocLogBean bean = null;
		if (StringUtil.isNull(logId)) {
			return null;
		}
		String[] columns = new String[]{LOG_FETCH_RECORD_LOG_ID, LOG_FETCH_RECORD_LOG_TYPE,
				LOG_FETCH_RECORD_SIM_ID, LOG_FETCH_RECORD_FETCH_DATE, LOG_FETCH_RECORD_FETCH_SATUS,
				LOG_FETCH_RECORD_LOG_PATH, LOG_FETCH_RECORD_ADD_TIME, LOG_FETCH_RECORD_DEAL_TIME};

		Cursor cursor = sqliteDatabase.query(LOG_FETCH_RECORD_TABLE, columns, LOG_FETCH_RECORD_LOG_ID + " = ?",
				new String[]{logId}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			bean = cursor2Bean(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return bean;
	}

	/**
	 * Rows whose fetch_status is NULL never match, because the = comparison in SQL is true only
	 * between non-null values.
	 */
	public List<MobileLocLogBean> findByFetchStatus(String fetchStatus) {
		List<MobileLocLogBean> list = new ArrayList<MobileLocLogBean>();
		String[] columns = new String[]{LOG_FETCH_RECORD_LOG_ID, LOG_FETCH_RECORD_LOG_TYPE,
				LOG_FETCH_RECORD_SIM_ID, LOG_FETCH_RECORD_FETCH_DATE, LOG_FETCH_RECORD_FETCH_SATUS,
				LOG_FETCH_RECORD_LOG_PATH, LOG_FETCH_RECORD_ADD_TIME, LOG_FETCH_RECORD_DEAL_TIME};

		Cursor cursor = sqliteDatabase.query(LOG_FETCH_RECORD_TABLE, columns, LOG_FETCH_RECORD_FETCH_SATUS + " = ?",
				new String[]{fetchStatus}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor2Bean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

}
