/*
 * Stores and reads name-to-URL pairs in the "neturl" table of the account database that
 * DatabaseMan provides. addAll writes a map into the table, findAll reads the table back into a
 * map, and delAll empties it. The constructor gets the database handle, and all three methods use
 * it.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;

public class NetUrlHelper {
	private SQLiteDatabase db;

	public NetUrlHelper() {
		db = DatabaseMan.getInstance().getAccountDB();
	}

	/**
	 * Inserts one row for each map entry. Rows already in the table are kept, so delAll is the
	 * only thing here that clears earlier pairs.
	 */
	public void addAll(Map<String, String> urls) {

		Iterator<String> it = urls.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = urls.get(key);
			ContentValues cv = new ContentValues();
			cv.put("urlname", key);
			cv.put("urlvalue", value);
			db.insert("neturl", null, cv);
		}
	}

	/**
	 * Builds a map from urlname to urlvalue. If two rows share a urlname, the later row overwrites
	 * the earlier one. A null cursor returns null. Any other exception is logged, and the map
	 * built up to that point is returned.
	 */
	public Map<String, String> findAll() {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from neturl", null);
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String name;
					String value;
					name = cursor.getString(cursor.getColumnIndex("urlname"));
					value = cursor.getString(cursor.getColumnIndex("urlvalue"));
					map.put(name, value);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return map;
	}

	public void delAll() {
		db.execSQL("delete from neturl");
	}

}
