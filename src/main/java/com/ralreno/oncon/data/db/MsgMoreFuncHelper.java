/*
 * Stores and reads app entries in the "msgmorefunc" table of a SQLCipher database that DatabaseMan
 * hands out for a given key. addApp writes a batch of BizFuncData in one transaction and stamps
 * each row with the current time. The find methods query that table, filtering on app_type and/or
 * biz_code and ordering by sort, and copy every row back into a new BizFuncData. All methods share
 * the one db handle fetched in the constructor. delApp and delAllApp remove rows by package name
 * or empty the table.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;

import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig;

/**
 * Every query here maps the same twelve columns in the same way, so a column added in addApp must
 * also be read in each find method for it to round-trip.
 */
public class MsgMoreFuncHelper {

	/**
	 * Set once in the constructor and never reassigned, so every call on one instance works on the
	 * same database.
	 */
	private SQLiteDatabase db;
	/**
	 * These three strings are only used as bind arguments for app_type, so a row is returned by a
	 * typed finder only when its stored app_type equals one of them exactly, case included.
	 */
	private final static String TYPE_NATIVE = "native";
	private final static String TYPE_WEB = "web";
	private final static String TYPE_PLUGIN = "plugin";
	
	/**
	 * The key picks which database DatabaseMan returns, so two helpers built with different keys
	 * read and write separate msgmorefunc tables.
	 */
	public MsgMoreFuncHelper(String key) {
		db = DatabaseMan.getInstance().getDB(key);
	}
	
	/**
	 * Adds one row per list element with insert, not replace, so adding the same app twice gives
	 * two rows unless the table's own constraints refuse it; insert signals such a refusal through
	 * its return value, which is not checked, and the loop goes on to the next element.
	 */
	public void addApp(ArrayList<BizFuncData> bizfuncdatas){
		try {
			// Wrapping the loop in one transaction makes the whole batch commit together: either
			// every row that insert accepted is kept, or none are.
			db.beginTransaction();
			for(BizFuncData bizfuncdata:bizfuncdatas){
				ContentValues values = new ContentValues();
				values.put("appid", bizfuncdata.appid);
				values.put("app_name",bizfuncdata.app_name);
				values.put("app_type", bizfuncdata.app_type);
				values.put("platform", bizfuncdata.platform);
				values.put("install_url", bizfuncdata.install_url);
				values.put("load_url", bizfuncdata.load_url);
				values.put("transact_key", bizfuncdata.transact_key);
				values.put("app_logo", bizfuncdata.app_logo);
				values.put("packagename", bizfuncdata.packagename);
				// Integer.parseInt throws on a null or non-numeric sort such as "3a"; the catch
				// below then skips setTransactionSuccessful, so endTransaction rolls back every
				// row of this batch, including those inserted before the bad one.
				values.put("sort", Integer.parseInt(bizfuncdata.sort));
				values.put("biz_code", bizfuncdata.biz_code);
				values.put("app_version", bizfuncdata.app_version);
				// Each row gets its own clock reading in milliseconds, so rows of one batch can
				// carry slightly different upd_time values.
				values.put("upd_time", System.currentTimeMillis());
				db.insert("msgmorefunc", null, values);
			}
			// Only reached when every element was processed without an exception; this flag is
			// what lets endTransaction commit.
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			// Any Throwable, including an Error, is caught and only printed, so the caller is not
			// told whether the batch was stored.
			e.printStackTrace();
		}finally{
			// Runs on both paths: it commits when the transaction was marked successful and rolls
			// back otherwise.
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the upd_time of the row with the lowest sort, not the newest time. With rows (sort
	 * 2, upd_time 1000) and (sort 1, upd_time 500), the query orders by sort, limits to one row
	 * and yields "500".
	 */
	public String findLastUpdTime(){
		Cursor cursor = null;
		try {
			// The last argument "1" is the LIMIT clause; only the upd_time column is fetched.
			cursor = db.query("msgmorefunc",new String[]{
					"upd_time"
					}, null, null, null, null, "sort", "1");
			if(cursor != null && cursor.moveToFirst()){
				// upd_time was stored as a long, and getString returns its decimal text, such as
				// "1700".
				String upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
				return upd_time;
			}
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e(AppConfig.logTag, e.getMessage(), e);
				}
			}
		}
		// Reached when the table is empty or the query failed, so callers cannot tell those two
		// cases apart.
		return "";
	}
	
