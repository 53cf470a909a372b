package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.util.Log;

import com.ralreno.oncon.data.PersonInfoData;

import unnamed.AppConfig2;

/**
 * The per_info table of the account's database: per mobile the user's tags for that person and
 * the person's avatar addresses with their timestamps (timestamp for the small head,
 * big_head_timestamp for the large one). When no database is open for the account, reads find
 * nothing and writes do nothing.
 */
public class PerInfoHelper {

    private static final String TABLE = "per_info";

    private final SQLiteDatabase db;

    public PerInfoHelper(Context context, String account) {
        db = DatabaseMan.getInstance().getDB(account);
    }

    public boolean findPerExist(String mobile) {
        return mobileFindPerson(mobile) != null;
    }

    /** The stored record of mobile, or null. */
    public PersonInfoData mobileFindPerson(String mobile) {
        if (db == null || mobile == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"mobile", "tags", "timestamp", "big_head_timestamp",
                    "avatar_url", "large_avatar_url"}, "mobile = ?", new String[]{mobile}, null, null, null);
            if (cursor.moveToFirst()) {
                PersonInfoData data = new PersonInfoData();
                data.mobile = cursor.getString(0);
                data.tags = cursor.getString(1);
                data.timestamp = cursor.getString(2);
                data.bigHeadTimestamp = cursor.getString(3);
                data.avatarUrl = cursor.getString(4) == null ? "" : cursor.getString(4);
                data.largeAvatarUrl = cursor.getString(5) == null ? "" : cursor.getString(5);
                return data;
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void add(String mobile, String tags, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        values.put("tags", tags);
        values.put("timestamp", timestamp);
        insert(values);
    }

    public void add(String mobile, String tags, String avatarUrl, String timestamp, String largeAvatarUrl,
                    String bigHeadTimestamp) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        values.put("tags", tags);
        values.put("avatar_url", avatarUrl);
        values.put("timestamp", timestamp);
        values.put("large_avatar_url", largeAvatarUrl);
        values.put("big_head_timestamp", bigHeadTimestamp);
        insert(values);
    }

    public void updateTagsFromMobile(String mobile, String tags) {
        ContentValues values = new ContentValues();
        values.put("tags", tags);
        update(values, mobile);
    }

    public void updateAvatar(String mobile, String avatarUrl, String timestamp, String largeAvatarUrl,
                             String bigHeadTimestamp) {
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatarUrl);
        values.put("timestamp", timestamp);
        values.put("large_avatar_url", largeAvatarUrl);
        values.put("big_head_timestamp", bigHeadTimestamp);
        update(values, mobile);
    }

    public void updateTime(String timestamp, String mobile) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        update(values, mobile);
    }

    private void insert(ContentValues values) {
        if (db == null) {
            return;
        }
        try {
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private void update(ContentValues values, String mobile) {
        if (db == null || mobile == null) {
            return;
        }
        try {
            db.update(TABLE, values, "mobile = ?", new String[]{mobile});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }
}
