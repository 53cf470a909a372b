package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.entry.Announce;

import unnamed.LogTags;

/**
 * 公告表。fetchAll 的列序由 AnnounceAbility 按下标读取：公告号、开始时间、结束时间、标题、内容、
 * 附件名、附件地址、附件本地路径、文件类型。
 */
public class AnnounceDbAdapter extends BaseDbAdapter {

	public static final String ANNOUNCE_TABLE = "ANNOUNCE";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NUMBER = "notice_no";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_END_TIME = "end_time";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_ACCESSORY_NAME = "accessory_name";
	public static final String KEY_ACCESSORY_URL = "accessory_url";
	public static final String KEY_ACCESSORY_URL_LOCAL = "accessory_url_local";
	public static final String KEY_FILE_TYPE = "file_type";

	private static final String CREATE_ANNOUNCE_TABLE = "CREATE TABLE IF NOT EXISTS " + ANNOUNCE_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NUMBER + " TEXT," + KEY_START_TIME
			+ " TEXT," + KEY_END_TIME + " TEXT," + KEY_TITLE + " TEXT," + KEY_CONTENT + " TEXT,"
			+ KEY_ACCESSORY_NAME + " TEXT," + KEY_ACCESSORY_URL + " TEXT," + KEY_ACCESSORY_URL_LOCAL + " TEXT,"
			+ KEY_FILE_TYPE + " TEXT);";

	private static final String[] COLUMNS = new String[]{KEY_NUMBER, KEY_START_TIME, KEY_END_TIME, KEY_TITLE,
			KEY_CONTENT, KEY_ACCESSORY_NAME, KEY_ACCESSORY_URL, KEY_ACCESSORY_URL_LOCAL, KEY_FILE_TYPE};

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_ANNOUNCE_TABLE);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ANNOUNCE_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	/** 保存公告：同一公告号已存在时更新，否则新增 */
	public long saveAnnounce(Announce announce) {
		ContentValues values = new ContentValues();
		values.put(KEY_NUMBER, announce.getNumber());
		values.put(KEY_START_TIME, announce.getStartTime());
		values.put(KEY_END_TIME, announce.getEndTime());
		values.put(KEY_TITLE, announce.getTitle());
		values.put(KEY_CONTENT, announce.getContent());
		values.put(KEY_ACCESSORY_NAME, announce.getAccessoryName());
		values.put(KEY_ACCESSORY_URL, announce.getAccessoryUrl());
		values.put(KEY_ACCESSORY_URL_LOCAL, announce.getAccessoryUrl_local());
		values.put(KEY_FILE_TYPE, announce.getFileType());
		if (announce.getNumber() != null && sqliteDatabase.update(ANNOUNCE_TABLE, values, KEY_NUMBER + " = ?",
				new String[]{announce.getNumber()}) > 0) {
			return 0;
		}
		return sqliteDatabase.insert(ANNOUNCE_TABLE, null, values);
	}

	/** 全部公告，按发布时间倒序 */
	public Cursor fetchAll() {
		return sqliteDatabase.query(ANNOUNCE_TABLE, COLUMNS, null, null, null, null, KEY_START_TIME + " DESC");
	}
}
