package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.entry.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogTags;

/**
 * 定位缓存表：网络不通时保存的定位结果，联网后由 BusiDealService.dealBatchLocation 批量补传并清空。
 */
public class LocationDbAdapter extends BaseDbAdapter {

	public static final String LOCATION_TABLE = "LOCATION_CACHE";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_ACCURACY = "accuracy";
	public static final String KEY_TYPE = "type";
	public static final String KEY_SUBMIT_TIME = "submit_time";
	public static final String KEY_MOBILE_STATUS = "mobile_status";
	public static final String KEY_LOCATION_STATUS = "location_status";
	public static final String KEY_ERROR_DESC = "error_desc";
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_APP_STARTUP_TIME = "app_startup_time";

	private static final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + LOCATION_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LATITUDE + " TEXT," + KEY_LONGITUDE
			+ " TEXT," + KEY_ACCURACY + " TEXT," + KEY_TYPE + " TEXT," + KEY_SUBMIT_TIME + " TEXT,"
			+ KEY_MOBILE_STATUS + " TEXT," + KEY_LOCATION_STATUS + " TEXT," + KEY_ERROR_DESC + " TEXT,"
			+ KEY_APP_VERSION + " TEXT," + KEY_APP_STARTUP_TIME + " TEXT);";

	private static final String[] COLUMNS = new String[]{KEY_LATITUDE, KEY_LONGITUDE, KEY_ACCURACY, KEY_TYPE,
			KEY_SUBMIT_TIME, KEY_MOBILE_STATUS, KEY_LOCATION_STATUS, KEY_ERROR_DESC, KEY_APP_VERSION,
			KEY_APP_STARTUP_TIME};

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_LOCATION_TABLE);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	/** 缓存一条定位结果 */
	public long save(LocationInfo info) {
		ContentValues values = new ContentValues();
		values.put(KEY_LATITUDE, info.getLatitude());
		values.put(KEY_LONGITUDE, info.getLongitude());
		values.put(KEY_ACCURACY, info.getAccuracy());
		values.put(KEY_TYPE, info.getType());
		values.put(KEY_SUBMIT_TIME, info.getSubmitTime());
		values.put(KEY_MOBILE_STATUS, info.getMobileStatus());
		values.put(KEY_LOCATION_STATUS, info.getLocationStatus());
		values.put(KEY_ERROR_DESC, info.getLocationStatusErrorDesc());
		values.put(KEY_APP_VERSION, info.getAppVersion());
		values.put(KEY_APP_STARTUP_TIME, info.getAppStartupTime());
		return sqliteDatabase.insert(LOCATION_TABLE, null, values);
	}

	/** 全部缓存的定位结果，按缓存先后 */
	public List<LocationInfo> findAll() {
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		Cursor cursor = sqliteDatabase.query(LOCATION_TABLE, COLUMNS, null, null, null, null, KEY_ROWID);
		try {
			while (cursor.moveToNext()) {
				LocationInfo info = new LocationInfo();
				info.setLatitude(cursor.getString(0));
				info.setLongitude(cursor.getString(1));
				info.setAccuracy(cursor.getString(2));
				info.setType(cursor.getString(3));
				info.setSubmitTime(cursor.getString(4));
				info.setMobileStatus(cursor.getString(5));
				info.setLocationStatus(cursor.getString(6));
				info.setLocationStatusErrorDesc(cursor.getString(7));
				info.setAppVersion(cursor.getString(8));
				info.setAppStartupTime(cursor.getString(9));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 清空缓存 */
	public void clear() {
		sqliteDatabase.delete(LOCATION_TABLE, null, null);
	}
}
