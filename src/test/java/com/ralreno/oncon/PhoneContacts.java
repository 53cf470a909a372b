package com.ralreno.oncon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for the tests (Robolectric has no contacts provider): one table of data
 * rows (contact_id, raw_contact_id, display_name, sort_key, mimetype, data1..data10), seen
 * through the provider's addresses (contacts, data/phones, data/emails, data/postals, data) and
 * queried with the app's own selection.
 */
public class PhoneContacts extends ContentProvider {

    private SQLiteDatabase db;

    /** Puts the provider in place with the given contacts: name, number, name, number, ... */
    public static void fill(String... nameAndNumber) {
        PhoneContacts provider = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < nameAndNumber.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("contact_id", i / 2 + 1);
            row.put("raw_contact_id", i / 2 + 1);
            row.put("display_name", nameAndNumber[i]);
            row.put("sort_key", nameAndNumber[i]);
            row.put("data1", nameAndNumber[i + 1]);
            row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            provider.db.insert("data", null, row);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table data (_id integer primary key autoincrement, contact_id integer, raw_contact_id integer,"
                + " display_name text, sort_key text, mimetype text, data1 text, data2 text, data3 text, data4 text,"
                + " data5 text, data6 text, data7 text, data8 text, data9 text, data10 text)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        String rows = "select * from data";
        if (path.startsWith("/contacts")) {
            rows = "select contact_id as _id, contact_id, max(display_name) as display_name, max(sort_key) as sort_key,"
                    + " 1 as has_phone_number from data group by contact_id";
        } else if (path.startsWith("/data/phones")) {
            rows = kind(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        } else if (path.startsWith("/data/emails")) {
            rows = kind(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        } else if (path.startsWith("/data/postals")) {
            rows = kind(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }
        String columns = projection == null ? "*" : android.text.TextUtils.join(",", projection);
        return db.rawQuery("select " + columns + " from (" + rows + ")"
                + (selection == null ? "" : " where " + selection) + (sort == null ? "" : " order by " + sort), args);
    }

    private static String kind(String mimetype) {
        return "select * from data where mimetype = '" + mimetype + "'";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath() != null && uri.getPath().startsWith("/raw_contacts")) {
            // a new person: the next id, under which the data rows that follow gather
            try (Cursor next = db.rawQuery("select ifnull(max(contact_id), 0) + 1 from data", null)) {
                next.moveToFirst();
                return ContentUris.withAppendedId(uri, next.getLong(0));
            }
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("contact_id")) {
            row.put("contact_id", row.getAsLong("raw_contact_id"));
        }
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
            row.put("display_name", row.getAsString("data1"));
            row.put("sort_key", row.getAsString("data1"));
        }
        long id = db.insert("data", null, row);
        // every row of a person carries the person's name, as the phone's provider joins it in
        db.execSQL("update data set display_name = (select max(d.display_name) from data d where d.contact_id = data.contact_id),"
                + " sort_key = (select max(d.sort_key) from data d where d.contact_id = data.contact_id) where contact_id = ?",
                new Object[]{row.getAsLong("contact_id")});
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int rows = db.delete("data", selection, args);
        changed();
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rows = db.update("data", values, selection, args);
        changed();
        return rows;
    }

    /** Tells the observers of the contacts and their phones, as the phone's provider tells all under its authority. */
    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
    }
}
