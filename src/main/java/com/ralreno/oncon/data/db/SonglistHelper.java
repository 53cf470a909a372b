/*
 * Stores song lists in the songlist table. Supports adding, deleting by id, renaming, listing all
 * lists in createTime order and counting one user's lists.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.SonglistInfo;

public class SonglistHelper {
	
	SQLiteDatabase db;

	public SonglistHelper(String imsi) {
		db = DatabaseMan.getInstance().getDB(imsi);
	}
	
	public void deleleAll(){
		db.execSQL("delete from songlist");
	}
	public void addSongList(SonglistInfo songlistInfo) {

    	db.execSQL("insert into songlist(songlistId, songlistName, songSum, createTime, userId) values (?,?,?,?,?)",
    			new String[]{
    			songlistInfo.songlistId,
    			songlistInfo.songlistName,
    			songlistInfo.songSum,
    			songlistInfo.createTime,
    			songlistInfo.userId});
    }
	public void deleteSongList(String songListId) {
		db.execSQL("delete from songlist where songlistId=?",
				new String[]{songListId});
	}
	
	/**
	 * The rename applies only to a row where both songlistId and userId match; otherwise no row
	 * changes, and nothing signals that.
	 */
	public void updateSongList(String newSonglistName,String songlistId, String userId){
		db.execSQL("update songlist set songlistName=? where songlistId=? and userId=?",
				new String[]{
					newSonglistName, songlistId, userId
				});
		
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows. It fills only id, name and
	 * songSum, leaving createTime and userId unset.
	 */
	public ArrayList<SonglistInfo> findAll(){
		Cursor c = db.rawQuery("select * from songlist order by createTime", null);
		ArrayList<SonglistInfo> list = null;
		SonglistInfo songlistInfo;
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<SonglistInfo>();
				do {
					songlistInfo = new SonglistInfo();
					songlistInfo.songlistId = c.getString(c.getColumnIndex("songlistId"));
					songlistInfo.songlistName = c.getString(c.getColumnIndex("songlistName"));
					songlistInfo.songSum = c.getString(c.getColumnIndex("songSum"));
					list.add(songlistInfo);
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * count(*) always yields one row, so sum is that count; it stays 0 only if the cursor is null.
	 */
	public int findSum(String userId){

		Cursor c = db.rawQuery("select count(*) from songlist where userId=?", new String[]{userId});
		int sum = 0;
		if(c != null){
            if(c.moveToFirst()){
                sum = c.getInt(0);
            }
            c.close();
        }
		return sum;
		
	}
	
}
