/*
 * Synchronises the user's personal contacts in both directions between the phone's contacts
 * (ContactManager), a local mapping table (PersonalContactHelper) that links phone contact ids to
 * server uuids, and the server (syncGet/syncPut). Each onStart with a network connection runs
 * syncPersonalContacts on a new thread; the method is synchronized, so runs do not overlap. While
 * the stored last sync time is "0" it merges: it pages in all server contacts, matches them to
 * phone contacts by stringKey, writes server-only ones to the phone and uploads unmatched phone
 * ones. Otherwise it applies server changes since the last sync time, then diffs phone contacts
 * against the mapping table by contact id and uploads add, modify and delete operations. Uploads
 * go in batches of 50, chained through the "once now" time in the app preferences.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.PersonalContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.DeviceInfo;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;

/**
 * 同步个人通信录服务.
 */
public class SyncPersonalContactService extends BaseService {

	// 变化的联系人列表
	ArrayList<PersonalContactData> changedContacts = new ArrayList<PersonalContactData>();
	// 服务器的联系人列表
	ArrayList<PersonalContactData> serverContacts = new ArrayList<PersonalContactData>();
	// 本地的联系人列表
	ArrayList<PersonalContactData> localContacts = new ArrayList<PersonalContactData>();
	// 新增的联系人列表
	ArrayList<PersonalContactData> insertedContacts = new ArrayList<PersonalContactData>();
	
	/**
	 * Phone contacts left unmatched by the first merge; batches of 50 are taken from its head for
	 * upload.
	 */
	ArrayList<PersonalContactData> remainingLocal = new ArrayList<PersonalContactData>();
	
	/**
	 * Phone contacts keyed by stringKey, used in the first merge to find the phone contact
	 * matching a server contact. Only changedContacts and pageIndex are reset by a run; the other
	 * collections keep their entries for the life of the service instance.
	 */
	Map<String, PersonalContactData> contactsByKey = new HashMap<String, PersonalContactData>();
	
	/**
	 * Shared by fetchContactsPage and applyServerChanges and reset at the start of each sync run.
	 */
	int pageCount = 0;
	/**
	 * Number of extra pages requested in the current paging chain; it sets the start offset of the
	 * next request.
	 */
	int pageIndex = 0;
	
	UserAccountManager syncHelper;
	NetworkInfoHelper syncChecker;
	Timer timer;
	PersonalContactHelper contactHelper;
	ContactManager contactManager;
	OnconServiceClient apiClient;
	String account;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		syncHelper = new UserAccountManager(this);
		syncChecker = new NetworkInfoHelper(this);
		contactHelper = new PersonalContactHelper(AccountData.getInstance().getUsername());
		contactManager = ContactManager.instance(this);
		timer = new Timer();
		apiClient = new OnconServiceClient(this);
		
