package com.ralreno.onloc.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import unnamed.LogTags;

/**
 * 考勤结果表：按规则、班次记录每次签到/签退的结果，供考勤查询按日期范围读取。
 */
public class AttendanceQueryDbAdapter extends BaseDbAdapter {

	public static final String ATTENDANCE_RESULT_TABLE = "ATTENDANCE_RESULT";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_RULE_NAME = "rule_name";
	public static final String KEY_SIGN_TIME = "sign_time";
	public static final String KEY_SCHEDULE_NAME = "schedule_name";
	public static final String KEY_DAY_START_TIME = "day_start_time";
	public static final String KEY_DAY_END_TIME = "day_end_time";
	public static final String KEY_SIGN_TYPE = "sign_type";
	public static final String KEY_SIGN_STATUS = "sign_status";
	public static final String KEY_IS_AREA = "is_area";
	public static final String KEY_LOCATION_DESCRIPTION = "location_description";
	public static final String KEY_ADD_TIME = "add_time";

	/** 列序由 AttendanceAbility.getAllDate 按下标读取 */
	private static final String[] COLUMNS = new String[]{KEY_ROWID, KEY_RULE_NAME, KEY_SIGN_TIME,
			KEY_SCHEDULE_NAME, KEY_DAY_START_TIME, KEY_DAY_END_TIME, KEY_SIGN_TYPE, KEY_SIGN_STATUS, KEY_IS_AREA,
			KEY_LOCATION_DESCRIPTION, KEY_ADD_TIME};

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + ATTENDANCE_RESULT_TABLE + " ("
				+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 1; i < COLUMNS.length; i++) {
			sql.append(',').append(COLUMNS[i]).append(" TEXT");
		}
		try {
			db.execSQL(sql.append(");").toString());
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ATTENDANCE_RESULT_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	/** 签到日期在 [minDate, maxDate] 内的考勤结果，按签到时间排序 */
	public Cursor fetchData(String minDate, String maxDate) {
		return sqliteDatabase.query(ATTENDANCE_RESULT_TABLE, COLUMNS, "substr(" + KEY_SIGN_TIME
				+ ", 1, 10) BETWEEN ? AND ?", new String[]{minDate, maxDate}, null, null, KEY_SIGN_TIME);
	}
}
