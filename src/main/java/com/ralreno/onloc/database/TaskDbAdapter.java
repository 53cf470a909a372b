package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.entry.Task;
import com.ralreno.onloc.entry.TaskCustRel;
import com.ralreno.onloc.entry.TaskFeedback;

import unnamed.LogTags;

/**
 * 任务表、任务与客户关联表、任务回执表。客户名称等取自 CustomerInfoDbAdapter 的客户表（同一数据库）。
 * <p>
 * 查询返回的列序由 TaskListAbility 按下标读取：
 * 任务列表：0 _id，1 任务号，2 标题，3 内容，4 下发时间，5 下发人，6 下发人电话，7 来源类型，
 * 8 完成期限，9 完成日期，10 状态，11 标题，12 任务类型；
 * 任务详情：同上，但 2 为任务类型，12 为是否代签，13 为下发时间（有效期开始）。
 */
public class TaskDbAdapter extends BaseDbAdapter {

	public static final String TASK_TABLE = "TASK";
	public static final String TASK_CUST_TABLE = "TASK_CUST_REL";
	public static final String TASK_FEEDBACK_TABLE = "TASK_FEEDBACK";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TASK_NUMBER = "task_number";
	public static final String KEY_TASK_TITLE = "task_title";
	public static final String KEY_TASK_CONTENT = "task_content";
	public static final String KEY_TASK_TYPE = "task_type";
	public static final String KEY_TASK_SEND_PERSON = "task_send_person";
	public static final String KEY_TASK_SEND_PHONE = "task_send_phone";
	public static final String KEY_TASK_SEND_TIME = "task_send_time";
	public static final String KEY_TASK_END_TIME = "task_end_time";
	public static final String KEY_TASK_FIN_TIME = "task_fin_time";
	public static final String KEY_TASK_STATUS = "task_status";
	/** 来源类型：空为平台下发，"2" 为本地客户拜访 */
	public static final String KEY_TASK_FROM_TYPE = "task_from_type";
	public static final String KEY_INSTEAD_OF_SIGN = "instead_of_sign";

	public static final String KEY_CUST_NUMBER = "cust_number";
	public static final String KEY_VISIT_TIME = "visit_time";

	public static final String KEY_MISSION_ID = "mission_id";
	public static final String KEY_FEED_NUMBER = "feed_number";
	public static final String KEY_CUSTOMER_ID = "customer_id";
	public static final String KEY_ACK_TIME = "ack_time";
	public static final String KEY_ACK_STATUS = "ack_status";
	public static final String KEY_ACK_CONTENT = "ack_content";
	public static final String KEY_ACK_LONGITUDE = "ack_longitude";
	public static final String KEY_ACK_LATITUDE = "ack_latitude";
	public static final String KEY_PIC_PATH = "pic_path";
	public static final String KEY_PIC_PATH1 = "pic_path1";
	public static final String KEY_PIC_PATH2 = "pic_path2";
	public static final String KEY_CUST_NAME = "cust_name";
	public static final String KEY_CUST_POST = "cust_post";

	/** 本地客户拜访任务的来源类型 */
	public static final String FROM_TYPE_CUST_VISIT = "2";

	private static final String CREATE_TASK_TABLE = "CREATE TABLE IF NOT EXISTS " + TASK_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TASK_NUMBER + " TEXT,"
			+ KEY_TASK_TITLE + " TEXT," + KEY_TASK_CONTENT + " TEXT," + KEY_TASK_TYPE + " TEXT,"
			+ KEY_TASK_SEND_PERSON + " TEXT," + KEY_TASK_SEND_PHONE + " TEXT," + KEY_TASK_SEND_TIME + " TEXT,"
			+ KEY_TASK_END_TIME + " TEXT," + KEY_TASK_FIN_TIME + " TEXT," + KEY_TASK_STATUS + " TEXT,"
			+ KEY_TASK_FROM_TYPE + " TEXT," + KEY_INSTEAD_OF_SIGN + " TEXT);";

