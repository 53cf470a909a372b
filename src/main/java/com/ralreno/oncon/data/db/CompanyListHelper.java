/*
 * Stores and reads company rows in the "companylist" table of the database that DatabaseMan
 * returns for a key. insertCompany writes one row from a CompanyData, skips empty fields and
 * stamps an update time. The find methods read rows back either as whole CompanyData objects or as
 * single columns looked up by enterprise code. Every read opens a cursor and closes it in a
 * finally block through AppUtil.closeCursor, and read failures are logged and turned into a
 * default result instead of being thrown. delAll empties the table.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.StringUtils;

public class CompanyListHelper {

    /**
     * Column names of the companylist table: insertCompany uses them as ContentValues keys and the
     * readers use them as cursor column names, so each must match the table's schema.
     */
    public static final String COMPANY_AUDIT_STATUS = "audit_status";
    public static final String COMPANY_ROLE = "role";
    public static final String COMPANY_ISPRIMARY = "isprimary";
    public static final String COMPANY_EIPROLE = "eip_role";
    public static final String COMPANY_ENTER_CODE = "enter_code";
    public static final String COMPANY_ENTER_NAME = "enter_name";
    public static final String COMPANY_ENTER_ENNAME = "enter_enname";
    public static final String COMPANY_ENTER_ALIAS = "enter_alias";
    public static final String TABLE_NAME_STRING = "companylist";

    private Context mContext = MyApplication.getInstance().getApplicationContext();

    private SQLiteDatabase db = null;

    /**
     * The key selects which database DatabaseMan hands back, and every method of this instance
     * then runs against that one handle.
     */
    public CompanyListHelper(String key) {
        DatabaseMan man = DatabaseMan.getInstance();
        db = man.getDB(key);

    }

    /**
     * Synchronized on this instance only, so two helpers built with the same key are not
     * serialized against each other.
     */
    public synchronized void insertCompany(CompanyData company) {
        try {
            ContentValues values = new ContentValues();
            // A field is written only when StringUtils.isEmpty says it is not empty, so a null or
            // empty value leaves that column out of the insert. For example, a company with only
            // enterCode and enterName set gives a row with just those two columns plus upd_time.
            if (!StringUtils.isEmpty(company.enterCode)) {
                values.put(COMPANY_ENTER_CODE, company.enterCode);
            }
            if (!StringUtils.isEmpty(company.enterName)) {
                values.put(COMPANY_ENTER_NAME, company.enterName);
            }
            if (!StringUtils.isEmpty(company.enterEnname)) {
                values.put(COMPANY_ENTER_ENNAME, company.enterEnname);
            }
            if (!StringUtils.isEmpty(company.enterAlias)) {
                values.put(COMPANY_ENTER_ALIAS, company.enterAlias);
            }
            if (!StringUtils.isEmpty(company.auditStatus)) {
                values.put(COMPANY_AUDIT_STATUS, company.auditStatus);
            }
            if (!StringUtils.isEmpty(company.role)) {
                values.put(COMPANY_ROLE, company.role);
            }
            if (!StringUtils.isEmpty(company.isprimary)) {
                values.put(COMPANY_ISPRIMARY, company.isprimary);
            }
            if (!StringUtils.isEmpty(company.eip_role)){
                values.put(COMPANY_EIPROLE,company.eip_role);
            }
            // The timestamp comes from DateUtils with "-" as the date separator and ":" as the
            // time separator; findUpdateTime later returns this string exactly as stored.
            String upd_time = DateUtils.currentFullDateTime("-", ":");
            values.put("upd_time", upd_time);
            // The row id returned by insert is ignored, and any exception is caught and dropped
            // without logging, so callers cannot tell whether the row was written.
            db.insert(TABLE_NAME_STRING, null, values);
        } catch (Exception e) {

        }
    }

    /**
     * Returns one CompanyData per row in the order the query yields them, and an empty table gives
     * an empty list, not null. If an exception occurs partway through, it is logged and the rows
     * read so far are returned.
     */
    public ArrayList<CompanyData> findAll() {
        String selectStr = "select * from " + TABLE_NAME_STRING;
        ArrayList<CompanyData> result = new ArrayList<CompanyData>();

        Cursor c = null;
        try {
            c = db.rawQuery(selectStr, null);
            if (c == null) {
                return null;
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CompanyData temp = new CompanyData();
                        // Column positions are resolved by name on each row, so the column order
                        // of select * does not matter; BaseColumns._ID is the standard "_id" key.
                        int index = c.getColumnIndex(BaseColumns._ID);
                        temp._id = c.getLong(index);
                        temp.enterCode = c.getString(c.getColumnIndex(COMPANY_ENTER_CODE));
                        temp.enterName = c.getString(c.getColumnIndex(COMPANY_ENTER_NAME));
                        temp.enterEnname = c.getString(c.getColumnIndex(COMPANY_ENTER_ENNAME));
                        temp.enterAlias = c.getString(c.getColumnIndex(COMPANY_ENTER_ALIAS));
                        temp.auditStatus = c.getString(c.getColumnIndex(COMPANY_AUDIT_STATUS));
                        temp.role = c.getString(c.getColumnIndex(COMPANY_ROLE));
                        temp.isprimary = c.getString(c.getColumnIndex(COMPANY_ISPRIMARY));
                        temp.eip_role = c.getString(c.getColumnIndex(COMPANY_EIPROLE));
                        result.add(temp);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }

        return result;
    }

    /**
     * The loop replaces temp on every matching row, so when several rows have isprimary = 1 the
     * last one read wins. With no match, or an exception before the first row is mapped, null is
     * returned.
     */
    public CompanyData findPrimaryCompany() {
        String selectStr = "select * from " + TABLE_NAME_STRING + " where " + COMPANY_ISPRIMARY +" = 1";
        CompanyData temp = null;
        Cursor c = null;
        try {
            c = db.rawQuery(selectStr, null);
            if (c == null) {
                return null;
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        temp = new CompanyData();
                        int index = c.getColumnIndex(BaseColumns._ID);
                        temp._id = c.getLong(index);
                        temp.enterCode = c.getString(c.getColumnIndex(COMPANY_ENTER_CODE));
                        temp.enterName = c.getString(c.getColumnIndex(COMPANY_ENTER_NAME));
                        temp.enterEnname = c.getString(c.getColumnIndex(COMPANY_ENTER_ENNAME));
                        temp.enterAlias = c.getString(c.getColumnIndex(COMPANY_ENTER_ALIAS));
                        temp.auditStatus = c.getString(c.getColumnIndex(COMPANY_AUDIT_STATUS));
                        temp.role = c.getString(c.getColumnIndex(COMPANY_ROLE));
                        temp.isprimary = c.getString(c.getColumnIndex(COMPANY_ISPRIMARY));
                        temp.eip_role = c.getString(c.getColumnIndex(COMPANY_EIPROLE));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }

        return temp;
    }

    /**
     * Reads the role of the first row whose enter_code equals the argument. Returns "" when no row
     * matches or the query fails, and returns the stored value, which may be null, when a row is
     * found.
     */
    public String findRole(String enterCode) {
        String role = "";
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select * from companylist where enter_code = ?",
                    new String[]{enterCode});
            if (c == null) {
                return "";
            }
            if (c != null && c.moveToFirst()) {
                role = c.getString(c.getColumnIndex(COMPANY_ROLE));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return role;
    }

    /**
     * Same lookup and defaults as findRole, but reading the eip_role column.
     */
    public String findEipRole(String enterCode) {
        String role = "";
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select * from companylist where enter_code = ?",
                    new String[]{enterCode});
            if (c == null) {
                return "";
            }
            if (c != null && c.moveToFirst()) {
                role = c.getString(c.getColumnIndex(COMPANY_EIPROLE));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return role;
    }

    /**
     * Same lookup and defaults as findRole, but returning enter_name.
     */
    public String findCompanyName(String enterCode) {
        String name = "";
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select * from companylist where enter_code = ?",
                    new String[]{enterCode});
            if (c == null) {
                return "";
            }
            if (c != null && c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(COMPANY_ENTER_NAME));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return name;
    }

    public String findUpdateTime(String enterCode) {
        String upd_time = "";
        Cursor c = null;
        try {
            // Selects only upd_time, the string insertCompany stamped when it wrote the row.
            c = db.rawQuery(
                    "select upd_time from " + TABLE_NAME_STRING + " where enter_code = ?",
                    new String[]{enterCode});
            if (c == null) {
                return "";
            }
            if (c != null && c.moveToFirst()) {
                upd_time = c.getString(c.getColumnIndex("upd_time"));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return upd_time;
    }

    /**
     * Unlike the readers, this does not catch exceptions, so a database error reaches the caller.
     */
    public void delAll() {
        db.execSQL("delete from "+TABLE_NAME_STRING);
    }
}
