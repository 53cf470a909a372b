/*
 * Stores and reads public-account records in the all_public_account table of the database that
 * DatabaseMan returns for a given file name. Each write runs in its own transaction, and reads map
 * cursor rows onto PublicAccountData objects with one column per field. upd is an upsert built on
 * findOne and addOne, so its existence check happens before and outside its update transaction.
 * Lookups can be by pubaccount_id or by category_id, and one form pages by category.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;

public class AllPublicAccountHelper {
    /**
     * Set once in the constructor. findAll, both find overloads and delAll return early when it is
     * null; the other methods use it without checking.
     */
    private SQLiteDatabase db;

    public AllPublicAccountHelper(String fileName) {
        db = DatabaseMan.getInstance().getDB(fileName);
    }

    /**
     * All rows go in under one transaction: if any insert throws, endTransaction runs without
     * setTransactionSuccessful and the whole batch is rolled back. An empty list commits an empty
     * transaction.
     */
    public void add(List<PublicAccountData> list) {
        try {
            db.beginTransaction();
            for (PublicAccountData entity : list) {
                // The seven values bind positionally to the column list, so the array order must
                // match it exactly.
                db.execSQL("insert into all_public_account (pubaccount_id, pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id) values (?,?,?,?,?,?,?)", new Object[]{entity.id, entity.name, entity.desc, entity.is_auth, entity.is_attend, entity.upd_time, entity.category_id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addOne(PublicAccountData entity) {
        try {
            db.beginTransaction();
            db.execSQL("insert into all_public_account (pubaccount_id, pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id) values (?,?,?,?,?,?,?)", new Object[]{entity.id, entity.name, entity.desc, entity.is_auth, entity.is_attend, entity.upd_time, entity.category_id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only entity.id is read; the other fields of the argument are ignored.
     */
    public void del(PublicAccountData entity) {
        try {
            db.beginTransaction();
            db.execSQL("delete from all_public_account where pubaccount_id = ?", new Object[]{entity.id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row whose category_id equals id; no rows match is not an error.
     */
    public void delByCategoryId(String id) {
        try {
            db.beginTransaction();
            db.execSQL("delete from all_public_account where category_id = ?", new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upsert keyed on pubaccount_id. Existence is judged by whether findOne returns a row for
     * pubaccount_id, whatever its is_attend value.
     */
    public void upd(PublicAccountData entity) {
        // findOne opens and ends its own transaction here, so it is not nested inside the update
        // transaction below.
        if (findOne(entity.id) == null) {
            addOne(entity);
            return;
        }
        try {
            db.beginTransaction();
            // entity.id is last because it binds the where clause, after the six set values.
            db.execSQL("update all_public_account set pubaccount_name = ?, pubaccount_desc = ?, is_auth = ?, is_attend = ?, upd_time = ?, category_id = ? where pubaccount_id = ?", new Object[]{entity.name, entity.desc, entity.is_auth, entity.is_attend, entity.upd_time, entity.category_id, entity.id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<PublicAccountData> findAll() {
        ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
        // A null database yields an empty list here, whereas both find overloads return null in
        // the same case.
        if (db == null) {
            return list;
        }
        Cursor cursor = db.rawQuery("select pubaccount_id, pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id from all_public_account", null);
        PublicAccountData bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    bean = new PublicAccountData();
                    // Indexes 0 to 6 follow the select column order, not names, so the select list
                    // and these reads must change together.
                    bean.id = cursor.getString(0);
                    bean.name = cursor.getString(1);
                    bean.desc = cursor.getString(2);
                    bean.is_auth = cursor.getString(3);
                    bean.is_attend = cursor.getString(4);
                    bean.upd_time = cursor.getString(5);
                    bean.category_id = cursor.getString(6);
                    list.add(bean);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns only the is_attend value of the first row with this pubaccount_id. It returns null
     * when no row matches and also when the query throws, because the exception is logged and
     * swallowed.
     */
    public String findOneById(String id) {
        Cursor cursor = null;
        String ret = null;
        try {
            cursor = db.rawQuery("select is_attend from all_public_account where pubaccount_id = ?", new String[]{id});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(cursor.getColumnIndex("is_attend"));
                }
                cursor.close();
            }

            return ret;
        } catch (Throwable ex) {
            Logger.error(AppConfig2.logTag, ex.getMessage(), ex);
        } finally {
            // The finally block closes the cursor on every path, including when rawQuery succeeded
            // but a later step threw.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    Logger.error(AppConfig2.logTag, e2.getMessage(), e2);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no row matches. Unlike findAll, it does not check db for null before using
     * it.
     */
    public PublicAccountData findOne(String id) {
        PublicAccountData bean = null;
        try {
            db.beginTransaction();
            // pubaccount_id is not selected, so columns are read by name and bean.id is filled
            // from the argument instead.
            Cursor cursor = db.rawQuery("select pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id from all_public_account where pubaccount_id = ?", new String[]{id});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bean = new PublicAccountData();
                    bean.name = cursor.getString(cursor.getColumnIndex("pubaccount_name"));
                    bean.desc = cursor.getString(cursor.getColumnIndex("pubaccount_desc"));
                    bean.is_auth = cursor.getString(cursor.getColumnIndex("is_auth"));
                    bean.is_attend = cursor.getString(cursor.getColumnIndex("is_attend"));
                    bean.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
                    bean.category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                    bean.id = id;
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return bean;
    }

    /**
     * Despite the parameter name, id is matched against category_id, so this returns every account
     * in one category.
     */
    public ArrayList<PublicAccountData> find(String id) {
        ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
        if (db == null) {

            // This returns null rather than the empty list already built, so callers need a null
            // check.
            return null;
        }
        Cursor cursor = db.rawQuery("select pubaccount_id, pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id from all_public_account where category_id = ?", new String[]{id});
        PublicAccountData bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    bean = new PublicAccountData();
                    bean.id = cursor.getString(0);
                    bean.name = cursor.getString(1);
                    bean.desc = cursor.getString(2);
                    bean.is_auth = cursor.getString(3);
                    bean.is_attend = cursor.getString(4);
                    bean.upd_time = cursor.getString(5);
                    bean.category_id = cursor.getString(6);
                    list.add(bean);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * SQLite reads "limit a, b" as offset a and count b. For example, limit_start "20" with
     * limit_count "10" skips 20 matching rows and returns up to the next 10. There is no order by,
     * so the rows that fall into a page follow SQLite's scan order.
     */
    public ArrayList<PublicAccountData> find(String category_id, String limit_start, String limit_count) {
        ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
        if (db == null) {

            return null;
        }
        // Both limit values are passed as strings and bound as parameters rather than concatenated
        // into the SQL.
        Cursor cursor = db.rawQuery("select pubaccount_id, pubaccount_name, pubaccount_desc, is_auth, is_attend, upd_time, category_id from all_public_account where category_id = ? limit ?, ?", new String[]{category_id, limit_start, limit_count});
        PublicAccountData bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    bean = new PublicAccountData();
                    bean.id = cursor.getString(0);
                    bean.name = cursor.getString(1);
                    bean.desc = cursor.getString(2);
                    bean.is_auth = cursor.getString(3);
                    bean.is_attend = cursor.getString(4);
                    bean.upd_time = cursor.getString(5);
                    bean.category_id = cursor.getString(6);
                    list.add(bean);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    public void delAll() {
        if (db == null) {

            return;
        }
        // A null where clause deletes every row of the table. This call is not wrapped in an
        // explicit transaction, unlike the other writes.
        db.delete("all_public_account", null, null);

    }

}
