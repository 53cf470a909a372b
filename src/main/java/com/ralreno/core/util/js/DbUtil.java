/*
 * Runs SQL statements and queries against a named SQLite database and reports each outcome as a
 * JSON string. Callers get the single shared instance from getInstance and then call execSQL or
 * query, passing a Context, a database name and the SQL. Each call opens the database through a
 * new SQLHelper at version 1 and closes it on success. Every call returns a "status" of "1" or
 * "0", and query also returns a "result" array of row objects.
 */
package com.ralreno.core.util.js;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbUtil {

	private static DbUtil instance;

	/**
	 * Lazily creates the single instance, checking once outside the class lock and again inside
	 * it, so two threads that both see null still create only one.
	 */
	public static DbUtil getInstance() {
		if (instance == null) {
			synchronized (DbUtil.class) {
				if (instance == null) {
					instance = new DbUtil();
				}
			}
		}
		return instance;
	}

	private DbUtil() {
	}

	/**
	 * execute sql
	 * 
	 * @param name
	 *            db name
	 */
	public String execSQL(Context context, String name, String execSql,
			List<String> bindArgs) {
		// Returns status "0" without touching any database when the name or the SQL is null or
		// empty. It also returns "0" when opening or executing throws, and "1" only after the
		// statement ran and the database was closed.
		JSONObject jsonObject = new JSONObject();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(execSql)) {
			try {
				jsonObject.put("status", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		SQLHelper dbHelper = new SQLHelper(context, name, 1);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// With no bind arguments the statement runs as plain SQL; otherwise the list is handed
			// over as an Object array for "?" placeholders.
			if (bindArgs == null || bindArgs.size() == 0) {
				db.execSQL(execSql);
			} else {
				db.execSQL(execSql, bindArgs.toArray());
			}
			db.close();
			jsonObject.put("status", "1");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jsonObject.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	/**
	 * query db
	 * 
	 * @param name
	 *            db name
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public String query(Context context, String name, String query,
			List<String> selectionArgs) {
		// Converts each cursor row into a JSON object keyed by column name and appends it to the
		// "result" array, which is present in every reply, even on failure.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(query)) {
			try {
				jsonObject.put("status", "0");
				jsonObject.put("result", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		SQLHelper dbHelper = new SQLHelper(context, name, 1);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// An empty or null argument list becomes null, so a query with no "?" placeholders
			// runs unchanged.
			Cursor cursor = db
					.rawQuery(
							query,
							selectionArgs != null && selectionArgs.size() != 0 ? selectionArgs
									.toArray(new String[selectionArgs.size()])
									: null);
			while (cursor.moveToNext()) {
				JSONObject child = new JSONObject();
				int columncount = cursor.getColumnCount();
				for (int i = 0; i < columncount; i++) {
					// Float columns go in through getFloat, integers as long, and text as strings.
					// NULL and blob columns hit the default branch and are left out of the row
					// object, so a row (id=3, name=NULL) yields {"id":3}.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_FLOAT:
						child.put(cursor.getColumnName(i), cursor.getFloat(i));
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						child.put(cursor.getColumnName(i), cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						child.put(cursor.getColumnName(i), cursor.getString(i));
						break;
					default:
						break;
					}
				}
				jsonArray.put(child);
			}
			cursor.close();
			db.close();
			jsonObject.put("status", "1");
			jsonObject.put("result", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The same array is reused here, so rows appended before the exception still
				// appear in "result" alongside status "0".
				jsonObject.put("status", "0");
				jsonObject.put("result", jsonArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

}
