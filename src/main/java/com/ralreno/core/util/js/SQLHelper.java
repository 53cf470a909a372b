package com.ralreno.core.util.js;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a web app's own database by name; its tables are made by the app's own SQL (DbUtil), so
 * creating and upgrading add nothing.
 */
public class SQLHelper extends SQLiteOpenHelper {

	public SQLHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the web app creates its tables itself through execSQL
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}
}
