/*
 * Keeps a per-user table of public account indicator categories (id, name, upd_time) in step with
 * lists of CategoryData. The constructor fetches the user's database once, and every method reuses
 * it. add, del and upd each run their whole list inside one transaction: either every row of the
 * batch is written, or a throwing statement makes endTransaction roll the batch back and the
 * exception reaches the caller. findAll and delAll read or clear the table outside any
 * transaction.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.CategoryData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class PublicAccountIndicatorHelper {
    /**
     * Set once in the constructor; findAll and delAll check it for null before use.
     */
    private SQLiteDatabase db;
    
    public PublicAccountIndicatorHelper(String userId){
        db = DatabaseMan.getInstance().getDB(userId);
    }
    
    
    public void add(List<CategoryData> list) {
        try {
            db.beginTransaction();
            for (CategoryData data : list) {
                db.execSQL(
                        "insert into public_account_indicator (id, name, upd_time) values (?,?,?)",
                        new Object[] { data.id, data.name, data.updTime
                         });
            }
            // Marking success before endTransaction is what commits the batch. An exception in the
            // loop skips this line, so endTransaction rolls back. An empty list commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void del(List<CategoryData> list) {
        try {
            db.beginTransaction();
            for (CategoryData data : list) {
                db.execSQL("delete from public_account_indicator where id = ?",
                        new Object[] { data.id });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Rows are matched by id; an item whose id has no row changes nothing and raises no error.
     */
    public void upd(List<CategoryData> list) {
        try {
            db.beginTransaction();
            for (CategoryData data : list) {
                db.execSQL(
                                "update public_account_indicator set name = ?, upd_time = ? where id = ?",
                        new Object[] { data.name, data.updTime, data.id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Reads columns by position 0 to 2, in the select order. Returns an empty list, never null,
     * when the database is null or the table has no rows.
     */
    public ArrayList<CategoryData> findAll() {
        ArrayList<CategoryData> datas = new ArrayList<CategoryData>();
        if(db == null){
            return datas;
        }
        Cursor cursor = db.rawQuery("select id,name,upd_time from public_account_indicator", null);
        if(cursor != null){
            if(cursor.moveToFirst()){
            	do{
                    CategoryData data = new CategoryData();
                    data.id = cursor.getString(0);
					data.name = cursor.getString(1);
					data.updTime = cursor.getString(2);
                    datas.add(data);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return datas;
    }
    
    public void delAll()
	{
    	if(db == null){
    		return;
    	}
		db.delete("public_account_indicator", null, null);
	}
}
