/*
 * Stores and reads form cache rows in the app_form_bg table of a database looked up by user id.
 * Writes run insert, update and delete statements. Reads copy cursor rows into CacheInfoData
 * objects, either one object or a HashMap keyed by itemid. Every method except the constructor is
 * synchronized on the helper instance. Each method catches its own exceptions (writes catch any
 * Throwable, reads catch Exception) and only logs them, so callers see a failure only as an
 * unchanged table, a null or an empty map.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.CacheInfoData;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig;
import unnamed.Logger;

/**
 * app_form_bg 表的缓存数据读写
 */
public class CacheDataHelper {

    /**
     * Set once in the constructor and used by every method. The synchronized methods serialize
     * calls on this helper only, not across other CacheDataHelper instances.
     */
    private SQLiteDatabase db;

    public CacheDataHelper(String uid) {
        super();
        // All later calls on this helper use the database returned for this uid.
        this.db = DatabaseMan.getInstance().getDB(uid);
    }

    public synchronized void addData(String appid, String fncode, String itemid, String content, String attachment, int status) {
        try {
            // Values are bound as arguments rather than joined into the SQL text, so quotes inside
            // content or attachment need no escaping. Here status is bound as an int, while
            // changeDataStatus writes it as a String.
            db.execSQL("insert into app_form_bg (appid, fncode, itemid, content, attachment, status) values (?,?,?,?,?,?)",
                    new Object[] {appid, fncode, itemid, content, attachment, status});
        } catch (Throwable e) {
            // A failed insert is only logged. The method returns normally and the row is simply
            // absent.
            Logger.logError(AppConfig.logTag, e.getMessage());
        }
    }

    /**
     * 增加一条数据，状态为1
     * @param appid
     * @param fncode
     * @param itemid item标识
     * @param content 内容
     * @param attachment 附件内容
     */
    public synchronized void addData(String appid, String fncode, String itemid, String content, String attachment) {
        // Delegates with status 1, the value used for rows added without an explicit status.
        addData(appid, fncode, itemid, content, attachment, 1);
    }

