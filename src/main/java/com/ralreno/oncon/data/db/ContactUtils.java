/*
 * Wraps queries against the platform contacts provider through the application's ContentResolver.
 * It can find a contact id by phone number, check whether a contact exists by number or by id,
 * open a cursor over all contacts, delete a contact's raw contacts and open the system editor for
 * a contact. Each lookup reads at most the first row and closes its cursor before returning,
 * except createNativeCursor, whose cursor the caller must close. Editing relies on
 * queryForRawContactId, which returns 65535 when no raw contact exists.
 */
package com.ralreno.oncon.data.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppConfig2;

/**
 * 通讯录操作.
 */
public class ContactUtils {

    /**
     * Request code that doEditContact passes to startActivityForResult, so the calling activity
     * can recognise the editor's result.
     */
    public final static int CODE_CONTACT_EDIT = 123124;

    /**
     * 根据号码获取联系人id
     */
    public static long getContactIdByNumber(String number){
        // Returns 0 when the cursor is null or no phone row matches. The selection compares the
        // stored NUMBER text with the argument exactly, so a differently formatted number finds
        // nothing.
        long phoneContactId = 0;
        String phoneNumber = number;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        Cursor c = MyApplication.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{String.valueOf(phoneNumber)},
                null);
        if (c == null) {
            return phoneContactId;
        } else {
            if (c.moveToFirst()) {
                // Only the first matching row is used, and no sort order is given, so when several
                // contacts share the number the provider's row order decides which one is
                // returned.
                phoneContactId = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                c.close();
                return phoneContactId;
            }else{
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return phoneContactId;
    }
    /**
     * Returns true when at least one phone row stores exactly this number; failures are logged and
     * reported as false, the same as no match.
     */
    public static boolean isLocalContactByNumber(String number){
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try {
            Cursor c = MyApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[]{String.valueOf(number)},
                    null);
            if (c == null) {
                return false;
            } else {
                if (c.moveToFirst()) {
                    c.close();
                    return true;
                }else{
                    c.close();
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Looks the id up in the aggregated contacts table; errors are logged and give false.
     */
    public static boolean isLocalContactById(long contactid){
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        try {
            Cursor c = MyApplication.getInstance().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    projection,
                    ContactsContract.Contacts._ID + " = " + String.valueOf(contactid),
                    null,
                    null);
            if (c == null) {
                return false;
            } else {
                if (c.moveToFirst()) {
                    c.close();
                    return true;
                }else{
                    c.close();
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 创建Cursor.
     * @return  Cursor
     */
    public static Cursor createNativeCursor() {
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        ReentrantLock lock = new ReentrantLock();
        Cursor c = null;
        try {
            lock.lock();
            // Rows are sorted by display_name with the LOCALIZED collation, so the order follows
            // the device locale. The notification uri makes the cursor observe changes to the
            // contacts uri.
            c = cr.query(uri, null, null, null,
                    "display_name COLLATE LOCALIZED ASC");
            c.setNotificationUri(cr, uri);
        } catch (Exception e) {
            // Exceptions are logged, not thrown, and if the query itself failed, null is returned.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return c;
    }

    /**
     * 删除联系人.
     * @param rowContactId  联系人id
     */
    public static void doDeleteContact(long rowContactId){
        // The delete is matched on CONTACT_ID, so it removes every raw contact linked to the given
        // aggregated contact id.
        String where =
                ContactsContract.RawContacts.CONTACT_ID
                        + "=?";

        String[] params = new String[]{
                String.valueOf(rowContactId)
        };

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        MyApplication.getInstance().getContentResolver().delete(uri, where, params);
    }

    /**
     * 编辑联系人.
     * @param content  activity
     * @param contactId 联系人id
     */
    public static void doEditContact(Activity content,long contactId){
        try {
            long rawContactId = queryForRawContactId(contactId);
            // 65535 is the value queryForRawContactId returns when no raw contact was found; in
            // that case nothing happens and no message is shown.
            if (rawContactId != 65535L) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
                Intent editContactIntent = new Intent( Intent.ACTION_EDIT, contactUri);
                content.startActivityForResult(editContactIntent, ContactUtils.CODE_CONTACT_EDIT);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            // This toast is shown only when an exception is thrown, such as no activity handling
            // the edit intent.
            Toast.makeText(content,R.string.devices_error,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the _id of the first raw contact row that belongs to contactId, or 65535 when there
     * is none or the query returns null. The cursor is closed on both paths.
     */
    public static long queryForRawContactId(long contactId) {
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = new String[] { ContactsContract.RawContacts._ID };
        String selection = ContactsContract.RawContacts.CONTACT_ID + "=" + contactId;
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(rawContactUri, projection, selection, null, null);

        // 65535 marks "no raw contact found"
        long rawContactId = 65535L;

        if (cursor != null && cursor.moveToFirst()) {
            rawContactId = cursor.getLong(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return rawContactId;
    }
}
