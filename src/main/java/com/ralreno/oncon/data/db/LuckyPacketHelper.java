/*
 * Stores and looks up LuckyPacket records in the luckypacket_pay table of the user's database,
 * mapping packetId to couponid, sendMobile to sender and subType to coupontype. Every public
 * method returns at once when no database was obtained. add and find print any Throwable and
 * swallow it instead of passing it on.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.LuckyPacket;

public class LuckyPacketHelper {

	private SQLiteDatabase db;

	public LuckyPacketHelper(String localuserId) {
		db = DatabaseMan.getInstance().getDB(localuserId);
	}

	/**
	 * Synchronized on the helper, while find and delAll are not. The row id returned by insert is
	 * ignored.
	 */
	public synchronized void add(LuckyPacket packet) {
		if (db == null) {
			return;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("couponid",
					packet.packetId);
			cv.put("sender",
					packet.sendMobile);
			cv.put("coupontype",
					packet.subType);

			db.insert("luckypacket_pay", null, cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the given packet in place from the first row whose couponid matches. When nothing
	 * matches, the packet is left unchanged and the caller gets no other signal.
	 */
	public void find(LuckyPacket packet) {
		if (db == null) {
			return;
		}
		Cursor cursor = null;

		try {
			cursor = db.query("luckypacket_pay", null, "couponid=?",
					new String[] { packet.packetId }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					packet.packetId = cursor.getString(cursor
							.getColumnIndex("couponid"));
					packet.sendMobile = cursor.getString(cursor
							.getColumnIndex("sender"));
					packet.subType = cursor.getString(cursor
							.getColumnIndex("coupontype"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}

	public void delAll() {
		if (db == null) {
			return;
		}

		db.delete("luckypacket_pay", null, null);
	}

	/**
	 * Accepts a null or already-closed cursor, so it can run unconditionally from finally.
	 */
	private void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
