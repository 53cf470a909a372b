/*
 * Keeps one nickname and its last update time per mobile number in the "nickname" table of a given
 * account's database. find reads a number's row, add uses find to decide between insert and
 * update, and del removes the row. Errors are logged and never thrown to callers.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.onconference.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.DateUtils;
import unnamed.StringUtils;

public class NickNameHelper {
    private SQLiteDatabase db;

    public NickNameHelper(String acc) {
        db = DatabaseMan.getInstance().getDB(acc);
    }

    /**
     * 根据手机号码删除昵称和时间
     */
    public void del(String phone) {
        try {
            // If no row matches the number, nothing is deleted and no error is raised.
            db.delete("nickname", "mobile = ?", new String[]{phone});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * 根据手机号码查找昵称和时间
     */
    public String[] find(String phone) {
        // Defaults to two empty strings, so callers always get an array unless the query returns a
        // null cursor. This also holds when db is null or no row matches.
        String[] array = {"", ""};
        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery("select name, upd_time from nickname where mobile = ?", new String[]{phone});
                if (cursor == null) {
                    return null;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    // If several rows share the number, each pass overwrites the array, so the
                    // last row's values are returned.
                    do {
                        array[0] = cursor.getString(cursor.getColumnIndex("name"));
                        array[1] = cursor.getString(cursor.getColumnIndex("upd_time"));

                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.e(AppConfig2.logTag, e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return array;
    }

    /**
     * 保存一个手机号码对应的昵称
     */
    public synchronized void add(String phone, String name) {
        try {
            if (db != null) {
                // An empty or missing nickname sends the number to insert. Otherwise the existing
                // row is updated in place.
                if (StringUtils.isEmpty(find(phone)[0])) {
                    ContentValues cv = new ContentValues();
                    cv.put("mobile", phone);
                    cv.put("name", name);
                    // The timestamp is built with "-" as the date separator and ":" as the time
                    // separator.
                    cv.put("upd_time", DateUtils.currentFullDateTime("-", ":"));
                    db.insert("nickname", null, cv);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("name", name);
                    cv.put("upd_time", DateUtils.currentFullDateTime("-", ":"));
                    db.update("nickname", cv, "mobile = ?", new String[]{phone});
                }
            }
        } catch (Throwable e) {
            Log.e(AppConfig2.logTag, e.getMessage());
        }
    }

}
