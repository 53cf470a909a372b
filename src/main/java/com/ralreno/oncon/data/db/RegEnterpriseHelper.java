/*
 * Maps rows of the reg_enterprise table to and from Enterprise objects, on a database handle
 * fetched from DatabaseMan for the given imsi string. insertEnterprise writes one row, and delAll
 * clears the table. getAll and getValidateAppById read rows back through cursorToValidateApp.
 * Several fields are stored under other column names: pic as enter_cert, postCode as
 * enter_postcode, validateStatus as review_status, and primary as is_primary.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ralreno.oncon.data.Enterprise;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LogTags;

public class RegEnterpriseHelper {

	static final String TABLENAME = "reg_enterprise";
	private SQLiteDatabase db;
	
	public RegEnterpriseHelper(String imsi) {
		db = DatabaseMan.getInstance().getDB(imsi);
	}

	/**
	 * Returns null, not an empty list, when the table has no rows. If reading throws, the
	 * exception is dropped and the rows gathered up to that point are returned.
	 */
	public ArrayList<Enterprise> getAll() {

		Cursor cursor = null;
		ArrayList<Enterprise> list = null;
		try {
			cursor = db.rawQuery("select * from "+TABLENAME, null);
			if (cursor == null) return null;
			if (cursor != null && cursor.moveToFirst()) {
				list = new ArrayList<Enterprise>();
				do {
					list.add(cursorToValidateApp(cursor));
				} while (cursor.moveToNext());
			}
			return list;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Needs a cursor already placed on a row; it reads only that row and does not move the cursor.
	 */
	public Enterprise cursorToValidateApp(Cursor cursor) {
		Enterprise entity = new Enterprise();
		entity.contact_email = cursor.getString(cursor.getColumnIndex("contact_email"));
		entity.contact_fax = cursor.getString(cursor.getColumnIndex("contact_fax"));
		entity.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
		entity.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
		entity.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
		entity.creator = cursor.getString(cursor.getColumnIndex("creator"));
		entity.enter_address = cursor.getString(cursor.getColumnIndex("enter_address"));
		entity.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
		entity.enter_name = cursor.getString(cursor.getColumnIndex("enter_name"));
		// Only the exact text "1" gives true; "0", NULL or any other value gives false, which
		// matches the "1"/"0" that insertEnterprise stores.
		entity.primary = "1".equals(cursor.getString(cursor.getColumnIndex("is_primary")));
		entity.remark = cursor.getString(cursor.getColumnIndex("remark"));
		entity.validateStatus = cursor.getString(cursor.getColumnIndex("review_status"));
		entity.pic = cursor.getString(cursor.getColumnIndex("enter_cert"));
		entity.postCode = cursor.getString(cursor.getColumnIndex("enter_postcode"));
		
		return entity;
	}
    public void insertEnterprise(Enterprise ent) {
    	
    	ContentValues values = new ContentValues();
    	values.put("enter_code", ent.enter_code);
    	values.put("enter_name", ent.enter_name);
    	values.put("enter_cert", ent.pic);
    	// The file-type column is written as an empty string on every insert.
    	values.put("enter_cert_filetype", "");
    	values.put("enter_address", ent.enter_address);
    	values.put("enter_postcode", ent.postCode);
    	values.put("contact_name", ent.contact_name);
    	values.put("contact_mobile", ent.contact_mobile);
    	values.put("contact_email", ent.contact_email);
    	values.put("contact_fax", ent.contact_fax);
    	values.put("remark", ent.remark);
    	values.put("create_time", ent.create_time);
    	values.put("creator", ent.creator);
    	values.put("review_status", ent.validateStatus);
    	values.put("is_primary", ent.primary ? "1" : "0");
    	// editable is stored, but cursorToValidateApp does not read it back, so Enterprise objects
    	// built here keep whatever default editable value Enterprise gives them.
    	values.put("editable", ent.editable ? "1" : "0");
    	db.insert(TABLENAME, null, values);
    }
    /**
     * Looks up by enter_code and maps only the first matching row. It returns null when nothing
     * matches, or when the query throws, in which case the error is logged.
     */
    public Enterprise getValidateAppById(String appId) {
    	Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from "+TABLENAME+" where enter_code = ?", new String[]{appId});
			if (cursor == null) return null;
			Enterprise entity = null;
			if (cursor != null && cursor.moveToFirst()) {
				entity = cursorToValidateApp(cursor);
			}
			return  entity;
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(),e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
    }

    public void delAll(){
        db.execSQL("delete from "+TABLENAME);
    }

}
