/*
 * Keeps club records in the m_club table, each with a clubId, a name and an update-time string, on
 * a database handle fetched from DatabaseMan for the given imsi. addMClub writes a record as an
 * insert-or-update. findAllClubDatas and findClubUpdateTime read records back. delClubClass
 * empties the table and logs failures rather than throwing them.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.MClubData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LogTags;

public class ReleaseClubHelper {

    private SQLiteDatabase globalDb;

    public ReleaseClubHelper(String imsi) {
        globalDb = DatabaseMan.getInstance().getDB(imsi);
    }

    public void delClubClass(){
        try{
            globalDb.execSQL("delete from m_club");
        }catch(Exception e){
            Log.e(LogTags.logTag,e.getMessage(), e);
        }
    }

    /**
     * Returns an empty list when the table is empty. If a read fails, the error is logged and the
     * rows read so far are returned.
     */
    public ArrayList<MClubData> findAllClubDatas(){
        ArrayList<MClubData> list = new ArrayList<MClubData>();
        Cursor cursor = null;
        try{
            cursor = globalDb.rawQuery("select clubId, clubName, udp_time from m_club", null);
            if(cursor == null) return null;
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    MClubData clubData = new MClubData();
                    clubData.clubId = cursor.getString(cursor.getColumnIndex("clubId"));
                    clubData.clubName = cursor.getString(cursor.getColumnIndex("clubName"));
                    clubData.udp_time = cursor.getString(cursor.getColumnIndex("udp_time"));
                    list.add(clubData);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            Log.e(LogTags.logTag,e.getMessage(), e);
        }finally {
            if (cursor != null) {
                try{
                    cursor.close();
                }catch (Exception e){}
            }
        }
        return list;
    }

    /**
     * Takes udp_time from the first row the query yields; with no ORDER BY, no rule decides which
     * row that is. An empty table or an error gives the empty string.
     */
    public String findClubUpdateTime(){
        Cursor cursor = null;
        try{
            cursor = globalDb.rawQuery("select udp_time from m_club", null);
            if(cursor == null) return "";
            if(cursor != null && cursor.moveToFirst()) {
            	return cursor.getString(cursor.getColumnIndex("udp_time"));
            }
        }catch (Exception e){
            Log.e(LogTags.logTag,e.getMessage(), e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Upserts by clubId: a count of 0 matching rows means insert, otherwise the matching rows are
     * updated in place. Because the method is synchronized, two calls on the same instance cannot
     * both see a count of 0 for one clubId and insert it twice.
     */
    public synchronized void addMClub (MClubData mClubData) {
        Cursor cursor = globalDb.rawQuery("SELECT * FROM m_club WHERE clubId=?",
                new String[]{String.valueOf(mClubData.clubId)});
        int c = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }

        if (c == 0) {
            globalDb.execSQL("insert into m_club (clubId, clubName, udp_time) values (?,?,?)",
                    new Object[]{mClubData.clubId,mClubData.clubName, mClubData.udp_time});
        } else {
            ContentValues values = new ContentValues();
            values.put("clubId", mClubData.clubId);
            values.put("clubName", mClubData.clubName);
            values.put("udp_time", mClubData.udp_time);
            globalDb.update("m_club", values, "clubId=?", new String[]{mClubData.clubId});
        }
    }
}
