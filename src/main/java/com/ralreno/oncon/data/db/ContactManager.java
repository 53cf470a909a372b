/*
 * Moves contact records between the app and the device address book through the Android contacts
 * provider. New records are written by insert, one contact at a time with direct inserts, or by
 * insertBatch, which sends many contacts as one provider batch. update only rewrites rows that
 * already exist, while updatePhone updates each kind of row or inserts it when the raw contact has
 * none. getContactsLocal reads every device contact back into PersonalContactData. The search
 * methods and isExistsInContact read phone rows through getNativeCursor, which keeps one cursor in
 * the nativeCursor field, and callers get the object from the static instance method, which builds
 * it once and keeps its Context until clearInstance drops it.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EmailData;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.PersonalContactData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.StringUtils;

public class ContactManager {

    /**
     * Single shared object handed out by instance(Context); it stays set until clearInstance nulls
     * it.
     */
    private static ContactManager instance;
    /**
     * Context used for every ContentResolver call; it is set in the constructor and replaced only
     * by instance(Context) when it has become null.
     */
    private Context context;

    private ContactManager(Context context) {
        this.context = context;
    }

    /**
     * Drops the shared object so that the next instance(Context) call builds a new one around the
     * context it is given; callers still holding the old reference keep using it and its cursor.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Lazily creates the shared object on first call. Later calls return that same object and
     * ignore their context argument, unless the stored context is null, in which case the new one
     * is adopted. For example, if the first call comes from one component and a later call from
     * another, the first component's context stays in use.
     */
    public static ContactManager instance(Context context) {
        if (null == instance) {
            instance = new ContactManager(context);
        } else if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Cursor over phone rows reused by getNativeCursor when it is called with no filter and the
     * previous cursor is still open. The search methods close it in their finally blocks, so the
     * next unfiltered call finds it closed and queries again.
     */
    private Cursor nativeCursor;

    /**
     * Returns the upper-cased string when every character is a letter and null as soon as any
     * non-letter appears. For example, "ab" gives "AB" and "a1" gives null. An empty string passes
     * the loop and comes back as "". getNativeCursor uses the result as a prefix pattern for the
     * sort_key column.
     */
    private String toTitleString(String s) {
        char[] chars = s.toCharArray();
        for (char c : chars) {
            if (!(Character.isLetter(c))) {
                return null;
            }
        }
        return s.toUpperCase();
    }

    /**
     * 把本地通讯录添加进手机
     *
     * @return 成功之后获得的rawContactId
     */
    public long insert(PersonalContactData pclocal) {
        // One ContentValues object is reused for every row; each block clears it first so that
        // columns from the previous data kind do not leak into the next insert.
        ContentValues values = new ContentValues();
        // 第一步，创建一条RawContacts数据。也就是获得一个rawContactId
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI,
                values);
        // The new raw contact id is read from the returned URI; every data row below carries it in
        // RAW_CONTACT_ID, which is how the provider links names, phones, emails and addresses to
        // this contact.
        long rawContactId = ContentUris.parseId(rawContactUri);

        // 第二步，创建相应的数据类型
        // 1、姓名
        values.clear();
        // The name row is written unconditionally, so every inserted contact gets a StructuredName
        // row even when pclocal.name is null.
        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                pclocal.name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        // 移动电话
        if (!StringUtils.isEmpty(pclocal.mphone1)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pclocal.mphone1); //移动电话
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); //移动电话
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //其它电话
        values.clear();
        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // Unlike the neighbouring phone blocks, this TYPE_OTHER row has no emptiness check, so it
        // is inserted whatever mphone2 holds, including null.
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pclocal.mphone2); //移动电话2
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER); //其它电话
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        // 家庭电话
        if (!StringUtils.isEmpty(pclocal.hphone)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pclocal.hphone); //家庭电话
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME); //家庭电话
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // 办公电话
        if (!StringUtils.isEmpty(pclocal.ofphone)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pclocal.ofphone); //办公电话
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK); //办公电话
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // 传真
        if (!StringUtils.isEmpty(pclocal.fax)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pclocal.fax); //传真
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK); //传真
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //Email 1
        if (!StringUtils.isEmpty(pclocal.email1)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            // The three emails are mapped by position to types: email1 to TYPE_HOME, email2 to
            // TYPE_WORK, email3 to TYPE_OTHER. getContactsLocal and updatePhone read the types
            // back with the same mapping, so the positions round-trip only if this pairing is
            // kept.
            values.put(ContactsContract.CommonDataKinds.Email.DATA, pclocal.email1); //email 1
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //Email 2
        if (!StringUtils.isEmpty(pclocal.email2)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, pclocal.email2); //emai2
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //Email 3
        if (!StringUtils.isEmpty(pclocal.email3)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, pclocal.email3); //emai3
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //家庭地址
        if (!StringUtils.isEmpty(pclocal.faddress)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            // The whole address text goes into FORMATTED_ADDRESS as one string, with no split into
            // street, city or region.
            values.put(StructuredPostal.FORMATTED_ADDRESS, pclocal.faddress);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }


        //工作地址
        if (!StringUtils.isEmpty(pclocal.waddress)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.FORMATTED_ADDRESS, pclocal.waddress);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        }

        //公司 和 职位
        if (pclocal.company != null || pclocal.title != null) {
            // This block tests for null rather than emptiness, so an empty company or title still
            // creates an Organization row, and one non-null field is enough to write both columns.
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, pclocal.company);//公司
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, pclocal.title);//职位
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //网站
        if (!StringUtils.isEmpty(pclocal.homepage)) {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Website.URL, pclocal.homepage); //website
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // The id returned is the raw contact id, not the aggregated contact id; updatePhone and
        // update expect this value as their rawContactId argument.
        return rawContactId;
    }

    /**
     * 更新电话联系人部分
     * <p/>
     * 说明：
     * 1.存在更新,不存在插入
     * 2.如果不存在某一项,则以null更新
     */
    public void updatePhone(String rawContactId, PersonalContactData upc) {
        Log.i("jordan", "update pc:" + upc);
        // Each section below follows the same pattern: query the rows of one data kind for this
        // raw contact, remember what exists per type, then update the matching row or insert a new
        // one. rawContactId is spliced into the query selections as text, so it must be a plain
        // numeric id.
        ContentValues values = new ContentValues();

        /* 修改姓名 */
        if (upc.name != null) {
            values.clear();
            // The name is changed only when upc.name is non-null, and only by updating an existing
            // StructuredName row; no name row is inserted if none exists.
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, upc.name);
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        }

        /* 修改电话 */
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + rawContactId, null, null);
        // These hold the last number seen for each phone type in the rows queried above. A null
        // after the loop means the contact has no row of that type with a non-null number, which
        // sends that type to the insert branch.
        String hphone = null;
        String ofphone = null;
        String mphone1 = null;
        String mphone2 = null;
        String fax = null;
        // All phone updates and inserts sit inside this block. A contact with no phone rows at
        // all gets every phone inserted.
        {
            // Rows of any type other than the five handled here are read but ignored. If two rows
            // share a type, the later one in cursor order is kept.
            while (cursor.moveToNext()) {
                String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                if (ContactsContract.CommonDataKinds.Phone.TYPE_HOME == type) {
                    hphone = num;
                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_WORK == type) {
                    ofphone = num;
                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == type) {
                    mphone1 = num;
                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_OTHER == type) {
                    mphone2 = num;
                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK == type) {
                    fax = num;
                }

            }

            // 修改家庭电话
            if (hphone != null) {
                // data2 is the column behind Phone.TYPE, so the selection matches only the
                // TYPE_HOME phone row(s) of this raw contact. TYPE_HOME + "" turns the int
                // constant into the string form the selection argument needs. upc.hphone is
                // written even when null, which clears the number.
                values.clear();
                Log.i("jordan", "update homephone:" + upc.hphone);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.hphone); //家庭电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_HOME + ""});
            } else {
                // 不存在则新增
                values.clear();
                // The insert branch runs whatever upc.hphone holds, so a contact with no home
                // number gets a TYPE_HOME row whose number may be null. The same holds for every
                // other type below.
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.hphone); //家庭电话
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME); //家庭电话
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // 修改办公电话
            if (ofphone != null) {
                // Same update-or-insert pattern as the home phone, keyed on TYPE_WORK.
                Log.i("jordan", "update upc.getOfphone():" + upc.ofphone);
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.ofphone); //办公电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK + ""});
            } else {
                // 不存在则新增
                values.clear();
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.ofphone); //办公电话
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK); //办公电话
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // 修改移动电话1 (移动电话)
            if (mphone1 != null) {
                // Same update-or-insert pattern, keyed on TYPE_MOBILE for mphone1.
                Log.i("jordan", "update upc.getMphone1():" + upc.mphone1);
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.mphone1); //移动电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ""});
            } else {
                // 不存在则新增
                values.clear();
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.mphone1); //移动电话
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); //移动电话
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // 修改移动电话2(其它电话)
            if (mphone2 != null) {
                Log.i("jordan", "update upc.getMphone2():" + upc.hphone);
                values.clear();
                // Writes mphone2 into the TYPE_OTHER row, matching how insert stores it.
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.mphone2); //其它电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER + ""});
            } else {
                // 不存在则新增
                values.clear();
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.mphone2); //其它电话
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER); //其它电话
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // 修改传真
            if (fax != null) {
                // The fax uses TYPE_FAX_WORK on both the update and insert paths, matching insert
                // and getContactsLocal.
                Log.i("jordan", "update fax:" + upc.fax);
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.fax); //传真
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK + ""});
            } else {
                // 不存在则新增
                values.clear();
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, upc.fax); //传真
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK); //传真
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
        // The phone cursor is closed only after the update and insert calls above, so it stays
        // open while those provider writes run.
        if (cursor != null) {
            cursor.close();
        }

        /* 修改邮箱 */
        String email1 = null;
        String email2 = null;
        String email3 = null;
        // Phone.RAW_CONTACT_ID is the raw_contact_id column shared by every data kind, so this
        // selection filters the email rows of this raw contact.
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + rawContactId, null, null);
        // For emails, as for addresses and phones, the update-or-insert step runs even when the
        // contact has no rows of that kind.
        if (cursor.moveToFirst()) {
            // Emails map back by type: TYPE_HOME to email1, TYPE_WORK to email2, TYPE_OTHER to
            // email3; other types are skipped and a later row of the same type replaces an earlier
            // one.
            do {
                String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                if (ContactsContract.CommonDataKinds.Email.TYPE_HOME == type) {
                    email1 = num;
                } else if (ContactsContract.CommonDataKinds.Email.TYPE_WORK == type) {
                    email2 = num;
                } else if (ContactsContract.CommonDataKinds.Email.TYPE_OTHER == type) {
                    email3 = num;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // 修改email1
        if (email1 != null) {
            // The existing TYPE_HOME email row gets upc.email1 as its address, even when that
            // value is null.
            values.clear();
            Log.i("jordan", "update email1");
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email1); //email 1
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=? and data2=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME + ""});
        } else {
            // 不存在则新增
            values.clear();
            // With no TYPE_HOME email row found, a new one is inserted with upc.email1, which may
            // be null.
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email1); //email 1
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // 修改email2
        if (email2 != null) {
            // Same update-or-insert pattern for email2, keyed on TYPE_WORK.
            Log.i("jordan", "update email2");
            values.clear();
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email2); //emai2
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=? and data2=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK + ""});
        } else {
            // 不存在则新增
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email2); //emai2
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // 修改email3
        if (email3 != null) {
            // Same update-or-insert pattern for email3, keyed on TYPE_OTHER.
            values.clear();
            Log.i("jordan", "update email3");
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email3); //emai3
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=? and data2=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER + ""});
        } else {
            // 不存在则新增
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, upc.email3); //emai3
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        /*修改地址*/
        String faddress = null;
        String waddress = null;
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + rawContactId, null, null);
        // Presence of an address is judged by STREET. A postal row that has only FORMATTED_ADDRESS
        // set, as insert writes it, reads a null STREET here and counts as absent, so that type
        // goes to the insert branch.
        if (cursor.moveToFirst()) {
            do {
                String num = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                int type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
                if (StructuredPostal.TYPE_HOME == type) {
                    faddress = num;
                } else if (StructuredPostal.TYPE_WORK == type) {
                    waddress = num;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        //修改家庭地址
        if (faddress != null) {
            Log.i("jordan", "update familyAdd");
            values.clear();
            // Updates write upc.faddress into STREET, while the insert branch below and insert()
            // write FORMATTED_ADDRESS.
            values.put(StructuredPostal.STREET, upc.faddress);
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=? and data2=?",
                    new String[]{rawContactId,
                            StructuredPostal.CONTENT_ITEM_TYPE,
                            StructuredPostal.TYPE_HOME + ""});
        } else {
            // 不存在则新增
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            // New home address rows store the text in FORMATTED_ADDRESS with TYPE_HOME.
            values.put(StructuredPostal.FORMATTED_ADDRESS, upc.faddress);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        //修改工作地址
        if (waddress != null) {
            Log.i("jordan", "update workAdd");
            values.clear();
            // Same update-or-insert pattern for the work address, keyed on TYPE_WORK.
            values.put(StructuredPostal.STREET, upc.waddress);
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=? and data2=?",
                    new String[]{rawContactId,
                            StructuredPostal.CONTENT_ITEM_TYPE,
                            StructuredPostal.TYPE_WORK + ""});
        } else {
            // 不存在则新增
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.FORMATTED_ADDRESS, upc.waddress);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        /*修改组织信息*/
        String company = null;
        String title = null;
        // Only COMPANY and TITLE are projected, and the MIME type is compared as a quoted literal
        // in the selection. The loop keeps the values of the last Organization row.
        cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY,
                        ContactsContract.CommonDataKinds.Organization.TITLE},
                ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId + " AND " +
                        ContactsContract.Data.MIMETYPE + "='" +
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // An insert happens only when both the company and the title read back are null, which
        // covers both no Organization row and a row whose two columns are null. In the second case
        // a further row is added beside the existing one.
        if (company == null && title == null) {
            // 新增
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, upc.company);//公司
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, upc.title);//职位
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        } else {
            // 更新
            values.clear();
            // Company and title are written by two separate updates, each applied to every
            // Organization row of this raw contact; null values clear the columns.
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, upc.company);//公司
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE});

            values.clear();
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, upc.title);//职位
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE});
        }


        // 修改url　使用联系人添加
        String url = null;
        // The website section checks for an existing Website row through its URL and keeps the
        // last one found.
        cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Website.URL},
                ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId + " AND "
                        + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'", null, null);
        if (cursor.moveToFirst()) {
            do {
                url = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // A non-null URL means a Website row exists, so every Website row of the contact gets
        // upc.homepage; otherwise a new row is inserted with it.
        if (url != null) {
            Log.i("jordan", "update homepage");
            values.clear();
            values.put(ContactsContract.CommonDataKinds.Website.URL, upc.homepage); //website
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE});
        } else {
            values.clear();
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Website.URL, upc.homepage); //website
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * 更新联系人
     */
    public void update(String rawContactId, PersonalContactData pc) {
        // Rewrites existing data rows only and never inserts. A kind or type the raw contact lacks
        // is left missing, because the update matches zero rows. Every field of pc is written
        // as-is, so null fields clear the matching columns.
        ContentValues values = new ContentValues();

        /* 修改姓名 */
        {
            // The name is written even when pc.name is null, unlike updatePhone, which skips a
            // null name.
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, pc.name);
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        }

        /* 修改电话 */
        {
            // 修改家庭电话
            {
                // Each phone type is matched by raw_contact_id, the Phone MIME type and data2, the
                // TYPE column, so only the row of that type changes.
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pc.hphone); //家庭电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_HOME + ""});
            }
            // 修改移动电话1 (移动电话)
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pc.mphone1); //移动电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ""});
            }

            // 修改移动电话2(其它电话)
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pc.mphone2); //其它电话
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                        "raw_contact_id =? and mimetype =? and data2 =?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER + ""});
            }

            // 修改办公电话
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pc.ofphone); //办公电话
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK + ""});
            }

            // 修改传真
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pc.fax); //传真
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK + ""});
            }
        }

        /* 修改邮箱 */
        {
            // 修改email2
            {
                // The email order here does not matter: each update targets a distinct TYPE value
                // (WORK, HOME, OTHER).
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Email.DATA, pc.email2); //emai2
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK + ""});
            }

            // 修改email1
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Email.DATA, pc.email1); //email 1
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Email.TYPE_HOME + ""});
            }

            // 修改email3
            {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Email.DATA, pc.email3); //emai3
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Email.TYPE_OTHER + ""});
            }
        }

        /*修改地址*/
        {
            //修改家庭地址
            {
                values.clear();
                // Addresses are updated through STREET, the same column updatePhone uses, while
                // insert and insertBatch store FORMATTED_ADDRESS.
                values.put(StructuredPostal.STREET, pc.faddress);
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                StructuredPostal.CONTENT_ITEM_TYPE,
                                StructuredPostal.TYPE_HOME + ""});
            }

            //修改工作地址
            {
                values.clear();
                values.put(StructuredPostal.STREET, pc.waddress);
                context.getContentResolver().update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        " raw_contact_id=? and mimetype=? and data2=?",
                        new String[]{rawContactId,
                                StructuredPostal.CONTENT_ITEM_TYPE,
                                StructuredPostal.TYPE_WORK + ""});
            }
        }

        /*修改组织信息*/
        {
            // 修改和公司
            values.clear();
            // Both Organization columns are set by separate updates across every Organization row
            // of the raw contact.
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, pc.company);//公司
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE});

            // 修改职位
            values.clear();
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, pc.title);//职位
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE});
        }

        /* 修改网页 */
        {
            values.clear();
            // The website update has no type in its selection, so every Website row of the raw
            // contact gets pc.homepage.
            values.put(ContactsContract.CommonDataKinds.Website.URL, pc.homepage); //website
            context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    " raw_contact_id=? and mimetype=?",
                    new String[]{rawContactId,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE});
        }

        values.clear();
    }

    /**
     * 删除联系人
     */
    public void delete(String contactId) {
        // The string is parsed before the try block, so a non-numeric id throws
        // NumberFormatException to the caller. The value is used as a RawContacts id.
        long lContractId = Long.parseLong(contactId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A single delete operation on the RawContacts URI with the id appended removes that raw
        // contact through the provider.
        operations.add(ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        lContractId)).build());
        try {
            // "com.android.contacts" is the contacts provider authority. Any failure of the batch
            // is caught and ignored, so the caller gets no signal when nothing was deleted.
            context.getContentResolver().applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
        }
    }

    /**
     * 获取本地联系人
     */
    public ArrayList<PersonalContactData> getContactsLocal() {
        // Builds one PersonalContactData per aggregated contact by running a separate query per
        // data kind for each contact. For N contacts that is up to six extra queries each, so the
        // cost grows with the size of the address book.
        ArrayList<PersonalContactData> localcontacts = new ArrayList<PersonalContactData>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null,
                null);

        // An empty address book skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            int columnId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int columnDisplayName = cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME);
            do {
                // Get the ID.
                String contactId = cursor.getString(columnId);

                PersonalContactData pc = new PersonalContactData();

                // Get the raw contact id from the phone numbers.
                Cursor numbers = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
                        null);

                // uuid combines the device id and the aggregated contact id with "*" between them,
                // so the same contact read on another device gets a different uuid.
                pc.uuid = DeviceInfo.getDeviceId(context) + "*" + contactId;
                if (numbers.moveToFirst()) {
                    do {
                        // contactId takes the raw contact id of the last phone row; a contact with
                        // no phone rows never has pc.contactId set here.
                        String rawid = numbers.getString(numbers.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        if (rawid == null) {
                            rawid = "";
                        }
                        pc.contactId = rawid;
                    } while (numbers.moveToNext());
                }
                if (numbers != null) {
                    numbers.close();
                }
                // Get names
                String name = cursor.getString(columnDisplayName);
                if (name == null) {
                    name = "";
                }
                // Only ASCII spaces are removed from the display name; for example "Ann Lee"
                // becomes "AnnLee".
                if (name.contains(" ")) {
                    name = name.replace(" ", "");
                }
                pc.name = name;

                // Get all phone numbers
                int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Phone rows are read only when the contact reports at least one phone number,
                // which skips a query for contacts without numbers.
                if (hasPhone > 0) {
                    Cursor phones = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
                            null);


                    if (phones.moveToFirst()) {
                        do {
                            String number = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Hyphens and spaces are stripped so numbers compare as digits, for
                            // example "138-0013 8000" becomes "13800138000". A null number is kept
                            // as "".
                            if (number == null) {
                                number = "";
                            } else {
                                if (number.contains("-")) {
                                    number = number.replace("-", "");
                                }
                                if (number.contains(" ")) {
                                    number = number.replace(" ", "");
                                }
                            }
                            int type = phones.getInt(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Phone types map to fields as HOME to hphone, MOBILE to mphone1,
                            // OTHER to mphone2, WORK to ofphone and FAX_WORK to fax; a later row
                            // of the same type overwrites an earlier one and other types are
                            // dropped.
                            if (ContactsContract.CommonDataKinds.Phone.TYPE_HOME == type) {
                                pc.hphone = number;
                            } else if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == type) {
                                pc.mphone1 = number;
                            } else if (ContactsContract.CommonDataKinds.Phone.TYPE_OTHER == type) {
                                pc.mphone2 = number;
                            } else if (ContactsContract.CommonDataKinds.Phone.TYPE_WORK == type) {
                                pc.ofphone = number;
                            } else if (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK == type) {
                                pc.fax = number;
                            }
                        } while (phones.moveToNext());
                    }
                    if (phones != null) {
                        phones.close();
                    }
                }

                // Get Email
                Cursor emails = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " +
                                contactId, null,
                        null);
                // Read every email id associated with the contact
                if (emails.moveToFirst()) {
                    do {
                        String email = emails
                                .getString(emails
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        int type = emails.getInt(emails
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        // Null emails are stored as ""; the type mapping matches insert, with HOME
                        // to email1, WORK to email2 and OTHER to email3.
                        if (email == null) {
                            email = "";
                        }
                        if (ContactsContract.CommonDataKinds.Email.TYPE_HOME == type) {
                            pc.email1 = email;
                        } else if (ContactsContract.CommonDataKinds.Email.TYPE_WORK == type) {
                            pc.email2 = email;
                        } else if (ContactsContract.CommonDataKinds.Email.TYPE_OTHER == type) {
                            pc.email3 = email;
                        }
                    } while (emails.moveToNext());
                }
                if (emails != null) {
                    emails.close();
                }

                // Get address
                Cursor postals = context.getContentResolver().query(
                        StructuredPostal.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " +
                                contactId, null,
                        null);
                if (postals.moveToFirst()) {
                    do {
                        String region = postals.getString(postals.getColumnIndex(StructuredPostal.REGION));
                        String city = postals.getString(postals.getColumnIndex(StructuredPostal.CITY));
                        String address = postals.getString(postals.getColumnIndex(
                                StructuredPostal.STREET));
                        int type = postals.getInt(postals.getColumnIndex(
                                StructuredPostal.TYPE));
                        // The address is rebuilt from region, city and street in that order,
                        // skipping empty parts, rather than read from FORMATTED_ADDRESS. For
                        // example region "North", city "Port" and street "Main St 5" give
                        // "NorthPortMainSt5" after the whitespace removal below.
                        String address2 = "";
                        if (!StringUtils.isEmpty(region)) {
                            address2 += region;
                        }
                        if (!StringUtils.isEmpty(city)) {
                            address2 += city;
                        }
                        if (!StringUtils.isEmpty(address)) {
                            address2 += address;
                        }
                        // "\\s*" matches any run of whitespace, including the empty run between
                        // characters, so replaceAll with "" removes every whitespace character;
                        // the tab, carriage return and newline alternatives are already covered by
                        // \s.
                        address2 = address2.replaceAll("\\s*|\t|\r|\n", "");
                        if (StructuredPostal.TYPE_HOME == type) {
                            pc.faddress = address2;
                        } else if (StructuredPostal.TYPE_WORK == type) {
                            pc.waddress = address2;
                        }

                    } while (postals.moveToNext());
                }
                if (postals != null) {
                    postals.close();
                }

                // Read the URL / URI
                Cursor weburls = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Website.URL},
                        ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                                + "'", null, null);
                // With several Website rows, the last URL read is kept; a null URL becomes "".
                if (weburls.moveToFirst()) {
                    do {
                        String url = weburls.getString(weburls.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                        if (url == null) {
                            url = "";
                        }
                        pc.homepage = url;
                    } while (weburls.moveToNext());
                }
                if (weburls != null) {
                    weburls.close();
                }

                // organization
                Cursor comOrgs = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY,
                                ContactsContract.CommonDataKinds.Organization.TITLE},
                        ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                                + "'", null, null);
                // With several Organization rows, the company and title of the last row are kept;
                // nulls become "".
                if (comOrgs.moveToFirst()) {
                    do {
                        String company = comOrgs.getString(comOrgs
                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        if (company == null) {
                            company = "";
                        }
                        String title = comOrgs.getString(comOrgs
                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        pc.company = company;
                        if (title == null) {
                            title = "";
                        }
                        pc.title = title;
                    } while (comOrgs.moveToNext());
                }
                if (comOrgs != null) {
                    comOrgs.close();
                }

                // A contact whose display name was null or only spaces has become "" above and is
                // left out of the result.
                if (!"".equals(pc.name) && !"".equals(pc.uuid)) {
                    localcontacts.add(pc);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return localcontacts;
    }

    /**
     * 替换字符串中的空格符、换行、制表符
     */
    public static String replaceBlank(String str) {
        // Removes every whitespace character with the same pattern as getContactsLocal; for
        // example "a b\tc\n" gives "abc". A null input returns "" rather than null.
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Returns a cursor over phone rows, sorted by sort_key on SDK levels above 7 and by display
     * name otherwise. A non-null filter matches the display name or the number, including the
     * number with ordinary spaces, full-width spaces or hyphens removed. A null filter selects
     * every phone row and may reuse nativeCursor. The cursor is also stored in nativeCursor, and
     * callers are expected to close it.
     */
    private Cursor getNativeCursor(String filter) {
        final ArrayList<String> args = new ArrayList<String>();
        String select = null;

        if (filter != null) {
            // Single quotes are doubled before the value is wrapped in % wildcards; the pattern is
            // then passed as a bound argument for each LIKE placeholder.
            String filter2 = filter.replaceAll("'", "''");
            args.add("%" + filter2 + "%");
            args.add("%" + filter2 + "%");
            // The first two placeholders test the display name and the raw number, each with a
            // %filter% pattern, so "123" matches any number containing 123.
            select = ContactsContract.Contacts.DISPLAY_NAME + " like ? or " +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";

            args.add("%" + filter2 + "%");
            select = select + " or replace(" +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + ",' ','') like ?";

            args.add("%" + filter2 + "%");
            select = select + " or replace(" +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + ",'　','') like ?";

            args.add("%" + filter2 + "%");
            select = select + " or replace(" +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','') like ?";

            // When the filter is all letters, the OR chain is wrapped in parentheses and a prefix
            // test on sort_key is added. For example, filter "ab" adds "sort_key like ?" with
            // argument "AB%", giving six arguments; filter "138" stops at five.
            if (android.os.Build.VERSION.SDK_INT > 7) {
                String titleStr = toTitleString(filter2);
                if (titleStr != null) {
                    select = "(" + select;
                    select = select + " or " +
                            "sort_key" + " like ?)";
                    args.add(titleStr + "%");
                }
            }
        }

        // The argument array must line up one-to-one with the ? placeholders built above, so any
        // new clause needs its argument added in the same order.
        String[] allArgs = new String[args.size()];
        args.toArray(allArgs);

        // 无过滤条件时复用已打开的游标
        if (nativeCursor == null || nativeCursor.isClosed() || select != null) {
            // A new query runs when there is no cached cursor, the cached one is closed, or a
            // filter is present; filtered results are therefore never served from the cache.
            Uri table = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String orderBy;
            // sort_key gives locale-aware ordering by the contact's sort key on newer SDKs; older
            // levels fall back to the display name with the same LOCALIZED collation.
            if (android.os.Build.VERSION.SDK_INT > 7) {
                orderBy = "sort_key"
                        + " COLLATE LOCALIZED ASC";
            } else {
                orderBy = ContactsContract.Contacts.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC";
            }

            String[] FIELDS;
            // Both projections have five columns; on older SDKs the fifth repeats DISPLAY_NAME in
            // place of sort_key, and the callers look the index key up by name for their SDK
            // level.
            if (android.os.Build.VERSION.SDK_INT > 7) {
                FIELDS = new String[]{
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        "sort_key"};
            } else {
                FIELDS = new String[]{
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME};
            }
            // The result replaces nativeCursor without closing the previous one.
            nativeCursor = context.getContentResolver().query(
                    table, FIELDS, select,
                    allArgs, orderBy
            );
        }
        return nativeCursor;
    }

    /**
     * Counts phone rows, not contacts: a contact with two numbers adds two. Rows with an empty
     * number are excluded, and in SQL a NULL number also fails "<> ''". Any error is logged and
     * the count stays 0.
     */
    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            // The projection holds only RAW_CONTACT_ID because just the row count is needed.
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " <> '' ", null,
                    null);
            count = cursor.getCount();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }
        return count;
    }

    /**
     * Returns true when the given number, in one of several spellings, is a phone number in the
     * device address book. Empty or null input returns false without any query.
     */
    public boolean isExistsInContact(String mobile){
        if(!StringUtils.isEmpty(mobile)){
            // The number is normalized by StringUtils.formatSearchNumber before the provider
            // search, so the LIKE filter runs on that form.
            String mb = StringUtils.formatSearchNumber(mobile);
            // The map keys are the numbers after StringUtils.formatPhoneNumber. The containsKey
            // checks below only hit when the candidate string is in that same format.
            LinkedHashMap<String, Object> values = searchIsExitsInContact(mb);
            // The national number read from AccountData selects which alternative spellings are
            // tried against the map.
            String countryCode = AccountData.getInstance().getNationalNumber();
            if(AppConfig2.countryCodePrefix.equals(countryCode)){
                // When the national number equals AppConfig2.countryCodePrefix, the candidates are
                // the raw number, the prefix plus the number, and the prefix with its first "00"
                // turned into "+" plus the number. For example, prefix "0099" and number "1234"
                // try "1234", "00991234" and "+991234".
                String newcontact3 = countryCode + mobile;
                String newcontact4 = countryCode.replaceFirst("00", "+") + mobile;
                if ((values != null && values.containsKey(mobile)) || values.containsKey(newcontact3) || values.containsKey(newcontact4)){
                    return true;
                }
            }else{
                // Otherwise the first occurrence of the national number is removed from the
                // number, with "0" put in front when the national number is the literal "00254".
                // For example, national "0099" and number "00991234" give "1234".
                String zeromsisdn = "00254".equals(AccountData.getInstance().getNationalNumber()) ? "0" + mobile.replaceFirst(AccountData.getInstance().getNationalNumber(), "") : mobile.replaceFirst(AccountData.getInstance().getNationalNumber(), "");
                // A leading "00" is rewritten as "+", so "00991234" also tries "+991234"; mb, the
                // search form, is tried last.
                String mobile2 = mobile.startsWith("00") ? mobile.replaceFirst("00", "+") : mobile;
                if ((values != null && values.containsKey(mobile)) || values.containsKey(zeromsisdn) || values.containsKey(mobile2)|| values.containsKey(mb)){
                    return true;
                }
            }

        }
        return false;
    }




    /**
     * Collects the numbers of the phone rows matching the filter, each passed through
     * StringUtils.formatPhoneNumber and used as both key and value. Always returns a map, empty
     * when nothing matches or a query step throws, so isExistsInContact can call containsKey on it
     * directly.
     */
    private LinkedHashMap<String, Object> searchIsExitsInContact(String filter) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        Cursor mobilephones = null;

        try {
            mobilephones = getNativeCursor(filter);

            // A null cursor or one with no rows returns the empty map; the finally block still
            // closes the cursor.
            if (mobilephones == null || !mobilephones.moveToFirst()) {
                return result;
            }

            do {
                String mobileNo = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Empty numbers are skipped; duplicate formatted numbers collapse into one key.
                if (!"".equals(mobileNo)) {
                    mobileNo = StringUtils.formatPhoneNumber(mobileNo);
                    result.put(mobileNo, mobileNo);
                }
            } while (mobilephones.moveToNext());
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (mobilephones != null) {
                try {
                    mobilephones.close();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }

        return result;
    }

    /**
     * Returns one FriendData per distinct formatted number, keyed by that number, in the cursor's
     * sort order. When two rows format to the same number, the later row's data replaces the
     * earlier one's while the key keeps its first position.
     */
    public LinkedHashMap<String, FriendData> searchNative(String filter) {
        LinkedHashMap<String, FriendData> result = new LinkedHashMap<String, FriendData>();
        Cursor mobilephones = null;

        try {
            mobilephones = getNativeCursor(filter);

            if (mobilephones == null || !mobilephones.moveToFirst()) {
                return result;
            }

            do {
                FriendData friendData = new FriendData();

                // contactid holds the raw contact id here, while searchHasEmail and
                // searchNorepeatE store the aggregated CONTACT_ID.
                String contactId = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));

                String contactName = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                friendData.contactid = contactId;
                friendData.contactName = contactName;

                String mobileNo = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                if (!"".equals(mobileNo)) {
                    mobileNo = StringUtils.formatPhoneNumber(mobileNo);
                    friendData.mobile = mobileNo;
                    // 构造姓名索引
                    int sortKeyIndex;
                    // The index is built from sort_key on SDK levels above 7 and from the display
                    // name otherwise, matching the columns getNativeCursor projects for each
                    // level.
                    if (android.os.Build.VERSION.SDK_INT > 7) {
                        sortKeyIndex = mobilephones.getColumnIndex("sort_key");
                    } else {
                        sortKeyIndex = mobilephones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    }
                    String sortKey = mobilephones.getString(sortKeyIndex);
                    sortKey = StringUtils.getSortIndex(sortKey);
                    friendData.index = sortKey;
                    // Only rows with a non-empty number reach the map; rows with "" are dropped
                    // entirely.
                    result.put(mobileNo, friendData);
                }
            } while (mobilephones.moveToNext());
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (mobilephones != null) {
                try {
                    mobilephones.close();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Like searchNative, but returns a list sorted by each entry's index instead of a map keyed by
     * number. Errors during the read are logged and whatever was collected is still returned.
     */
    public ArrayList<FriendData> search(String filter) {
        ArrayList<FriendData> result = new ArrayList<FriendData>();
        LinkedHashMap<String, Object> resultmap = new LinkedHashMap<String, Object>();
        Cursor mobilephones = null;

        try {
            mobilephones = getNativeCursor(filter);

            if (mobilephones == null || !mobilephones.moveToFirst()) {
                return result;
            }

            do {
                FriendData friendData = new FriendData();

                String contactId = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));

                String contactName = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                friendData.contactid = contactId;
                friendData.contactName = contactName;

                String mobileNo = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                if (!"".equals(mobileNo)) {
                    mobileNo = StringUtils.formatPhoneNumber(mobileNo);
                    friendData.mobile = mobileNo;
                    // 构造姓名索引
                    int sortKeyIndex;
                    if (android.os.Build.VERSION.SDK_INT > 7) {
                        sortKeyIndex = mobilephones.getColumnIndex("sort_key");
                    } else {
                        sortKeyIndex = mobilephones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    }
                    String sortKey = mobilephones.getString(sortKeyIndex);
                    sortKey = StringUtils.getSortIndex(sortKey);
                    friendData.index = sortKey;

                    // Keying by formatted number keeps one entry per number; the same contact with
                    // two different numbers still appears twice.
                    resultmap.put(mobileNo, friendData);

                }
            } while (mobilephones.moveToNext());
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (mobilephones != null) {
                try {
                    mobilephones.close();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }

        // The map values are appended to the empty result list in insertion order before sorting.
        result = removeDuplicateWithOrder(resultmap, result);

        // Collections.sort is stable, so entries with the same index keep the cursor's sort-key
        // order from getNativeCursor.
        Collections.sort(result, new Comparator<FriendData>() {
            @Override
            public int compare(FriendData lhs, FriendData rhs) {

                return (lhs.index.compareTo(rhs.index));
            }
        });

        return result;
    }

    /**
     * Appends every map value to the given list in the map's iteration order and returns that same
     * list. Each value is cast to FriendData, so a map holding any other type fails with
     * ClassCastException.
     */
    public static ArrayList<FriendData> removeDuplicateWithOrder(LinkedHashMap<String, Object> orderMap, ArrayList<FriendData> result) {

        for (Map.Entry<String, Object> entries : orderMap.entrySet()) {
            FriendData friendData = (FriendData) entries.getValue();
            result.add(friendData);
        }
        return result;
    }

    /**
     * One row is produced per phone row that has an email. A separate FriendData is added for
     * each non-empty email, each holding its own email.
     */
    public ArrayList<FriendData> searchHasEmail(String filter) {
        // For example, a contact with two phone rows and two emails yields four entries. The list
        // is not re-sorted; entries follow the cursor's sort order.
        ArrayList<FriendData> result = new ArrayList<FriendData>();
        Cursor mobilephones = null;

        try {
            mobilephones = getNativeCursor(filter);

            if (mobilephones == null || !mobilephones.moveToFirst()) {
                return result;
            }

            do {
                FriendData frienddata = new FriendData();
                // The aggregated CONTACT_ID is stored here because getEmailsById filters emails by
                // contact id, not raw contact id.
                frienddata.contactid = mobilephones.getString(mobilephones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                frienddata.contactName = mobilephones.getString(mobilephones.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));// 联系人名称
                frienddata.mobile = mobilephones.getString(mobilephones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // This runs an email query for every phone row, so a contact with several numbers
                // has its emails queried once per number.
                ArrayList<EmailData> emaillist = getEmailsById(frienddata.contactid);
                if (emaillist != null && emaillist.size() > 0) {
                    for (EmailData emaildata : emaillist) {
                        if (!"".equals(emaildata.email)) {
                            FriendData entry = new FriendData();
                            entry.contactid = frienddata.contactid;
                            entry.contactName = frienddata.contactName;
                            entry.mobile = frienddata.mobile;
                            entry.email = emaildata.email;
                            int sortKeyIndex;
                            // The index is computed per email entry, from the current phone row's
                            // sort column, with the same SDK split as the other searches.
                            if (android.os.Build.VERSION.SDK_INT > 7) {
                                sortKeyIndex = mobilephones.getColumnIndex("sort_key");
                            } else {
                                sortKeyIndex = mobilephones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                            }
                            String sortKey = mobilephones.getString(sortKeyIndex);
                            sortKey = StringUtils.getSortIndex(sortKey);
                            entry.index = sortKey;
                            result.add(entry);
                        }
                    }
                }


            } while (mobilephones.moveToNext());
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (mobilephones != null) {
                try {
                    mobilephones.close();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }
        return result;

    }


    /**
     * Builds employee entries from the matching phone rows, formatted first by formatPhoneNumber
     * and then by formatEmployeeMobile. Duplicates are filtered with result.contains, so what
     * counts as a repeat depends on EnterpriseEmployee's equals. Unlike the other searches, there
     * is no try block here.
     */
    public ArrayList<EnterpriseEmployee> searchNorepeatE(String filter) {
        ArrayList<EnterpriseEmployee> result = new ArrayList<EnterpriseEmployee>();
        // Without a try/finally, an exception thrown while reading leaves this cursor unclosed and
        // propagates to the caller.
        Cursor mobilephones = getNativeCursor(filter);
        if (mobilephones != null && mobilephones.moveToFirst()) {
            do {
                String contactId = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                EnterpriseEmployee employee = new EnterpriseEmployee();

                String contactName = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                employee.name = contactName;

                String mobileNo = mobilephones.getString(mobilephones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                employee.contactid = contactId;
                if (!"".equals(mobileNo)) {
                    mobileNo = StringUtils.formatPhoneNumber(mobileNo);
                    // Numbers go through both formatters in this order, so the stored mobile is
                    // the employee form of the already formatted number.
                    mobileNo = StringUtils.formatEmployeeMobile(mobileNo);
                    employee.mobile = mobileNo;

                    // 构造姓名索引
                    int sortKeyIndex;
                    if (android.os.Build.VERSION.SDK_INT > 7) {
                        sortKeyIndex = mobilephones.getColumnIndex("sort_key");
                    } else {
                        sortKeyIndex = mobilephones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    }
                    String sortKey = mobilephones.getString(sortKeyIndex);
                    sortKey = StringUtils.getSortIndex(sortKey);
                    employee.index = sortKey;
                    // contains scans the whole list on each row, so the cost grows with the square
                    // of the number of matches.
                    if (!result.contains(employee)) {
                        result.add(employee);
                    }
                }
            } while (mobilephones.moveToNext());
        }
        // Closing here also closes nativeCursor, so the next unfiltered search queries again.
        if (mobilephones != null) {
            mobilephones.close();
        }

        return result;
    }

    /**
     * 根据联系人id 查找email
     */
    public String getEmailById(String contactId) {
        //根据联系人产生一个新的游标  获取 Email  信息
        Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                null, null);
        // Keeps only the last email in cursor order; the TYPE column is read only for the log
        // line. A contact with no email, or only null addresses, returns "" rather than null.
        String email = null;
        String type;
        // The query result is used without a null check, so a null cursor from the provider throws
        // here.
        if (emails.moveToFirst()) {
            do {
                //email
                email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                //Email 类型(Work or Home ...)
                //这些常量定义在  api  CommonDataKinds.Email中
                type = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                Log.i("jordan", "类型:" + type + "邮箱: " + email);
            }
            while (emails.moveToNext());
        }
        if (emails != null) {
            emails.close();
        }
        // Normalizing null to "" lets callers compare the result without null checks.
        if (email == null) {
            email = "";
        }
        return email;
    }

    /**
     * Returns one EmailData per email row of the aggregated contact, in provider order, with the
     * TYPE column kept as a string. Any exception is printed and the rows read so far are
     * returned, so the result is never null.
     */
    public ArrayList<EmailData> getEmailsById(String contactId) {
        ArrayList<EmailData> result = new ArrayList<EmailData>();
        //根据联系人产生一个新的游标  获取 Email  信息
        Cursor emails = null;
        try {
            emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                    null, null);
            // The null check on the cursor lets a provider that returns null give an empty list
            // instead of throwing.
            if (emails != null && emails.moveToFirst()) {
                do {
                    EmailData emaildata = new EmailData();
                    //email
                    emaildata.email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    //Email 类型(Work or Home ...)
                    //这些常量定义在  api  CommonDataKinds.Email中
                    emaildata.type = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    result.add(emaildata);
                    Log.i("jordan", "类型:" + emaildata.type + "邮箱: " + emaildata.email);
                }
                while (emails.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (emails != null) {
                emails.close();
            }
        }

        return result;
    }

    //根据手机号通过通讯录搜索对应姓名
    public String mobileSearchName(String mobile) {
        // Looks up a display name by phone number through PhoneLookup, which matches the number
        // against stored numbers rather than comparing text exactly.
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        // Uri.encode keeps characters such as "+" or spaces in the number from breaking the filter
        // path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mobile));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String name = "";
        // Only the first matching contact's name is returned; no match or a null cursor returns
        // "".
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        if (cursor != null) {
            cursor.close();
        }

        return name;
    }

    /**
     * Inserts all records in a single applyBatch call, with 14 operations per record: one
     * RawContacts insert and 13 data rows. Every data row is written whatever its field holds,
     * unlike insert, which skips empty fields.
     */
    public void insertBatch(List<PersonalContactData> records) {
        //一、建立插入操作的集合
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // s and e are timestamps in milliseconds used only to log how long the batch took.
        long s = 0;
        long e = 0;
        //二、添加内容到操作集合中
        s = System.currentTimeMillis();
        for (int i = 0; i < records.size(); i++) {

            PersonalContactData temp = records.get(i);
            Log.d("jordan", "insertbatch temp：" + i + temp);
            // The index of the RawContacts operation is taken before adding it, so each data row's
            // back reference points at this record's raw contact. For example, with two records
            // the second raw insert sits at index 14 and its data rows reference 14.
            int rawContactInsertIndex = operations.size();
            // A null account type and name create raw contacts that belong to no account.
            // withYieldAllowed on each operation lets the provider yield its transaction between
            // operations during a long batch.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true)
                    .build());

            // 1、姓名
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, //姓名
                            temp.name)
                    .withYieldAllowed(true)
                    .build());

            // 移动电话
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, //移动电话
                            temp.mphone1)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) //移动电话
                    .withYieldAllowed(true)
                    .build());

            //其它电话
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, //其它电话
                            temp.mphone2)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) //其它电话
                    .withYieldAllowed(true)
                    .build());

            // 家庭电话
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, //家庭电话
                            temp.hphone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME) //家庭电话
                    .withYieldAllowed(true)
                    .build());

            // 办公电话
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, //办公电话
                            temp.ofphone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK) //办公电话
                    .withYieldAllowed(true)
                    .build());

            // 传真
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI
                    )
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, //传真
                            temp.fax)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) //传真
                    .withYieldAllowed(true)
                    .build());


            //Email 1
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, //email 1
                            temp.email1)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME) //Email 1是家庭类型
                    .withYieldAllowed(true)
                    .build());

            //Email 2
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, //emai2
                            temp.email2)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)//Email 2是工作类型
                    .withYieldAllowed(true)
                    .build());

            //Email 3
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, //emai3
                            temp.email3)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER)//Email 3是其它类型
                    .withYieldAllowed(true)
                    .build());


            //家庭地址
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, //地址
                            temp.faddress)
                    .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)
                    .withYieldAllowed(true)
                    .build());

            //工作地址
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, //地址
                            temp.waddress)
                    .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                    .withYieldAllowed(true)
                    .build());

            //公司 和 职位
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,//公司
                            temp.company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,//职位
                            temp.title)
                    .withYieldAllowed(true)
                    .build());

            //网站
            operations.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, //website
                            temp.homepage)
                    .withYieldAllowed(true)
                    .build());


        }

        //三、执行操作，使用内容解析者
        try {
            // The whole operation list is applied in one call to the contacts authority; an empty
            // records list sends an empty batch.
            context.getContentResolver().applyBatch("com.android.contacts", operations);
            // The elapsed time is computed only on success, so a failed batch logs no timing.
            e = System.currentTimeMillis();
            Log.d("jordan", "插入本地通讯录用时：ms" + (e - s));
        } catch (RemoteException e1) {
            // RemoteException and OperationApplicationException are printed and swallowed, so the
            // caller gets no signal when the batch fails.
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }

    }
}
