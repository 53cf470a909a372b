package com.ralreno.oncon.data.db;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * Updates the saved account rows (table "account" of the account database).
 */
public class AccountHelper {

    private SQLiteDatabase db;

    public AccountHelper() {
        db = DatabaseMan.getInstance().getAccountDB();
    }

    /** The password of the account, found by user name or by its bound mobile number. */
    public void updatePassword(String password, String username, String mobile) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        updateAccount(cv, username, mobile);
    }

    /** The last contact sync time; "0" makes the next sync a full one. */
    public void modifyLastTime(String lasttime, String username) {
        ContentValues cv = new ContentValues();
        cv.put("lasttime", lasttime);
        updateAccount(cv, username, null);
    }

    public void updateOnconUuid(String uuid, String username, String mobile) {
        ContentValues cv = new ContentValues();
        cv.put("onconuuid", uuid);
        updateAccount(cv, username, mobile);
    }

    private void updateAccount(ContentValues cv, String username, String mobile) {
        if (db == null) {
            return;
        }
        try {
            if (mobile == null || mobile.length() == 0) {
                db.update("account", cv, "username=?", new String[]{username});
            } else {
                db.update("account", cv, "username=? or bindphonenumber=?", new String[]{username, mobile});
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }
}
