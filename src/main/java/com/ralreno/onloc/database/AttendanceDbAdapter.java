package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.entry.Attendance;
import com.ralreno.onloc.entry.WorkCalendar;

import java.util.List;

import unnamed.LogTags;

/**
 * 考勤记录表与节假日（工作日历异常日期）表。
 */
public class AttendanceDbAdapter extends BaseDbAdapter {

	public static final String ATTENDANCE_TABLE = "ATTENDANCE";
	public static final String HOLIDAY_TABLE = "HOLIDAY";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_DAY = "day";
	public static final String KEY_SIGN_TYPE = "sign_type";
	public static final String KEY_SIGN_FLAG = "sign_flag";
	public static final String KEY_RULE_SIGNIN_TIME = "rule_signin_time";
	public static final String KEY_RULE_SIGNOUT_TIME = "rule_signout_time";
	public static final String KEY_RULE_LONLATS = "rule_lonlats";
	public static final String KEY_RULE_LOCATION = "rule_location";
	public static final String KEY_SIGNIN_TIME = "signin_time";
	public static final String KEY_SIGNOUT_TIME = "signout_time";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_SIGNIN_STATUS = "signin_status";
	public static final String KEY_SIGNOUT_STATUS = "signout_status";
	public static final String KEY_SIGNIN_STATUS_DESC = "signin_status_desc";
	public static final String KEY_SIGNOUT_STATUS_DESC = "signout_status_desc";
	public static final String KEY_SIGNIN_DESC = "signin_desc";
	public static final String KEY_SIGNOUT_DESC = "signout_desc";
	public static final String KEY_SIGNIN_LONGITUDE = "signin_longitude";
	public static final String KEY_SIGNIN_LATITUDE = "signin_latitude";
	public static final String KEY_SIGNOUT_LONGITUDE = "signout_longitude";
	public static final String KEY_SIGNOUT_LATITUDE = "signout_latitude";
	public static final String KEY_IS_HOLIDAY = "is_holiday";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_CONTENT = "content";

	public static final String KEY_HOLIDAY = "holiday";
	public static final String KEY_WORK_TYPE = "work_type";
	public static final String KEY_DAY_START_TIME = "day_start_time";
	public static final String KEY_DAY_END_TIME = "day_end_time";

	private static final String[] ATTENDANCE_COLUMNS = new String[]{KEY_DAY, KEY_SIGN_TYPE, KEY_SIGN_FLAG,
			KEY_RULE_SIGNIN_TIME, KEY_RULE_SIGNOUT_TIME, KEY_RULE_LONLATS, KEY_RULE_LOCATION, KEY_SIGNIN_TIME,
			KEY_SIGNOUT_TIME, KEY_LOCATION, KEY_SIGNIN_STATUS, KEY_SIGNOUT_STATUS, KEY_SIGNIN_STATUS_DESC,
			KEY_SIGNOUT_STATUS_DESC, KEY_SIGNIN_DESC, KEY_SIGNOUT_DESC, KEY_SIGNIN_LONGITUDE, KEY_SIGNIN_LATITUDE,
			KEY_SIGNOUT_LONGITUDE, KEY_SIGNOUT_LATITUDE, KEY_IS_HOLIDAY, KEY_LONGITUDE, KEY_LATITUDE, KEY_RADIUS,
			KEY_CONTENT};

	private static final String CREATE_HOLIDAY_TABLE = "CREATE TABLE IF NOT EXISTS " + HOLIDAY_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_HOLIDAY + " TEXT," + KEY_WORK_TYPE
			+ " TEXT," + KEY_DAY_START_TIME + " TEXT," + KEY_DAY_END_TIME + " TEXT);";

	private static String createAttendanceTable() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + ATTENDANCE_TABLE + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : ATTENDANCE_COLUMNS) {
			sql.append(',').append(column).append(" TEXT");
		}
		return sql.append(");").toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(createAttendanceTable());
			db.execSQL(CREATE_HOLIDAY_TABLE);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ATTENDANCE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + HOLIDAY_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	private static ContentValues values(Attendance a) {
		String[] data = new String[]{a.getDay(), a.getSignType(), a.getSignFlag(), a.getAttenRuleSigninTime(),
				a.getAttenRuleSignoutTime(), a.getAttenRulelonlats(), a.getAttenRuleLocation(),
				a.getAttenSigninTime(), a.getAttenSignoutTime(), a.getAttenLocation(), a.getAttenSigninStatus(),
				a.getAttenSignoutStatus(), a.getAttenSigninStatusDesc(), a.getAttenSignoutStatusDesc(),
				a.getAttenSigninDesc(), a.getAttenSignoutDesc(), a.getAttenSigninLongitude(),
				a.getAttenSigninLatitude(), a.getAttenSignoutLongitude(), a.getAttenSignoutLatitude(),
				a.getIsHoliday(), a.getLongitude(), a.getLatitude(), a.getRadius(), a.getContent()};
		ContentValues values = new ContentValues();
		for (int i = 0; i < ATTENDANCE_COLUMNS.length; i++) {
			values.put(ATTENDANCE_COLUMNS[i], data[i]);
		}
		return values;
	}

	/** 新增考勤记录，返回行号（失败为 -1） */
	public long insertData(Attendance attendance) {
		return sqliteDatabase.insert(ATTENDANCE_TABLE, null, values(attendance));
	}

	/** 更新考勤记录 */
	public boolean updateData(long rowId, Attendance attendance) {
		return sqliteDatabase.update(ATTENDANCE_TABLE, values(attendance), KEY_ROWID + " = ?",
				new String[]{String.valueOf(rowId)}) > 0;
	}

	/** 删除考勤记录 */
	public boolean deleteData(String rowId) {
		return sqliteDatabase.delete(ATTENDANCE_TABLE, KEY_ROWID + " = ?", new String[]{rowId}) > 0;
	}

	/** 用平台下发的异常日期替换本地节假日表 */
	public void saveHolidays(List<WorkCalendar.Exception> exceptions) {
		sqliteDatabase.beginTransaction();
		try {
			sqliteDatabase.delete(HOLIDAY_TABLE, null, null);
			if (exceptions != null) {
				for (WorkCalendar.Exception exception : exceptions) {
					ContentValues values = new ContentValues();
					values.put(KEY_HOLIDAY, exception.getHoliday());
					values.put(KEY_WORK_TYPE, exception.getWorkType());
					values.put(KEY_DAY_START_TIME, exception.getDayStartTime());
					values.put(KEY_DAY_END_TIME, exception.getDayEndTime());
					sqliteDatabase.insert(HOLIDAY_TABLE, null, values);
				}
			}
			sqliteDatabase.setTransactionSuccessful();
		} finally {
			sqliteDatabase.endTransaction();
		}
	}

	/**
	 * 某天的异常日期：列为日期、是否上班、上班时间、下班时间；有记录时游标已停在第一行。
	 */
	public Cursor fetchHolidayData(String date) {
		Cursor cursor = sqliteDatabase.query(HOLIDAY_TABLE, new String[]{KEY_HOLIDAY, KEY_WORK_TYPE,
				KEY_DAY_START_TIME, KEY_DAY_END_TIME}, KEY_HOLIDAY + " = ?", new String[]{date}, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
}
