/*
 * Keeps the attention table of (enter_code, empid) pairs in the account's database, with an
 * existence check, single and batched inserts, deletes, and a listing joined with the member table
 * to add name and mobile. Unlike the other helpers, these methods do not catch database
 * exceptions, except per row while building the listing.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.AttentionData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LogTags;

/**
 * 企业关注用户表
 */
public class AttentionHelper {

    private SQLiteDatabase db = null;

    public AttentionHelper(String account) {
        super();
        db = DatabaseMan.getInstance().getDB(account);
    }

    public boolean findOne(String enterCode, String empid){
        // True when at least one row matches; the cursor is closed on both paths before returning.
        Cursor c = db.rawQuery("select * from attention where enter_code=? and empid=?", new String[]{enterCode,empid});
        if(c != null){
            if(c.moveToFirst()){
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    public void add(AttentionData d){
        // Inserts without calling findOne first, so the caller decides whether a pair already
        // exists.
        db.execSQL("insert into attention (enter_code, empid) values (?,?)",
                new Object[] {d.enter_code, d.empid});
    }

    /**
     * Synchronized so concurrent batch calls on this instance do not interleave transactions; an
     * exception skips setTransactionSuccessful, endTransaction rolls back every insert of the
     * list, and the exception still reaches the caller.
     */
    public synchronized void add(List<AttentionData> l){
        try {
            db.beginTransaction();
            for(AttentionData d : l){
                db.execSQL("insert into attention (enter_code, empid) values (?,?)",
                        new Object[] {d.enter_code, d.empid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<AttentionData> findAll(){
        // An inner join, so attention pairs with no matching member row are left out of the
        // result.
        Cursor c = db.rawQuery("select a.enter_code, a.empid, m.name, m.mobile from attention a, member m " +
                "where a.enter_code = m.enter_code and a.empid = m.empid", null);
        // Stays null when the join returns no rows, so callers get null rather than an empty list.
        ArrayList<AttentionData> l = null;
        if(c != null){
            if(c.moveToFirst()){
                l = new ArrayList<AttentionData>();
                do{
                    try{
                        AttentionData d = new AttentionData();
                        d.enter_code = c.getString(0);
                        d.empid = c.getString(1);
                        d.name = c.getString(2);
                        // The mobile column may hold several numbers joined by "|"; only the first
                        // is kept, e.g. "139x|138y" gives "139x". A null mobile gives null.
                        String[] moblies = c.isNull(3) ? new String[0] : c.getString(3).split("\\|");
                        d.mobile = moblies.length>=1 ? moblies[0] : null;
                        l.add(d);
                    } catch (Exception e) {
                        Log.e(LogTags.TAG, e.getMessage(), e);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return l;
    }

    public void del(String enterCode, String empid){
        db.execSQL("delete from attention where enter_code=? and empid=?", new Object[]{enterCode, empid});
    }

    public void delAll(){
        // A null where clause removes every row of the table.
        db.delete("attention", null, null);
    }
}