    /**
     * 更改数据状态
     * @param itemid
     * @param status
     */
    public synchronized void changeDataStatus(String itemid, String status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            // Matches on itemid alone, so every row with this itemid is updated, whatever its
            // appid and fncode. Zero matching rows is not an error, and the affected-row count
            // from update is discarded.
            db.update("app_form_bg", cv, "itemid = ? ", new String[] {itemid});
        } catch (Throwable e) {
            Logger.logError(AppConfig.logTag, e.getMessage());
        }
    }

    /**
     * 根据需要itemid删除缓存
     * @param appid
     * @param fncode
     * @param itemid 消息ID
     */
    public synchronized void deleteByItemId(String appid, String fncode, String itemid) {
        try {
            // Removes every row that matches all three values, including duplicates of the same
            // itemid.
            db.delete("app_form_bg", "appid = ? and fncode = ? and itemid = ?", new String[] {appid, fncode, itemid});
        } catch (Throwable e) {
            Logger.logError(AppConfig.logTag, e.getMessage());
        }
    }

    /**
     * 根据需要itemstatus删除缓存
     * @param appid
     * @param fncode
     * @param itemstatus 消息状态
     */
    public synchronized void deleteByItemStatus(String appid, String fncode, String itemstatus) {
        try {
            // Clears one status group inside a single appid and fncode pair. Rows of other pairs
            // with the same status are kept.
            db.delete("app_form_bg", "appid = ? and fncode = ? and status = ?", new String[] {appid, fncode, itemstatus});
        } catch (Throwable e) {
            Logger.logError(AppConfig.logTag, e.getMessage());
        }
    }

    /**
     * 删除所有表格缓存
     */
    public synchronized void deleteAll() {
        try {
            // With no WHERE clause this empties the table for every appid and fncode in this
            // user's database.
            db.execSQL("delete from app_form_bg");
        } catch (Throwable e) {
            Logger.logError(AppConfig.logTag, e.getMessage());
        }
    }

    /**
     * 根据itemid查询
     * @param itemid 消息ID
     */
    public synchronized CacheInfoData findByItemId(String itemid) {
        // Stays null when no row matches or when the query throws, so null means both "not found"
        // and "failed".
        CacheInfoData result = null;
        net.sqlcipher.Cursor c = null;
        try {
            // If several rows share the itemid, only the first row the cursor returns is read and
            // the rest are ignored.
            c = db.rawQuery("select * from app_form_bg where itemid = ?",
                    new String[] {itemid});
            if (null == c) {
                return null;
            }
            // moveToFirst returns false on an empty result, which leaves result null.
            if (c != null && c.moveToFirst()) {
                result = new CacheInfoData();
                result.appid = c.getString(c.getColumnIndex("appid"));
                result.fncode = c.getString(c.getColumnIndex("fncode"));
                result.itemid = c.getString(c.getColumnIndex("itemid"));// item标识
                result.content = c.getString(c.getColumnIndex("content"));// 内容
                result.attachment = c.getString(c.getColumnIndex("attachment"));// 附件内容
                result.status = c.getString(c.getColumnIndex("status"));// 状态
            }
        } catch (Exception e) {
            // Only Exception is caught here, unlike the write methods, so an Error still reaches
            // the caller after the finally block closes the cursor.
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            // Closing in finally releases the cursor on every path, including the early return
            // above. Exceptions thrown while closing are ignored.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    /**
     * 获取所有的缓存
     * @return cacheMap 缓存分组结果
     */
    public synchronized HashMap<String, CacheInfoData> findAllData() {
        // Created up front so an empty table or a caught exception yields an empty map. Null is
        // returned only when rawQuery gives no cursor.
        HashMap<String, CacheInfoData> cacheMap = new HashMap<String, CacheInfoData>();

        Cursor c = null;
        try {
            // A null argument array is accepted because this query has no placeholders.
            c = db.rawQuery("select * from app_form_bg", null);

            if (null == c) {
                return null;
            }

            if (c != null && c.moveToFirst()) {
                do {
                    CacheInfoData data = new CacheInfoData();
                    data.appid = c.getString(c.getColumnIndex("appid"));
                    data.fncode = c.getString(c.getColumnIndex("fncode"));
                    data.itemid = c.getString(c.getColumnIndex("itemid"));// item标识
                    data.content = c.getString(c.getColumnIndex("content"));// 内容
                    data.attachment = c.getString(c.getColumnIndex("attachment"));// 附件内容
                    data.status = c.getString(c.getColumnIndex("status"));// 状态

                    // Keyed by itemid, so a later row with the same itemid replaces the earlier
                    // one, and the map can hold fewer entries than the table has rows. The HashMap
                    // also does not keep the cursor's row order.
                    cacheMap.put(data.itemid, data);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        // Entries added before an exception stay in the map, so a failure partway through the read
        // returns a partial result rather than an empty one.
        return cacheMap;
    }

    /**
     * 根据需要appid、fncode查询
     * @param appid
     * @param fncode
     * @return cacheMap 缓存分组结果
     */
    public synchronized HashMap<String, CacheInfoData> findAllData(String appid, String fncode) {
        HashMap<String, CacheInfoData> cacheMap = new HashMap<String, CacheInfoData>();

        net.sqlcipher.Cursor c = null;
        try {
            // Uses the same row-to-object mapping as the unfiltered findAllData, restricted to one
            // appid and fncode pair.
            c = db.rawQuery("select * from app_form_bg where appid = ? and fncode = ?",
                    new String[] {appid, fncode});
            if (null == c) {
                return null;
            }

            if (c != null && c.moveToFirst()) {
                do {
                    CacheInfoData data = new CacheInfoData();
                    data.appid = c.getString(c.getColumnIndex("appid"));
                    data.fncode = c.getString(c.getColumnIndex("fncode"));
                    data.itemid = c.getString(c.getColumnIndex("itemid"));// item标识
                    data.content = c.getString(c.getColumnIndex("content"));// 内容
                    data.attachment = c.getString(c.getColumnIndex("attachment"));// 附件内容
                    data.status = c.getString(c.getColumnIndex("status"));// 状态
                    cacheMap.put(data.itemid, data);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        return cacheMap;
    }

    /**
     * 根据需要appid、fncode、itemstatus查询
     * @param appid
     * @param fncode
     * @param itemstatus 消息状态
     * @return cacheMap 缓存分组结果
     */
    public synchronized HashMap<String, CacheInfoData> findAllData(String appid, String fncode, String itemstatus) {
        HashMap<String, CacheInfoData> cacheMap = new HashMap<String, CacheInfoData>();

        Cursor c = null;
        try {
            // Adds the status condition, bound as the text the caller passes.
            c = db.rawQuery("select * from app_form_bg where appid = ? and fncode = ? and status = ?",
                    new String[] {appid, fncode, itemstatus});
            if (null == c) {
                return null;
            }

            if (c != null && c.moveToFirst()) {
                do {
                    CacheInfoData data = new CacheInfoData();
                    data.appid = c.getString(c.getColumnIndex("appid"));
                    data.fncode = c.getString(c.getColumnIndex("fncode"));
                    data.itemid = c.getString(c.getColumnIndex("itemid"));// item标识
                    data.content = c.getString(c.getColumnIndex("content"));// 内容
                    data.attachment = c.getString(c.getColumnIndex("attachment"));// 附件内容
                    data.status = c.getString(c.getColumnIndex("status"));// 状态
                    cacheMap.put(data.itemid, data);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        return cacheMap;
    }

    /**
     * 根据appid、fncode查询根据条数限制
     * @param appid
     * @param fncode
     * @param limitIndex 从第几条开始
     * @param limitCount 查询条数
     * @return cacheMap 缓存数据集合
     */
    public synchronized HashMap<String, CacheInfoData> findAllDataByLimit(String appid, String fncode, int limitIndex,
                                                                          int limitCount) {
        HashMap<String, CacheInfoData> cacheMap = new HashMap<String, CacheInfoData>();

        Cursor c = null;
        try {
            // Only the two ints are concatenated into the SQL text, so no caller string reaches it
            // unbound. SQLite reads "LIMIT a,b" as offset a and count b. For example, limitIndex
            // 20 and limitCount 10 select the 21st to 30th matching rows, in whatever order SQLite
            // returns them because there is no ORDER BY. A negative count means no upper limit in
            // SQLite.
            String sql = "select * from app_form_bg where appid = ? and fncode = ? LIMIT "
                    + limitIndex + "," + limitCount;
            c = db.rawQuery(sql, new String[] {appid, fncode});
            if (null == c) {
                return null;
            }

            if (c != null && c.moveToFirst()) {
                do {
                    CacheInfoData data = new CacheInfoData();
                    data.appid = c.getString(c.getColumnIndex("appid"));
                    data.fncode = c.getString(c.getColumnIndex("fncode"));
                    data.itemid = c.getString(c.getColumnIndex("itemid"));// item标识
                    data.content = c.getString(c.getColumnIndex("content"));// 内容
                    data.attachment = c.getString(c.getColumnIndex("attachment"));// 附件内容
                    data.status = c.getString(c.getColumnIndex("status"));// 状态
                    // Because of the itemid key, a page of 10 rows can come back as fewer than 10
                    // entries. The map size is therefore not a reliable row count for working out
                    // the next limitIndex.
                    cacheMap.put(data.itemid, data);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        // As in the other readers, a caught exception returns whatever entries were collected
        // before it.
        return cacheMap;
    }

    /**
     * 根据appid、fncode、itemstatus查询根据条数限制
     * @param appid
     * @param fncode
     * @param status 消息状态
     * @param limitIndex 从第几条开始
     * @param limitCount 查询条数
     * @return cacheMap 缓存数据集合
     */
    public synchronized HashMap<String, CacheInfoData> findAllDataByLimit(String appid, String fncode,
                                                                          String status, int limitIndex, int limitCount) {
        // This reads a page like the overload above, also filtered by status. Duplicate
        // itemids within the page collapse to one entry.
        HashMap<String, CacheInfoData> cacheMap = new HashMap<String, CacheInfoData>();

        Cursor c = null;
        try {
            // The status condition is applied before LIMIT, so the offset counts only rows that
            // already have this status.
            String sql = "select * from app_form_bg where appid = ? and fncode = ? and status = ? LIMIT "
                    + limitIndex + "," + limitCount;
            c = db.rawQuery(sql, new String[] {appid, fncode, status});
            if (null == c) {
                return null;
            }

            if (c != null && c.moveToFirst()) {
                do {
                    CacheInfoData data = new CacheInfoData();
                    data.appid = c.getString(c.getColumnIndex("appid"));
                    data.fncode = c.getString(c.getColumnIndex("fncode"));
                    data.itemid = c.getString(c.getColumnIndex("itemid"));
                    data.content = c.getString(c.getColumnIndex("content"));
                    data.attachment = c.getString(c.getColumnIndex("attachment"));
                    data.status = c.getString(c.getColumnIndex("status"));
                    cacheMap.put(data.itemid, data);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        // An empty map means either no rows on this page or a logged failure, and the caller
        // cannot tell the two apart from the return value.
        return cacheMap;
    }
}
