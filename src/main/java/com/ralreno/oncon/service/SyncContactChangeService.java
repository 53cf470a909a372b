/*
 * Keeps a saved snapshot of the phone's contacts, and of the subset the server reports as
 * registered, refreshed when the contacts provider changes. A contact change replaces any pending
 * message 1 with one delayed 10 seconds, so a burst of changes leads to one sync, while a call-log
 * change only cancels the pending message. The handler runs syncContacts on the thread that
 * created the service; that method saves the full list and hands a copy to a worker thread that
 * queries the server, saves the registered subset and broadcasts. onCreate registers both
 * observers and queues a first sync; onDestroy unregisters them and drops pending messages.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.db.ContactManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.LogTags;
import unnamed.OnconServiceClient;
import unnamed.SerializableFileStore;

/**
 * 同步手机联系人变更服务.
 */ 
public class SyncContactChangeService extends BaseService {

	private ArrayList<FriendData> friends = new ArrayList<FriendData>();
	
	public ContentObserver contactObserver = 
		new ContentObserver(new Handler()) {
    		
    		public void onChange(boolean selfChange) {
    			
    			// Removing before re-sending turns repeated changes into one sync: changes at 0 s
    			// and 4 s give a single sync at 14 s.
    			handler.removeMessages(1);
    			handler.sendEmptyMessageDelayed(1, 10 * 1000);
    		}
     };
	
    private ContentObserver callLogObserver = 
    	new ContentObserver(new Handler()) {
			
			public void onChange(boolean selfChange) {
				
				// Cancels a pending contact sync without scheduling another, so a contact change
				// followed within 10 s by a call-log change causes no sync until the next contact
				// change.
				handler.removeMessages(1);
			}
     };
    
	private ContactManager contactManager;
	
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return flags;
	}
	
	public void syncContacts(){
		
		// each sync saves the phone's contacts as they are now
		friends.clear();
		friends.addAll(contactManager.search(""));
		// 保存结果
		SerializableFileStore.saveObject(friends,
				AppConfig2.allPrefix + AccountData.getInstance().getBindphonenumber(), MyApplication.getInstance());
		// the registered ones are the friends list (FriendActivity): asked of the server off this thread
		final ArrayList<FriendData> all = new ArrayList<FriendData>(friends);
		// The worker iterates the copy, so a later syncContacts clearing friends on the handler
		// thread does not change the list under it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveRegistered(all);
			}
		}).start();
	}

	private void saveRegistered(ArrayList<FriendData> all) {
		ArrayList<String> mobiles = new ArrayList<String>();
		for (FriendData f : all) {
			// Mobiles are de-duplicated and null ones skipped, so each number is sent once.
			if (f.mobile != null && !mobiles.contains(f.mobile)) {
				mobiles.add(f.mobile);
			}
		}
		// No request is made for an empty list; an empty list, a null reply or a missing
		// "userlist" returns before saving, so the last saved registered list and screens stay
		// unchanged.
		JSONObject reply = mobiles.isEmpty() ? null : new OnconServiceClient(this).checkImRegStatus(mobiles);
		JSONArray registered = reply == null ? null : reply.optJSONArray("userlist");
		if (registered == null) {
			return;
		}
		ArrayList<FriendData> reg = new ArrayList<FriendData>();
		for (FriendData f : all) {
			// Matches by searching the array's JSON text for the quoted mobile, so "123" matches
			// "\"123\"" but not "\"1234\""; entries equal by FriendData.equals are added once.
			if (registered.toString().contains("\"" + f.mobile + "\"") && !reg.contains(f)) {
				reg.add(f);
			}
		}
		SerializableFileStore.saveObject(reg,
				LogTags.regPrefix + AccountData.getInstance().getBindphonenumber(), MyApplication.getInstance());
		// the screens that show the friends load them again
		AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), new Intent("ONCON_FRIEND_CHANGED"));
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// 注册内容观察者
    	getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
    			true, callLogObserver);
    	getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
    			true, contactObserver);
    	
    	contactManager = ContactManager.instance(MyApplication.getInstance());
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Sending from another thread still delivers to the handler's own looper, so this
				// first sync runs like the observer-triggered ones.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		
		getContentResolver().unregisterContentObserver(callLogObserver);
		getContentResolver().unregisterContentObserver(contactObserver);
		// Drops a queued sync so none runs after the observers are gone.
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	
	/**
	 * Only message 1 triggers a sync; other messages fall through to the default handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 1) {
				
				syncContacts();
			}
			super.handleMessage(msg);
		}
	};
}
