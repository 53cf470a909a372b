/*
 * Keeps mobile numbers together with an update time in the imreg_fromfriend table of the user's
 * database. Each add overload inserts inside a transaction that is marked successful only after
 * every insert has run, so an exception in the loop makes endTransaction in finally roll back the
 * whole batch. The readers return the stored numbers or a stored time, and delAll empties the
 * table.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DateUtils;
import unnamed.StringUtils;

public class ImRegRosterFromFriendHelper {
	
	private SQLiteDatabase db;

	public ImRegRosterFromFriendHelper(String localuserId) {
		db= DatabaseMan.getInstance().getDB(localuserId);
	}

	/**
	 * Every row written by one call shares a single timestamp, taken once before the transaction
	 * begins.
	 */
	public void add(List<String> melist) {
		try {
			String time = DateUtils.currentFullDateTime("-", ":");
			db.beginTransaction();
			for (String me : melist) {
				db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)", new Object[] {me, time });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Numbers are passed through StringUtils.formatMobile before they are stored. Otherwise this
	 * matches the list overload.
	 */
	public void add(ArrayList<FriendData> friendlist) {
		try {
			String time = DateUtils.currentFullDateTime("-", ":");
			db.beginTransaction();
			for (FriendData fd : friendlist) {
				db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)", new Object[] {StringUtils.formatMobile(fd.mobile), time });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts one row with a time string supplied by the caller instead of the current time.
	 */
	public void add(String me,String time) {
		try {
			db.beginTransaction();
				db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)", new Object[] {me, time});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Has no ORDER BY, so the list follows the table's scan order. The udp_time column is read but
	 * not used.
	 */
	public ArrayList<String> findAllRegList() {
		ArrayList<String> regList = new ArrayList<String>();
		String sql = "select imreg_mobile,udp_time from imreg_fromfriend";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String mobile = cursor.getString(0);
					cursor.getString(1);
					// 号码为空的跳过
					if (StringUtils.isEmpty(mobile)) {
						// In a do-while, continue jumps to the loop condition, so moveToNext still
						// runs and the loop does not stall on an empty number.
						continue;
					}
					
					regList.add(mobile );
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return regList;
	}
	
	/**
	 * time is overwritten on every row, so the result is the udp_time of the last row in scan
	 * order, or the initial empty string when the table has no rows.
	 */
	public String findUdp_time() {
		String time="";
		String sql = "select imreg_mobile,udp_time from imreg_fromfriend";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					time = cursor.getString(1);
					if (StringUtils.isEmpty(time)) {
						continue;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return time;
	}
	
	/**
	 * Removes every row without a transaction or a where clause.
	 */
	public void delAll(){
		db.delete("imreg_fromfriend", null, null);
	}

}
