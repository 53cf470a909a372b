/*
 * Reads and writes the "current" table, whose rows are identified by the pair of enter_code and
 * empid and each record a last_time. add, updateLt, isExist and del work on one pair at a time,
 * and delAll clears the whole table. The findAll variants join the table with member on both keys
 * and return at most 36 entries, most recent last_time first. Read cursors are closed after
 * mapping, but none of the readers catch exceptions.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.CurrentData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.StringUtils;

@SuppressWarnings("deprecation")
public class CurrentHelper {

	private SQLiteDatabase db = null;

	public CurrentHelper(String key) {
		DatabaseMan man = DatabaseMan.getInstance();
		this.db = man.getDB(key);
	}

	/**
	 * Changes nothing when no row has this enter_code and empid; add does no existence check of
	 * its own, and isExist tells whether a row is already there.
	 */
	public void updateLt(CurrentData cd) {
		this.db.execSQL("update current set last_time=? where enter_code=? and empid=?",
				new Object[] { cd.last_time, cd.enter_code, cd.empid });
	}
	
	/**
	 * Returns true when at least one row matches both keys; a query exception propagates after the
	 * finally block closes the cursor.
	 */
	public boolean isExist(CurrentData cd) {
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from current where enter_code=? and empid=?",
					new String[] { cd.enter_code, cd.empid });
			if (c != null) {
				return c.moveToFirst();
			} else {
				return false;
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void add(CurrentData cd) {
		  db.execSQL("insert into current (enter_code,empid,last_time) values (?,?,?)",
					new Object[] { cd.enter_code, cd.empid,cd.last_time });
	}

	public boolean delAll() {

		// delete returns the number of rows removed, so false means the table was already empty.
		return this.db.delete("current", null, null) > 0;
	}
	
	public boolean del(CurrentData current) {
		return this.db.delete("current",
				" enter_code = ? and empid = ?",
				new String[] { current.enter_code,
						current.empid }) > 0;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<CurrentData> findAll() {
		// result stays null when the join yields no rows, so callers get null rather than an empty
		// list.
		ArrayList<CurrentData> result = null;
		String sql;
		Cursor c = null;

		// The inner join drops current rows that have no matching member, and the ordering and the
		// limit of 36 apply inside SQL before any Java-side filtering.
		sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name, m.email from current c, member m" +
		" where c.enter_code = m.enter_code and c.empid = m.empid" +
		" order by last_time desc limit 36 offset 0";
		c = db.rawQuery(sql, null);
		if (c == null) {
			return null;
		}

		if (c.moveToFirst()) {
			result = new ArrayList();
			do {
				CurrentData item = new CurrentData();
				item.enter_code = c.getString(0);
				item.empid = c.getString(1);
				item.last_time = c.getString(2);
				// mobile may hold several numbers separated by "|"; only the first is kept. A null
				// mobile gives an empty array, so item.mobile stays null. split always returns at
				// least one element.
				String[] arr = c.isNull(3) ? new String[0] : c.getString(3).split("\\|");
				item.mobile = arr.length >= 1 ? arr[0] : null;
				item.name = c.getString(4);
				item.email = c.getString(5);
				result.add(item);
			} while (c.moveToNext());
		}
		
		c.close();
		return result;
	}
	
	/**
	 * 只取有邮箱的
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<CurrentData> findAllHasEmail() {
		ArrayList<CurrentData> result = null;
		String sql;
		Cursor c = null;

		sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name, m.email " +
				" from current c, member m " +
				" where c.enter_code = m.enter_code and c.empid = m.empid " +
				" order by last_time desc limit 36 offset 0";
		c = db.rawQuery(sql, null);
		if (c == null) {
			return null;
		}

		if (c.moveToFirst()) {
			result = new ArrayList();
			do {
				CurrentData item = new CurrentData();
				item.enter_code = c.getString(0);
				item.empid = c.getString(1);
				item.last_time = c.getString(2);
				String[] arr = c.isNull(3) ? new String[0] : c.getString(3).split("\\|");
				item.mobile = arr.length >= 1 ? arr[0] : null;
				item.name = c.getString(4);
				item.email = c.getString(5);
				// This filter runs after the SQL limit, so fewer than 36 entries can come back
				// even when more members have an email. It returns an empty list (not null) when
				// rows were read but none had an email.
				if (!StringUtils.isEmpty(item.email)) {
					result.add(item);
				}
			} while (c.moveToNext());
		}
		
		c.close();
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<CurrentData> findAll(String query) {
		ArrayList<CurrentData> result = null;
		String sql;
		Cursor c = null;

		sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name "
				+ "from current c, member m  where c.enter_code = m.enter_code and c.empid = m.empid and (m.mobile like ?"
				+ "  or m.name like ?) order by last_time desc limit 36 offset 0";
		// The query is wrapped in % signs, so it matches anywhere in the whole stored mobile or
		// name, and any % or _ inside the query also act as LIKE wildcards. For example, "0139"
		// matches a mobile of "0138|0139" even though only "0138" is kept below.
		String pattern = "%" + query + "%";
		c = db.rawQuery(sql, new String[] { pattern, pattern });
		if (c == null) {
			return null;
		}

		if (c.moveToFirst()) {
			result = new ArrayList();
			do {
				CurrentData item = new CurrentData();
				item.enter_code = c.getString(0);
				item.empid = c.getString(1);
				item.last_time = c.getString(2);
				String[] arr = c.isNull(3) ? new String[0] : c.getString(3).split("\\|");
				item.mobile = arr.length >= 1 ? arr[0] : null;
				item.name = c.getString(4);
				// This variant selects no email column, so it never sets item.email.
				result.add(item);
			} while (c.moveToNext());
		}
		
		c.close();
		return result;
	}
}
