/*
 * Reads and writes per-user SQLite tables that cache service catalogues: the full service list,
 * service classes, ads, recommendations, a recent list, the user's own services, and the main-page
 * classes with their apps. Readers map cursor rows column by column into data objects, log any
 * exception and return what they gathered so far. The UpdTime getters return the first row's
 * timestamp or an empty string. Keyed savers look a row up and then insert or update it, while
 * list savers empty a table and refill it. saveMainServiceData fills main_service_class and
 * main_service_recommend, and getAppClassesWithApps joins them back in memory by class code.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * An instance is bound to the database returned for one user id. The synchronized savers lock only
 * that instance, so two ServiceDao objects for the same user do not exclude each other.
 */
public class ServiceDao {
    /**
     * Obtained once in the constructor and shared by every method. replaceMyServices also passes
     * it explicitly into clearMyServices and insertMyService.
     */
    private SQLiteDatabase db;

    public ServiceDao(String user_id) {
        // The user id picks which database the manager hands back. Nothing else is set up here,
        // and every method reuses this handle.
        this.db = DatabaseMan.getInstance().getDB(user_id);
    }

    public void clearAllServices() {
        // Empties all_service for every classname at once. A failure is logged and swallowed, so
        // callers cannot tell whether the delete happened.
        try {
            db.execSQL("delete from all_service");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public void clearServiceClasses() {
        // Removes every service_class row, so getServiceClassUpdTime returns an empty string until
        // saveServiceClass runs again.
        try {
            db.execSQL("delete from service_class");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public void clearServiceAds() {
        // Removes every ad row. Afterwards getServiceAds returns an empty list and
        // getServiceAdUpdTime an empty string.
        try {
            db.execSQL("delete from service_ad");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public ArrayList<PersonAppData> getAllServices() {
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor cursor = null;

        try {
            // classname, classlevel and sortfields are not selected. An app saved by
            // saveAllService under two classnames therefore comes back once per classname.
            cursor = db.rawQuery(
                    "select app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks," +
                            "app_desc_url, install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority, " +
                            "app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority, app_class " +
                            "from all_service", null);
            // Null is returned only when rawQuery yields no cursor. An empty table gives an empty
            // list, and an exception mid-scan gives the rows read before it, after logging.
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData data = new PersonAppData();
                    // Columns are read by name, so the select list order does not matter, but each
                    // name read here must appear in that list.
                    data.app_id = cursor.getString(cursor.getColumnIndex("app_id"));
                    data.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
                    data.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    data.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
                    // all_service names these columns app_logo, install_url and load_url, unlike
                    // the tables handled by readPersonAppData, and it lacks several of that
                    // helper's columns. Its rows are therefore mapped here inline.
                    data.app_logo_url = cursor.getString(cursor.getColumnIndex("app_logo"));
                    data.app_rel_time = cursor.getString(cursor.getColumnIndex("app_rel_time"));
                    data.app_author = cursor.getString(cursor.getColumnIndex("app_author"));
                    data.app_remarks = cursor.getString(cursor.getColumnIndex("app_remarks"));
                    data.app_desc_url = cursor.getString(cursor.getColumnIndex("app_desc_url"));
                    data.app_install_url = cursor.getString(cursor.getColumnIndex("install_url"));
                    data.app_load_url = cursor.getString(cursor.getColumnIndex("load_url"));
                    data.app_packagename = cursor.getString(cursor.getColumnIndex("packagename"));
                    data.install_status = cursor.getString(cursor.getColumnIndex("install_status"));

                    data.app_class1_name = cursor.getString(cursor.getColumnIndex("app_class1_name"));
                    data.app_class1_priority = cursor.getString(cursor.getColumnIndex("app_class1_priority"));
                    data.app_class1_code = cursor.getString(cursor.getColumnIndex("app_class1_code"));
                    data.app_class2_name = cursor.getString(cursor.getColumnIndex("app_class2_name"));
                    data.app_class2_priority = cursor.getString(cursor.getColumnIndex("app_class2_priority"));
                    data.app_class2_code = cursor.getString(cursor.getColumnIndex("app_class2_code"));
                    data.priority = cursor.getString(cursor.getColumnIndex("priority"));
                    data.app_class = cursor.getString(cursor.getColumnIndex("app_class"));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                // The close has its own guard, so an error while closing cannot replace the list
                // being returned.
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public ArrayList<AppClassData> getServiceClasses() {
        // upd_time is not selected, so it is never filled from the table on these objects. Read it
        // through getServiceClassUpdTime.
        ArrayList<AppClassData> list = new ArrayList<AppClassData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select code, level, name, priority,logourl " +
                            "from service_class",
                    null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppClassData data = new AppClassData();

                    data.code = cursor.getString(cursor.getColumnIndex("code"));
                    data.level = cursor.getString(cursor.getColumnIndex("level"));
                    data.name = cursor.getString(cursor.getColumnIndex("name"));
                    data.priority = cursor.getString(cursor.getColumnIndex("priority"));
                    data.logourl = cursor.getString(cursor.getColumnIndex("logourl"));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public String getServiceClassUpdTime() {
        // There is no ORDER BY. With several rows, the value comes from whichever row the query
        // yields first, and saveServiceClass writes upd_time per row, so rows can hold different
        // times.
        String ret = "";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select upd_time " +
                            "from service_class",
                    null);
            if (cursor == null)
                return "";
            if (cursor != null && cursor.moveToFirst()) {
                // If that row's upd_time is NULL, this yields null rather than the empty-string
                // default.
                ret = cursor.getString(cursor.getColumnIndex("upd_time"));
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    public ArrayList<AppAdData> getServiceAds() {
        // select * is used, so extra columns are ignored. Only appad_id, url, messageurl and
        // upd_time are copied into each AppAdData.
        ArrayList<AppAdData> list = new ArrayList<AppAdData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select * " +
                            "from service_ad",
                    null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppAdData data = new AppAdData();

                    data.appad_id = cursor.getString(cursor.getColumnIndex("appad_id"));
                    data.url = cursor.getString(cursor.getColumnIndex("url"));
                    data.messageurl = cursor.getString(cursor.getColumnIndex("messageurl"));
                    data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public String getServiceAdUpdTime() {
        // Returns the upd_time of the first row the query yields, or an empty string when the
        // table is empty, the cursor is null or the query throws.
        String ret = "";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select upd_time " +
                            "from service_ad",
                    null);
            if (cursor == null)
                return "";
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("upd_time"));
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    public synchronized void saveAllService(String classname, String classlevel, String sortfields, PersonAppData personAppData) {
        // Upsert keyed on the pair (classname, app_id), so the same app_id may be stored once per
        // classname. The count-then-write pair is not atomic in the database. synchronized only
        // keeps calls on this instance from interleaving.
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT * FROM all_service WHERE classname=? and app_id=?",
                new String[]{String.valueOf(classname), String.valueOf(personAppData.app_id)});
        // Only the row count is needed, and the cursor is closed before any write.
        count = cursor.getCount();
        if (cursor != null) cursor.close();
        if (count == 0) {
            // The statement has 24 columns and 24 placeholders. Binding is positional, so the
            // value array must stay in the same order as the column list.
            db.execSQL(
                    "insert into all_service " +
                            "(classname, classlevel, sortfields, " +
                            "app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks, " +
                            "app_desc_url, install_url, load_url, packagename, install_status, " +
                            "app_class1_name, app_class1_priority, app_class1_code, app_class2_name, app_class2_priority, " +
                            "app_class2_code, priority, app_class) " +
                            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            classname, classlevel, sortfields,
                            personAppData.app_id, personAppData.app_type, personAppData.app_name,
                            personAppData.app_version, personAppData.app_logo_url, personAppData.app_rel_time,
                            personAppData.app_author, personAppData.app_remarks,
                            personAppData.app_desc_url, personAppData.app_install_url,
                            personAppData.app_load_url, personAppData.app_packagename,
                            personAppData.install_status,
                            personAppData.app_class1_name, personAppData.app_class1_priority,
                            personAppData.app_class1_code, personAppData.app_class2_name,
                            personAppData.app_class2_priority, personAppData.app_class2_code,
                            personAppData.priority, personAppData.app_class
                    });
        } else {
            // The update leaves classlevel and sortfields untouched. Those two keep the values
            // from the first insert for this classname and app_id.
            ContentValues values = new ContentValues();

            values.put("app_type", personAppData.app_type);
            values.put("app_name", personAppData.app_name);
            values.put("app_version", personAppData.app_version);
            values.put("app_logo", personAppData.app_logo_url);
            values.put("app_rel_time", personAppData.app_rel_time);
            values.put("app_author", personAppData.app_author);
            values.put("app_remarks", personAppData.app_remarks);
            values.put("app_desc_url", personAppData.app_desc_url);
            values.put("install_url", personAppData.app_install_url);
            values.put("load_url", personAppData.app_load_url);
            values.put("packagename", personAppData.app_packagename);
            values.put("install_status", personAppData.install_status);
            values.put("app_class1_name", personAppData.app_class1_name);
            values.put("app_class1_priority", personAppData.app_class1_priority);
            values.put("app_class1_code", personAppData.app_class1_code);
            values.put("app_class2_name", personAppData.app_class2_name);
            values.put("app_class2_priority", personAppData.app_class2_priority);
            values.put("app_class2_code", personAppData.app_class2_code);
            values.put("priority", personAppData.priority);
            values.put("app_class", personAppData.app_class);
            // The WHERE clause uses the same key pair as the lookup above.
            db.update("all_service", values, "classname=? and app_id=?", new String[]{
                    classname, personAppData.app_id
            });
        }
    }

    public synchronized void saveServiceClass(AppClassData data) {
        // Upsert keyed on code. On a match, level, name, priority, logourl and upd_time are
        // rewritten, so a repeated save with the same code replaces the row's content instead of
        // adding a row.
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT * FROM service_class WHERE code=?", new String[]{String.valueOf(data.code)});
        count = cursor.getCount();
        if (cursor != null) cursor.close();

        if (count == 0) {
            db.execSQL(
                    "insert into service_class " +
                            "(code, level, name, priority,logourl,upd_time) " +
                            "values (?,?,?,?,?,?)",
                    new Object[]{
                            data.code, data.level, data.name, data.priority,
                            data.logourl, data.upd_time
                    });

        } else {
            ContentValues values = new ContentValues();

            values.put("level", data.level);
            values.put("name", data.name);
            values.put("priority", data.priority);
            values.put("logourl", data.logourl);
            values.put("upd_time", data.upd_time);

            db.update("service_class", values, "code=?", new String[]{data.code});
        }
    }

    public synchronized void saveServiceAd(AppAdData data) {
        // Upsert keyed on appad_id. On a match, url, messageurl and upd_time are overwritten and
        // the id is kept.
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT * FROM service_ad WHERE appad_id=?", new String[]{String.valueOf(data.appad_id)});
        count = cursor.getCount();
        if (cursor != null) cursor.close();

        if (count == 0) {
            db.execSQL(
                    "insert into service_ad " +
                            "(appad_id, url, messageurl, upd_time) " +
                            "values (?,?,?,?)",
                    new Object[]{
                            data.appad_id, data.url, data.messageurl, data.upd_time
                    });

        } else {
            ContentValues values = new ContentValues();

            values.put("url", data.url);
            values.put("messageurl", data.messageurl);
            values.put("upd_time", data.upd_time);

            db.update("service_ad", values, "appad_id=?", new String[]{data.appad_id});
        }
    }

    public void clearRecommendedServices() {
        try {
            // Deletes all recommendations. The failure path only logs.
            db.execSQL("delete from services_recommend");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public synchronized void saveRecommendedService(AppsRecommendData data) {
        // Upsert keyed on recommend_id. The table's timestamp column is spelled udp_time, and
        // data.upd_time is written into it. getRecommendedServices and
        // getRecommendedServicesUpdTime read the same spelling, so the name must match in all
        // three places.
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT * FROM services_recommend WHERE recommend_id=?", new String[]{String.valueOf(data.recommend_id)});
        count = cursor.getCount();
        if (cursor != null) cursor.close();

        if (count == 0) {
            db.execSQL(
                    "insert into services_recommend " +
                            "(recommend_id, name, logourl,remark,webpageurl, udp_time) " +
                            "values (?,?,?,?,?,?)",
                    new Object[]{
                            data.recommend_id, data.name, data.logourl, data.remark,
                            data.webpageurl, data.upd_time
                    });

        } else {
            ContentValues values = new ContentValues();

            values.put("name", data.name);
            values.put("logourl", data.logourl);
            values.put("remark", data.remark);
            values.put("webpageurl", data.webpageurl);
            values.put("udp_time", data.upd_time);

            db.update("services_recommend", values, "recommend_id=?", new String[]{data.recommend_id});
        }
    }

    public ArrayList<AppsRecommendData> getRecommendedServices() {
        // Every column is selected, and the udp_time column fills the upd_time field, mirroring
        // saveRecommendedService.
        ArrayList<AppsRecommendData> list = new ArrayList<AppsRecommendData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select * from services_recommend",
                    null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppsRecommendData data = new AppsRecommendData();

                    data.recommend_id = cursor.getString(cursor.getColumnIndex("recommend_id"));
                    data.name = cursor.getString(cursor.getColumnIndex("name"));
                    data.logourl = cursor.getString(cursor.getColumnIndex("logourl"));
                    data.remark = cursor.getString(cursor.getColumnIndex("remark"));
                    data.webpageurl = cursor.getString(cursor.getColumnIndex("webpageurl"));
                    data.upd_time = cursor.getString(cursor.getColumnIndex("udp_time"));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public String getRecommendedServicesUpdTime() {
        // Returns the first row's udp_time, or an empty string when there is no row, no cursor or
        // a failed query.
        String ret = "";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select udp_time from services_recommend",
                    null);
            if (cursor == null)
                return "";
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("udp_time"));
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    public ArrayList<PersonAppData> getRecentServices() {
        // No sort is applied, so rows come back in whatever order the table yields them.
        // saveRecentServices refills the table from the caller's list.
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from recent_service", null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData data = new PersonAppData();

                    // readPersonAppData reads 27 named columns, including enter_code, empid and
                    // location, so recent_service must keep all of them.
                    readPersonAppData(cursor, data);

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    /**
     * Writes 27 columns in a fixed order, matched one to one by the value array. For example, the
     * tenth value, data.app_remarks, binds to app_remarks, and data.categoryId binds to
     * category_code. insertMyService and insertMainServiceRecommend share this column layout, and
     * readPersonAppData reads it back.
     */
    private void insertRecentService(String enter_code, String empid, PersonAppData data) {
        db.execSQL(
                "insert into recent_service " +
                        "(enter_code, empid, " +
                        "app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, " +
                        "app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name," +
                        "app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code," +
                        "priority,category_code, category_name,upd_time,browser,location) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        enter_code, empid,
                        data.app_id, data.app_type, data.app_name, data.app_version,
                        data.app_logo_url, data.app_rel_time, data.app_author, data.app_remarks,
                        data.app_install_url, data.app_load_url, data.app_packagename,
                        data.app_transact_key, data.param, data.app_class1_name,
                        data.app_class1_priority, data.app_class1_code,
                        data.app_class2_name, data.app_class2_priority, data.app_class2_code,
                        data.priority, data.categoryId, data.categoryName, data.upd_time, data.browser, data.location
                });

    }

    /**
     * Same rule as the ad time: the first row's upd_time, or an empty string when there are no
     * rows or the query fails.
     */
    public String getRecentServicesUpdTime() {
        String ret = "";
        Cursor cursor = null;

        try {
            // saveRecentServices stamps every row of a batch with one time, so the first row's
            // value stands for the whole list.
            cursor = db.rawQuery(
                    "select upd_time " +
                            "from recent_service",
                    null);
            if (cursor == null)
                return "";
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("upd_time"));
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    /**
     * Replaces the whole recent list. Each row is stored with empty enter_code and empid, and with
     * the save time as upd_time, which also overwrites upd_time on the caller's objects. There is
     * no transaction: if an insert fails, the rows before it remain and the rest are dropped.
     */
    public synchronized void saveRecentServices(List<PersonAppData> list) {
        try {
            // clearRecentServices catches its own exceptions. A failed delete therefore does not
            // stop the loop, and the new rows are added next to the old ones.
            clearRecentServices();
            // One timestamp is taken before the loop, so every row in a batch shares the same
            // upd_time.
            final String updTime = DateUtils.currentDateTimeWithSeparators("-", ":");
            // A null list throws here after the table has already been emptied. The catch below
            // logs it, and the table stays empty.
            for (PersonAppData data : list) {
                data.upd_time = updTime;
                insertRecentService("", "", data);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Private helper for saveRecentServices. It runs outside any transaction and reports failure
     * only through the log.
     */
    private void clearRecentServices() {
        try {
            db.execSQL("delete from recent_service");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * For each app_id, keeps only the row with the highest _id, judged separately within location
     * 0 and within location 1. For example, rows _id 3 and _id 7 both holding app_id A at location
     * 0 leave only _id 7, while an A row at location 1 is judged on its own. Rows with any other
     * location are never touched. SQL grouping puts all NULL app_id rows in one group, so only one
     * of those survives per location.
     */
    public void removeDuplicateMyServices() {
        try {
            db.execSQL("delete from myservice where _id not in (select max(_id) from myservice where location=0"
                    + " group by app_id) and location=0");
            // Repeats the rule for location 1. If the first statement throws, this one is skipped.
            db.execSQL("delete from myservice where _id not in (select max(_id) from myservice where location=1"
                    + " group by app_id) and location=1");
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public ArrayList<PersonAppData> getMyServices() {
        // Each read first deletes duplicates, so this getter writes to the database. Only location
        // 0 rows are returned, sorted by category_code and then app_id.
        removeDuplicateMyServices();
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from myservice where location=0"
                            + " order by category_code, app_id",
                    null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData data = new PersonAppData();

                    readPersonAppData(cursor, data);

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    /**
     * Fills data from the current cursor row by column name and never moves the cursor; the caller
     * owns the position and the close. category_code fills categoryId and category_name fills
     * categoryName, matching how the insert helpers bind them. location is read as an int, and the
     * other 26 columns as strings.
     */
    private void readPersonAppData(Cursor cursor, PersonAppData data) {
        data.app_id = cursor.getString(cursor.getColumnIndex("app_id"));
        data.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
        data.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
        data.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
        data.app_logo_url = cursor.getString(cursor.getColumnIndex("app_logo_url"));
        data.app_rel_time = cursor.getString(cursor.getColumnIndex("app_rel_time"));
        data.app_author = cursor.getString(cursor.getColumnIndex("app_author"));
        data.app_remarks = cursor.getString(cursor.getColumnIndex("app_remarks"));
        data.app_install_url = cursor.getString(cursor.getColumnIndex("app_install_url"));
        data.app_load_url = cursor.getString(cursor.getColumnIndex("app_load_url"));
        data.app_packagename = cursor.getString(cursor.getColumnIndex("app_packagename"));
        data.app_transact_key = cursor.getString(cursor.getColumnIndex("app_transact_key"));
        data.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
        data.empid = cursor.getString(cursor.getColumnIndex("empid"));
        data.param = cursor.getString(cursor.getColumnIndex("param"));

        data.app_class1_name = cursor.getString(cursor.getColumnIndex("app_class1_name"));
        data.app_class1_priority = cursor.getString(cursor.getColumnIndex("app_class1_priority"));
        data.app_class1_code = cursor.getString(cursor.getColumnIndex("app_class1_code"));
        data.app_class2_name = cursor.getString(cursor.getColumnIndex("app_class2_name"));
        data.app_class2_priority = cursor.getString(cursor.getColumnIndex("app_class2_priority"));
        data.app_class2_code = cursor.getString(cursor.getColumnIndex("app_class2_code"));
        data.priority = cursor.getString(cursor.getColumnIndex("priority"));

        data.categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        data.categoryId = cursor.getString(cursor.getColumnIndex("category_code"));

        data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
        data.browser = cursor.getString(cursor.getColumnIndex("browser"));
        data.location = cursor.getInt(cursor.getColumnIndex("location"));
    }

    public ArrayList<PersonAppData> getMyServicesByCategory(String category_code) {
        // Runs the duplicate cleanup first, then returns location 0 rows whose category_code
        // equals the argument. Unlike getMyServices, no ORDER BY is applied.
        removeDuplicateMyServices();
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from myservice where category_code = ? and location=0",
                    new String[]{category_code}
            );
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData data = new PersonAppData();

                    readPersonAppData(cursor, data);

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public synchronized void replaceMyServices(List<PersonAppData> personAppDataList, int location) {
        // The delete and all inserts share one transaction. If any insert throws, the catch skips
        // setTransactionSuccessful and endTransaction rolls everything back, including the delete.
        // The location argument only picks which rows are deleted. Each inserted row keeps its own
        // data.location, so an item with another location is added under that location and is not
        // cleared by this call.
        try {
            final String updTime = DateUtils.currentDateTimeWithSeparators("-", ":");
            db.beginTransaction();
            // clearMyServices logs and swallows its own errors, so a failed delete still lets the
            // inserts run and the transaction commit.
            clearMyServices(db, location);
            for (PersonAppData data : personAppDataList) {
                // Every row in the batch gets the same timestamp, taken once before the
                // transaction begins.
                data.upd_time = updTime;
                insertMyService(db, "", "", data);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // This path prints the stack trace instead of using the app log like the rest of the
            // class.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting location 0 also empties serviceviewcategorylist, while other locations leave that
     * table alone. It uses the handle passed in, so inside replaceMyServices it runs within the
     * caller's transaction.
     */
    public void clearMyServices(SQLiteDatabase db, int location) {
        try {
            db.execSQL("delete from myservice where location=" + location);
            if (location == 0) {
                db.execSQL("delete from serviceviewcategorylist");
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Uses the same 27-column layout as insertRecentService, with empty enter_code and empid when
     * called from replaceMyServices. There is no catch, so any SQL error propagates, which is what
     * lets replaceMyServices roll back.
     */
    public synchronized void insertMyService(SQLiteDatabase db, String enter_code, String empid, PersonAppData data) {
        db.execSQL(
                "insert into myservice " +
                        "(enter_code, empid, " +
                        "app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, " +
                        "app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name," +
                        "app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code," +
                        "priority,category_code, category_name,upd_time,browser,location) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        enter_code, empid,
                        data.app_id, data.app_type, data.app_name, data.app_version,
                        data.app_logo_url, data.app_rel_time, data.app_author, data.app_remarks,
                        data.app_install_url, data.app_load_url, data.app_packagename,
                        data.app_transact_key, data.param, data.app_class1_name,
                        data.app_class1_priority, data.app_class1_code,
                        data.app_class2_name, data.app_class2_priority, data.app_class2_code,
                        data.priority, data.categoryId, data.categoryName, data.upd_time, data.browser, data.location
                });
    }


    //主页面
    public List<AppClassData> getAppClassesWithApps(String usercode, String empId){
        // Returns an empty list when either source is null, which happens only when a query yields
        // no cursor. Otherwise every class is returned, including classes that get no apps.
        List<AppClassData> returnResult = new ArrayList<>();
        List<AppClassData> appClassDataList =  getMainServiceClasses();
        if(appClassDataList == null)
            return returnResult;
        List<PersonAppData> personAppList = getMainServiceRecommendations(usercode,empId);
        if(personAppList == null)
            return returnResult;
        returnResult.addAll(appClassDataList);
        // getMainServiceClasses builds new class objects on each call, so the apps added below do
        // not pile up across calls.
        for (AppClassData appClassData: returnResult){
            // A class with an empty or null code gets no apps.
            if(TextUtils.isEmpty(appClassData.code))
                continue;
            // Each app is added to every class whose code equals its app_class1_code, ignoring
            // case; for example, class code A1 takes an app with code a1. Apps that match no class
            // are left out of the result, and the scan costs classes times apps.
            for(PersonAppData personApp: personAppList){
                if(!TextUtils.isEmpty(personApp.app_class1_code) && appClassData.code.equalsIgnoreCase(personApp.app_class1_code)){
                    appClassData.applist.add(personApp);
                }
            }
        }
        return returnResult;
    }

    public ArrayList<AppClassData> getMainServiceClasses() {
        // Same mapping as getServiceClasses, but read from main_service_class, which
        // saveMainServiceData rebuilds. upd_time is stored there but not read back.
        ArrayList<AppClassData> list = new ArrayList<AppClassData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "select code, level, name, priority,logourl " +
                            "from main_service_class",
                    null);
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppClassData data = new AppClassData();

                    data.code = cursor.getString(cursor.getColumnIndex("code"));
                    data.level = cursor.getString(cursor.getColumnIndex("level"));
                    data.name = cursor.getString(cursor.getColumnIndex("name"));
                    data.priority = cursor.getString(cursor.getColumnIndex("priority"));
                    data.logourl = cursor.getString(cursor.getColumnIndex("logourl"));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public ArrayList<PersonAppData> getMainServiceRecommendations(String usercode, String empId) {
        // Also runs the myservice duplicate cleanup, while main_service_recommend itself is not
        // deduplicated here. Rows are filtered by the enter_code and empid given to
        // saveMainServiceData and by location 0, then sorted by category_code and app_id.
        removeDuplicateMyServices();
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from main_service_recommend where enter_code = ? and empid = ? and location=0"
                            + " order by category_code, app_id",
                    new String[]{usercode,empId});
            if (cursor == null)
                return null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PersonAppData data = new PersonAppData();

                    readPersonAppData(cursor, data);

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return list;
    }

    public synchronized void saveMainServiceData(String usercode, String empId, List<AppClassData> classDataList) {
        // A null list returns before any delete and keeps the old data, while an empty list clears
        // both tables.
        if(classDataList == null)
            return;
        // Both tables are emptied completely, including recommendations stored for other usercode
        // and empId pairs. There is no transaction or catch, so an insert error leaves the tables
        // partly refilled and propagates to the caller.
        db.delete("main_service_class",null,null);
        db.delete("main_service_recommend",null,null);
        for(AppClassData appClassData: classDataList){
            insertMainServiceClass(appClassData);
            // A class with a null applist is still stored, just without recommendations.
            if(appClassData.applist== null)
                continue;
            for(PersonAppData personAppData: appClassData.applist)
                insertMainServiceRecommend(usercode,empId,personAppData);
        }
    }

    /**
     * Writes the same six columns that saveServiceClass writes to service_class, including
     * upd_time.
     */
    private void insertMainServiceClass(AppClassData appClassData) {
        db.execSQL(
                "insert into main_service_class " +
                        "(code, level, name, priority,logourl,upd_time) " +
                        "values (?,?,?,?,?,?)",
                new Object[]{
                        appClassData.code, appClassData.level, appClassData.name,appClassData.priority,
                        appClassData.logourl, appClassData.upd_time
                });

    }


    /**
     * Uses the same 27-column layout as insertMyService. Each row is tagged with the caller's
     * usercode as enter_code and empId as empid, so getMainServiceRecommendations can filter by
     * them.
     */
    private void insertMainServiceRecommend(String enter_code, String empid, PersonAppData data) {
        db.execSQL(
                "insert into main_service_recommend" +
                        "(enter_code, empid, " +
                        "app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, " +
                        "app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name," +
                        "app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code," +
                        "priority,category_code, category_name,upd_time,browser,location) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        enter_code, empid,
                        data.app_id, data.app_type, data.app_name, data.app_version,
                        data.app_logo_url, data.app_rel_time, data.app_author, data.app_remarks,
                        data.app_install_url, data.app_load_url, data.app_packagename,
                        data.app_transact_key, data.param, data.app_class1_name,
                        data.app_class1_priority, data.app_class1_code,
                        data.app_class2_name, data.app_class2_priority, data.app_class2_code,
                        data.priority, data.categoryId, data.categoryName, data.upd_time, data.browser, data.location
                });
    }


}
