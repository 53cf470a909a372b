/*
 * Owns the application's single SQLite database and the table adapters that work on it.
 * getInstance builds the manager once, registers each adapter under its class-name string and
 * opens the database; open makes a DBHelper, gets a writable database and passes it to every
 * adapter's init. DBHelper forwards the creation and upgrade callbacks to all registered adapters,
 * so a new table needs an entry in the constructor's map.
 */
package com.ralreno.onloc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 本地数据库入口 管理本地数据库
 */
public class DatabaseMan {
	public static final String DATABASE_NAME = "onloc.db";

	/**
	 * Raising this number makes the helper run onUpgrade on an existing database file, which hands
	 * the change to every adapter.
	 */
	public static final int DATABASE_VERSION = 22;
	private static DatabaseMan instance;
	private HashMap<String, BaseDbAdapter> dbAdapters = new HashMap<String, BaseDbAdapter>();
	private DBHelper dbHelper;
	private SQLiteDatabase sqliteDatabase;
	private Context context;

	private DatabaseMan(Context context) {
		this.context = context;
		dbAdapters.put("AttendanceDbAdapter", new AttendanceDbAdapter());
		dbAdapters.put("AttendanceQueryDbAdapter", new AttendanceQueryDbAdapter());
		dbAdapters.put("CustomerInfoDbAdapter", new CustomerInfoDbAdapter());
		dbAdapters.put("TaskDbAdapter", new TaskDbAdapter());
		dbAdapters.put("InfoCollectDbAdapter", new InfoCollectDbAdapter());
		dbAdapters.put("AnnounceDbAdapter", new AnnounceDbAdapter());
		dbAdapters.put("LocationDbAdapter", new LocationDbAdapter());
		dbAdapters.put("SignOutDbAdapter", new SignOutDbAdapter());
		dbAdapters.put("JobPlanDbAdapter", new JobPlanDbAdapter());
		dbAdapters.put("ProductCatalogDbAdapter", new ProductCatalogDbAdapter());
		dbAdapters.put("AppLogDbAdapter", new AppLogDbAdapter());
	}

	/**
	 * The context from the first call is kept for the life of the instance; later calls ignore
	 * their argument.
	 */
	public static DatabaseMan getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseMan(context);
			instance.open();
		}
		return instance;
	}

	/** 打开数据库 */
	public void open() {
		// Calling open again while the database is open does nothing, so the adapters keep the
		// same database object.
		if ((sqliteDatabase != null) && sqliteDatabase.isOpen()) {
			return;
		}
		dbHelper = new DBHelper(context);
		try {
			sqliteDatabase = getWritableDatabase(dbHelper);
		} catch (Exception e) {
			sqliteDatabase = dbHelper.getWritableDatabase();
		}
		initDbAdapter();
	}

	/**
	 * 获取SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getWritableDatabase(DBHelper dbHelper) {
		// If the file exists but opening it through the helper throws, the file is opened and
		// closed once directly and the helper is asked again; a second failure goes back to open,
		// which tries the helper once more.
		SQLiteDatabase db = null;
		File dbFile = MyApplication.getInstance().getDatabasePath(DATABASE_NAME);
		if (dbFile.exists()) {
			try {
				db = dbHelper.getWritableDatabase();
			} catch (Exception e) {
				try {
					SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(), null).close();
				} catch (Exception e1) {
				}
				db = dbHelper.getWritableDatabase();
			}
		} else {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/** 初始化表对象 */
	private void initDbAdapter() {
		Iterator<String> iterator = dbAdapters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			dbAdapters.get(key).init(sqliteDatabase);
		}
	}

	/** 关闭数据库 */
	public void close() {
		if ((sqliteDatabase != null) && sqliteDatabase.isOpen()) {
			sqliteDatabase.close();
		}
	}

	/**
	 * 获取数据库中表对象的引用
	 */
	public BaseDbAdapter getDbAdapter(String name) {
		return dbAdapters.get(name);
	}

	/** 构造数据库 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			this(context, DatabaseMan.DATABASE_NAME, null, DatabaseMan.DATABASE_VERSION);
		}

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Iterator<String> iterator = dbAdapters.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				dbAdapters.get(key).onCreate(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Iterator<String> iterator = dbAdapters.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				dbAdapters.get(key).onUpgrade(db, oldVersion, newVersion);
			}
			// After every adapter's onUpgrade, onCreate runs again for all adapters, so tables
			// that an adapter dropped are created anew.
			onCreate(db);
		}
	}
}
