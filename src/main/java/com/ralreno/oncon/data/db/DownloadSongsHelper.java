/*
 * Stores and reads download records in the "downloaded" table of one user's SQLCipher database.
 * Each record's fields are copied one-to-one between a DownloadData object and table columns of
 * the same name. Every method first makes sure the shared db handle exists, and fetches it for the
 * currently signed-in account if it is still null. Rows are found by FileURL, by FileSongId, or by
 * the string value of isLocal, where the delete methods use "true" and "false".
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.AccountData;
import com.yyxu.download.services.DownloadData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig;
import unnamed.Logger;

public class DownloadSongsHelper {

	/**
	 * Null until DatabaseMan returns a handle; each method retries the lookup while it stays null.
	 */
	private SQLiteDatabase db = null;

	public DownloadSongsHelper(String username) {
		db = DatabaseMan.getInstance().getDB(username);
	}

	public void addSong(DownloadData downloadData) {
		// The fallback uses AccountData's current username, which may differ from the name given
		// to the constructor.
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		
		ContentValues values = new ContentValues();
		values.put("FileName", downloadData.FileName);
		values.put("FileAuthor", downloadData.FileAuthor);
		values.put("FileURL", downloadData.FileURL);
		values.put("FileSongId", downloadData.FileSongId);
		values.put("FileLogo", downloadData.FileLogo);
		values.put("isLocal", downloadData.isLocal);
		values.put("localPath", downloadData.localPath);
		// Always stored as an empty string here; only udpSong writes a caller-supplied isRingtone
		// value.
		values.put("isRingtone", "");
		// No check for an existing row with the same FileURL is made before inserting.
		db.insert("downloaded", null, values);
	}

	/**
	 * isLocal is compared as an exact string, so "true" and "TRUE" match different rows. The
	 * method returns an empty list, never null, when nothing matches or the query fails.
	 */
	public ArrayList<DownloadData> getSongs(String isLocal) {
		
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		ArrayList<DownloadData> list = new ArrayList<DownloadData>();
		Cursor cursor = null;
		try {
			cursor = db.query("downloaded", null, "isLocal = ?",
					new String[] { isLocal }, null, null, null);

			// moveToFirst returns false on an empty result, so the loop is skipped and the list
			// stays empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DownloadData download = new DownloadData();
					download.FileName = cursor.getString(cursor
							.getColumnIndex("FileName"));
					download.FileAuthor = cursor.getString(cursor
							.getColumnIndex("FileAuthor"));
					download.FileURL = cursor.getString(cursor
							.getColumnIndex("FileURL"));
					download.FileSongId = cursor.getString(cursor
							.getColumnIndex("FileSongId"));
					download.FileLogo = cursor.getString(cursor
							.getColumnIndex("FileLogo"));
					download.isLocal = cursor.getString(cursor
							.getColumnIndex("isLocal"));
					download.localPath = cursor.getString(cursor
							.getColumnIndex("localPath"));
					download.isRingtone = cursor.getString(cursor
							.getColumnIndex("isRingtone"));

					list.add(download);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Rows read before the exception stay in the list, so the caller can get a partial
			// result.
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				// Errors from close are swallowed so that the list is still returned.
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

	/**
	 * Returns null when no row matches or the query fails. If several rows share the URL, each
	 * pass overwrites download, so the last row in cursor order is returned.
	 */
	public DownloadData getSongByURL(String fileURL) {
		
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		DownloadData download = null ;
		Cursor cursor = null;
		try {
			
			 cursor = db.query("downloaded", null, "FileURL = ?",
					new String[] { fileURL }, null, null, null);
			
			// Only a null cursor returns early; a non-null empty cursor falls through and leaves
			// download null.
			if (cursor != null) {

			} else {
				return null;
			}

			if (cursor != null && cursor.moveToFirst()) {
				do {
					download = new DownloadData();
					download.FileAuthor = cursor.getString(cursor
							.getColumnIndex("FileAuthor"));
					download.FileName = cursor.getString(cursor
							.getColumnIndex("FileName"));
					download.FileURL = cursor.getString(cursor
							.getColumnIndex("FileURL"));
					download.FileSongId = cursor.getString(cursor
							.getColumnIndex("FileSongId"));
					download.FileLogo = cursor.getString(cursor
							.getColumnIndex("FileLogo"));
					download.isLocal = cursor.getString(cursor
							.getColumnIndex("isLocal"));
					download.localPath = cursor.getString(cursor
							.getColumnIndex("localPath"));
					download.isRingtone = cursor.getString(cursor
							.getColumnIndex("isRingtone"));


				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return download;
	}
	
	/**
	 * Reports only whether at least one row has this song ID; a query error also yields false.
	 */
	public boolean getSongBySongID(String fileSongID) {
		
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		Cursor cursor = null;
		boolean isBack = false ;
		try {
			cursor = db.query("downloaded", null, "FileSongId = ?",
					new String[] { fileSongID }, null, null, null);
			
			if (cursor != null) {

			} else {
				return false;
			}

			// A successful move to the first row is enough to prove a match, so no columns are
			// read.
			if (cursor.moveToFirst()) {
				isBack = true ;
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isBack;
	}
	
	/**
	 * Overwrites every column of each row whose FileURL equals song.FileURL. Because FileURL is
	 * matched and rewritten with the same value, the URL itself cannot change through this call.
	 * When no row matches, nothing is changed.
	 */
	public void udpSong(DownloadData song) {
		
		try {

			// Unlike the other methods, the handle lookup sits inside the try, so failures here
			// are printed and ignored.
			if(db==null){
				
				System.out.println("db username ==== "+AccountData.getInstance().getUsername());
				db = DatabaseMan.getInstance().getDB(
						AccountData.getInstance().getUsername());
			}
			
			ContentValues values = new ContentValues();
			values.put("FileName", song.FileName);
			values.put("FileAuthor", song.FileAuthor);
			values.put("FileURL", song.FileURL);
			values.put("FileSongId", song.FileSongId);
			values.put("FileLogo", song.FileLogo);
			values.put("isLocal", song.isLocal);
			values.put("localPath", song.localPath);
			values.put("isRingtone", song.isRingtone);

			db.update("downloaded", values, "FileURL = ?",
					new String[] { song.FileURL });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row, whatever its isLocal value.
	 */
	public void delAll() {
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		db.delete("downloaded", null, null);
	}

	public void del(String fileURL) {
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		db.delete("downloaded", "FileURL = ?", new String[] { fileURL });
	}

	public void delDownloaded() {
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		// Rows whose isLocal is neither "true" nor "false", such as an empty string, survive both
		// this method and delDownloading.
		db.delete("downloaded", "isLocal = ?", new String[] { "true" });
	}
	
	public void delDownloading() {
		if(db==null){
			
			System.out.println("db username ==== "+AccountData.getInstance().getUsername());
			db = DatabaseMan.getInstance().getDB(
					AccountData.getInstance().getUsername());
		}
		db.delete("downloaded", "isLocal = ?", new String[] { "false" });
	}

}
