/*
 * Stores recommended members per user as (enter_code, empid) pairs and reads them back joined with
 * the member table for name and mobile. add inserts one pair, and delAll clears every pair and
 * reports whether any row was removed. findAll builds RecommendData objects from the join.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.RecommendData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class RecommendHelper {
    private SQLiteDatabase db;
    
    public RecommendHelper(String userId){
        db = DatabaseMan.getInstance().getDB(userId);
    }
    
    
    public void add(String enter_code, String empid){
    	db.execSQL("insert into recommend (enter_code, empid) values (?,?)", new Object[] { enter_code, empid });
    }
    
    public boolean delAll(){
        // delete returns the number of removed rows, so false means the table was already empty.
        return db.delete("recommend", null, null) > 0;
    }
    
    public ArrayList<RecommendData> findAll(){
        // Stays null unless the query yields at least one row, so callers get null rather than an
        // empty list when nothing matches.
        ArrayList<RecommendData> list = null;
        // The inner join drops any recommend pair that has no member row with the same enter_code
        // and empid.
        Cursor cursor = db.rawQuery("select r.enter_code, r.empid, m.name, m.mobile from recommend r, member m where r.enter_code = m.enter_code and r.empid = m.empid", null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                list = new ArrayList<RecommendData>();
                do{
                    RecommendData recommendData = new RecommendData();
                    recommendData.enter_code = cursor.getString(0);
                    recommendData.empid = cursor.getString(1);
                    recommendData.name = cursor.getString(2);
                    // The mobile column may hold several numbers separated by "|"; only the first
                    // is kept, e.g. "138|139" gives "138". A null mobile gives null.
                    String mobile = cursor.getString(3);
                    String[] mobiles = mobile == null ? new String[0] : mobile.split("\\|");
                    recommendData.mobile = mobiles.length >= 1?mobiles[0]:null;
                    list.add(recommendData);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }
}
