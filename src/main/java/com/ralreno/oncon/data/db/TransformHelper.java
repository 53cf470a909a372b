/*
 * Keeps phone-number and onoroff pairs in the transform table of the user's database and reads
 * them back as a TransformData. insert appends a row without clearing older ones, so keeping a
 * single row needs delete before insert. find returns the first row, or null, and isExist reports
 * whether any row is present.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.TransformData;

import net.sqlcipher.database.SQLiteDatabase;

public class TransformHelper {
	
	private SQLiteDatabase db;
	public TransformHelper(String userName) {
		db = DatabaseMan.getInstance().getDB(userName);
	}

	public void insert(TransformData vcard){
		db.execSQL("insert into transform (phonenum, onoroff) values (?,?)",new String[]{vcard.phonenum,vcard.onoroff});
	}
	
	public void delete(){
		db.execSQL("delete from transform");
	}
	
	public TransformData find() {
		TransformData data = null;
		if (db != null) {
			Cursor c = db.rawQuery("select * from transform", null);
			if (c != null) {
				if (c.moveToFirst()) {					
					data = new TransformData();
					data.phonenum = c.getString(c.getColumnIndex("phonenum"));
					data.onoroff = c.getString(c.getColumnIndex("onoroff"));
				}
				c.close();
			}
		}	
		return data;
	}
	
	public boolean isExist(){
		Cursor c = db.rawQuery("select count(*) from transform",null);
		boolean flag = false;
		if (c != null) {
			if (c.moveToFirst()) {
				flag = c.getInt(0)>0;
			}
			c.close();
		}
		return flag;
	}

}
