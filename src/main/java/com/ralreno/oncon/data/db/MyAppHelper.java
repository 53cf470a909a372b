/*
 * Stores and reads the app list, the app category list, per-app notification text and post
 * reminder rows in a SQLCipher database that is looked up by name when the helper is built. Apps
 * live in the myapp table, split by an integer location column. A full refresh goes through
 * addCategorysAndApps: inside one transaction it deletes that location's apps and every category
 * row, then writes each category and its apps with one shared update time. Readers of myapp first
 * run delDuplicateApp, so each app_id keeps only its newest row per location. Notification and
 * reminder writers look the row up first and then insert or update, and reminder rows carry a
 * states flag of "0" or "1" that updateRead flips and the readers filter on. Most methods catch
 * and log exceptions and fall back to null, an empty string or a collection, while addApp,
 * addViewListCategory and updateRead let exceptions reach the caller.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.DateUtils;
import unnamed.StringUtils;
import unnamed.BlogItem;

public class MyAppHelper {

    /**
     * The one connection every method works on; the overloads that take a database argument are
     * handed this same field by their shorter counterparts and by addCategorysAndApps.
     */
    private SQLiteDatabase db;

    public MyAppHelper(String dbname) {
        // Looked up once here and never fetched again, so the helper uses this connection for its
        // whole life.
        db = DatabaseMan.getInstance().getDB(dbname);//获取本地数据库
    }

    /**
     * 删除我用的应用
     *
     * @param enterCode
     * @param appId
     */
    public void delApp(String enterCode, String appId) {
        try {
            // Only rows at location 0 are removed, so the same app_id stored under location 1
            // stays; a failure is only logged, and the caller gets no sign that nothing was
            // deleted.
            String sql = "delete from myapp where enter_code = ? and app_id = ? and location=0";
            db.execSQL(sql, new Object[]{enterCode, appId});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * @param db
     * @param location
     */
    public void delApp(SQLiteDatabase db, int location) {
        try {
            // Removes every app at this location for all enter_code and empid values, not just the
            // current user's.
            String sql = "delete from myapp where location=" + location;
            db.execSQL(sql);
            // The category list is written again with the apps of each location, so it is cleared
            // with them.
            db.execSQL("delete from appviewcategorylist");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public void delApp(int location) {
        delApp(db, location);
    }

    /**
     * 删除重复的应用
     */
    public void delDuplicateApp() {
        try {
            // Keeps, for each app_id at location 0, only the row with the largest _id, the one
            // inserted last; for example rows _id 3 and 7 both holding app_id A leave only row 7.
            // Grouping is by app_id alone, so rows that differ only in enter_code or empid count
            // as duplicates too.
            String sql1 = "delete from myapp where _id not in (" +
                "select max(_id) from myapp where location=0" +
                " group by app_id" +
                ") and location=0";

            db.execSQL(sql1);

            // The same pass for location 1, run separately so an app present at both locations
            // keeps one row at each.
            String sql2 = "delete from myapp where _id not in (" +
                "select max(_id) from myapp where location=1" +
                " group by app_id" +
                ") and location=1";
            db.execSQL(sql2);

        } catch (Exception e) {
            // If the first delete throws, the second is skipped; either way the exception is only
            // logged.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * 获取我用列表 location=0
     *
     * @param enter_code
     * @param empid
     */
    public ArrayList<PersonAppData> findAllPersonApp(String enter_code, String empid) {
        // Cleanup runs before every read, so the list holds at most one row per app_id at location
        // 0.
        delDuplicateApp();
        ArrayList<PersonAppData> applist = new ArrayList<PersonAppData>();
        Cursor cursor = null;
        try {
            // Ordered by category_code and then app_id, so the apps of one category come out next
            // to each other.
            String sql = "select * from myapp where enter_code = ? and empid = ? and location=0 order by category_code, app_id";

            cursor = db.rawQuery(sql, new String[]{enter_code, empid});

            // A null cursor gives null, whereas an exception falls through to the list returned at
            // the end, empty or partly filled, so callers must handle both results.
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData app = new PersonAppData();
                    cursor2App(cursor, app);
                    applist.add(app);
                } while (cursor.moveToNext());
            }
            return applist;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        return applist;
    }

    /**
     * 根据应用id获取应用
     *
     * @param appid
     */
    public PersonAppData findApp(String appid) {
        PersonAppData app = null;
        Cursor cursor = null;
        // Deduplication over both locations runs before the lookup.
        delDuplicateApp();
        try {
            // No location, enter_code or empid filter, so if the app is stored at both locations
            // only the first row SQLite returns is read.
            String sql = "select * from myapp where app_id = ?";
            cursor = db.rawQuery(sql, new String[]{appid});

            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                app = new PersonAppData();
                cursor2App(cursor, app);
            }
            return app;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            // An error gives null, the same result as an app that is not stored.
            return null;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns app_transact_key from the first row with this app_id: null for a null cursor, an
     * empty string when no row matches or on error, and otherwise whatever the column holds, which
     * may itself be null. Unlike the finders it does not run delDuplicateApp first.
     */
    public String findTranKey(String appId) {
        net.sqlcipher.Cursor cursor = null;
        try {
            String sql = "select app_transact_key from myapp where app_id = ?";
            cursor = db.rawQuery(sql, new String[]{appId});
            if (null == cursor) {
                return null;
            }
            String trankey = "";
            if (null != cursor && cursor.moveToFirst()) {
                trankey = cursor.getString(cursor.getColumnIndex("app_transact_key"));
            }

            return trankey;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            return "";
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 添加应用
     *
     * @param app
     */
    public synchronized void addApp(SQLiteDatabase db, String enter_code, String empid, PersonAppData app) {
        // The 27 column names and 27 placeholders match the bound array below position by
        // position; adding a column means editing the name list, a placeholder and the array
        // together. enter_code and empid come from the arguments, not from the app object, and
        // nothing is caught here, so inside addCategorysAndApps one failing insert aborts the
        // whole batch.
        String sql = "insert into myapp (" +
            "enter_code, empid, app_id, app_type, app_name, " +
            "app_version, app_logo_url, app_rel_time, app_author, app_remarks, " +
            "app_install_url, app_load_url, app_packagename, app_transact_key, " +
            "param, app_class1_name,app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code,priority," +
            "category_code, category_name,upd_time,browser,location) " +
            "values (?,?,?,?,?," +
            "?,?,?,?,?," +
            "?,?,?,?," +
            "?,?,?,?,?,?,?,?," +
            "?,?,?,?,?)";
        // categoryId and categoryName go into category_code and category_name, and cursor2App
        // reads those columns back into the same two fields.
        db.execSQL(sql, new Object[]{
            enter_code, empid, app.app_id, app.app_type, app.app_name,
            app.app_version, app.app_logo_url, app.app_rel_time, app.app_author, app.app_remarks,
            app.app_install_url, app.app_load_url, app.app_packagename, app.app_transact_key,
            app.param, app.app_class1_name, app.app_class1_priority, app.app_class1_code, app.app_class2_name, app.app_class2_priority, app.app_class2_code, app.priority,
            app.categoryId, app.categoryName, app.upd_time, app.browser, app.location
        });
    }

    /**
     * 添加应用
     *
     * @param app
     */
    public synchronized void addApp(String enter_code, String empid, PersonAppData app) {
        // Synchronized on the helper like the batch writer, so a single insert through this helper
        // waits while addCategorysAndApps holds the lock.
        addApp(db, enter_code, empid, app);
    }

    /**
     * 查找应用的更新时间。
     *
     * @param enter_code
     * @param empid
     */
    public String findUpdateTime(String enter_code, String empid, int appMode) {
        String time = "";
        Cursor cursor = null;
        try {
            // Only the first matching row's upd_time is returned; rows written by
            // addCategorysAndApps all carry the one time stamped for their batch.
            String sql = "select upd_time from myapp where enter_code = ? and empid = ? and location = ?";

            // appMode selects the location, passed as text because rawQuery binds only strings.
            cursor = db.rawQuery(sql, new String[]{enter_code, empid, appMode + ""});

            if (cursor == null) {
                // An empty string stands alike for no row, a null cursor and an error.
                return "";
            }

            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getString(cursor.getColumnIndex("upd_time"));
            }
            return time;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    // 添加应用通知
    public void addAppNoti(String appId, String content) {
        try {
            // Looks the row up first, so the first call for an app_id inserts and later calls
            // overwrite content on the existing row.
            PersonAppNotiData notiData = getAppNoti(appId);
            if (notiData == null) {
                ContentValues values = new ContentValues();
                values.put("app_id", appId);
                values.put("content", content);
                db.insert("app_noti", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("content", content);
                db.update("app_noti", values, "app_id = ? ", new String[]{appId});
            }

        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    // 删除应用通知
    public void delAppNoti(String appId) {
        try {
            // Removes every notification row for this app; an app with none is left unchanged.
            db.delete("app_noti", "app_id = ?", new String[]{appId});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    // 查询应用通知
    public PersonAppNotiData getAppNoti(String appId) {
        PersonAppNotiData notiData = null;
        Cursor cursor = null;
        try {
            String sql = "select * from app_noti where app_id = ?";
            cursor = db.rawQuery(sql, new String[]{appId});

            if (cursor == null) {
                return notiData;
            }
            if (cursor != null && cursor.moveToFirst()) {
                // If several rows share the app_id, the loop walks all of them and the last one
                // parsed is returned.
                do {
                    notiData = PersonAppNotiData.parse(
                        cursor.getString(cursor
                            .getColumnIndex("app_id")), cursor
                            .getString(cursor
                                .getColumnIndex("content")));
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            // 关闭游标，释放资源
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return notiData;
    }

    // 查询所有应用通知
    public HashMap<String, PersonAppNotiData> getAppNoti() {
        // Keyed by the parsed app_id, so a repeated app_id keeps only the row read last.
        HashMap<String, PersonAppNotiData> notiList = new HashMap<String, PersonAppNotiData>();
        Cursor cursor = null;
        try {
            String sql = "select * from app_noti";
            cursor = db.rawQuery(sql, null);

            if (cursor == null) {
                // A null cursor gives null, while an error returns the map filled so far.
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    PersonAppNotiData notiData = PersonAppNotiData.parse(
                        cursor.getString(cursor
                            .getColumnIndex("app_id")), cursor
                            .getString(cursor
                                .getColumnIndex("content")));
                    notiList.put(notiData.app_id,
                        notiData);
                }
                while (cursor.moveToNext());
            }
            return notiList;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        return notiList;
    }

    /**
     * 获取应用分类列表
     */
    public ArrayList<PersonAppCategoryData> findAllviewListCategory() {

        ArrayList<PersonAppCategoryData> categoryList = new ArrayList<PersonAppCategoryData>();
        Cursor cursor = null;
        try {
            // Only code and name are read; rows are returned as stored, since this class clears
            // the table but never removes duplicate codes.
            String sql = "select * from appviewcategorylist order by code";

            cursor = db.rawQuery(sql, null);

            // As with the app lists, a null cursor gives null and an error gives the list built so
            // far.
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppCategoryData category = new PersonAppCategoryData();
                    category.categoryId = cursor.getString(cursor.getColumnIndex("code"));
                    category.categoryName = cursor.getString(cursor.getColumnIndex("name"));
                    categoryList.add(category);
                } while (cursor.moveToNext());
            }
            return categoryList;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        return categoryList;
    }

    public synchronized void addCategorysAndApps(List<PersonAppCategoryData> categorys, int location) {
        try {
            String entercode = MyApplication.getInstance().appPreferences.getEmpId();
            // One timestamp for the whole batch, taken before the transaction starts, so every app
            // written here gets the same upd_time that findUpdateTime later reads.
            final String currentTime = DateUtils.currentFullDateTime("-", ":");
            // Everything from the delete to the last insert runs in one transaction, so readers
            // see the old list or the full new one; an exception skips setTransactionSuccessful
            // and endTransaction then rolls the batch back, delete included. Holding the helper's
            // lock also keeps other threads' addApp and addViewListCategory calls on this helper
            // out of the batch.
            db.beginTransaction();
            //先删除应用表
            delApp(db, location);
            if (categorys == null || categorys.size() == 0) {
                return;
            }
            //添加信息
            for (PersonAppCategoryData category : categorys) {
                // Categories go in without a check for existing codes; the delete above has just
                // emptied the category table.
                addViewListCategory(category.categoryId, category.categoryName);
                final List<PersonAppData> appList = category.list;
                // Each category must carry a non-null list; iterating a null list throws and the
                // batch is rolled back.
                for (PersonAppData app : appList) {
                    // The app objects passed in are changed in place: their upd_time and location
                    // are overwritten before insertion.
                    app.upd_time = currentTime;
                    app.location = location;
                    // The employee id from preferences is stored as empid, the key the app center
                    // reads under, while enter_code comes from each app.
                    addApp(db, app.enter_code, entercode, app);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the method returns normally whether or not
            // the refresh was kept.
            e.printStackTrace();
        } finally {
            // Reached on every path, including the early return, and ends the transaction begun
            // above.
            db.endTransaction();
        }
    }

    /**
     * 添加分类
     */
    public synchronized void addViewListCategory(SQLiteDatabase db, String code, String name) {

        String sql = "insert into appviewcategorylist (code, name) values (?,?)";

        // Nothing is caught, so an insert error reaches the caller; inside addCategorysAndApps it
        // rolls back the batch.
        db.execSQL(sql, new Object[]{code, name});
    }

    /**
     * 添加分类
     */
    public synchronized void addViewListCategory(String code, String name) {
        // Uses the helper's own connection, the same one addCategorysAndApps holds in a
        // transaction.
        addViewListCategory(db, code, name);
    }

    /**
     * 根据分类获取列表
     *
     * @param enter_code
     * @param empid
     * @param categoryid
     */
    public ArrayList<PersonAppData> findAllAppByCategoryId(String enter_code, String empid, String categoryid) {
        // Deduplication runs first, as in findAllPersonApp.
        delDuplicateApp();
        ArrayList<PersonAppData> applist = new ArrayList<PersonAppData>();
        Cursor cursor = null;
        try {
            // The same filters as findAllPersonApp plus category_code, but with no order by, so
            // rows come in whatever order SQLite returns.
            String sql = "select * from myapp where enter_code = ? and empid = ? and category_code = ? and location=0";
            cursor = db.rawQuery(sql, new String[]{enter_code, empid, categoryid});

            if (cursor == null) {
                // A null cursor gives null, while an error returns the list built so far.
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData app = new PersonAppData();
                    cursor2App(cursor, app);
                    applist.add(app);
                } while (cursor.moveToNext());
            }
            return applist;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        return applist;
    }

    /**
     * Fills every PersonAppData field from the current row by column name, so the cursor must
     * include every myapp column read here; location is the only field read as an int, and the
     * row's upd_time replaces any value already on the object.
     */
    private void cursor2App(Cursor cursor, PersonAppData app) {
        app.app_id = cursor.getString(cursor.getColumnIndex("app_id"));
        app.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
        app.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
        app.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
        app.app_logo_url = cursor.getString(cursor.getColumnIndex("app_logo_url"));
        app.app_rel_time = cursor.getString(cursor.getColumnIndex("app_rel_time"));
        app.app_author = cursor.getString(cursor.getColumnIndex("app_author"));
        app.app_remarks = cursor.getString(cursor.getColumnIndex("app_remarks"));
        app.app_install_url = cursor.getString(cursor.getColumnIndex("app_install_url"));
        app.app_load_url = cursor.getString(cursor.getColumnIndex("app_load_url"));
        app.app_packagename = cursor.getString(cursor.getColumnIndex("app_packagename"));
        app.app_transact_key = cursor.getString(cursor.getColumnIndex("app_transact_key"));
        app.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
        app.empid = cursor.getString(cursor.getColumnIndex("empid"));
        app.param = cursor.getString(cursor.getColumnIndex("param"));
        app.app_class1_name = cursor.getString(cursor.getColumnIndex("app_class1_name"));
        app.app_class1_priority = cursor.getString(cursor.getColumnIndex("app_class1_priority"));
        app.app_class1_code = cursor.getString(cursor.getColumnIndex("app_class1_code"));
        app.app_class2_name = cursor.getString(cursor.getColumnIndex("app_class2_name"));
        app.app_class2_priority = cursor.getString(cursor.getColumnIndex("app_class2_priority"));
        app.app_class2_code = cursor.getString(cursor.getColumnIndex("app_class2_code"));
        app.priority = cursor.getString(cursor.getColumnIndex("priority"));
        app.categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        app.categoryId = cursor.getString(cursor.getColumnIndex("category_code"));
        app.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
        app.browser = cursor.getString(cursor.getColumnIndex("browser"));
        app.location = cursor.getInt(cursor.getColumnIndex("location"));
    }

    /***************************************************
     * 以下为时空消息提醒表
     ***************************************************/

    // 添加或更新时空消息提醒
    public void addOrUpdateFcNoti(String dynamicId, BlogItem data) {
        try {
            // The row is found by post_id, and the update below matches on post_id as well.
            if (getFcNoti(StringUtils.nullToEmpty(data.postId)) == null) {
                // Nulls are turned into empty strings before storing, so a null postId is both
                // stored and looked up as the empty string.
                ContentValues values = new ContentValues();
                values.put("dynamic_id", StringUtils.nullToEmpty(dynamicId));
                values.put("subtype", StringUtils.nullToEmpty(data.subType));
                values.put("post_id", StringUtils.nullToEmpty(data.postId));
                values.put("operator", StringUtils.nullToEmpty(data.operator));
                values.put("optime", StringUtils.nullToEmpty(data.opTime));
                values.put("states", StringUtils.nullToEmpty(data.states));
                db.insert("fc_noti", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("dynamic_id", StringUtils.nullToEmpty(dynamicId));
                values.put("subtype", StringUtils.nullToEmpty(data.subType));
                values.put("post_id", StringUtils.nullToEmpty(data.postId));
                values.put("operator", StringUtils.nullToEmpty(data.operator));
                values.put("optime", StringUtils.nullToEmpty(data.opTime));
                values.put("states", StringUtils.nullToEmpty(data.states));
                // Rewrites every column, dynamic_id and post_id included, on all rows with this
                // post_id.
                db.update("fc_noti", values, "post_id = ? ", new String[]{StringUtils.nullToEmpty(data.postId)});
            }

        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * 将未读消息标记为已读
     */
    public void updateRead() {
        // Marks every unread reminder as read in one statement; it has no catch, so database
        // errors reach the caller.
        ContentValues values = new ContentValues();
        values.put("states", "1");
        db.update("fc_noti", values, "states = ?", new String[]{"0"});
    }

    // 删除时空消息提醒
    public void delFcNoti(String dynamicId) {
        try {
            // Deletes by dynamic_id, whereas adding and looking up key on post_id, so every
            // reminder under one dynamic_id goes at once.
            db.delete("fc_noti", "dynamic_id = ?", new String[]{dynamicId});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    // 清空时空消息提醒
    public void clearAllFcNoti() {
        try {
            // Errors here are dropped without logging.
            db.execSQL("delete from fc_noti");
        } catch (Exception e) {
        }
    }

    // 查询时空消息提醒
    public BlogItem getFcNoti(String postId) {
        BlogItem notiData = null;
        Cursor cursor = null;
        try {
            // Only the first row with this post_id is read; a null result tells addOrUpdateFcNoti
            // to insert instead of update.
            String sql = "select * from fc_noti where post_id = ?";
            cursor = db.rawQuery(sql, new String[]{postId});
            if (cursor == null) {
                return notiData;
            }
            if (cursor != null && cursor.moveToFirst()) {
                notiData = new BlogItem();
                // The stored dynamic_id becomes the item's id, the key that the unread map uses.
                notiData.id = cursor.getString(
                    cursor.getColumnIndex("dynamic_id"));
                notiData.subType = cursor.getString(
                    cursor.getColumnIndex("subtype"));
                notiData.postId = cursor.getString(
                    cursor.getColumnIndex("post_id"));
                notiData.operator = cursor.getString(
                    cursor.getColumnIndex("operator"));
                notiData.opTime = cursor.getString(
                    cursor.getColumnIndex("optime"));
                notiData.states = cursor.getString(
                    cursor.getColumnIndex("states"));
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            // 关闭游标，释放资源
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return notiData;
    }

    // 查询所有未读消息提醒
    public HashMap<String, BlogItem> getAll_NoReadFcNoti() {
        HashMap<String, BlogItem> notiList = new HashMap<>();
        Cursor cursor = null;
        try {
            // Results go into a HashMap keyed by dynamic_id, so the optime order from the query is
            // not kept, and a later row with the same dynamic_id replaces an earlier one.
            String sql = "select * from fc_noti where states = ? order by optime desc ";
            cursor = db.rawQuery(sql, new String[]{"0"});

            // A null cursor gives null, while an error returns the map filled so far.
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BlogItem notiData = new BlogItem();
                    notiData.id = cursor.getString(
                        cursor.getColumnIndex("dynamic_id"));
                    notiData.subType = cursor.getString(
                        cursor.getColumnIndex("subtype"));
                    notiData.postId = cursor.getString(
                        cursor.getColumnIndex("post_id"));
                    notiData.operator = cursor.getString(
                        cursor.getColumnIndex("operator"));
                    notiData.opTime = cursor.getString(
                        cursor.getColumnIndex("optime"));
                    notiData.states = cursor.getString(
                        cursor.getColumnIndex("states"));

                    // A row without dynamic_id is left out of the map and deleted by its post_id
                    // while the cursor is still walking the result.
                    if (!StringUtils.isEmpty(notiData.id)) {
                        notiList.put(notiData.id, notiData);
                    } else {
                        // dynamic_id 为空时删除该条提醒
                        try {
                            db.execSQL("delete from fc_noti where post_id = ?"
                                , new Object[]{notiData.postId});
                        } catch (Exception e) {
                            Log.e(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            //关闭游标 释放资源
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return notiList;
    }

    // 查询所有已读消息提醒
    public HashMap<String, BlogItem> getAll_ReadFcNoti() {
        HashMap<String, BlogItem> notiList = new HashMap<String, BlogItem>();
        Cursor cursor = null;
        try {
            String sql = "select * from fc_noti where states = ? order by optime desc ";
            // Read reminders are keyed by post_id, unlike the unread map keyed by dynamic_id; rows
            // without dynamic_id are skipped but stay in the table.
            cursor = db.rawQuery(sql, new String[]{"1"});

            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BlogItem notiData = new BlogItem();

                    notiData = new BlogItem();
                    notiData.id = cursor.getString(
                        cursor.getColumnIndex("dynamic_id"));
                    notiData.subType = cursor.getString(
                        cursor.getColumnIndex("subtype"));
                    notiData.postId = cursor.getString(
                        cursor.getColumnIndex("post_id"));
                    notiData.operator = cursor.getString(
                        cursor.getColumnIndex("operator"));
                    notiData.opTime = cursor.getString(
                        cursor.getColumnIndex("optime"));
                    notiData.states = cursor.getString(
                        cursor.getColumnIndex("states"));


                    if (!StringUtils.isEmpty(notiData.id)) {
                        notiList.put(notiData.postId, notiData);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            //关闭游标 释放资源
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return notiList;
    }


    // 查询最新的一条未读提醒
    public BlogItem getNew_NoReadFcNoti() {
        BlogItem blog = null;
        Cursor cursor = null;
        try {
            // Descending optime with limit 1 yields the latest unread reminder, so the loop runs
            // at most once; null means none, a null cursor or an error.
            String sql = "select * from fc_noti where states = ? order by optime desc limit 1";
            cursor = db.rawQuery(sql, new String[]{"0"});

            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    blog = new BlogItem();
                    blog.id = cursor.getString(
                        cursor.getColumnIndex("dynamic_id"));
                    blog.subType = cursor.getString(
                        cursor.getColumnIndex("subtype"));
                    blog.postId = cursor.getString(
                        cursor.getColumnIndex("post_id"));
                    blog.operator = cursor.getString(
                        cursor.getColumnIndex("operator"));
                    blog.opTime = cursor.getString(
                        cursor.getColumnIndex("optime"));
                    blog.states = cursor.getString(
                        cursor.getColumnIndex("states"));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            //关闭游标 释放资源
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return blog;
    }

}