	private static final String CREATE_TASK_CUST_TABLE = "CREATE TABLE IF NOT EXISTS " + TASK_CUST_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TASK_NUMBER + " TEXT,"
			+ KEY_CUST_NUMBER + " TEXT," + KEY_VISIT_TIME + " TEXT);";

	private static final String CREATE_TASK_FEEDBACK_TABLE = "CREATE TABLE IF NOT EXISTS " + TASK_FEEDBACK_TABLE
			+ " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_MISSION_ID + " TEXT,"
			+ KEY_FEED_NUMBER + " TEXT," + KEY_CUSTOMER_ID + " TEXT," + KEY_ACK_TIME + " TEXT,"
			+ KEY_ACK_STATUS + " TEXT," + KEY_ACK_CONTENT + " TEXT," + KEY_ACK_LONGITUDE + " TEXT,"
			+ KEY_ACK_LATITUDE + " TEXT," + KEY_PIC_PATH + " TEXT," + KEY_PIC_PATH1 + " TEXT,"
			+ KEY_PIC_PATH2 + " TEXT," + KEY_CUST_NAME + " TEXT," + KEY_CUST_POST + " TEXT);";

	/** 列表用的列序（见类注释） */
	private static final String TASK_LIST_COLUMNS = KEY_ROWID + "," + KEY_TASK_NUMBER + "," + KEY_TASK_TITLE + ","
			+ KEY_TASK_CONTENT + "," + KEY_TASK_SEND_TIME + "," + KEY_TASK_SEND_PERSON + "," + KEY_TASK_SEND_PHONE
			+ "," + KEY_TASK_FROM_TYPE + "," + KEY_TASK_END_TIME + "," + KEY_TASK_FIN_TIME + "," + KEY_TASK_STATUS
			+ "," + KEY_TASK_TITLE + "," + KEY_TASK_TYPE;

	/** 详情用的列序（见类注释） */
	private static final String TASK_DETAIL_COLUMNS = KEY_ROWID + "," + KEY_TASK_NUMBER + "," + KEY_TASK_TYPE + ","
			+ KEY_TASK_CONTENT + "," + KEY_TASK_SEND_TIME + "," + KEY_TASK_SEND_PERSON + "," + KEY_TASK_SEND_PHONE
			+ "," + KEY_TASK_FROM_TYPE + "," + KEY_TASK_END_TIME + "," + KEY_TASK_FIN_TIME + "," + KEY_TASK_STATUS
			+ "," + KEY_TASK_TITLE + "," + KEY_INSTEAD_OF_SIGN + "," + KEY_TASK_SEND_TIME;

	/** 回执列序：0 _id，1 任务号，2 客户号，3 回执号，4 时间，5 状态，6 内容，7 图片，8 客户名，9 职位，10 图片1，11 图片2 */
	private static final String FEEDBACK_QUERY = "SELECT f." + KEY_ROWID + ", f." + KEY_MISSION_ID + ", f."
			+ KEY_CUSTOMER_ID + ", f." + KEY_FEED_NUMBER + ", f." + KEY_ACK_TIME + ", f." + KEY_ACK_STATUS + ", f."
			+ KEY_ACK_CONTENT + ", f." + KEY_PIC_PATH + ", COALESCE(c." + CustomerInfoDbAdapter.KEY_CUST_NAME
			+ ", f." + KEY_CUST_NAME + "), COALESCE(c." + CustomerInfoDbAdapter.KEY_CUST_POST + ", f."
			+ KEY_CUST_POST + "), f." + KEY_PIC_PATH1 + ", f." + KEY_PIC_PATH2 + " FROM " + TASK_FEEDBACK_TABLE
			+ " f LEFT JOIN " + CustomerInfoDbAdapter.CUST_TABLE + " c ON c."
			+ CustomerInfoDbAdapter.KEY_CUST_NUMBER + " = f." + KEY_CUSTOMER_ID;

