/*
 * Stores and reads a per-account list of songs in the playlist table, keyed by songid. addSong
 * keeps songid unique by checking for an existing row before it inserts. getSongs and getSong
 * rebuild SongInfo objects column by column and turn the isRingtone column back into a boolean.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.SongInfo;

public class PlaylistHelper {

	private SQLiteDatabase db;

	public PlaylistHelper(String account) {
		db = DatabaseMan.getInstance().getDB(account);
	}
	
	/**
	 * Does nothing when a row with this songid already exists, so adding the same song twice keeps
	 * the first stored copy and drops the new field values.
	 */
	public void addSong(SongInfo song) {
		Cursor c = db.query("playlist", null, "songid = ?", new String[]{song.songId}, null, null, null);
		if (c != null && c.moveToNext()) {
			c.close();
			return ;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("songid", song.songId);
		cv.put("songname", song.songName);
		cv.put("artist", song.artist);
		cv.put("songurl", song.songUrl);
		cv.put("logo", song.logo);
		cv.put("isRingtone", song.isRingtone);
		cv.put("localPath", song.localPath);
		db.insert("playlist", null, cv);
		if (c != null)
			c.close();
	}
	
	public ArrayList<SongInfo> getSongs() {
		ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
		Cursor cursor = null;
		
		// Any exception stops the reading and is swallowed, so the caller gets the songs read so
		// far: possibly an empty list, never null.
		try {
			cursor = db.query("playlist", null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SongInfo song = new SongInfo();
					song.songId = cursor.getString(cursor.getColumnIndex("songid"));
					song.songName = cursor.getString(cursor.getColumnIndex("songname"));
					song.artist = cursor.getString(cursor.getColumnIndex("artist"));
					song.songUrl = cursor.getString(cursor.getColumnIndex("songurl"));
					song.logo = cursor.getString(cursor.getColumnIndex("logo"));
					// booleans are stored as 1/0, older rows may hold "true"/"false"
					String ringtone = cursor.getString(cursor.getColumnIndex("isRingtone"));
					// Worked cases: "1" or "true" gives true; "0", "false" or a NULL column gives
					// false, since Boolean.parseBoolean returns false for null.
					song.isRingtone = "1".equals(ringtone) || Boolean.parseBoolean(ringtone);
					song.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
					songs.add(song);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cursor != null)	cursor.close();
			} catch (Exception e1) {}
		}
		
		return songs;
	}
	
	
	public SongInfo getSong(String id) {
		Cursor cursor = null;
		
		// Returns the first matching song, or null when there is none or the query fails. The
		// finally block still closes the cursor after the early return.
		try {
			cursor = db.query("playlist", null, "songid = ?", new String[]{id}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				SongInfo song = new SongInfo();
				song.songId = cursor.getString(cursor.getColumnIndex("songid"));
				song.songName = cursor.getString(cursor.getColumnIndex("songname"));
				song.artist = cursor.getString(cursor.getColumnIndex("artist"));
				song.songUrl = cursor.getString(cursor.getColumnIndex("songurl"));
				song.logo = cursor.getString(cursor.getColumnIndex("logo"));
				// booleans are stored as 1/0, older rows may hold "true"/"false"
				String ringtone = cursor.getString(cursor.getColumnIndex("isRingtone"));
				// Uses the same decoding as in getSongs.
				song.isRingtone = "1".equals(ringtone) || Boolean.parseBoolean(ringtone);
				song.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
				return song;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cursor != null)	cursor.close();
			} catch (Exception e1) {}
		}
		
		return null;
	}
	
	/**
	 * Empties the whole playlist table in this account's database.
	 */
	public void delAll() {
		db.delete("playlist", null, null);
	}
	
	/**
	 * Returns how many rows were deleted: 0 when the id is not in the playlist.
	 */
	public int del(String id) {
		return db.delete("playlist", "songid = ?", new String[]{id});
	}

}
