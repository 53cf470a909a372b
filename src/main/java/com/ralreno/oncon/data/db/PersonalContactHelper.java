/*
 * Maps PersonalContactData objects to and from rows of the personal_contact_backup table in one
 * account's database. All writes build their columns through getCVFromData, so insert and both
 * updates store the same column set. The three readers rebuild objects by looking up those same
 * column names, so a write followed by a read gives back every field. The owning account is kept
 * in the extra_2 column, and findAll filters on it.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ralreno.oncon.data.PersonalContactData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;

public class PersonalContactHelper {

    static final String TABLENAME = "reg_dept";

    /**
     * Handle to the account's database, fetched once in the constructor; every method below runs
     * against it.
     */
    private SQLiteDatabase db;

    /**
     * Gets the per-account database from the shared DatabaseMan instance; the account string
     * decides which database every call on this helper touches.
     */
    public PersonalContactHelper(String account) {
        db = DatabaseMan.getInstance().getDB(account);
    }

    /**
     * Builds the column map shared by insertPC and both update methods. data.account goes into
     * extra_2, which findAll filters on and the readers map back into account. A null field is
     * stored as SQL NULL because ContentValues keeps null values.
     */
    public ContentValues getCVFromData(PersonalContactData data) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", data.uuid);
        cv.put("contact_id", data.contactId);
        cv.put("name", data.name);
        cv.put("hphone", data.hphone);
        cv.put("ofphone", data.ofphone);
        cv.put("mphone1", data.mphone1);
        cv.put("mphone2", data.mphone2);
        cv.put("mphone3", data.mphone3);
        cv.put("fax", data.fax);
        cv.put("email1", data.email1);
        cv.put("email2", data.email2);
        cv.put("email3", data.email3);
        cv.put("company", data.company);
        cv.put("department", data.department);
        cv.put("title", data.title);
        cv.put("faddress", data.faddress);
        cv.put("waddress", data.waddress);
        cv.put("homepage", data.homepage);
        cv.put("onconaccount", data.onconaccount);
        cv.put("photo", data.photo);
        cv.put("extra_2", data.account);
        return cv;
    }

    /**
     * Adds one row. Nothing here checks for an existing row with the same uuid or contact_id, and
     * the single-row readers return only the first match.
     */
    public void insertPC(PersonalContactData data) {
        this.db.insert("personal_contact_backup", null, getCVFromData(data));
    }

    /**
     * Runs every insert inside one transaction so the batch is committed together.
     */
    public void insertPCTransaction(List<PersonalContactData> datas) {
        this.db.beginTransaction();
        try {
            for (int i = 0; i < datas.size(); i++) {
                insertPC(datas.get(i));
            }
            // Reached only when the loop finishes. If an exception escapes any insert, this line
            // is skipped and endTransaction rolls back the rows already inserted in this batch.
            // The exception is printed, not rethrown, so the caller gets no sign of the failure.
            this.db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Overwrites every mapped column of the rows whose contact_id matches, including uuid and
     * contact_id themselves. If data.contactId differs from contactId, the row ends up under the
     * new id.
     */
    public void updatePCBYContactID(String contactId, PersonalContactData data) {
        String[] Stringcontact_formattedValue = {contactId};
        this.db.update("personal_contact_backup", getCVFromData(data), "contact_id=?", Stringcontact_formattedValue);
    }

    /**
     * Does the same full overwrite, keyed on uuid, so data.uuid replaces the stored uuid.
     */
    public void updatePCBYUUID(String uuid, PersonalContactData data) {
        String[] Stringcontact_formattedValue = {uuid};
        this.db.update("personal_contact_backup", getCVFromData(data), "uuid=?", Stringcontact_formattedValue);
    }

    public synchronized void close() {
    }

    /**
     * Removes every row with this contact_id, then logs the id.
     */
    public void deletePC(String contact_id) {
        String[] Stringcontact_formattedValue = {contact_id};
        this.db.delete("personal_contact_backup", "contact_id=?", Stringcontact_formattedValue);
        Log.d(AppConfig2.logTag, "alex-delete data'id " + contact_id);
    }


    /**
     * Returns the first row matching contact_id, or null when none matches. Columns are looked up
     * by name, so their position in the table does not matter.
     */
    public PersonalContactData getPCByContactId(String contact_id) {
        Cursor c = this.db.rawQuery("select * from personal_contact_backup where contact_id = ?", new String[]{contact_id});
        PersonalContactData data = null;
        if (c.moveToFirst()) {
            data = new PersonalContactData();
            data.uuid = c.getString(c.getColumnIndex("uuid"));
            data.contactId = c.getString(c.getColumnIndex("contact_id"));
            data.mphone1 = c.getString(c.getColumnIndex("mphone1"));
            data.name = c.getString(c.getColumnIndex("name"));
            data.company = c.getString(c.getColumnIndex("company"));
            data.department = c.getString(c.getColumnIndex("department"));

            data.email1 = c.getString(c.getColumnIndex("email1"));
            data.email2 = c.getString(c.getColumnIndex("email2"));
            data.email3 = c.getString(c.getColumnIndex("email3"));
            data.faddress = c.getString(c.getColumnIndex("faddress"));
            data.fax = c.getString(c.getColumnIndex("fax"));
            data.homepage = c.getString(c.getColumnIndex("homepage"));
            data.hphone = c.getString(c.getColumnIndex("hphone"));
            data.mphone2 = c.getString(c.getColumnIndex("mphone2"));
            data.mphone3 = c.getString(c.getColumnIndex("mphone3"));
            data.ofphone = c.getString(c.getColumnIndex("ofphone"));
            data.onconaccount = c.getString(c.getColumnIndex("onconaccount"));
            data.photo = c.getString(c.getColumnIndex("photo"));
            data.title = c.getString(c.getColumnIndex("title"));
            data.waddress = c.getString(c.getColumnIndex("waddress"));
            data.account = c.getString(c.getColumnIndex("extra_2"));
        }
        if (c != null) {
            c.close();
        }
        return data;
    }

    /**
     * Uses the same mapping as getPCByContactId but matches on uuid, and returns null when no row
     * has that uuid.
     */
    public PersonalContactData getPCByUUID(String uuid) {
        Cursor c = this.db.rawQuery("select * from personal_contact_backup where uuid = ?", new String[]{uuid});
        PersonalContactData data = null;
        if (c.moveToFirst()) {
            data = new PersonalContactData();
            data.uuid = c.getString(c.getColumnIndex("uuid"));
            data.contactId = c.getString(c.getColumnIndex("contact_id"));
            data.mphone1 = c.getString(c.getColumnIndex("mphone1"));
            data.name = c.getString(c.getColumnIndex("name"));
            data.company = c.getString(c.getColumnIndex("company"));
            data.department = c.getString(c.getColumnIndex("department"));

            data.email1 = c.getString(c.getColumnIndex("email1"));
            data.email2 = c.getString(c.getColumnIndex("email2"));
            data.email3 = c.getString(c.getColumnIndex("email3"));
            data.faddress = c.getString(c.getColumnIndex("faddress"));
            data.fax = c.getString(c.getColumnIndex("fax"));
            data.homepage = c.getString(c.getColumnIndex("homepage"));
            data.hphone = c.getString(c.getColumnIndex("hphone"));
            data.mphone2 = c.getString(c.getColumnIndex("mphone2"));
            data.mphone3 = c.getString(c.getColumnIndex("mphone3"));
            data.ofphone = c.getString(c.getColumnIndex("ofphone"));
            data.onconaccount = c.getString(c.getColumnIndex("onconaccount"));
            data.photo = c.getString(c.getColumnIndex("photo"));
            data.title = c.getString(c.getColumnIndex("title"));
            data.waddress = c.getString(c.getColumnIndex("waddress"));
            data.account = c.getString(c.getColumnIndex("extra_2"));
        }
        if (c != null) {
            c.close();
        }
        return data;
    }

    /**
     * Lists every row whose extra_2 equals account, in whatever order SQLite returns them, since
     * the query has no ORDER BY. With no match the result is an empty list, never null.
     */
    public ArrayList<PersonalContactData> findAll(String account) {
        Cursor c = this.db.rawQuery("select * from personal_contact_backup where extra_2 = ?", new String[]{account});
        ArrayList<PersonalContactData> datas = new ArrayList<>();
        // moveToFirst is false for an empty result, so the do-while body runs only when at least
        // one row exists.
        if (c.moveToFirst()) {
            do {
                PersonalContactData data = new PersonalContactData();
                data.uuid = c.getString(c.getColumnIndex("uuid"));
                data.contactId = c.getString(c.getColumnIndex("contact_id"));
                data.mphone1 = c.getString(c.getColumnIndex("mphone1"));
                data.name = c.getString(c.getColumnIndex("name"));
                data.company = c.getString(c.getColumnIndex("company"));
                data.department = c.getString(c.getColumnIndex("department"));
                data.email1 = c.getString(c.getColumnIndex("email1"));
                data.email2 = c.getString(c.getColumnIndex("email2"));
                data.email3 = c.getString(c.getColumnIndex("email3"));
                data.faddress = c.getString(c.getColumnIndex("faddress"));
                data.fax = c.getString(c.getColumnIndex("fax"));
                data.homepage = c.getString(c.getColumnIndex("homepage"));
                data.hphone = c.getString(c.getColumnIndex("hphone"));
                data.mphone2 = c.getString(c.getColumnIndex("mphone2"));
                data.mphone3 = c.getString(c.getColumnIndex("mphone3"));
                data.ofphone = c.getString(c.getColumnIndex("ofphone"));
                data.onconaccount = c.getString(c.getColumnIndex("onconaccount"));
                data.photo = c.getString(c.getColumnIndex("photo"));
                data.title = c.getString(c.getColumnIndex("title"));
                data.waddress = c.getString(c.getColumnIndex("waddress"));
                data.account = c.getString(c.getColumnIndex("extra_2"));
                datas.add(data);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return datas;
    }
}