	/** 任务客户列序：0 _id，1 客户号，2 拜访时间，3 客户名，4 备注，5 头像，6 是否默认客户 */
	private static final String TASK_CUST_QUERY = "SELECT r." + KEY_ROWID + ", r." + KEY_CUST_NUMBER + ", r."
			+ KEY_VISIT_TIME + ", c." + CustomerInfoDbAdapter.KEY_CUST_NAME + ", c."
			+ CustomerInfoDbAdapter.KEY_CUST_MARK + ", c." + CustomerInfoDbAdapter.KEY_CUST_PIC + ", c."
			+ CustomerInfoDbAdapter.IS_DEFAULT_CUSTOMER + " FROM " + TASK_CUST_TABLE + " r LEFT JOIN "
			+ CustomerInfoDbAdapter.CUST_TABLE + " c ON c." + CustomerInfoDbAdapter.KEY_CUST_NUMBER + " = r."
			+ KEY_CUST_NUMBER + " WHERE r." + KEY_TASK_NUMBER + " = ? ORDER BY r." + KEY_ROWID;

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TASK_TABLE);
			db.execSQL(CREATE_TASK_CUST_TABLE);
			db.execSQL(CREATE_TASK_FEEDBACK_TABLE);
		} catch (Exception e) {
			Log.d(LogTags.logTag, "建表失败：" + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TASK_CUST_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TASK_FEEDBACK_TABLE);
	}

	@Override
	public void init(SQLiteDatabase db) {
		this.sqliteDatabase = db;
	}

	// ------------------------------------------------------------------ 任务

	/** 保存任务：同一任务号已存在时更新，否则新增。返回行号。 */
	public long saveTask(Task task) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_NUMBER, task.getTaskNumber());
		putIfSet(values, KEY_TASK_TITLE, task.getTaskTitle());
		putIfSet(values, KEY_TASK_CONTENT, task.getTaskContent());
		putIfSet(values, KEY_TASK_TYPE, task.getTaskType());
		putIfSet(values, KEY_TASK_SEND_PERSON, task.getTaskSendPerson());
		putIfSet(values, KEY_TASK_SEND_PHONE, task.getTaskSendPhone());
		putIfSet(values, KEY_TASK_SEND_TIME, task.getTaskSendTime());
		putIfSet(values, KEY_TASK_END_TIME, task.getTaskEndTime());
		putIfSet(values, KEY_TASK_FIN_TIME, task.getTaskFinTime());
		putIfSet(values, KEY_TASK_STATUS, task.getTaskStatus());
		putIfSet(values, KEY_TASK_FROM_TYPE, task.getTaskFromType());
		putIfSet(values, KEY_INSTEAD_OF_SIGN, task.getInsteadOfSign());
		long rowId = findRowId(TASK_TABLE, KEY_TASK_NUMBER, task.getTaskNumber());
		if (rowId > 0) {
			sqliteDatabase.update(TASK_TABLE, values, KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)});
			return rowId;
		}
		return sqliteDatabase.insert(TASK_TABLE, null, values);
	}

	/** 按任务号更新任务状态 */
	public boolean updateTaskStatus(Task task) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_STATUS, task.getTaskStatus());
		return sqliteDatabase.update(TASK_TABLE, values, KEY_TASK_NUMBER + " = ?",
				new String[]{task.getTaskNumber()}) > 0;
	}

	/** 下发日期在 [start, end] 内的平台任务（按日期比较，日期格式 yyyy-MM-dd） */
	public Cursor fetchAllData4Query(String start, String end) {
		return sqliteDatabase.rawQuery("SELECT " + TASK_LIST_COLUMNS + " FROM " + TASK_TABLE + " WHERE "
				+ notCustVisit() + " AND substr(" + KEY_TASK_SEND_TIME + ", 1, 10) BETWEEN ? AND ? ORDER BY "
				+ KEY_TASK_SEND_TIME + " DESC", new String[]{start.trim(), end.trim()});
	}

	/** 下发日期在 [start, end] 内、未完成也未关闭（状态不是 4、5）的平台任务，可回执 */
	public Cursor fetchAllData4FeedBack(String start, String end) {
		return sqliteDatabase.rawQuery("SELECT " + TASK_LIST_COLUMNS + " FROM " + TASK_TABLE + " WHERE "
				+ notCustVisit() + " AND substr(" + KEY_TASK_SEND_TIME + ", 1, 10) BETWEEN ? AND ? AND IFNULL("
				+ KEY_TASK_STATUS + ", '') NOT IN ('4', '5') ORDER BY " + KEY_TASK_SEND_TIME + " DESC",
				new String[]{start.trim(), end.trim()});
	}

	/** 本地客户拜访任务（每天一条），按日期倒序 */
	public Cursor fetchAllData4CustVisit() {
		return sqliteDatabase.rawQuery("SELECT " + TASK_LIST_COLUMNS + " FROM " + TASK_TABLE + " WHERE "
				+ KEY_TASK_FROM_TYPE + " = ? ORDER BY " + KEY_TASK_FIN_TIME + " DESC",
				new String[]{FROM_TYPE_CUST_VISIT});
	}

	/** 某天的本地客户拜访任务 */
	public Cursor fetchData4CustVisitByFinTime(String finTime) {
		return sqliteDatabase.rawQuery("SELECT " + TASK_LIST_COLUMNS + " FROM " + TASK_TABLE + " WHERE "
				+ KEY_TASK_FROM_TYPE + " = ? AND " + KEY_TASK_FIN_TIME + " = ?",
				new String[]{FROM_TYPE_CUST_VISIT, finTime});
	}

	/** 按行号取任务详情 */
	public Cursor fetchAllData4QueryById(long id) {
		return sqliteDatabase.rawQuery("SELECT " + TASK_DETAIL_COLUMNS + " FROM " + TASK_TABLE + " WHERE "
				+ KEY_ROWID + " = ?", new String[]{String.valueOf(id)});
	}

	private static String notCustVisit() {
		return "IFNULL(" + KEY_TASK_FROM_TYPE + ", '') <> '" + FROM_TYPE_CUST_VISIT + "'";
	}

	// ------------------------------------------------------------------ 任务客户

	/** 保存任务关联的客户：同一任务同一客户只保留一条 */
	public long saveTaskCustRel(TaskCustRel rel) {
		ContentValues values = new ContentValues();
		values.put(KEY_TASK_NUMBER, rel.getTaskNumber());
		values.put(KEY_CUST_NUMBER, rel.getCustNumber());
		values.put(KEY_VISIT_TIME, rel.getTaskVisitTime());
		String where = KEY_TASK_NUMBER + " = ? AND " + KEY_CUST_NUMBER + " = ?";
		String[] args = new String[]{rel.getTaskNumber(), rel.getCustNumber()};
		if (rel.getTaskNumber() != null && rel.getCustNumber() != null
				&& sqliteDatabase.update(TASK_CUST_TABLE, values, where, args) > 0) {
			return 0;
		}
		return sqliteDatabase.insert(TASK_CUST_TABLE, null, values);
	}

	/** 任务关联的客户（列序见 TASK_CUST_QUERY） */
	public Cursor fetchAllCustDataByTaskNo(String taskNo) {
		return sqliteDatabase.rawQuery(TASK_CUST_QUERY, new String[]{taskNo});
	}

	/** 费用回执可选的客户：任务关联的客户（列序同 fetchAllCustDataByTaskNo） */
	public Cursor fetchAllCustData4FeeByTaskNo(String taskNo) {
		return sqliteDatabase.rawQuery(TASK_CUST_QUERY, new String[]{taskNo});
	}

	/** 客户拜访可选的客户：0 客户名，1 客户号，2 是否默认客户；默认客户在前 */
	public Cursor fetchAllCustData4CustVisitAdd() {
		return sqliteDatabase.rawQuery("SELECT " + CustomerInfoDbAdapter.KEY_CUST_NAME + ", "
				+ CustomerInfoDbAdapter.KEY_CUST_NUMBER + ", " + CustomerInfoDbAdapter.IS_DEFAULT_CUSTOMER
				+ " FROM " + CustomerInfoDbAdapter.CUST_TABLE + " ORDER BY "
				+ CustomerInfoDbAdapter.IS_DEFAULT_CUSTOMER + ", " + CustomerInfoDbAdapter.KEY_ROWID, null);
	}

	// ------------------------------------------------------------------ 回执

	/** 保存本地填写的回执，返回行号（失败为 -1） */
	public long saveFeedBack(TaskFeedback feedback) {
		return sqliteDatabase.insert(TASK_FEEDBACK_TABLE, null, feedbackValues(feedback));
	}

	/** 保存平台下发的回执：同一回执号已存在时只更新下发的字段 */
	public long saveTaskFeedback(TaskFeedback feedback) {
		ContentValues values = feedbackValues(feedback);
		long rowId = findRowId(TASK_FEEDBACK_TABLE, KEY_FEED_NUMBER, feedback.getTaskFeedNumber());
		if (rowId > 0) {
			// what the platform leaves out (a local visit's content and photo paths) is kept
			for (String key : new java.util.ArrayList<String>(values.keySet())) {
				if (values.get(key) == null) {
					values.remove(key);
				}
			}
			sqliteDatabase.update(TASK_FEEDBACK_TABLE, values, KEY_ROWID + " = ?",
					new String[]{String.valueOf(rowId)});
			return rowId;
		}
		return sqliteDatabase.insert(TASK_FEEDBACK_TABLE, null, values);
	}

	/** 按行号取回执（列序见 FEEDBACK_QUERY） */
	public Cursor fetchFeedBackDataByTaskFeedbackId(long id) {
		return sqliteDatabase.rawQuery(FEEDBACK_QUERY + " WHERE f." + KEY_ROWID + " = ?",
				new String[]{String.valueOf(id)});
	}

	/** 任务的全部回执，按时间倒序（列序见 FEEDBACK_QUERY） */
	public Cursor fetchAllFeedBackDataByTaskNo(String taskNo) {
		return sqliteDatabase.rawQuery(FEEDBACK_QUERY + " WHERE f." + KEY_MISSION_ID + " = ? ORDER BY f."
				+ KEY_ACK_TIME + " DESC", new String[]{taskNo});
	}

	private static ContentValues feedbackValues(TaskFeedback feedback) {
		ContentValues values = new ContentValues();
		values.put(KEY_MISSION_ID, feedback.getMissionId());
		values.put(KEY_FEED_NUMBER, feedback.getTaskFeedNumber());
		values.put(KEY_CUSTOMER_ID, feedback.getCustomerId());
		values.put(KEY_ACK_TIME, feedback.getAck_time());
		values.put(KEY_ACK_STATUS, feedback.getAck_stautus());
		values.put(KEY_ACK_CONTENT, feedback.getAck_content());
		values.put(KEY_ACK_LONGITUDE, feedback.getAck_longitude());
		values.put(KEY_ACK_LATITUDE, feedback.getAck_latitude());
		values.put(KEY_PIC_PATH, feedback.getPicaPath());
		values.put(KEY_PIC_PATH1, feedback.getPicaPath1());
		values.put(KEY_PIC_PATH2, feedback.getPicaPath2());
		values.put(KEY_CUST_NAME, feedback.getCustName());
		values.put(KEY_CUST_POST, feedback.getCustPost());
		return values;
	}

	// ------------------------------------------------------------------ 工具

	private static void putIfSet(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	/** 按某列取第一条记录的行号，没有时为 -1 */
	private long findRowId(String table, String column, String value) {
		if (value == null) {
			return -1;
		}
		Cursor cursor = sqliteDatabase.query(table, new String[]{KEY_ROWID}, column + " = ?",
				new String[]{value}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
