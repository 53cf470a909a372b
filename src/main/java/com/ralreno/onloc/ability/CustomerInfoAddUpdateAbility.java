/*
 * Backs the customer add and edit screen: it builds the form entries from the local database,
 * fills them from a picked contact or a returned photo, checks and uploads the edited customer,
 * and fetches coordinates for it. initDatabase must run before findCustomerInfo, and
 * findCustomerInfo must run before the other public methods, because it creates the entries they
 * read and write. saveCustomInfo checks each field in turn, copies the values into the shared
 * cusInfo and hands it to transData. transData uploads it and, when the server reports status "1",
 * also writes it to the local database before posting a result message to the activity. Location
 * comes from the platform GPS listener or from MapLocator; both store the fix in the latitude and
 * longitude fields and post to UIHandler, which shows it and stops listening.
 */
package com.ralreno.onloc.ability;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.CustomerInfoAddUpdateActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.CustomerInfoTileOfAddEntry;
import com.ralreno.onloc.adapter.entry.DateInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.CustomerInfoDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.entry.AttrInfo;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.receiver.Mars2Wgs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.BaiduCoordinateConverter;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;

public class CustomerInfoAddUpdateAbility extends BaseAbility {
	/**
	 * Header entry holding the name, mobile number and photo views; it is rebuilt by every
	 * findCustomerInfo call.
	 */
	public CustomerInfoTileOfAddEntry titleInfo;
	/**
	 * Fixed form entries, created by findCustomerInfo and later read by saveCustomInfo and
	 * readContactInfo, which throw on null if called before it.
	 */
	private SimpleEditTextEntry markEv,addressEv, telephoneEv, postEv, emailEv,companyEv,provinceEv, tradeEv;
	private SimpleTextViewEntry longitudeTv, latitudeTv;
	private Context context;
	
	/**
	 * Attribute definitions read from the database, refilled on each findCustomerInfo call.
	 */
	private ArrayList<AttrInfo> attslist = new ArrayList<AttrInfo>();
	/**
	 * Extra attribute entries keyed by attribute id as a string. Insertion order is kept, so the
	 * form shows them in database order and saveCustomInfo checks them in that same order.
	 */
	private LinkedHashMap<String, BaseSelfControlInfoEntry> extensionInfos = new LinkedHashMap<String, BaseSelfControlInfoEntry>(); 

	/**
	 * One customer object lives for the whole ability. In edit mode it keeps the id, version, sync
	 * status and other loaded columns, so the update upload sends them back unchanged.
	 */
	private CustomerInfo cusInfo = new CustomerInfo();
	/**
	 * Photo currently shown. It may be recycled by clearPhotoInfo while the reference stays, which
	 * is why later readers check isRecycled.
	 */
	private Bitmap photoBitmap;
	private CustomerInfoDbAdapter dbAdapter;
	private String sim;
	