		// Stamped onto every contact sent to the server.
		account = MyApplication.getInstance().appPreferences.getAccount();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Without a connection the start request does nothing.
		if (syncChecker.isAnyNetworkConnected()) {
			
			new Thread () {
				
				@Override
				public void run() {
					
					syncPersonalContacts();
				}
			}.start();
		}
		super.onStart(intent, startId);
	}

	/**
	 * 同步个人联系人.
	 */
	public synchronized void syncPersonalContacts() {
		

		// Restarts the page offset so both paging methods begin at the first page.
		pageIndex = 0;
		try {
			// 首次同步：合并本地与服务器的联系人
			if ("0".equals(MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime())) {
				
				localContacts = contactManager.getContactsLocal();
				for (PersonalContactData c : localContacts) {
					// 本地联系人第一次上传时默认为添加
					c.op = "a";
					c.account = account;
					contactsByKey.put(c.stringKey(), c);
				}

				// Start "0" requests the first page; the method recurses until no pages remain,
				// filling serverContacts and storing the server's "nowtime", which the uploads
				// below then read as their start time.
				fetchContactsPage("0");
				System.currentTimeMillis();

				for (PersonalContactData c : serverContacts) {
					PersonalContactData localContact = contactsByKey.get(c.stringKey());
					if (localContact != null) {
						// A server contact also on the phone is dropped from the upload set
						// (removal relies on PersonalContactData.equals) and recorded in the
						// mapping table under the phone's contact id.
						localContacts.remove(c);
						c.contactId = localContact.contactId;
						contactHelper.insertPC(c);
					} else {
						insertedContacts.add(c);
						c.op = "a";
						c.account = account;
						// Server-only contacts are written to the phone; the new phone id is kept
						// as a string and they are recorded in one transaction below.
						c.contactId = contactManager.insert(c) + "";
					}
				}
				contactHelper.insertPCTransaction(insertedContacts);
				remainingLocal.addAll(localContacts);
				// size/50 > 0 means at least 50. With 120 left, this sends 50 and passes 70; the
				// chain then sends 50 more and finally the last 20 unchained.
				if (remainingLocal.size()/50 > 0) {

					ArrayList<PersonalContactData> upList = new ArrayList<PersonalContactData>();
					for (int i = 0; i < 50; i++) {
						upList.add(remainingLocal.get(0));
						remainingLocal.remove(0);
					}
					uploadContacts(true, MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime(), "0", upList, remainingLocal);
				} else if (remainingLocal.size() > 0) {

					uploadContacts(false, MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime(), "0", remainingLocal, null);
				}

			} else {
				// Runs before the upload so server changes are read against the previous sync time.
				applyServerChanges("0");
				changedContacts.clear();
				// id
				ArrayList<PersonalContactData> localList = contactManager.getContactsLocal();
				// uuid
				ArrayList<PersonalContactData> localList1 = contactHelper.findAll(account);
				// A phone contact whose id is absent from the mapping table is new; one whose id
				// is present but differs from its mapping row by equals is sent as a modification
				// under the stored uuid.
				for (PersonalContactData ldata : localList) {
					if (!containsContact(ldata, localList1)) {
						// 本地新增的联系人默认为添加
						ldata.op = "a";
						ldata.account = account;
						changedContacts.add(ldata);
					} else {
						// pdata为数据库中此id所对应的联系人记录
						PersonalContactData pdata = contactHelper.getPCByContactId(ldata.contactId);
						if (!ldata.equals(pdata)) {
							if (pdata != null) {

								ldata.op = "m";
								ldata.uuid = pdata.uuid;
								ldata.account = account;
								changedContacts.add(ldata);
							}
						}
					}
				}
				// A mapping row whose contact id is no longer on the phone is sent as a delete.
				for (PersonalContactData rdata : localList1) {
					if (!containsContact(rdata, localList)) {
						// 标记为删除
						rdata.op = "d";
						// 标记当前帐号为所属帐号，删除时有用
						rdata.account = account;
						changedContacts.add(rdata);
					}
				}
				// Same batching as the first merge, over the collected changes.
				if (changedContacts.size()/50 > 0) {
					ArrayList<PersonalContactData> upList = new ArrayList<PersonalContactData>();
					for (int i = 0; i < 50; i++) {
						upList.add(changedContacts.get(0));
						changedContacts.remove(0);
					}					
					uploadContacts(true, MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime(), "0", upList, changedContacts);
				} else if (changedContacts.size() > 0) {
					uploadContacts(false, MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime(), "0", changedContacts, null);
				}
			}
		} catch (Exception e) {
			// Any exception ends the run with only a log entry; changes already written to the
			// phone or mapping table stay.
			Log.e(AppConfig2.logTag, "jdoe getdifference() exception " + e.getMessage());
		}
	}

	/**
	 * 获取联系人.
	 */
	public synchronized void fetchContactsPage(String start) {

		final AccountData accountData = AccountData.getInstance();  
		final JSONObject jObj = apiClient.syncGet(accountData.getBindphonenumber(),
				accountData.getPassword(), DeviceInfo.getDeviceId(this), MyApplication.getInstance()
				.appPreferences.getSyncPersonalContactLastTime(), "0", start);
		// A null reply ends the paging chain without updating the sync time.
		if (jObj == null) {
			return;
		}

		try {

			JSONArray jArr = jObj.getJSONArray("contacts");

			if (jArr != null) {
				for (int i = 0; i < jArr.length(); i++) {

					JSONObject j = (JSONObject) jArr.get(i);
					PersonalContactData contact = this.parseContact(j);
					serverContacts.add(contact);
				}
			}

			// 同步分页逻辑开始
			pageCount = Integer.parseInt(jObj.getString("number"));

			if (pageCount > 0) {
				// 递归调用
				pageIndex++;
				// Offsets step by 20: after the first page pageIndex is 1 and start is "21", then
				// "41".
				fetchContactsPage(pageIndex * 20 + 1 + "");
			} else {
				// Only the last page stores the server's "nowtime", and an empty value is ignored,
				// so an interrupted chain leaves the old time.
				String syncTime = jObj.getString("nowtime");
				if (!"".equals(syncTime)) {
					MyApplication.getInstance().appPreferences.setSyncPersonalContactLastTime(syncTime);
				}
			}
			// 同步分页逻辑结束
		} catch (JSONException e) {
			// A JSON error ends the chain with the sync time unchanged.
			return;
		}

	}

	/**
	 * 下载服务器修改联系人,并修改本地联系人.
	 */
	public synchronized void applyServerChanges(String start) {

		final AccountData accountData = AccountData.getInstance();
		final JSONObject jObj = apiClient.syncGet(accountData.getBindphonenumber(),
				accountData.getPassword(), DeviceInfo.getDeviceId(this), MyApplication.getInstance()
				.appPreferences.getSyncPersonalContactLastTime(), "0", start);
		if (jObj == null) {
			return;
		}

		try {

			JSONArray jArr = jObj.getJSONArray("contacts");

			if (jArr != null) {
				for (int i = 0; i < jArr.length(); i++) {

					JSONObject j = (JSONObject) jArr.get(i);
					PersonalContactData contact = this.parseContact(j);
					// Entries without a uuid (or without a parsed object) are skipped.
					if (contact != null && !("".equals(contact.uuid))) {

						// Looked up by uuid: a known contact with op "d" is removed from mapping
						// table and phone, a known one otherwise is updated in both keeping its
						// phone id, an unknown one is inserted, and an unknown delete is ignored.
						PersonalContactData cdata = contactHelper.getPCByUUID(contact.uuid);
						if (cdata != null) {
							if (contact.op.equals("d")) {// 删除联系人
								
								contactHelper.deletePC(cdata.contactId);
								contactManager.delete(cdata.contactId);
							} else {

								contact.contactId = cdata.contactId;
								contactHelper.updatePCBYUUID(contact.uuid, contact);
								contactManager.updatePhone(cdata.contactId, contact);

							}
						} else if (!contact.op.equals("d")) {

							contact.contactId = contactManager.insert(contact) + "";
							contactHelper.insertPC(contact);
						}
					}
				}
			}

			// 同步分页逻辑开始
			pageCount = Integer.parseInt(jObj.getString("number"));

			if (pageCount > 0) {
				// 递归调用
				pageIndex++;
				applyServerChanges(pageIndex * 20 + 1 + "");
			} else {
				String syncTime = jObj.getString("nowtime");
				if (!"".equals(syncTime)) {
					MyApplication.getInstance().appPreferences.setSyncPersonalContactLastTime(syncTime);
				}
			}

		} catch (JSONException e) {

			return;
		}
	}

	/**
	 * 上传新修改的联系人列表.
	 */
	public void uploadContacts(boolean synchronous, String syncStart, String end,
			ArrayList<PersonalContactData> mContactData, ArrayList<PersonalContactData> contacts) {
		// Stays "" unless the reply status is "0", so a failed upload never advances the last sync
		// time.
		String syncTime = "";

		final AccountData accountData = AccountData.getInstance();
		// 同步时间戳为空时按"0"处理
		if ("".equals(syncStart)) {
			
			syncStart = "0";
		}

		// end is "0" for the first batch and the previous batch's "nowtime" for chained ones.
		final JSONObject jObj = apiClient.syncPut(
				accountData.getBindphonenumber(), accountData.getPassword(),
				DeviceInfo.getDeviceId(this), syncStart, end, mContactData);

		if (jObj == null) {
			
		} else {
			String status = "";
			try {
				status = jObj.getString("status");
				if (status.equals("0")) {

					syncTime = jObj.getString("nowtime");
					MyApplication.getInstance().appPreferences.setSyncPersonalContactOnceNowTime(syncTime);

					JSONArray jArr = jObj.getJSONArray("results");

					for (int i = 0; i < jArr.length(); i++) {
						JSONObject j = (JSONObject) jArr.get(i);
						String localStatus = j.getString("status");
						String uuid = j.getString("uuid");

						// Per-item status "00" means accepted: the contact is saved to the mapping
						// table and removed from this batch.
						if ("00".equals(localStatus)) {

							Iterator<PersonalContactData> iter = mContactData.iterator();
							while (iter.hasNext()) {

								PersonalContactData cdata = iter.next();
								if (cdata.uuid.equals(uuid)) {
									// 保存联系人
									saveContact(cdata);
									// 从联系人列表中移除
									iter.remove();
								}
							}
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		// true means more contacts may follow in contacts; the batch list is cleared and refilled
		// from it.
		if (synchronous) {
			
			mContactData.clear();
			// Exactly 50 left takes the else branch and is sent as the final unchained batch.
			if (contacts.size() > 50) {
				
				for (int i = 0; i < 50; i++) {
					
					mContactData.add(contacts.get(0));
					contacts.remove(0);
				}
				// 递归上传下一批
				uploadContacts(true, syncStart, MyApplication.getInstance().appPreferences.getSyncPersonalContactOnceNowTime(), mContactData, contacts);
			} else {

				if (contacts.size() > 0) {
					uploadContacts(false, syncStart, MyApplication.getInstance()
							.appPreferences.getSyncPersonalContactOnceNowTime(), contacts, null);
				}

				// 同步时间戳
				if (!"".equals(syncTime)) {
					// The last sync time is stored only once the chain ends, not after
					// intermediate batches.
					MyApplication.getInstance().appPreferences.setSyncPersonalContactLastTime(syncTime);
				}
			}
		} else {

			// 重置上传时间戳
			MyApplication.getInstance().appPreferences.setSyncPersonalContactOnceNowTime("0");
			// An unchained batch also ends a chain, so the "once now" time is reset to "0" for the
			// next run.
			if (!"".equals(syncTime)) {
				MyApplication.getInstance().appPreferences.setSyncPersonalContactLastTime(syncTime);
			}
		}
	}

	/**
	 * 保存联系人对象.
	 */
	public void saveContact(PersonalContactData contact) {

		// A contact with a mapping row under its uuid is deleted (op "d") or updated by contact
		// id; otherwise a new row is inserted.
		PersonalContactData cdata = contactHelper.getPCByUUID(contact.uuid);
		if (cdata != null) {

			if ("d".equals(contact.op)) {
				contactHelper.deletePC(contact.contactId);
			} else {

				contactHelper.updatePCBYContactID(contact.contactId, contact);
			}
		} else {

			contactHelper.insertPC(contact);
		}
	}

	/**
	 * 列表中是否包含该联系人.
	 */
	public boolean containsContact(PersonalContactData cd, ArrayList<PersonalContactData> list) {
		
		if (null == cd) {
			
			return false;
		}

		for (PersonalContactData c : list) {

			// Matching uses only contactId; a null contact or null id never matches.
			if (null != cd.contactId) {
				
				if (cd.contactId.equals(c.contactId)) {
					
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (contactHelper != null) {

			// Closes the mapping table's helper opened in onCreate.
			contactHelper.close();
		}
	}
	
	public PersonalContactData parseContact(JSONObject jContact) {

		PersonalContactData contact = null;
		// Every field uses getString, so a missing key throws; the exception is printed and the
		// partly filled object is returned, so null comes back only for null input.
		if (jContact != null) {
			try {

				contact = new PersonalContactData();
				contact.uuid = jContact.getString("uuid");
				contact.name = jContact.getString("name");
				contact.account = jContact.getString("account");
				contact.mphone1 = jContact.getString("mphone1");
				contact.mphone2 = jContact.getString("mphone2");
				contact.mphone3 = jContact.getString("mphone3");
				contact.hphone = jContact.getString("hphone");
				contact.ofphone = jContact.getString("ofphone");
				contact.fax = jContact.getString("fax");
				contact.email1 = jContact.getString("email1");
				contact.email2 = jContact.getString("email2");
				contact.email3 = jContact.getString("email3");
				contact.company = jContact.getString("company");
				contact.title = jContact.getString("title");
				contact.department = jContact.getString("department");
				contact.waddress = jContact.getString("waddress");
				contact.faddress = jContact.getString("faddress");
				contact.homepage = jContact.getString("homepage");
				contact.onconaccount = jContact.getString("onconaccount");
				contact.op = jContact.getString("op");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return contact;
	}
}
