/*
 * Stores and reads rows of the topcontact table in the user's SQLCipher database. Each row holds a
 * contact's name, mobile, description, header image, several usage counters and two timestamps.
 * The constructor fetches the per-user database handle once, and every method works on that
 * handle. add writes rows; find, findDataByLimit and both findAll variants read them back into
 * TopContactData objects with every column as a string; del and delAll remove rows. The list reads
 * order by update_time descending, while find applies no ordering.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.TopContactData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LogTags;
import unnamed.DateUtils;
import unnamed.Logger;

public class TopContactHelper {
	private SQLiteDatabase db;

	/**
	 * Looks up the database by user name through the DatabaseMan singleton, and the helper keeps
	 * that handle for its whole life.
	 */
	public TopContactHelper(String userName) {
		db = DatabaseMan.getInstance().getDB(userName);
	}

	/**
	 * Inserts one row per list element, in list order. The try encloses the whole loop, so the
	 * first exception ends it: rows already inserted stay, later elements are skipped, and nothing
	 * is logged.
	 */
	public void add(ArrayList<TopContactData> list) {
		try {
			for (TopContactData buddy : list) {
				ContentValues cv = new ContentValues();
				cv.put("contact_name", buddy.contact_name);
				cv.put("contact_mobile", buddy.contact_mobile);
				cv.put("contact_desc", buddy.contact_desc);
				cv.put("header_img", buddy.header_img);
				cv.put("call_times", buddy.call_times);
				cv.put("p2p_times", buddy.p2p_times);
				cv.put("email_times", buddy.email_times);
				cv.put("communication_times", buddy.communication_times);
				// update_time arrives as a date-time string and is stored as epoch milliseconds,
				// so the descending sort in the read methods compares numbers. upd_time instead
				// records when this row was written locally.
				long update_time = DateUtils.parseDateTimeMillis(buddy.update_time);
				cv.put("update_time", update_time);
				cv.put("upd_time", System.currentTimeMillis());
				db.insert("topcontact", null, cv);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first row of the table, or null when the table is empty or the query fails.
	 * 'limit 0,1' means offset 0 and count 1, and with no order by, the row picked is not tied to
	 * update_time.
	 */
	public TopContactData find() {
		TopContactData data = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from topcontact limit 0,1", null);
			if (cursor != null && cursor.moveToFirst()) {	
				data = new TopContactData();
				data.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
				data.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
				data.contact_desc = cursor.getString(cursor.getColumnIndex("contact_desc"));
				data.header_img = cursor.getString(cursor.getColumnIndex("header_img"));
				data.call_times = cursor.getString(cursor.getColumnIndex("call_times"));
				data.p2p_times = cursor.getString(cursor.getColumnIndex("p2p_times"));
				data.email_times = cursor.getString(cursor.getColumnIndex("email_times"));
				data.communication_times = cursor.getString(cursor.getColumnIndex("communication_times"));
				// update_time and upd_time were stored as integers, so getString yields the
				// milliseconds as decimal text, not the date-time string originally given to add.
				data.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
				data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
			}
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}
	
	/**
	 * 分页查询top联系人ByLimit
	 * @param size page size
	 * @param index 1-based page number
	 * @return null if the query yields no cursor
	 */
	public ArrayList<TopContactData> findDataByLimit(int size,int index){
		ArrayList<TopContactData> topContactDatas = new ArrayList<TopContactData>();
		TopContactData data;
		// The offset is derived from the 1-based page. For example, size 20 and index 3 give limit
		// 20 offset 40, which returns rows 41 to 60 of the newest-first order.
		String topContactSql = "select * from topcontact order by update_time DESC limit "+size+" offset "+(size*(index-1));
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(topContactSql, null);
			// A null cursor yields null, while an exception yields the rows read so far (possibly
			// none), so callers have to handle both a null result and an empty list.
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do{
					data = new TopContactData();
					data.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					data.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
					data.contact_desc = cursor.getString(cursor.getColumnIndex("contact_desc"));
					data.header_img = cursor.getString(cursor.getColumnIndex("header_img"));
					data.call_times = cursor.getString(cursor.getColumnIndex("call_times"));
					data.p2p_times = cursor.getString(cursor.getColumnIndex("p2p_times"));
					data.email_times = cursor.getString(cursor.getColumnIndex("email_times"));
					data.communication_times = cursor.getString(cursor.getColumnIndex("communication_times"));
					data.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
					data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
					topContactDatas.add(data);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return topContactDatas;
	}
	/**
	 * Returns every row, newest update_time first, with the same null and exception handling as
	 * findDataByLimit.
	 */
	public ArrayList<TopContactData> findAll() {
		ArrayList<TopContactData> topContactDatas = new ArrayList<TopContactData>();
		TopContactData data;
		String topContactSql = "select * from topcontact order by update_time DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(topContactSql, null);
			if (cursor == null) {
				if (cursor != null)
					cursor.close();
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do{
					data = new TopContactData();
					data.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					data.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
					data.contact_desc = cursor.getString(cursor.getColumnIndex("contact_desc"));
					data.header_img = cursor.getString(cursor.getColumnIndex("header_img"));
					data.call_times = cursor.getString(cursor.getColumnIndex("call_times"));
					data.p2p_times = cursor.getString(cursor.getColumnIndex("p2p_times"));
					data.email_times = cursor.getString(cursor.getColumnIndex("email_times"));
					data.communication_times = cursor.getString(cursor.getColumnIndex("communication_times"));
					data.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
					data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
					topContactDatas.add(data);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return topContactDatas;
	}

	/**
	 * word is wrapped as %word% and bound to both placeholders, so any name or mobile containing
	 * it matches; for example, word 138 matches mobile 13800001111. A % or _ inside word still
	 * acts as a LIKE wildcard.
	 */
	public ArrayList<TopContactData> findAll(String word) {
		ArrayList<TopContactData> bookDatas = new ArrayList<TopContactData>();
		TopContactData data;
		String sql = "select * from topcontact where contact_name like ? or contact_mobile like ? order by update_time DESC";
		String pattern = "%" + word + "%";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { pattern, pattern });
			if (cursor == null) {
				if (cursor != null)
					cursor.close();
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do{
					data = new TopContactData();
					data.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					data.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
					data.contact_desc = cursor.getString(cursor.getColumnIndex("contact_desc"));
					data.header_img = cursor.getString(cursor.getColumnIndex("header_img"));
					data.call_times = cursor.getString(cursor.getColumnIndex("call_times"));
					data.p2p_times = cursor.getString(cursor.getColumnIndex("p2p_times"));
					data.email_times = cursor.getString(cursor.getColumnIndex("email_times"));
					data.communication_times = cursor.getString(cursor.getColumnIndex("communication_times"));
					data.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
					data.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
					bookDatas.add(data);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bookDatas;
	}
	/**
	 * Removes every row whose contact_mobile equals mobile, duplicates included. Failures are
	 * logged and not rethrown.
	 */
	public void del(String mobile) {
		try {
			db.delete("topcontact", "contact_mobile = ?", new String[] { mobile });
		} catch (Exception e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		}
	}
	/**
	 * Clears the whole table. Unlike the other methods it has no try, so a database exception
	 * reaches the caller.
	 */
	public void delAll(){
		db.execSQL("delete from topcontact");
	}
}
