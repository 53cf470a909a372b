/*
 * Reads and writes the faverite table in the database that DatabaseMan returns for the user id
 * given to the constructor, and maps its rows to SongInfo objects. Each query opens a cursor,
 * reads it and closes it before returning. Inserts and deletes go straight through execSQL with
 * bound arguments.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.SongInfo;

public class FaveriteHelper {

	private SQLiteDatabase db;

	public FaveriteHelper(String userId) {
		db = DatabaseMan.getInstance().getDB(userId);
	}
	
	
	/**
	 * Returns null rather than an empty list when no row matches or the cursor is null, so callers
	 * must check for null before iterating.
	 */
	public ArrayList<SongInfo> getAll(String userId){
		String sql = "select * from faverite where userId=?";
		Cursor c = db.rawQuery(sql, new String[] { userId });
		ArrayList<SongInfo> list = null;
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<SongInfo>();
				do {
					SongInfo music = new SongInfo();
					music.songId = c.getString(c.getColumnIndex("songId"));
					music.songName = c.getString(c.getColumnIndex("songName"));
					music.singer = c.getString(c.getColumnIndex("singer"));
					music.userId = c.getString(c.getColumnIndex("userId"));
					music.logo = c.getString(c.getColumnIndex("logo"));
					music.path = c.getString(c.getColumnIndex("path"));
					list.add(music);
				} while (c.moveToNext());
			}
			c.close();
		}

		return list;
	}
	
	/**
	 * Returns true as soon as at least one row matches the pair; the cursor is closed on both the
	 * true and the false path.
	 */
	public boolean isFaverite(String userId, String songId){
		String sql1 = "select * from faverite where userId=? and songId=?";
		Cursor c = db.rawQuery(sql1, new String[] { userId, songId });
		if (c != null) {
			if (c.moveToFirst()) {
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}
	
	/**
	 * The userId argument is stored, not music.userId. No existence check is made here; callers
	 * that want one call isFaverite first.
	 */
	public void addFaverite(SongInfo music, String userId){
		String sql2 = "insert into faverite (songId, songName, singer, userId, logo, path) values (?,?,?,?,?,?)";
		db.execSQL(sql2, new String[] {music.songId, music.songName, music.singer, userId, music.logo, music.path});
	}
	
	public void deleteFaverite(String songId,String userId){
		String sql3 = "delete from faverite where songId=? and userId=?";
		db.execSQL(sql3, new String[] {songId,userId});
	}
	
	/**
	 * count(*) always yields one row, so sum stays 0 only when the cursor is null or the user has
	 * no rows.
	 */
	public int getSum(String userId){
		int sum = 0;
		String sql1 = "select count(*) from faverite where userId=?";
		Cursor c = db.rawQuery(sql1, new String[] { userId });
		if (c != null) {
			if (c.moveToFirst()) {
				
				sum = c.getInt(0);
			}
			c.close();
		}
		return sum;
	}
	
}