	/**
	 * Returns all rows in ascending sort order. An empty table gives an empty list, a null cursor
	 * gives null, and an exception while reading returns whatever rows were already added.
	 */
	public ArrayList<BizFuncData> findAll(){
		ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
		Cursor cursor = null;
		try {
			// The null column list selects every column, which the getColumnIndex calls below rely
			// on. Rows with equal sort values come back in no guaranteed order.
			cursor = db.query("msgmorefunc", null, null, null, null, null, "sort");
			// Null is returned only here; every other path, failures included, returns a list.
			if(cursor == null){
				return null;
			}
			// moveToFirst is false for an empty result, which skips the do-while; without this
			// check the loop body would read from a cursor with no current row.
			if(cursor != null && cursor.moveToFirst()){
				do{
					BizFuncData bizFuncData = new BizFuncData();
					bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
					bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
					bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
					bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
					bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
					bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
					bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
					bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
					// sort is read as an int and turned back into text, so a value stored from
					// "07" by addApp comes back as "7".
					bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
					bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
					bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
					bizFuncDatas.add(bizFuncData);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					// Closing in finally frees the cursor on every path, including the early
					// return of null, which never reaches it because the cursor is null there.
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return bizFuncDatas;
	}
	
    /**
     * Same mapping as findAll, limited to rows whose biz_code equals the argument.
     */
    public ArrayList<BizFuncData> findAllByBizCode(String biz_code){
        ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
        Cursor cursor = null;
        try {
            // The "?" placeholder binds biz_code as a parameter rather than splicing it into SQL;
            // a plain equality never matches rows whose biz_code column is NULL.
            cursor = db.query("msgmorefunc", null, "biz_code = ?", new String[]{biz_code}, null, null, "sort");
            if(cursor == null){
                return null;
            }
            if(cursor != null && cursor.moveToFirst()){
                do{
                    BizFuncData bizFuncData = new BizFuncData();
                    bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
                    bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
                    bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
                    bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
                    bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
                    bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
                    bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
                    bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
                    bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
                    bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
                    bizFuncDatas.add(bizFuncData);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return bizFuncDatas;
    }
	
	/**
	 * Returns only rows whose app_type is "web", ordered by sort, with the same null and
	 * empty-list rules as findAll.
	 */
	public ArrayList<BizFuncData> findAllWeb(){
		ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
		Cursor cursor = null;
		try {
			// TYPE_WEB is bound as the single selection argument for app_type.
			cursor = db.query("msgmorefunc", null, "app_type = ?", new String[]{TYPE_WEB}, null, null, "sort");
			if(cursor == null){
				return null;
			}
			if(cursor != null && cursor.moveToFirst()){
				do{
					BizFuncData bizFuncData = new BizFuncData();
					bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
					bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
					bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
					bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
					bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
					bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
					bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
					bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
					bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
                    bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
                    bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
					bizFuncDatas.add(bizFuncData);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return bizFuncDatas;
	}
	
    /**
     * Narrows findAllWeb to one biz_code; both conditions must hold for a row to be returned.
     */
    public ArrayList<BizFuncData> findAllWebByBizCode(String biz_code){
        ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
        Cursor cursor = null;
        try {
            // The arguments bind in order, so TYPE_WEB fills the app_type placeholder and biz_code
            // fills the second one.
            cursor = db.query("msgmorefunc", null, "app_type = ? and biz_code = ?", new String[]{TYPE_WEB, biz_code}, null, null, "sort");
            if(cursor == null){
                return null;
            }
            if(cursor != null && cursor.moveToFirst()){
                do{
                    BizFuncData bizFuncData = new BizFuncData();
                    bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
                    bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
                    bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
                    bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
                    bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
                    bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
                    bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
                    bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
                    bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
                    bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
                    bizFuncDatas.add(bizFuncData);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return bizFuncDatas;
    }
	
	/**
	 * Returns only rows whose app_type is "native", ordered by sort.
	 */
	public ArrayList<BizFuncData> findAllNative(){
		ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
		Cursor cursor = null;
		try {
			cursor = db.query("msgmorefunc", null, "app_type = ?", new String[]{TYPE_NATIVE}, null, null, "sort");
			if(cursor == null){
				return null;
			}
			if(cursor != null && cursor.moveToFirst()){
				do{
					BizFuncData bizFuncData = new BizFuncData();
					bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
					bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
					bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
					bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
					bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
					bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
					bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
					bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
					bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
					bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
					bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
					bizFuncDatas.add(bizFuncData);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return bizFuncDatas;
	}
	
	/**
	 * Returns "native" rows that also match the given biz_code, ordered by sort.
	 */
	public ArrayList<BizFuncData> findAllNativeByBizCode(String biz_code){
        ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
        Cursor cursor = null;
        try {
            // The argument order must follow the placeholders: TYPE_NATIVE for app_type first,
            // then biz_code.
            cursor = db.query("msgmorefunc", null, "app_type = ? and biz_code = ?", new String[]{TYPE_NATIVE, biz_code}, null, null, "sort");
            if(cursor == null){
                return null;
            }
            if(cursor != null && cursor.moveToFirst()){
                do{
                    BizFuncData bizFuncData = new BizFuncData();
                    bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
                    bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
                    bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
                    bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
                    bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
                    bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
                    bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
                    bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
                    bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
                    bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
                    bizFuncDatas.add(bizFuncData);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return bizFuncDatas;
    }
	
	/**
	 * Returns only rows whose app_type is "plugin", ordered by sort.
	 */
	public ArrayList<BizFuncData> findAllPlugin(){
		ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
		Cursor cursor = null;
		try {
			cursor = db.query("msgmorefunc", null, "app_type = ?", new String[]{TYPE_PLUGIN}, null, null, "sort");
			if(cursor == null){
				return null;
			}
			if(cursor != null && cursor.moveToFirst()){
				do{
					BizFuncData bizFuncData = new BizFuncData();
					bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
					bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
					bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
					bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
					bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
					bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
					bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
					bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
					bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
					bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
					bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
					bizFuncDatas.add(bizFuncData);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return bizFuncDatas;
	}
	
	/**
	 * Returns "plugin" rows that also match the given biz_code, ordered by sort.
	 */
	public ArrayList<BizFuncData> findAllPluginByBizCode(String biz_code){
        ArrayList<BizFuncData> bizFuncDatas = new ArrayList<BizFuncData>();
        Cursor cursor = null;
        try {
            // As in the other combined finders, TYPE_PLUGIN binds to app_type and biz_code binds
            // to the second placeholder.
            cursor = db.query("msgmorefunc", null, "app_type = ? and biz_code = ?", new String[]{TYPE_PLUGIN, biz_code}, null, null, "sort");
            if(cursor == null){
                return null;
            }
            if(cursor != null && cursor.moveToFirst()){
                do{
                    BizFuncData bizFuncData = new BizFuncData();
                    bizFuncData.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    bizFuncData.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    bizFuncData.app_type = cursor.getString(cursor.getColumnIndex("app_type"));
                    bizFuncData.platform = cursor.getString(cursor.getColumnIndex("platform"));
                    bizFuncData.install_url = cursor.getString(cursor.getColumnIndex("install_url"));
                    bizFuncData.load_url = cursor.getString(cursor.getColumnIndex("load_url"));
                    bizFuncData.transact_key = cursor.getString(cursor.getColumnIndex("transact_key"));
                    bizFuncData.app_logo = cursor.getString(cursor.getColumnIndex("app_logo"));
                    bizFuncData.packagename = cursor.getString(cursor.getColumnIndex("packagename"));
                    bizFuncData.sort = String.valueOf(cursor.getInt(cursor.getColumnIndex("sort")));
                    bizFuncData.biz_code = cursor.getString(cursor.getColumnIndex("biz_code"));
                    bizFuncData.app_version = cursor.getString(cursor.getColumnIndex("app_version"));
                    bizFuncDatas.add(bizFuncData);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return bizFuncDatas;
    }
	
    /**
     * Removes every row with this package name, which can be more than one because addApp does not
     * deduplicate. Unlike the finders, this runs outside a try block, so a database exception
     * reaches the caller.
     */
    public void delApp(String packagename) {
        db.delete("msgmorefunc", "packagename = ?", new String[]{packagename});
    }

    /**
     * Null selection deletes every row. Calling this before addApp replaces the stored list
     * instead of adding to it, though the two calls are not in one transaction.
     */
    public void delAllApp() {
        db.delete("msgmorefunc", null, null);
    }
}
