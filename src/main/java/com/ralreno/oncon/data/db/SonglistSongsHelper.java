/*
 * Stores the songs belonging to song lists in the songlistsongs table, each row tying a resId to a
 * songlistId along with the descriptive fields of a SongInfo. addSong inserts a row, and isExits
 * tests whether a songlistId/resId pair is present. getSongs and getSongsByListid read rows back
 * into SongInfo objects, while del and delAll remove rows. addSong does no existence check of its
 * own, so a caller wanting one row per pair has to consult isExits first.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.SongInfo;

public class SonglistSongsHelper {

	private SQLiteDatabase db;

	public SonglistSongsHelper(String imsi) {
		this.db = DatabaseMan.getInstance().getDB(imsi);
	}


	/**
	 * The nickName column receives songInfo.singer, so nickName and singer hold the same value for
	 * every row inserted here.
	 */
	public void addSong(SongInfo songInfo) {
		ContentValues values = new ContentValues();
		values.put("songlistId", songInfo.songlistId);
		values.put("resId", songInfo.resId);
		values.put("userId", songInfo.userId);
		values.put("nickName", songInfo.singer);
		values.put("title", songInfo.title);
		values.put("resType", songInfo.resType);
		values.put("singer", songInfo.singer);
		values.put("path", songInfo.path);
		values.put("logo", songInfo.logo);
		db.insert("songlistsongs", null, values);
	}

	/**
	 * True when at least one row has this songlistId and resId; false when none does or when the
	 * query throws.
	 */
	public boolean isExits(String songlistId,String resId) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from songlistsongs where songlistId = ? and resId = ?",
					new String[]{songlistId,resId});
			if (cursor != null && cursor.moveToFirst()) {
				SongInfo songInfo = new SongInfo();
				songInfo.songlistId = cursor.getString(cursor.getColumnIndex("songlistId"));
				songInfo.resId = cursor.getString(cursor.getColumnIndex("resId"));
				songInfo.userId = cursor.getString(cursor.getColumnIndex("userId"));
				songInfo.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
				songInfo.title = cursor.getString(cursor.getColumnIndex("title"));
				songInfo.resType = cursor.getString(cursor.getColumnIndex("resType"));
				songInfo.singer = cursor.getString(cursor.getColumnIndex("singer"));
				songInfo.path = cursor.getString(cursor.getColumnIndex("path"));
				songInfo.logo = cursor.getString(cursor.getColumnIndex("logo"));
				return true;
			}
			return false;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try{
					cursor.close();
				}catch (Exception e){}
			}
		}
		return false;
	}

	/**
	 * Reads every row, because query with all-null arguments selects all columns with no filter or
	 * sort. The result is never null: it is empty when the table is empty, and on an exception it
	 * holds the rows read before the exception.
	 */
	public ArrayList<SongInfo> getSongs() {
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        Cursor cursor = null;
        try {
            cursor = db.query("songlistsongs", null, null, null,null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                do {
                	SongInfo songInfo = new SongInfo();
    				songInfo.songlistId = cursor.getString(cursor.getColumnIndex("songlistId"));
    				songInfo.resId = cursor.getString(cursor.getColumnIndex("resId"));
    				songInfo.userId = cursor.getString(cursor.getColumnIndex("userId"));
    				// nickName holds what addSong filled from singer.
    				songInfo.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
    				songInfo.title = cursor.getString(cursor.getColumnIndex("title"));
    				songInfo.resType = cursor.getString(cursor.getColumnIndex("resType"));
    				songInfo.singer = cursor.getString(cursor.getColumnIndex("singer"));
    				songInfo.path = cursor.getString(cursor.getColumnIndex("path"));
    				songInfo.logo = cursor.getString(cursor.getColumnIndex("logo"));
                    list.add(songInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
            	try{
					cursor.close();
				}catch (Exception e){}
            }
        }
        return list;
    }
	/**
	 * Reads rows the same way as getSongs but limited to one songlistId, except that nickName is
	 * not read, so these objects carry no nickName.
	 */
	public ArrayList<SongInfo> getSongsByListid(String listId) {
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from songlistsongs where songlistId = ?",new String[]{listId});
            if (cursor != null && cursor.moveToFirst()){
                do {
                	SongInfo songInfo = new SongInfo();
    				songInfo.songlistId = cursor.getString(cursor.getColumnIndex("songlistId"));
    				songInfo.resId = cursor.getString(cursor.getColumnIndex("resId"));
    				songInfo.userId = cursor.getString(cursor.getColumnIndex("userId"));
    				songInfo.title = cursor.getString(cursor.getColumnIndex("title"));
    				songInfo.resType = cursor.getString(cursor.getColumnIndex("resType"));
    				songInfo.singer = cursor.getString(cursor.getColumnIndex("singer"));
    				songInfo.path = cursor.getString(cursor.getColumnIndex("path"));
    				songInfo.logo = cursor.getString(cursor.getColumnIndex("logo"));
                    list.add(songInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
            	try{
					cursor.close();
				}catch (Exception e){}
            }
        }
        return list;
    }
	public void delAll() {
		// Passing a null where clause deletes every row in the table.
		db.delete("songlistsongs",null,null);
	}
	/**
	 * Returns the number of rows removed, which is 0 when no row has this pair. If the pair was
	 * inserted more than once, all copies are removed.
	 */
	public int del(String id,String resId) {
		int row = db.delete("songlistsongs","songlistId = ? and resId = ?" ,new String[]{id,resId});
		return row;
	}

}
