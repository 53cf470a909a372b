/*
 * Builds a list of device contacts that have a phone number by reading two system providers:
 * contact names keyed by _ID, and phone rows keyed by contact_id. getContacts joins the two lists
 * with a nested loop and emits one FriendData per phone row whose contact id has a name, so a
 * contact with several numbers appears several times. Each reader logs any exception, returns the
 * rows it gathered before the failure, and closes its cursor in finally.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.Logger;

public class LocalContactHelper {
	
	/**
	 * Returns an empty list when either source list is empty. The join costs phones times names
	 * comparisons.
	 */
	public static List<FriendData> getContacts(){
		List<FriendData> contacts = new ArrayList<FriendData>();
		List<FriendData> phones = getPhones();
		List<FriendData> names = getNames();
		
		if(phones == null || phones.size() <= 0 )
			return contacts;
		if(names == null || names.size() <= 0)
			return contacts;
		
		for(FriendData p : phones){
			for(FriendData n : names){
				// break keeps only the first name entry with the same id and moves on to the next
				// phone row.
				if(p.contactid.equals(n.contactid)){//查找相同的contactid
					FriendData f = new FriendData();
					f.contactid = p.contactid;
					f.contactName = n.contactName;
					f.mobile = p.mobile;
					contacts.add(f);
					break;
				}
			}
		}
		
		return contacts;
	}

	private static List<FriendData> getNames() {
		//得到ContentResolver对象 
        ContentResolver cr = MyApplication.getInstance().getApplicationContext().getContentResolver();  
        List<FriendData> friendDatas = new ArrayList<FriendData>();
        Cursor cur = null;
        try {
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // If query returns null, moveToFirst throws a NullPointerException, which the catch
            // logs; an empty list is then returned.
            if(cur.moveToFirst()){  
                int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);  
                int displayNameColumn = cur.getColumnIndex(  
                        ContactsContract.Contacts.DISPLAY_NAME);  
                do {  
                    // Get the field values  
                    //这里获得联系人的_Id 
                    FriendData fd = new FriendData();
                    // The long id is turned into a decimal string so that getContacts can compare
                    // it with equals against the string built in getPhones.
                    fd.contactid=cur.getLong(idColumn)+"";
                    fd.contactName = cur.getString(displayNameColumn);  
                    friendDatas.add(fd);
                } while (cur.moveToNext());  
            } 
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(),
                    e);
        } finally{
            if(cur != null){
                cur.close();
            }
        }
        return friendDatas;
	}

    private static List<FriendData> getPhones() {

        //得到ContentResolver对象
        ContentResolver cr = MyApplication.getInstance().getApplicationContext().getContentResolver();
        List<FriendData> friendDatas = new ArrayList<FriendData>();

        //取得电话本中开始一项的光标 ，获得手机通讯录中的contact_id
        Cursor cursor = null;
        try {
            cursor = cr.query(Phone.CONTENT_URI,null,null,null,null);
            if(cursor.moveToFirst())  {
                do {
                    // Built the same way as the id in getNames, so the two strings match for the
                    // same contact.
                    String contactId =""+cursor.getLong(cursor.getColumnIndex("contact_id"));  //contact_id
                    FriendData fd = new FriendData();
                    String num = cursor.getString(cursor.getColumnIndex(Phone.NUMBER)); //电话号码
                    //去掉电话号码中的-和+86
                    num = num.replaceAll("-","").replaceAll("\\+86","");
                    fd.contactid = contactId;
                    fd.mobile  = num;
                    friendDatas.add(fd);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(),
                    e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return friendDatas;

    }

}