	public CustomerInfoAddUpdateAbility(BaseActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	public void initPreferences() {

	}

	@Override
	public void initDatabase() {
		// Looks the adapter up by name; the cast assumes DatabaseMan registers a
		// CustomerInfoDbAdapter under that key.
		dbAdapter = (CustomerInfoDbAdapter) DatabaseMan.getInstance(mActivity).getDbAdapter("CustomerInfoDbAdapter");
	}

	@Override
	public void onDestroy() {
	}
	
	/**
	 * Builds the ordered entry list for the form. num 1 loads customer custID for editing, and any
	 * other value gives a blank add form. The list always holds the ten fixed entries followed by
	 * one entry per attribute definition.
	 */
	public ArrayList<BaseSelfControlInfoEntry> findCustomerInfo(int num, int custID){
		// Both collections are cleared so that calling this again does not duplicate attribute
		// entries.
		attslist.clear();
		extensionInfos.clear();
		AttrInfo tt = new AttrInfo();
		Cursor ccc = dbAdapter.findCostAttrSpecInfo2();
		if (ccc.moveToFirst()) {
			int count = ccc.getCount();
			for (int i = 0; i < count; i++) {
				ccc.moveToPosition(i);
				tt.set_id(ccc.getString(0));
				tt.setName(ccc.getString(1));
				tt.setValueType(ccc.getString(2));
				tt.setValueLength(ccc.getInt(3));
				System.out.println("cursor.getInt(4)============"+ccc.getInt(4));
				attslist.add(tt);
				// The value type picks the widget: type "6" gets a date entry, and other types get
				// an edit-text entry limited to the attribute's value length.
				if("6".endsWith(tt.getValueType())){
					// The map key is the attribute id; extension values loaded below are matched
					// against it.
					extensionInfos.put(""+tt.get_id(), new DateInfoEntry(StringUtil.toViewString(tt.getName()), "", tt.get_id(), mActivity));
				}else{
					extensionInfos.put(""+tt.get_id(), new SimpleEditTextEntry(StringUtil.toViewString(tt.getName()), "", tt.get_id(), mActivity, tt.getValueType(), tt.getValueLength()));
				}
			}
		}
		ccc.close();
		
		ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
		
		// Edit mode reads the base row by column position (1 name, 2 mobile, 4 photo blob, 6
		// company, 7 telephone, 3 post, 8 email, 9 address, 12/13 coordinates, 18 province, 19
		// trade). Fields are built only when the row exists and its id column is not null.
		if(1 == num){
			Cursor cursor = dbAdapter.fetchCustBaseInfoById(custID);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				if(null != cursor.getBlob(4)){
					photoBitmap = ImageUtil.bytesToBimap(cursor.getBlob(4));
					titleInfo = new CustomerInfoTileOfAddEntry(cursor.getString(1), cursor.getString(2) ,photoBitmap, mActivity);
				}else{
					titleInfo = new CustomerInfoTileOfAddEntry(cursor.getString(1), cursor.getString(2) , null, mActivity);
				}
				// Fixed fields pass tag id "-1" so they cannot collide with real attribute ids.
				// Telephone passes type "4" and email type "5".
				companyEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_company), cursor.getString(6), "-1" , mActivity, null,CustomerInfo.COMPANY_LENGTH);
				telephoneEv = new SimpleEditTextEntry(mActivity.getString(R.string.telephone), cursor.getString(7), "-1", mActivity, "4", CustomerInfo.TELEPHONE_LENGTH);
				postEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_post), cursor.getString(3), "-1", mActivity,null,CustomerInfo.POST_LENGTH);
				emailEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_email), cursor.getString(8), "-1", mActivity, "5",CustomerInfo.EMAIL_LENGTH);
				addressEv = new SimpleEditTextEntry(mActivity.getString(R.string.address),cursor.getString(9), "-1", mActivity,null,CustomerInfo.ADDRESS_LENGTH);

				longitudeTv = new SimpleTextViewEntry(mActivity.getString(R.string.actural_longitude), cursor.getString(12), mActivity);
				// The extra argument 2 appears only on the latitude entry, and
				// setLocBtnOnClickListener attaches the locate button through that entry.
				latitudeTv = new SimpleTextViewEntry(mActivity.getString(R.string.actural_Latitude), cursor.getString(13), mActivity, 2);
				provinceEv = new SimpleEditTextEntry(mActivity.getString(R.string.province), cursor.getString(18), "-1" , mActivity, null,CustomerInfo.ADDRESS_LENGTH);
				tradeEv = new SimpleEditTextEntry(mActivity.getString(R.string.trade), cursor.getString(19), "-1" , mActivity, null,CustomerInfo.ADDRESS_LENGTH);
				cusInfo.setNumber(cursor.getString(5));
				// Column 0 must hold a decimal integer string, or parseInt throws
				// NumberFormatException.
				cusInfo.setId(Integer.parseInt(cursor.getString(0)));
				cusInfo.setLongitude(cursor.getString(12));
				cusInfo.setLatitude(cursor.getString(13));
				cusInfo.setVersion(cursor.getString(14));
				cusInfo.setSynchStatus(cursor.getString(15));
				cusInfo.setCustomNo(cursor.getString(16));
				// The stored default-customer marker is kept here so that saveCustomInfo can
				// refuse edits when it is "1".
				cusInfo.setIsDefaultCustomer(cursor.getString(17));
				cusInfo.setProvince(cursor.getString(18));
				cusInfo.setTrade(cursor.getString(19));
			}
			cursor.close();

			// Extension rows carry the attribute id in column 0 and the value in column 3. A row
			// whose id has no matching definition gives null from the map, fails both instanceof
			// checks and is skipped.
			Cursor extensionCursor = dbAdapter.fetchCustExtensionInfoById(custID);
			if (extensionCursor.moveToFirst()) {
				int count = extensionCursor.getCount();
				for (int i = 0; i < count; i++) {
					extensionCursor.moveToPosition(i);
					String tagID = extensionCursor.getString(0);
					BaseSelfControlInfoEntry info = extensionInfos.get(tagID);
					if(info instanceof SimpleEditTextEntry){
						((SimpleEditTextEntry)info).setValue(extensionCursor.getString(3));
					}else if(info instanceof DateInfoEntry){
						((DateInfoEntry)info).setValue(extensionCursor.getString(3));
					}
				}
			}
			extensionCursor.close();
		}else{
			// Add mode starts every text field empty. The coordinate entries show text that
			// depends on the location state in flag.
			titleInfo = new CustomerInfoTileOfAddEntry("", "" ,null, mActivity);
			postEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_post), "", "-1", mActivity,null,CustomerInfo.POST_LENGTH);
			companyEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_company), "", "-1" , mActivity, null,CustomerInfo.COMPANY_LENGTH);
			telephoneEv = new SimpleEditTextEntry(mActivity.getString(R.string.telephone),"", "-1", mActivity,"4", CustomerInfo.TELEPHONE_LENGTH);
			addressEv = new SimpleEditTextEntry(mActivity.getString(R.string.address),"", "-1", mActivity,null,CustomerInfo.ADDRESS_LENGTH);

			// With flag 1 the coordinates show the tap-to-locate tip, with 2 the error tip, and
			// with 3 the longitude and latitude already held from an earlier fix.
			longitudeTv = new SimpleTextViewEntry(mActivity.getString(R.string.actural_longitude), 
					flag == 1 ? mActivity.getString(R.string.tip_location_onclick) : flag == 2 ? mActivity.getString(R.string.tip_location_err) : longitude, mActivity);
			latitudeTv = new SimpleTextViewEntry(mActivity.getString(R.string.actural_Latitude), 
					flag == 1 ? mActivity.getString(R.string.tip_location_onclick) : flag == 2 ? mActivity.getString(R.string.tip_location_err) : latitude, mActivity, 2);
			emailEv = new SimpleEditTextEntry(mActivity.getString(R.string.w_email), "", "-1" ,mActivity,"5",CustomerInfo.EMAIL_LENGTH);
			provinceEv = new SimpleEditTextEntry(mActivity.getString(R.string.province), "", "-1" , mActivity, null,CustomerInfo.ADDRESS_LENGTH);
			tradeEv = new SimpleEditTextEntry(mActivity.getString(R.string.trade), "", "-1" , mActivity, null,CustomerInfo.ADDRESS_LENGTH);
		}

		// The order here fixes the row order of the form: title, post, company, telephone,
		// address, longitude, latitude, email, province, trade, then the extension entries.
		list.add(titleInfo);
		list.add(postEv);
		list.add(companyEv);
		list.add(telephoneEv);
		list.add(addressEv);
		list.add(longitudeTv);
		list.add(latitudeTv);
		list.add(emailEv);
		list.add(provinceEv);
		list.add(tradeEv);
		for(Map.Entry<String, BaseSelfControlInfoEntry> entry : extensionInfos.entrySet()){
			list.add(entry.getValue());
		}
		return list;
	}

	/**
	 * Copies the contact picked through the intent into the form. Any exception during the lookups
	 * leaves the form partly filled and shows the read-failure toast, and nothing happens when the
	 * intent carries no data URI.
	 */
	public void readContactInfo(Intent data) {
		Uri contactData = data.getData();
		if (contactData != null) {
			try {
				Cursor cursor = mActivity.managedQuery(contactData, null, null,null, null);
				cursor.moveToFirst();
	
				// 获取联系人姓名
				String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	
				// 获取联系人电话
				int contactID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	
				Cursor phone = null;
				String homePhone = "";
				String mobilePhone = "";
	
				// 查询
				phone = mActivity.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);
	
				// Each phone row is sorted by type. Mobile numbers go to the header phone field
				// and all other types go to the telephone field, and the last row of each kind
				// wins; for example, a contact with a mobile and a work number fills both fields.
				int phoneCount = phone.getCount();
				for (int i = 0; i < phoneCount; i++) {
					phone.moveToPosition(i);
					int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (type != ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						homePhone = phoneNumber;
					} else {
						mobilePhone = phoneNumber;
					}
				}
				 
				// 获取联系人图片
				Long photoID = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
				// The previous photo is recycled before the contact photo is read, only when the
				// contact has a photo.
				if (photoID > 0 && null != photoBitmap && !photoBitmap.isRecycled()) {
					photoBitmap.recycle();
				}
				if (photoID > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
					// The stream is opened from the contact's URI built from its _ID.
					photoBitmap = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(mActivity.getContentResolver(), uri));
					titleInfo.getPhotoIv().setImageBitmap(photoBitmap);
				}
	
				String company = "";
				String department = "";
				// 获取公司信息
				ContentResolver cr = mActivity.getContentResolver();
				// The Data table is filtered to Organization rows of this contact, and only the
				// first row is used: its DATA column feeds the company field and its TITLE column
				// feeds the post field.
				Cursor cur1 = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { 
						ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Organization.DATA, ContactsContract.CommonDataKinds.Organization.TITLE },
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='"
								+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", new String[] { contactID + "" }, null);
				// 获取公司名称、职位
				if (cur1.moveToFirst()) {
					company = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
					department = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				}
	
				// 获取email
				Cursor emailCursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactID, null, null);
	
				String email = null;
				// Only the first email row is taken. With no email row, the email field is set to
				// null text.
				if (emailCursor.moveToFirst()) {
					email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}
	
				// 获取地址
				Cursor address = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactID, null, null);
	
				String postCode = "";
				// The DATA column of the first postal row is the value later written into the
				// address field.
				if (address.moveToFirst()) {
					postCode = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
				}
	
				// 开始更新相关数据
				titleInfo.getNameEv().setText(name);
				titleInfo.getPhoneEv().setText(mobilePhone);
	
				telephoneEv.getValueEt().setText(homePhone);
				companyEv.getValueEt().setText(company);
				// The coordinates are not taken from the contact; these lines re-show the last
				// location fix when one is held.
				if (!StringUtil.isNull(longitude) && !StringUtil.isNull(latitude)) {
					longitudeTv.getValueTv().setText(longitude);
					latitudeTv.getValueTv().setText(latitude);
				}
				// The contact's organization title fills the post entry, not the company entry.
				postEv.getValueEt().setText(department);
				emailEv.getValueEt().setText(email);
				addressEv.getValueEt().setText(postCode);
			} catch (Exception e) {
				Toast.makeText(mActivity, mActivity.getString(R.string.read_contact_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Takes the bitmap stored under the "data" extra of the returned intent and shows it as the
	 * customer photo. It does nothing when the intent has no extras.
	 */
	public void readPhotoInfo(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitMap = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitMap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			// This bitmap becomes the photo that saveCustomInfo converts to bytes.
			photoBitmap = bitMap;
			titleInfo.getPhotoIv().setImageBitmap(bitMap);
		}
	}

	/**
	 * After recycling, photoBitmap still points at the recycled bitmap. The isRecycled check in
	 * saveCustomInfo then skips it, so a cleared photo is not uploaded.
	 */
	public void clearPhotoInfo() {
		if(null != photoBitmap && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
		}
		 titleInfo.getPhotoIv().setImageResource(R.drawable.w_common_add_photo);
	}

	/**
	 * flag is the mode passed on to transData, 0 to add and 1 to update; it hides the
	 * location-state field of the same name. Checks run in order, and the first failure shows a
	 * toast and returns with nothing sent.
	 */
	public void saveCustomInfo(int flag, int custID) {
		
		String name = titleInfo.getNameEv().getText().toString();
		sim = titleInfo.getPhoneEv().getText().toString();
		String address = addressEv.getValueEt().getText().toString();
		String email = emailEv.getValueEt().getText().toString();
		String company = companyEv.getValueEt().getText().toString();
		// The coordinate text may be a tip message instead of a number; the isNum checks below
		// blank it out in that case.
		String longitude = longitudeTv.getValueTv().getText().toString();
		String latitude = latitudeTv.getValueTv().getText().toString();
		String post = postEv.getValueEt().getText().toString();
		String telephone = telephoneEv.getValueEt().getText().toString();
		String province = provinceEv.getValueEt().getText().toString();
		String trade = tradeEv.getValueEt().getText().toString();
		
		// A customer loaded with the default marker "1" cannot be edited, so saving stops here
		// before any check.
		if(null!= cusInfo.getIsDefaultCustomer() && cusInfo.getIsDefaultCustomer().trim().equals("1")){
			Toast.makeText(mActivity,"嗨，默认客户不支持修改噢", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Name, mobile number and address are required. Company, post, telephone and email are
		// checked only when they are filled in.
		if (StringUtil.isNull(name) || StringUtil.length(name) > CustomerInfo.NAME_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.name_error_info), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (StringUtil.isNull(sim) || StringUtil.length(sim) > CustomerInfo.MOBILE_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.sim_error_info), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!StringUtil.isNull(company) && StringUtil.length(company) > CustomerInfo.COMPANY_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.company_error_info), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!StringUtil.isNull(post) && StringUtil.length(post) > CustomerInfo.POST_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.post_error_info), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!StringUtil.isNull(telephone) && StringUtil.length(telephone) > CustomerInfo.TELEPHONE_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.telephone_error_info), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!StringUtil.isNull(email) && (!StringUtil.isEmail(email) || StringUtil.length(email) > CustomerInfo.EMAIL_LENGTH)) {
			Toast.makeText(mActivity, mActivity.getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
			return;
		} 
		
		if (StringUtil.isNull(address) || StringUtil.length(address) > CustomerInfo.ADDRESS_LENGTH) {
			Toast.makeText(mActivity, mActivity.getString(R.string.address_error_info), Toast.LENGTH_SHORT).show();
			return;
		}

		// Non-numeric coordinate text, such as the locating or error tip, is sent as an empty
		// string.
		if (!StringUtil.isNum(longitude)) {
			longitude = "";
		}

		if (!StringUtil.isNum(latitude)) {
			latitude = "";
		}
		
		// Attribute entries are checked against their own length limit when it is above zero. Type
		// "5" values must pass the email check and type "3" values the mobile check, and empty
		// values skip both checks. Date entries are not checked.
		for(Map.Entry<String, BaseSelfControlInfoEntry> entry : extensionInfos.entrySet()){
			BaseSelfControlInfoEntry info = entry.getValue();
			if(info instanceof SimpleEditTextEntry){
				SimpleEditTextEntry ev = (SimpleEditTextEntry)info;
				String type = ev.getType();
				String value = ev.getValueEt().getText().toString();
				Integer valueLength  = ev.getLength();
				if(null != valueLength && valueLength.intValue()>0){
					if(StringUtil.length(value)>valueLength.intValue()){
						Toast.makeText(mActivity, "嗨，" + ev.getName().replace(" ", "") + "长度超过"+valueLength+"位限制", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if("5".equals(type)){
					if(!StringUtil.isNull(value) && !StringUtil.isEmail(value)){
						Toast.makeText(mActivity, "嗨，请输入的" + ev.getName().replace(" ", "") + "信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}else if("3".equals(type)){
					if(!StringUtil.isNull(value) && !StringUtil.isMobilePhone(value)){
						Toast.makeText(mActivity, "嗨，请输入的" + ev.getName().replace(" ", "") + "信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}

		
		cusInfo.setName(name);
		cusInfo.setSim(sim);
		cusInfo.setCompany(companyEv.getValueEt().getText().toString());
		cusInfo.setEmail(email);
		cusInfo.setTelephone(telephoneEv.getValueEt().getText().toString());
		cusInfo.setPost(postEv.getValueEt().getText().toString());
		cusInfo.setAddress(address);
		cusInfo.setLongitude(longitude);
		cusInfo.setLatitude(latitude);
		cusInfo.setProvince(province);
		cusInfo.setTrade(trade);
		
		// Status "1" is set on every save, in both add and edit mode.
		cusInfo.setStatus("1");

		if (null != photoBitmap && !photoBitmap.isRecycled()) {
			cusInfo.setIconBy(ImageUtil.bitmapToBytes(photoBitmap));
		}
		
		// Attributes are cleared before they are rebuilt, so repeated saves do not pile up
		// duplicates. Every attribute entry is added, empty values included.
		cusInfo.clearAttrInfo();
		for(Map.Entry<String, BaseSelfControlInfoEntry> entry : extensionInfos.entrySet()){
			BaseSelfControlInfoEntry info = entry.getValue();
			if(info instanceof SimpleEditTextEntry){
				SimpleEditTextEntry ev = (SimpleEditTextEntry)info;
				String tagID = ev.getTagId();
				String value = ev.getValueEt().getText().toString();
				cusInfo.addAttrInfo(new AttrInfo(tagID, value));
			}else if(info instanceof DateInfoEntry){
				DateInfoEntry ev = (DateInfoEntry)info;
				String tagID = ev.getTagId();
				String value = ev.getValueEt().getText().toString();
				cusInfo.addAttrInfo(new AttrInfo(tagID, value));
			}
		}
		
		// A mobile number that fails the phone check does not block the save; the user gets a
		// confirm dialog that can still send the data.
		if(!StringUtil.isMobilePhone(sim)){
			wrongPhone(flag);
		}else{
			transData(flag);
		}
	}
	
	/**
	 * Both listener setters need findCustomerInfo to have created titleInfo and latitudeTv first.
	 */
	public void setPhotoOnClickListener(View.OnClickListener mOnClickListener){
		titleInfo.setPhotoOnClickListener(mOnClickListener);
	}
	
	public void setLocBtnOnClickListener(View.OnClickListener mOnClickListener) {
		latitudeTv.setLocBtnOnClickListener(mOnClickListener);
	}
	
	/**
	 * What codes for UIHandler. RELOC and the two dialog codes are public, while the timeout and
	 * fix-found codes are used only inside this class.
	 */
	public static final int SHOW_OPENGPS_DIALOG = 1;
	public static final int NOT_FOUND_SATELLITE = 2;
	public static final int RELOC = 10;
	private static final int MESSAGE_LOCATION_OVERTIME = 6;
	private static final int MESSAGE_LOCATION_GET = 8;
	private static final int phone_fail = 9;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that builds this ability, and every message below runs there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * Last fix as text, written by the location callbacks and read by findCustomerInfo,
	 * startLocationListener and readContactInfo.
	 */
	String latitude = "";
	String longitude = "";
	private LocationManager locationManager;
	
	// 1:定位中 2:定位失败 3:定位成功
	int flag = 1;
	
	/**
	 * Interrupted by stopLocationListener when set; nothing in this class assigns it.
	 */
	Thread locationOvertimeThread;
	
	class UIHandler extends Handler {
		private UIHandler() {
		}

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case RELOC:
				// Asks for GPS updates again at least 100 * 1000 ms = 100 s apart and 500 m apart,
				// delivered to locationListener.
				locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
				// 从gps获取经纬度
				String provider = LocationManager.GPS_PROVIDER;
				locationManager.requestLocationUpdates(provider, 100 * 1000, 500, locationListener);
				break;
			case SHOW_OPENGPS_DIALOG:
				// The dialog cannot be cancelled by the back key, so the user must press either
				// the settings button or the cancel button.
				new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("提示").setMessage("没有打开GPS,请点击设置打开GPS,然后重新定位")
						.setNegativeButton("设置", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// NEW_TASK is set on the intent that opens the location settings
								// screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									mActivity.startActivity(intent);
								} catch (ActivityNotFoundException ex) {
									// The Android SDK doc says that the
									// location settings activity
									// may not be found. In that case
									// show the general settings.

									// General settings activity
									intent.setAction(Settings.ACTION_SETTINGS);
									try {
										mActivity.startActivity(intent);
									} catch (Exception e) {
									}
								}
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case phone_fail:

				break;

			// Timeout or failure: listening stops, flag becomes 2 so a later blank form shows the
			// error tip, and both coordinate fields show that tip now.
			case MESSAGE_LOCATION_OVERTIME:
				stopLocationListener();
				flag = 2;
				longitudeTv.setValue(mActivity.getString(R.string.tip_location_err));
				latitudeTv.setValue(mActivity.getString(R.string.tip_location_err));
				break;
			// Shows the fix already stored in the fields; flag was set to 3 before this message
			// was posted.
			case MESSAGE_LOCATION_GET:
				stopLocationListener();
				longitudeTv.setValue(longitude);
				latitudeTv.setValue(latitude);
				break;
			case NOT_FOUND_SATELLITE:
				new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("提示").setMessage("GPS信号太差,没有搜到卫星,请在室外或者信号好的地方重试.")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			}
		}
	}
	
	/** google GPS定位监听 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String s, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			getLoc(location);
			Log.d(AppConfig2.logTag, "通过GPS获取");
			GoogleGPSBuilder.removeLocationListener(context, locationListener);
		}
	};
	
	/**
	 * Shared by the live GPS listener and the cached-location callback. A null location reports
	 * failure and then posts RELOC, which registers GPS updates again; a real one stores the
	 * coordinates and posts the success message.
	 */
	private void getLoc(Location location){
		if (location == null) {
			Log.d(AppConfig2.logTag, "google定位失败原因location = null");
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			mUIHandler.sendEmptyMessage(RELOC);
		} else {
			flag = 3;
            // Coordinates are stored as text with StringUtil.parseStringFromDouble, the same form
            // that saveCustomInfo later tests with isNum.
            latitude = StringUtil.parseStringFromDouble(location.getLatitude());
            longitude = StringUtil.parseStringFromDouble(location.getLongitude());
           
            Log.d(AppConfig2.logTag, "google 定位成功 latitude="+latitude+" longitude="+longitude+"时间:"+StringUtil.getNowTime(new Date()));
            
            mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
		}
	}
	
	/**
	 * 更新定位信息
	 * 
	 * @param location
	 */
	private void updateToNewLocation(MapLocation location) {
		if (location != null) {
			double locLatitude = location.getLatitude();
			double locLongitude = location.getLongitude();

			String latitude = StringUtil.parseStringFromDouble(locLatitude);
			String longitude = StringUtil.parseStringFromDouble(locLongitude);

			if (latitude != null && latitude.length() > 0) {
				latitudeTv.setValue(latitude);
			} else {
				latitudeTv.setValue(mActivity.getString(R.string.tip_location_geting));
			}

			if (longitude != null && longitude.length() > 0) {
				longitudeTv.setValue(longitude);
			} else {
				longitudeTv.setValue(mActivity.getString(R.string.tip_location_geting));
			}
		}
	}

	/**
	 * Starts one location attempt. With ONLY_GPS_LOC set it uses the platform GPS, or shows the
	 * open-GPS dialog when GPS is off; otherwise it uses MapLocator.
	 */
	public void startLocationListener() {
		// 控制只通过GPS定位还是 GPS定位没信息就进行网络定位
		if (OnlocContants.ONLY_GPS_LOC) {
			if(GoogleGPSBuilder.isGPSOpen(mActivity)){
				// The offline listener gets a cached location, which goes through the same getLoc
				// path as a live fix.
				GoogleGPSBuilder.requestLocation(mActivity, locationListener, new GoogleGPSBuilder.OfflineLocationListener() {
					@Override
					public void offlineLocation(Location location) {
						getLoc(location);
						Log.d(AppConfig2.logTag, "通过缓存获取");
					}
				});
			}else{
				Message message = new Message();
				message.what = SHOW_OPENGPS_DIALOG;
				mUIHandler.sendMessage(message);
			}
		} else {
			
			// State returns to pending. The fields keep an earlier fix when one is held and
			// otherwise show the locating tip until bdListener answers.
			flag = 1;
			
			if (latitude != null && latitude.length() > 0) {
				latitudeTv.setValue(latitude);
			} else {
				latitudeTv.setValue(mActivity.getString(R.string.tip_location_geting));
			}
			if (longitude != null && longitude.length() > 0) {
				longitudeTv.setValue(longitude);
			} else {
				longitudeTv.setValue(mActivity.getString(R.string.tip_location_geting));
			}
			initLoc();
		}
	}
	
	/** 定位监听 */
	MapLocationListener bdListener = new MapLocationListener() {
		public void locFinish(MapLocation location) {
			if(null == location){
				Log.d(AppConfig2.logTag, "定位失败原因location = null");
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}else if( !(MapLocator.isGpsLocation(location))
					&& !(MapLocator.isNetworkLocation(location))){
				Log.d(AppConfig2.logTag, "定位失败原因=" + location.getLocType());
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}else{
				// Builds a diagnostic line for the log only; it does not affect the stored
				// coordinates.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\\error code : ");
				sb.append(location.getLocType());
				sb.append("\\latitude : ");
				sb.append(location.getLatitude());
				sb.append("\\lontitude : ");
				sb.append(location.getLongitude());
				sb.append("\\radius : ");
				sb.append(location.getRadius());
				if (MapLocator.isGpsLocation(location)) {
					sb.append("\\speed : ");
					sb.append(location.getSpeed());
					sb.append("\\satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(location)) {
					sb.append("\\addr : ");
					sb.append(location.getAddrStr());
				}
				Log.d(AppConfig2.logTag, "sb.toString()="+sb.toString());
				flag = 3;
				// The map result goes through two conversions:
				// BaiduCoordinateConverter.baiduToMars returns latitude at [0] and longitude at
				// [1], and Mars2Wgs.latlon02To84 then converts a "longitude,latitude" string.
				double[] marsCoord = BaiduCoordinateConverter.baiduToMars(location.getLatitude(), location.getLongitude());
				latitude = marsCoord[0]+"";
				longitude = marsCoord[1]+"";
				
				// 转换为84坐标
				String tempCoords = longitude.concat(",").concat(latitude);
				String coords = Mars2Wgs.latlon02To84(tempCoords);
				// The converted string is split at its first comma, so a result of "116.3,39.9"
				// gives longitude "116.3" and latitude "39.9". A null result or one without a
				// comma after index 0 leaves the unconverted values in place.
				if (coords!=null && (coords.indexOf(",") > 0)) {
					longitude = coords.substring(0, coords.indexOf(","));
					latitude = coords.substring(coords.indexOf(",") + ",".length());
				}
				Log.d(AppConfig2.logTag, "经纬度转换前=" +tempCoords + " 后=" +coords + " longitude=" +longitude + " latitude=" +latitude);
				
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
				stopLocationListener();
			}
		}
	};
	
	/**
	 * Passes null as the first argument and bdListener as the callback for the result.
	 */
	private void initLoc() {
		MapLocator.getInstance().startLocation(null, bdListener);
	}

	/**
	 * Removes bdListener from the shared MapLocator instance. It does not remove the platform GPS
	 * listener, which removes itself in onLocationChanged.
	 */
	public void stopLocationListener() {
		if (locationOvertimeThread != null) {
			locationOvertimeThread.interrupt();
		}
		MapLocator.getInstance().removeListener(bdListener);
	}
	
	/**
	 * The confirm button still calls transData with the original mode, and the cancel button only
	 * closes the dialog, so nothing is sent.
	 */
	private void wrongPhone(final int n) {
		new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(mActivity.getResources().getString(R.string.tip_motion))
		.setMessage(mActivity.getResources().getString(R.string.phoneerror))
		.setNegativeButton(mActivity.getResources().getString(R.string.w_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				transData(n);
			}
		})
		.setPositiveButton(mActivity.getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	/**
	 * 数据传输
	 * @param n	0:新建客户发送^1:编辑客户信息发送
	 */
	private void transData(int n) {
		// Any n other than 0 or 1 sends nothing. In both branches the local database changes only
		// after the server replies with status "1", and the reply message is passed to the
		// activity in either outcome.
		if (n == 0) {// 0:添加客户
			new NetInterfaceWithUI(mActivity, new NetInterfaceWithUI.NetInterfaceListener() {
				@Override
				public void finish(NetInterfaceStatusDataStruct dataStruct) {
					String rst = dataStruct.getStatus();
					Message msg = new Message();
					if ("1".equals(rst)) {
						String myCustomID = (String) dataStruct.getObj();
						// For a new customer, the server returns the customer number in the
						// response object. It is stored before the local insert, so the local row
						// carries it.
						cusInfo.setNumber(myCustomID);
						dbAdapter.saveCustomInfo(cusInfo);
						msg.what = CustomerInfoAddUpdateActivity.MESSAGE_SUCCESS;
						msg.obj = dataStruct.getMessage();
						((CustomerInfoAddUpdateActivity) mActivity).sendEmptyMessage(msg);
					} else {
						msg.what = CustomerInfoAddUpdateActivity.MESSAGE_ERROR;
						msg.obj = dataStruct.getMessage();
						((CustomerInfoAddUpdateActivity) mActivity).sendEmptyMessage(msg);
					}
				}
			}).customerInfoAddUpload(cusInfo);
		} else if (1 == n) {// 1:更新客户信息
			new NetInterfaceWithUI(mActivity, new NetInterfaceWithUI.NetInterfaceListener() {
				@Override
				public void finish(NetInterfaceStatusDataStruct dataStruct) {
					String rst = dataStruct.getStatus();
					Message msg = new Message();
					if ("1".equals(rst)) {
						// The update writes cusInfo as it stands, including the id and version
						// loaded by findCustomerInfo.
						dbAdapter.changeCustomInfo(cusInfo);
						msg.what = CustomerInfoAddUpdateActivity.MESSAGE_SUCCESS;
						msg.obj = dataStruct.getMessage();
						((CustomerInfoAddUpdateActivity) mActivity).sendEmptyMessage(msg);
					} else {
						msg.what = CustomerInfoAddUpdateActivity.MESSAGE_ERROR;
						msg.obj = dataStruct.getMessage();
						((CustomerInfoAddUpdateActivity) mActivity).sendEmptyMessage(msg);
					}
				}
			}).customerInfoUpdateUpload(cusInfo);
		}
	}
}
