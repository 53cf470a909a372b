/*
 * Stores and reads app-catalogue data in an encrypted SQLCipher database: app lists per category
 * and sort key (all_app), per-app details (all_app_detail), categories (app_class), ads (app_ad),
 * recommendations (apps_recommend) and recently used apps (recent_app). Every instance method
 * shares one database handle, fetched from DatabaseMan with the password given to the constructor.
 * Each add method first counts rows matching its key, then inserts when none exist and otherwise
 * updates the non-key columns. The instance add methods are synchronized on the helper object, but
 * the static addAppDetail locks on the class instead. The find and del methods catch and log
 * exceptions, while the add and update methods let them reach the caller.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig;

public class AllAppHelper {
    /**
     * Encrypted database handle set once by the constructor and used by every instance method;
     * addAppDetail is the only method that takes its handle as a parameter instead.
     */
    private SQLiteDatabase db;

    public AllAppHelper(String dbPwd) {
        super();
        // The password is passed straight to DatabaseMan, and the handle it returns is kept for
        // the life of this helper.
        db = DatabaseMan.getInstance().getDB(dbPwd);
    }

    /**
     * 删除指定分类下的应用
     */
    public void delApp(String classname, String classlevel, String sortfields) {
        try {
            String sql = "delete from all_app where classname=?"
                    + " and classlevel=? and sortfields=?";
            // String.valueOf turns a null argument into the text "null", so a null filter matches
            // rows holding that text rather than SQL NULL.
            db.execSQL(sql, new Object[]{String.valueOf(classname), String.valueOf(classlevel),
                    String.valueOf(sortfields)});
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether any rows were removed.
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * 删除应用分类
     */
    public void delAppClass() {
        try {
            // There is no WHERE clause, so every category row is removed; addAppClass will then
            // always take its insert branch.
            String sql = "delete from app_class";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * 删除应用广告
     */
    public void delAppAd() {
        try {
            String sql = "delete from app_ad";
            // Clears every ad row, so the next addAppAd calls all insert fresh rows.
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * 按页数和每页条数查询应用列表
     * 
     * @param pageNo   页数
     * @param pageSize 每页条数
     */
    public ArrayList<PersonAppData> findAllApp(int pageNo, int pageSize,String classname,String classlevel,String sortfields) {
        // The same list is returned both on success and after an exception, in which case it holds
        // only the rows read before the failure.
        ArrayList<PersonAppData> array = new ArrayList<PersonAppData>();
        Cursor c = null;
        try {
            // Paging uses SQLite "limit offset,count" with offset pageNo*pageSize, so pages start
            // at zero: pageNo 0 and pageSize 20 give "limit 0,20" (rows 1 to 20), and pageNo 2
            // gives "limit 40,20". The product is int arithmetic and is concatenated into the SQL,
            // not bound.
            String sql = "select app_id, app_type, app_name, app_version,"
                    + " app_logo, app_rel_time, app_author,"
                    + " app_remarks,app_desc_url, install_url, load_url, packagename,"
                    + " install_status, app_class1_name, app_class1_priority,"
                    + " app_class1_code, app_class2_name, app_class2_priority,"
                    + " app_class2_code, priority from all_app where classname = ? and classlevel = ? and sortfields = ? limit " + pageNo * pageSize + "," + pageSize;

            // Only the three filter values are bound as arguments; they must match the exact
            // strings that addApp stored for the row.
            c = db.rawQuery(sql,new String[] {classname,classlevel,sortfields});

            // A null cursor yields null, while a query with no rows yields an empty list, so
            // callers must handle both results.
            if (c == null)
                return null;

            // moveToFirst returns false on an empty result, which leaves the list empty.
            if (c != null && c.moveToFirst()) {
                do {
                    PersonAppData appData = new PersonAppData();
                    // Columns are looked up by name, so each name here must appear in the select
                    // list above; a missing name gives index -1 and getString throws into the
                    // catch.
                    appData.app_id = c.getString(c.getColumnIndex("app_id"));
                    appData.app_type = c.getString(c.getColumnIndex("app_type"));
                    appData.app_name = c.getString(c.getColumnIndex("app_name"));
                    appData.app_version = c.getString(c
                            .getColumnIndex("app_version"));
                    // The stored column app_logo maps to the field app_logo_url, and install_url
                    // and load_url below map to app_install_url and app_load_url.
                    appData.app_logo_url = c.getString(c.getColumnIndex("app_logo"));
                    appData.app_rel_time = c.getString(c
                            .getColumnIndex("app_rel_time"));
                    appData.app_author = c.getString(c.getColumnIndex("app_author"));
                    appData.app_remarks = c.getString(c
                            .getColumnIndex("app_remarks"));
                    appData.app_desc_url = c.getString(c
                            .getColumnIndex("app_desc_url"));
                    appData.app_install_url = c.getString(c
                            .getColumnIndex("install_url"));
                    appData.app_load_url = c.getString(c
                            .getColumnIndex("load_url"));
                    appData.app_packagename = c.getString(c
                            .getColumnIndex("packagename"));
                    appData.install_status = c.getString(c
                            .getColumnIndex("install_status"));
                    appData.app_class1_name = c.getString(c
                            .getColumnIndex("app_class1_name"));
                    appData.app_class1_priority = c.getString(c
                            .getColumnIndex("app_class1_priority"));
                    appData.app_class1_code = c.getString(c
                            .getColumnIndex("app_class1_code"));
                    appData.app_class2_name = c.getString(c
                            .getColumnIndex("app_class2_name"));
                    appData.app_class2_priority = c.getString(c
                            .getColumnIndex("app_class2_priority"));
                    appData.app_class2_code = c.getString(c
                            .getColumnIndex("app_class2_code"));
                    appData.priority = c.getString(c.getColumnIndex("priority"));
                    array.add(appData);
                } while (c.moveToNext());
            }
            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the caller gets the list.
            return array;
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    // Close failures are deliberately ignored so they cannot replace the result or
                    // an earlier exception.
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return array;
    }

    /**
     * 查询应用分类
     */
    public ArrayList<AppClassData> findAppClass() {
        ArrayList<AppClassData> array = new ArrayList<AppClassData>();
        Cursor c = null;
        try {
            // There is no ORDER BY, so categories come back in whatever order the database yields.
            c = db.rawQuery("select code, level, name, priority,logourl"
                    + " from app_class", null);

            // As in findAllApp, a null cursor gives null, whereas an empty table gives an empty
            // list.
            if (c == null)
                return null;

            if (c != null && c.moveToFirst()) {
                do {
                    AppClassData appClass = new AppClassData();
                    appClass.code = c.getString(c.getColumnIndex("code"));
                    appClass.level = c.getString(c.getColumnIndex("level"));
                    appClass.name = c.getString(c.getColumnIndex("name"));
                    appClass.priority = c.getString(c.getColumnIndex("priority"));
                    appClass.logourl = c.getString(c.getColumnIndex("logourl"));
                    array.add(appClass);
                } while (c.moveToNext());

            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        return array;
    }

    /**
     * 获取最新应用分类表更新时间
     */
    public String findAppClassUpdateTime() {
        // Stays the empty string when the table is empty, the cursor is null or the query fails.
        String updTime = "";
        Cursor c = null;
        try {
            c = db.rawQuery("select upd_time from app_class", null);

            if (c == null)
                return "";

            // Only the first row is read. The query has no ORDER BY or MAX, so the value is
            // whichever row's upd_time the database returns first, and it can be null if that
            // column is NULL.
            if (c != null && c.moveToFirst()) {
                updTime = c.getString(c.getColumnIndex("upd_time"));
            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                // Unlike in the list readers, close is not wrapped in its own try here, so an
                // exception from close propagates out of the method.
                c.close();
            }
        }

        return updTime;
    }

    /**
     * 查询应用广告信息
     */
    public ArrayList<AppAdData> findAppCenterAD() {
        ArrayList<AppAdData> array = new ArrayList<AppAdData>();
        Cursor c = null;
        try {
            // The query selects every column, but only the four named below are copied into each
            // AppAdData.
            c = db.rawQuery("select * from app_ad", null);

            if (c == null)
                return null;

            if (c != null && c.moveToFirst()) {
                do {
                    AppAdData appAdData = new AppAdData();
                    appAdData.appad_id = c.getString(c.getColumnIndex("appad_id"));
                    appAdData.url = c.getString(c.getColumnIndex("url"));
                    appAdData.messageurl = c.getString(c.getColumnIndex("messageurl"));
                    appAdData.upd_time = c.getString(c.getColumnIndex("upd_time"));
                    array.add(appAdData);
                } while (c.moveToNext());

                
            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        // Holds all ads read so far, which is empty when the table has no rows.
        return array;
    }

    /**
     * 获取应用广告更新时间
     */
    public String findADUpdateTime() {
        String updTime = "";
        Cursor c = null;
        try {
            // Same first-row rule as findAppClassUpdateTime, applied to the app_ad table.
            c = db.rawQuery("select upd_time from app_ad", null);

            if (c == null)
                return "";

            if (c != null && c.moveToFirst()) {
                updTime = c.getString(c.getColumnIndex("upd_time"));
            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return updTime;
    }

    /**
     * 查询推荐应用信息
     */
    public ArrayList<AppsRecommendData> findAppsRecommendList() {
        ArrayList<AppsRecommendData> array = new ArrayList<AppsRecommendData>();
        Cursor c = null;
        try {
            // Reads every recommendation row and maps each one to an AppsRecommendData.
            c = db.rawQuery("select * from apps_recommend", null);

            if (c == null)
                return null;

            if (c != null && c.moveToFirst()) {
                do {
                    AppsRecommendData appConmmendData = new AppsRecommendData();
                    appConmmendData.recommend_id = c.getString(c.getColumnIndex("recommend_id"));
                    appConmmendData.name = c.getString(c.getColumnIndex("name"));
                    appConmmendData.logourl = c.getString(c.getColumnIndex("logourl"));
                    appConmmendData.remark = c.getString(c.getColumnIndex("remark"));
                    appConmmendData.webpageurl = c.getString(c.getColumnIndex("webpageurl"));
                    // In this table the time column is named udp_time, as in addAppRecommend and
                    // findAppsRecommendUpdateTime; it fills the field upd_time.
                    appConmmendData.upd_time = c.getString(c.getColumnIndex("udp_time"));
                    array.add(appConmmendData);
                } while (c.moveToNext());

            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        return array;
    }

    /**
     * 获取推荐应用更新时间
     */
    public String findAppsRecommendUpdateTime() {
        String updTime = "";
        Cursor c = null;
        try {
            // Reads the udp_time column of the first recommendation row; the result is "" when no
            // row exists.
            c = db.rawQuery("select udp_time from apps_recommend", null);

            if (c == null)
                return "";

            if (c != null && c.moveToFirst()) {
                updTime = c.getString(c.getColumnIndex("udp_time"));
            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return updTime;
    }

    /**
     * 根据应用ID查询应用
     * 
     * @param app_id 应用ID
     */
    public PersonAppData findApp(String app_id) {
        // Stays null when no row has this app_id, the cursor is null or the query fails before the
        // first row.
        PersonAppData data = null;
        Cursor c = null;
        try {
            // Reads the detail table only, so the returned object carries detail fields such as
            // app_size and price, not the list fields filled by findAllApp.
            c = db.rawQuery("select * from all_app_detail where app_id = ?",
                    new String[] { app_id });

            if (c == null)
                return null;

            if (c != null && c.moveToFirst()) {
                // Each iteration builds a fresh object, so if several rows share the app_id the
                // last row wins.
                do {
                    data = new PersonAppData();
                    data.app_id = c.getString(c.getColumnIndex("app_id"));
                    data.app_size = c
                            .getString(c.getColumnIndex("app_size"));
                    data.required = c.getString(c.getColumnIndex("required"));
                    data.copyright = c.getString(c
                            .getColumnIndex("copyright"));
                    data.app_desc = c.getString(c.getColumnIndex("app_desc"));
                    data.app_level = c.getString(c.getColumnIndex("app_level"));
                    data.recommend = c
                            .getString(c.getColumnIndex("recommend"));
                    data.price = c.getString(c.getColumnIndex("price"));
                    data.pricetype = c.getString(c.getColumnIndex("pricetype"));
                    data.duration = c.getString(c.getColumnIndex("duration"));
                    String screenimgid = c.getString(c.getColumnIndex("screenimgid"));
                    String screenimgurl = c.getString(c.getColumnIndex("screenimgurl"));

                    // Screenshots are stored as two parallel "~"-joined strings written by
                    // addAppDetail, and splitting rebuilds the pairs: "a~b" and "u1~u2" give
                    // ["a","u1"] and ["b","u2"]. An empty stored string splits to one empty
                    // element and adds a single pair of empty strings. A NULL column makes split
                    // throw, and the catch then returns data with only the fields set so far.
                    String[] screenimgidArr = screenimgid.split("~");
                    String[] screenimgurlArr = screenimgurl.split("~");
                    if (screenimgidArr != null && screenimgidArr.length > 0) {
                        for (int i = 0; i < screenimgidArr.length; i++) {
                            // Pairs are matched by position, so both stored strings must have the
                            // same number of "~"-separated parts.
                            String[] strArr = new String[] { screenimgidArr[i],screenimgurlArr[i]};
                            data.screenImgs.add(strArr);
                        }
                    }

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Exceptions are logged and whatever data holds at that point is still returned.
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        return data;
    }

    /**
     * 添加或更新指定分类下的应用
     */
    public synchronized void addApp(String classname, String classlevel, String
            sortfields, PersonAppData appData) {
        // The existence check uses the full key: category name, level, sort fields and app_id. The
        // same app can therefore have one row per category and sort combination. Nothing here
        // catches exceptions; failures go to the caller.
        Cursor c = db.rawQuery("SELECT * FROM all_app WHERE classname=?"
                + " and classlevel=? and" +
                " sortfields=? and app_id=?",
                new String[]{String.valueOf(classname), String.valueOf(classlevel),
                        String.valueOf(sortfields), String.valueOf(appData.app_id)});
        // The count is read before the cursor is closed, because a closed cursor cannot report it.
        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }
        // A count of zero means this key is new, so all 23 columns are inserted in the order
        // listed.
        if (cnt == 0) {
            db.execSQL("insert into all_app (classname, classlevel, sortfields,"
                            + " app_id, app_type, app_name,"
                            + " app_version, app_logo,"
                            + " app_rel_time, app_author,"
                            + " app_remarks, app_desc_url, install_url, load_url, packagename,"
                            + " install_status, app_class1_name, app_class1_priority,"
                            + " app_class1_code, app_class2_name, app_class2_priority,"
                            + " app_class2_code, priority)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{classname,classlevel,sortfields,appData.app_id, appData.app_type,
                            appData.app_name, appData.app_version,
                            appData.app_logo_url, appData.app_rel_time,
                            appData.app_author, appData.app_remarks,
                            appData.app_desc_url, appData.app_install_url, appData.app_load_url,
                            appData.app_packagename, appData.install_status,
                            appData.app_class1_name, appData.app_class1_priority,
                            appData.app_class1_code, appData.app_class2_name,
                            appData.app_class2_priority, appData.app_class2_code,
                            appData.priority});
        } else {
            // The update leaves the four key columns unchanged and overwrites every other list
            // column, including with null values from appData.
            ContentValues content = new ContentValues();
            content.put("app_type", appData.app_type);
            content.put("app_name", appData.app_name);
            content.put("app_version", appData.app_version);
            content.put("app_logo", appData.app_logo_url);
            content.put("app_rel_time", appData.app_rel_time);
            content.put("app_author", appData.app_author);
            content.put("app_remarks", appData.app_remarks);
            content.put("app_desc_url", appData.app_desc_url);
            content.put("install_url", appData.app_install_url);
            content.put("load_url", appData.app_load_url);
            content.put("packagename", appData.app_packagename);
            content.put("install_status", appData.install_status);
            content.put("app_class1_name", appData.app_class1_name);
            content.put("app_class1_priority", appData.app_class1_priority);
            content.put("app_class1_code", appData.app_class1_code);
            content.put("app_class2_name", appData.app_class2_name);
            content.put("app_class2_priority", appData.app_class2_priority);
            content.put("app_class2_code", appData.app_class2_code);
            content.put("priority", appData.priority);
            // The WHERE arguments are the raw strings, while the existence check used
            // String.valueOf; for non-null values these are identical, so the update hits the row
            // that was counted.
            db.update("all_app", content,"classname=? and classlevel=? and sortfields=?" +
                    " and app_id=?", new String[]{classname,classlevel,sortfields, appData.app_id});
        }
    }

    /**
     * 更新应用信息状态
     * 
     * @param data 应用
     */
    public synchronized void updAppStatus(PersonAppData data) {
        ContentValues content = new ContentValues();
        content.put("install_status", data.install_status);
        // The match is on app_id alone, so install_status changes in every category row that holds
        // this app, not just one listing.
        db.update("all_app", content,"app_id = ?", new String[]{data.app_id});
    }

    /**
     * 添加应用分类表
     * 
     * @param appClassData 应用分类对象
     */
    public synchronized void addAppClass(AppClassData appClassData) {
        // Categories are keyed by code alone; a second add with the same code overwrites level,
        // name, priority, logourl and upd_time.
        Cursor c = db.rawQuery("SELECT * FROM app_class WHERE code=?",
                new String[] { String.valueOf(appClassData.code) });

        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }

        if (cnt == 0) {
            // upd_time is stored per category row, and findAppClassUpdateTime reads it back.
            db.execSQL("insert into app_class (code, level, name, priority,logourl,upd_time)"
                    + " values (?,?,?,?,?,?)",
                    new Object[] { appClassData.code,
                            appClassData.level, appClassData.name,
                            appClassData.priority, appClassData.logourl, appClassData.upd_time});
        } else { // 数据已存在，更新
            ContentValues content = new ContentValues();
            content.put("level", appClassData.level);
            content.put("name", appClassData.name);
            content.put("priority", appClassData.priority);
            content.put("logourl", appClassData.logourl);
            content.put("upd_time", appClassData.upd_time);
            db.update("app_class", content, "code=?",
                    new String[] { appClassData.code });
        }
    }

    /**
     * 添加应用广告
     * 
     * @param appAdData 应用广告对象
     */
    public synchronized void addAppAd(AppAdData appAdData) {
        // Ads are keyed by appad_id, and re-adding the same id replaces url, messageurl and
        // upd_time.
        Cursor c = db.rawQuery("SELECT * FROM app_ad WHERE appad_id=?",
                new String[] { String.valueOf(appAdData.appad_id) });

        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }

        if (cnt == 0) {
            db.execSQL("insert into app_ad (appad_id, url, messageurl, upd_time)"
                            + " values (?,?,?,?)",
                    new Object[] { appAdData.appad_id,
                             appAdData.url,
                            appAdData.messageurl, appAdData.upd_time});
        } else { // 数据已存在，更新
            ContentValues content = new ContentValues();
            content.put("url", appAdData.url);
            content.put("messageurl", appAdData.messageurl);
            content.put("upd_time", appAdData.upd_time);
            db.update("app_ad", content, "appad_id=?",
                    new String[] { appAdData.appad_id });
        }
    }

    

    /**
     * 删除应用推荐表
     */
    public void delAppRecommend() {
        try {
            String sql = "delete from apps_recommend";
            // Empties the recommendation table before a fresh set is added through
            // addAppRecommend.
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * 添加应用推荐表
     * 
     * @param appsRecommendData 推荐应用对象
     */
    public synchronized void addAppRecommend(AppsRecommendData appsRecommendData) {
        // Recommendations are keyed by recommend_id; the update branch rewrites every other
        // column.
        Cursor c = db.rawQuery("SELECT * FROM apps_recommend WHERE recommend_id=?",
                new String[] { String.valueOf(appsRecommendData.recommend_id) });

        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }

        if (cnt == 0) {
            // The field upd_time is written to the column udp_time, which is the name the readers
            // in this class query.
            db.execSQL("insert into apps_recommend (recommend_id, name, logourl,remark,webpageurl, udp_time)"
                            + " values (?,?,?,?,?,?)",
                    new Object[] { appsRecommendData.recommend_id,
                            appsRecommendData.name, appsRecommendData.logourl,
                            appsRecommendData.remark, appsRecommendData.webpageurl, appsRecommendData.upd_time});
        } else { // 数据已存在，更新
            ContentValues content = new ContentValues();
            content.put("name", appsRecommendData.name);
            content.put("logourl", appsRecommendData.logourl);
            content.put("remark", appsRecommendData.remark);
            content.put("webpageurl", appsRecommendData.webpageurl);
            content.put("udp_time", appsRecommendData.upd_time);
            db.update("apps_recommend", content, "recommend_id=?",
                    new String[] { appsRecommendData.recommend_id });
        }
    }

    /**
     * 添加或更新应用详情
     * 
     * @param data 应用信息
     */
    public synchronized static void addAppDetail(SQLiteDatabase db, PersonAppData data) {
        // This method is static and takes its handle as a parameter, so it works without a helper
        // instance. Being static synchronized, it locks on the class, not on the helper object
        // that the instance add methods lock on. app_id is the only key.
        Cursor c = db.rawQuery("SELECT * FROM all_app_detail WHERE app_id=?",
                new String[] { String.valueOf(data.app_id) });
        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }
        // Both strings stay empty when screenImgs is null or empty, so an existing row's
        // screenshots are cleared on update.
        String strscreenimgid = "";
        String strscreenimgurl = "";
        if (data.screenImgs != null && data.screenImgs.size() > 0) {
            // Each pair's first element joins the id string and its second joins the url string,
            // with "~" placed before every item after the first. For example,
            // [["1","u1"],["2","u2"]] gives "1~2" and "u1~u2". A value that itself contains "~"
            // would split into extra parts when findApp reads it back.
            for (int i = 0; i < data.screenImgs.size(); i++) {
                if (i > 0) {
                    strscreenimgid += "~";
                    strscreenimgurl += "~";
                }
                strscreenimgid += data.screenImgs.get(i)[0];
                strscreenimgurl += data.screenImgs.get(i)[1];
            }
        }

        // A new app_id gets a full insert, including the two joined screenshot strings.
        if (cnt == 0) {
            db.execSQL("insert into all_app_detail (app_id, app_size,"
                    + " required, copyright, app_desc, app_level, recommend,"
                    + " screenimgid, screenimgurl, price, pricetype, duration)"
                    + " values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{data.app_id, data.app_size,
                            data.required, data.copyright, data.app_desc,
                            data.app_level, data.recommend,
                            strscreenimgid,strscreenimgurl, data.price,
                            data.pricetype, data.duration});
        } else {
            // 数据已存在，更新详情信息
            ContentValues content = new ContentValues();
            content.put("app_size", data.app_size);
            content.put("required", data.required);
            content.put("copyright", data.copyright);
            content.put("app_desc", data.app_desc);
            content.put("app_level", data.app_level);
            content.put("recommend", data.recommend);
            content.put("screenimgid", strscreenimgid);
            content.put("screenimgurl", strscreenimgurl);
            content.put("price", data.price);
            content.put("pricetype", data.pricetype);
            content.put("duration", data.duration);
            // Rewrites every detail column except app_id for the row with this app_id.
            db.update("all_app_detail", content, "app_id=?", new String[]{data.app_id});
        }
    }

    /**
     * 查询最近使用应用列表
     */
    public ArrayList<PersonAppData> findRecentApps() {
        ArrayList<PersonAppData> array = new ArrayList<PersonAppData>();
        Cursor c = null;
        try {
            // Only app_id and app_name are copied, so all other fields of each returned
            // PersonAppData keep their defaults.
            c = db.rawQuery("select * from recent_app", null);

            if (c == null)
                return null;

            if (c != null && c.moveToFirst()) {
                do {
                    PersonAppData app = new PersonAppData();
                    app.app_id = c.getString(c.getColumnIndex("app_id"));
                    app.app_name = c.getString(c.getColumnIndex("app_name"));
                    array.add(app);
                } while (c.moveToNext());

            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        return array;
    }

    /**
     * 查询最近使用应用更新时间
     */
    public String findRecentAppUpdateTime() {
        String updTime = "";
        Cursor c = null;
        try {
            // Reads the first recent_app row's upd_time with no ordering, following the same rule
            // as the other time getters.
            c = db.rawQuery("select upd_time from recent_app", null);

            if (c == null)
                return "";

            if (c != null && c.moveToFirst()) {
                updTime = c.getString(c.getColumnIndex("upd_time"));
            }

        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return updTime;
    }

    /**
     * 添加最近使用的应用
     * 
     * @param recentAppData
     */
    public synchronized void addRecentApp(PersonAppData recentAppData) {
        // Recent apps are keyed by app_id, so using an app again refreshes its name and upd_time
        // instead of adding a duplicate row.
        Cursor c = db.rawQuery("SELECT * FROM recent_app WHERE app_id=?",
                new String[] { String.valueOf(recentAppData.app_id) });

        int cnt = c.getCount();

        if (c != null) {
            c.close();
        }

        if (cnt == 0) {
            db.execSQL("insert into recent_app (app_id, app_name, upd_time)"
                            + " values (?,?,?)",
                    new Object[] { recentAppData.app_id,
                            recentAppData.app_name, recentAppData.upd_time });
        } else { // 数据已存在，更新
            ContentValues content = new ContentValues();
            content.put("app_name", recentAppData.app_name);
            content.put("upd_time", recentAppData.upd_time);
            db.update("recent_app", content, "app_id=?",
                    new String[] { recentAppData.app_id });
        }
    }

    /**
     * 删除最近使用的应用
     * 
     */
    public void delRecentApp() {
        try {
            String sql = "delete from recent_app";
            // Removes every recent-app row; exceptions are only logged.
            db.execSQL(sql);
        } catch (Exception e) {
        	Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }
}
