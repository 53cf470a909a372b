/*
 * Saves and looks up video-conference details (title, image, room id, content) in the video_conf
 * table. Rows are keyed by a message id passed separately from the VideoConfData. add writes a row
 * and find reads it back by that id; both use the per-user database handle fetched in the
 * constructor.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.onconference.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LogTags;

public class VideoConfHelper {

	
	private SQLiteDatabase db;
	public VideoConfHelper(String userName) {
		db = DatabaseMan.getInstance().getDB(userName);
	}
	
	public VideoConfData find(String msgid) {
		VideoConfData conf = null;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * from video_conf where msgid = ?",
					new String[]{msgid});
			if (cursor == null) {				
				try {
					if (cursor != null)
						cursor.close();
				} catch (Exception e) {
				}
				return conf;
			}
			if (cursor != null && cursor.moveToFirst()) {
				// Every matching row overwrites conf, so if a msgid was added more than once, the
				// last row the cursor returns wins. No match leaves conf null, and so does a
				// failed query.
				do {
					conf = new VideoConfData();
					conf.roomid = cursor.getString(cursor.getColumnIndex("roomid"));
					conf.image= cursor.getString(cursor.getColumnIndex("image"));
					conf.content= cursor.getString(cursor.getColumnIndex("content"));
					conf.title = cursor.getString(cursor.getColumnIndex("title"));
				} while (cursor.moveToNext());
			}
		}catch(Exception e){
			Log.e(LogTags.logTag, e.getMessage(), e);
		}finally{
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
			}
		}
		
		return conf;
	}
	
	/**
	 * synchronized only serializes add calls on this helper instance. Any exception during the
	 * insert is swallowed without logging, so a failed save is silent.
	 */
	public synchronized void add(VideoConfData conf, String msgid){
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgid", msgid);
			cv.put("title", conf.title);
			cv.put("image", conf.image);
			cv.put("roomid", conf.roomid);
			cv.put("content", conf.content);
			
			db.insert("video_conf", null, cv);
		}catch(Exception e){
			
		}
		
	}
}
