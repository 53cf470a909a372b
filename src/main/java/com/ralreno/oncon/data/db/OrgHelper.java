/*
 * Reads organization rows from the "org" table and counts their people in the "member" table,
 * using one account's database. findAll and findOrgs turn each org row into an Orgnization and
 * fill its count by calling selectCountFromMember. findOrg returns only the name for an enterprise
 * code. findRealOrg keeps only rows whose additional field is null or marks a real enterprise.
 * delAll empties the org table.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.Logger;

public class OrgHelper {
	private SQLiteDatabase db;

	public OrgHelper(String acc) {
		db = DatabaseMan.getInstance().getDB(acc);
	}

	public ArrayList<Orgnization> findAll() {
		ArrayList<Orgnization> list = new ArrayList<Orgnization>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from org", null);
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Orgnization org = new Orgnization();
					org.id = cursor.getLong(cursor.getColumnIndex("_id"));
					org.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
					org.enter_name = cursor.getString(cursor.getColumnIndex("enter_name"));
                    org.real_name = cursor.getString(cursor.getColumnIndex("real_name"));
                    org.additional = cursor.getString(cursor.getColumnIndex("additional"));
					// Runs a separate count query for each org row. Because deptID is null, the
					// count covers members whose enter_code exactly equals this org's code.
					org.count = String.valueOf(selectCountFromMember(org.enter_code, null));
					list.add(org);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return list;
	}

	public HashMap<String, ArrayList<Orgnization>> findOrgs() {
		HashMap<String, ArrayList<Orgnization>> hashmap = new HashMap<String, ArrayList<Orgnization>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from org", null);
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Orgnization org = new Orgnization();
					org.id = cursor.getLong(cursor.getColumnIndex("_id"));
					org.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
					org.enter_name = cursor.getString(cursor.getColumnIndex("enter_name"));
                    org.real_name = cursor.getString(cursor.getColumnIndex("real_name"));
                    org.additional = cursor.getString(cursor.getColumnIndex("additional"));
					org.count = String.valueOf(selectCountFromMember(org.enter_code, null));
					
					// Groups orgs by enter_code. A new list is created the first time a code is
					// seen, and orgs that share a code land in the same list.
					ArrayList<Orgnization> v = hashmap.get(org.enter_code);
					if (v == null) {
						v = new ArrayList<Orgnization>();
					}
					v.add(org);
					hashmap.put(org.enter_code, v);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return hashmap;
	}

	/**
	 * Chooses a query by which arguments are non-empty. With deptID "12" and enterCode "AB", it
	 * counts members in department 12 whose enter_code contains "AB" anywhere, such as "XAB1".
	 * With only enterCode "AB", enter_code must equal "AB". With neither, every member is counted.
	 */
	public int selectCountFromMember(String enterCode, String deptID) {
		int i = 0;
		// This cursor is not wrapped in try/finally, so a query exception reaches the caller;
		// findAll and findOrgs catch it in their own handlers.
		Cursor cursor;
		if (deptID != null && deptID.length() > 0 && enterCode != null && enterCode.length() > 0) {
			String sql = "select count(*) from member where dptmt_id=? "
					+ "and enter_code like ?";
			cursor = db.rawQuery(sql, new String[] { deptID, "%" + enterCode + "%" });
		} else if (enterCode != null && enterCode.length() > 0) {
			String sql;
			sql = "select count(*) from member where enter_code=?";
			cursor = db.rawQuery(sql, new String[] { enterCode });
		} else {
			String sql = "select count(*) from member";
			cursor = db.rawQuery(sql, null);
		}

		// A null cursor, or a result with no first row, gives a count of 0.
		if (cursor == null) {
			return 0;
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				i = cursor.getInt(0);
			}
			cursor.close();
		}
		return i;
	}

	/**
	 * 根据公司企业代码， 查找公司名称
	 */
	public String findOrg(String account) {
		String result = "";
		Cursor cursor = null;
		try {
			// Only the first matching row's enter_name is used. The result is "" when no row
			// matches or an exception is logged.
			cursor = db.rawQuery("select * from org where enter_code = ?", new String[] {account});
			if (cursor == null) {
				return "";
			}
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("enter_name"));
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return result;
	}

    public Orgnization findRealOrg(String account) {
        Orgnization org = null;
        Cursor cursor = null;
        try {
            // The real-enterprise marker is written into the SQL as a quoted literal, while the
            // enterprise code is passed as a bound parameter.
            String sql = "select * from org where (additional is null or additional = '"
                    + Orgnization.ADDITIONAL_REAL_ENT + "') and enter_code = ?";
            cursor = db.rawQuery(sql, new String[] { account });
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Each pass replaces org, so the last matching row is returned, and null is
                // returned when nothing matches.
                do {
                    org = new Orgnization();
                    org.id = cursor.getLong(cursor
                            .getColumnIndex("_id"));
                    org.enter_code = cursor.getString(cursor
                            .getColumnIndex("enter_code"));
                    org.enter_name = cursor.getString(cursor
                            .getColumnIndex("enter_name"));
                    org.real_name = cursor.getString(cursor
                            .getColumnIndex("real_name"));
                    org.additional = cursor.getString(cursor
                            .getColumnIndex("additional"));
                    // Unlike findAll, count here holds the number of matching org rows rather than
                    // a member count.
                    org.count = String.valueOf(cursor.getCount());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
        }

        return org;
    }

	public void delAll() {
		db.execSQL("delete from org");
	}
}
