/*
 * Keeps the public_account table of an account's database in step with PublicAccountData objects.
 * The batch add, delete and update each run inside one transaction, while the single-row versions
 * run as plain statements. Menus are flattened to one string by MenuData.getMenusStr on every
 * write and parsed back by MenuData.parseMenus on every read. The readers select nine columns in a
 * fixed order and read them by position, so the select list and the getString indexes must change
 * together.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;

public class PublicAccountHelper {
	/**
	 * Taken from DatabaseMan for the account. Several methods below return early, or return an
	 * empty result, when it is null.
	 */
	private SQLiteDatabase db;
	
	public PublicAccountHelper(String account) {
		db = DatabaseMan.getInstance().getDB(account);
	}
	
	/**
	 * Inserts every account in one transaction. There is no catch, so a failing insert reaches the
	 * caller after endTransaction rolls back the whole batch. The hasorder column is not written
	 * here, unlike in upd.
	 */
	public void add(List<PublicAccountData> accounts) {
		try {
			db.beginTransaction();
			for(PublicAccountData account : accounts) {
				db.execSQL("insert into public_account (id, name, desc, menu, upd_time, model, auto_reply_status, menu_status) values (?,?,?,?,?,?,?,?)", 
						new Object[]{account.id, account.name, account.desc, MenuData.getMenusStr(account.menus), account.upd_time, account.model, account.auto_reply_status, account.menu_status});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Does a single insert without a transaction. synchronized locks this helper instance, while
	 * the static overload below locks the class, so the two do not exclude each other.
	 */
	public synchronized void add(PublicAccountData account) {
		
			db.execSQL("insert into public_account (id, name, desc, menu, upd_time, model, auto_reply_status, menu_status) values (?,?,?,?,?,?,?,?)", 
					new Object[]{account.id, account.name, account.desc, MenuData.getMenusStr(account.menus), account.upd_time, account.model, account.auto_reply_status, account.menu_status});

	}

	/**
	 * Inserts into a database handle the caller supplies rather than this helper's own; a null
	 * handle makes the call a silent no-op.
	 */
	public synchronized static void add(SQLiteDatabase db1, PublicAccountData account) {
		if(db1 == null){
			return;
		}

		db1.execSQL("insert into public_account (id, name, desc, menu, upd_time, model, auto_reply_status, menu_status) values (?,?,?,?,?,?,?,?)",
				new Object[]{account.id, account.name, account.desc, MenuData.getMenusStr(account.menus), account.upd_time, account.model, account.auto_reply_status, account.menu_status});

	}

	/**
	 * Deletes by id only, in one transaction. An id that is not in the table simply matches no
	 * row.
	 */
	public void del(List<PublicAccountData> accounts) {
		try {
			db.beginTransaction();
			for(PublicAccountData account : accounts) {
				db.execSQL("delete from public_account where id = ?", 
						new Object[]{account.id});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Rewrites every column except id for each account, matched by id, in one transaction. An
	 * account whose id is absent changes no row and raises no error.
	 */
	public void upd(List<PublicAccountData> accounts) {
		try {
			db.beginTransaction();
			for(PublicAccountData account : accounts) {
				db.execSQL("update public_account set name = ?, desc = ?, menu = ?, upd_time = ?, hasorder = ?, model = ?, auto_reply_status = ?, menu_status = ? where id = ?", 
						new Object[]{account.name, account.desc,  MenuData.getMenusStr(account.menus), account.upd_time, account.hasorder, account.model, account.auto_reply_status, account.menu_status, account.id});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void upd(PublicAccountData account) {

		if (null == db){
			return ;
		}

			db.execSQL("update public_account set name = ?, desc = ?, menu = ?, upd_time = ?, hasorder = ?, model = ?, auto_reply_status = ?, menu_status = ? where id = ?",
					new Object[]{account.name, account.desc, MenuData.getMenusStr(account.menus), account.upd_time, account.hasorder, account.model, account.auto_reply_status, account.menu_status, account.id});


	}
	
	/**
	 * Changes only upd_time and model, leaving the menus and the other fields as stored.
	 */
	public void updModel(PublicAccountData account) {

		if (null == db){
			return ;
		}
		
			db.execSQL("update public_account set upd_time = ?, model = ? where id = ?", 
					new Object[]{account.upd_time, account.model, account.id});

	}
	
	/**
	 * Changes only the serialized menus and upd_time.
	 */
	public void updMenu(PublicAccountData account) {
		if (null == db){
			return ;
		}
			db.execSQL("update public_account set menu = ?, upd_time = ? where id = ?", 
					new Object[]{MenuData.getMenusStr(account.menus), account.upd_time, account.id});

	}
	
	
	
	
	/**
	 * Closes the cursor if it is still open and ignores any failure, so the finally blocks that
	 * call it cannot throw from here.
	 */
	private void closeCursor(Cursor c) {
		try {
			if (null != c && !c.isClosed())
				c.close();
		} catch (Exception e1) {}
	}
	/**
	 * Returns every stored account. It returns an empty list when there is no database or the
	 * query fails. If reading fails partway, the accounts already read are kept and the error is
	 * logged.
	 */
	public ArrayList<PublicAccountData> findAll() {
		ArrayList<PublicAccountData> datas = new ArrayList<PublicAccountData>();
		
		if (null == db){
			return datas;
		}
		
		Cursor c = null;
		try {
			// The column order in this select fixes the indexes 0 to 8 read below.
			c = db.rawQuery("select id,name,desc,menu,upd_time,hasorder, model, auto_reply_status, menu_status from public_account", null);
			if (c != null && c.moveToFirst()) {
				do {
					PublicAccountData account = new PublicAccountData();
					account.id = c.getString(0);
					account.name = c.getString(1);
					account.desc = c.getString(2);
					// The parsed menus are appended to the list that the new PublicAccountData
					// already holds.
					account.menus.addAll(MenuData.parseMenus(c.getString(3)));
					account.upd_time = c.getString(4);
					account.hasorder = c.getString(5);
					account.model = c.getString(6);
					account.auto_reply_status = c.getString(7);
					account.menu_status = c.getString(8);
					datas.add(account);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			closeCursor(c);
		}
		return datas;
	}
	
	/**
	 * Substring search on id or name: keyword ab becomes %ab% and matches an id such as xaby. A
	 * percent sign or underscore inside keyword acts as a LIKE wildcard, and a null keyword
	 * becomes the literal pattern %null%.
	 */
	public ArrayList<PublicAccountData> findLists(String keyword) {
		ArrayList<PublicAccountData> datas = new ArrayList<PublicAccountData>();
		
		if (null == db){
			return datas;
		}
		
		Cursor c = null;
		
		try {
			c = db.rawQuery("select id,name,desc,menu,upd_time,hasorder, model, auto_reply_status, menu_status from public_account where id like ? or name like ?", new String[]{"%" + keyword + "%", "%" + keyword + "%"});
			if (c != null && c.moveToFirst()) {
				do {
					PublicAccountData account = new PublicAccountData();
					account.id = c.getString(0);
					account.name = c.getString(1);
					account.desc = c.getString(2);
					account.menus.addAll(MenuData.parseMenus(c.getString(3)));
					account.upd_time = c.getString(4);
					account.hasorder = c.getString(5);
					account.model = c.getString(6);
					account.auto_reply_status = c.getString(7);
					account.menu_status = c.getString(8);
					datas.add(account);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			closeCursor(c);
		}
		return datas;
	}
	
	/**
	 * Returns the first account with this id, or null when the database is missing, no row matches
	 * or the query fails.
	 */
	public PublicAccountData find(String id) {
		Cursor c = null;
		PublicAccountData account = null;
		
		if (null == db){
			return null;
		}
		
		try {
			c = db.rawQuery("select id,name,desc,menu,upd_time,hasorder, model, auto_reply_status, menu_status from public_account where id = ?", new String[]{id});
			if (c != null && c.moveToFirst()) {
				account = new PublicAccountData();
				account.id = c.getString(0);
				account.name = c.getString(1);
				account.desc = c.getString(2);
				account.menus.addAll(MenuData.parseMenus(c.getString(3)));
				account.upd_time = c.getString(4);
				account.hasorder = c.getString(5);
				account.model = c.getString(6);
				account.auto_reply_status = c.getString(7);
				account.menu_status = c.getString(8);
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			closeCursor(c);
		}
		return account;
	}
	
	/**
	 * Removes every row of public_account in this account's database.
	 */
	public void delAll(){
		
		if (null == db){
			return ;
		}
		
			db.delete("public_account", null, null);

	}
	
	
	
}
