/*
 * Form for adding a shipping address or editing one passed in the launching intent under
 * "addressData". A contact picker fills name and phone, and an area picker fills the area text and
 * areaCode. Saving checks that each field is filled. A background thread then calls
 * OnconServiceClient to add or update the address and posts the ServiceResult to
 * AddAddressHandler. On the main thread the handler closes the form on success or shows the
 * server's message on failure. editMode, chosen when the intent is read, decides which service
 * call is made.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AddressData;

import java.lang.ref.WeakReference;

import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

public class AddAddressActivity extends BaseActivity{

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText postalCodeEdit;
	private TextView areaView;
	private ImageView nameImage;
	
	/**
	 * District code returned by the area picker; stays null until a pick comes back.
	 */
	private String areaCode;
	private AddressData addressData;
	/**
	 * Set once in loadAddressData when the intent carries an address; selects update instead of
	 * add when saving.
	 */
	private boolean editMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initViews();
		loadAddressData();
		initPickContactListener();
	}
	
	private void setLayout(){
		this.setContentView(R.layout.activity_add_address);
	}
	
	private void initViews(){
		nameEdit = (EditText) findViewById(R.id.name_value);
		phoneEdit = (EditText)findViewById(R.id.phone_value);
		addressEdit = (EditText)findViewById(R.id.detail_address_value);
		postalCodeEdit = (EditText)findViewById(R.id.postal_code_value);
		areaView = (TextView)findViewById(R.id.area_value);
		nameImage = (ImageView)findViewById(R.id.name_img);
	}
	
	private void loadAddressData(){
		Intent intent = getIntent();
		if(intent != null){
			try {
				// Any exception here is caught; an extra that is not an AddressData leaves
				// editMode true with addressData null, which the save path answers with a failure
				// toast.
				if(intent.getSerializableExtra("addressData") != null){
					editMode = true;
					addressData = (AddressData)intent.getSerializableExtra("addressData");
					nameEdit.setText(addressData.name);
					phoneEdit.setText(addressData.mobile);
					addressEdit.setText(addressData.address);
					postalCodeEdit.setText(addressData.postcode);
					areaView.setText(addressData.district_zh_cn);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
				
	}
	
	private void initPickContactListener(){
		nameImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Request code 1000 is shared with the area picker; onActivityResult tells the two
				// apart by result code.
				startActivityForResult(inte, 1000);
			}
		});
	}
	
	
	/**
	 * Reads HAS_PHONE_NUMBER from the picked contact row, which the caller must already have moved
	 * to. If it is positive, queries the phone table for that contact id and returns "name,number"
	 * from the phone rows, or an empty string when the contact has no usable number.
	 */
	private String getContactNameAndPhone(Cursor cursor) {
		String contactName = "";
        // 取得联系人号码  
        Cursor phone = null;
        int PhoneNumberColumnIndex = cursor  
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);  
        int hasPhoneNumber = cursor.getInt(PhoneNumberColumnIndex);  
        if (hasPhoneNumber > 0) {  
            // 取得联系人id  
            String con_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
            phone = getContentResolver().query(  
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
                    null,  
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID  
                            + " = " + con_id, null, null);// 根据id取得某个联系人的电话号码的cursor; 
            if(phone.moveToFirst()) {
            	for (;!phone.isAfterLast();) {  
	                 int phoneNameColumnIndex = phone  
	                 .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);  
	                 String phoneNum = phone  
	                 .getString(phone  
	                         .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
	                 String phoneName = phone.getString(phoneNameColumnIndex);
	                 // Every valid row overwrites contactName, so the last one wins: a contact
	                 // with numbers 111 then 222 yields "Ann,222".
	                 if (!TextUtils.isEmpty(phoneName) && !TextUtils.isEmpty(phoneNum)) {
	                	 contactName = phoneName+","+phoneNum;
					}
	                 
	                 phone.moveToNext();
	              }
            	 
	              if (!phone.isClosed()) {
	            	  phone.close();
              }
            }
       
        }
        
        return contactName;
	}
	
	/**
	 * Sends the edited address from a worker thread and reports with message 3 on success or 4 on
	 * failure; the progress dialog stays until the handler hides it.
	 */
	private void updateAddress(final AddressData data){
		
		showProgressDialog(R.string.wait, false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OnconServiceClient client = new OnconServiceClient(AddAddressActivity.this);
				ServiceResult result = client.updateShippingAddress(data);
				
				// Only code "0" counts as success; comparing from the literal sends a null code to
				// the failure branch instead of throwing.
				if("0".equals(result.getCode())){
					Message message = Message.obtain();
					message.obj = result;
					message.what = 3;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.obj = result;
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as updateAddress for a new address, reporting with message 1 on success or 2 on
	 * failure.
	 */
	private void addAddress(final AddressData data){
		
		showProgressDialog(R.string.wait, false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OnconServiceClient client = new OnconServiceClient(AddAddressActivity.this);
				ServiceResult result = client.addShippingAddress(data);
				
				if("0".equals(result.getCode())){
					Message message = Message.obtain();
					message.obj = result;
					message.what = 1;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.obj = result;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Switches on resultCode, not requestCode: RESULT_OK is treated as the contact picker,
		 // while 10001 carries areaInfo and areaCode extras from the area picker.
		 switch (resultCode) {  
			case RESULT_OK:  
	            Uri uri = data.getData();  
	            Cursor cursor = managedQuery(uri, null, null, null, null);  
	            cursor.moveToFirst();  
	            String nameAndPhone = getContactNameAndPhone(cursor);
	            // "Ann,555" splits into name Ann and phone 555; an empty result from
	            // getContactNameAndPhone has no comma and gives the format error toast.
	            if(nameAndPhone.contains(",")){
	            	String[] namePhones = nameAndPhone.split(",");
	            	nameEdit.setText(namePhones[0]);
	            	phoneEdit.setText(namePhones[1]);
	            }else{
	            	toastToMessage(getResources().getString(R.string.userinfo_data_format_error));
	            }
	            if(cursor != null)
	            	cursor.close();
	            
	           break;
	       case 10001:
	    	   String areaInfo = data.getStringExtra("areaInfo");
	    	   areaCode = data.getStringExtra("areaCode");
	    	   areaView.setText(areaInfo);
	       default:
	           break;
		 }
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.common_title_TV_left){
			hideKeyboard(this, nameEdit);
			finish();
		}else if(id == R.id.common_title_TV_right){
			// Fields are checked in form order, and the first empty one stops the save with its
			// own toast.
			if(TextUtils.isEmpty(nameEdit.getText().toString())){
				toastToMessage(getResources().getString(R.string.userinfo_name_null));
				return;
			}
			if(TextUtils.isEmpty(phoneEdit.getText().toString())){
				toastToMessage(getResources().getString(R.string.userinfo_phone_null));
				return;
			}
			if(TextUtils.isEmpty(areaView.getText().toString())){
				toastToMessage(getResources().getString(R.string.userinfo_area_null));
				return;
			}
			if(TextUtils.isEmpty(addressEdit.getText().toString())){
				toastToMessage(getResources().getString(R.string.userinfo_address_null));
				return;
			}
			if(TextUtils.isEmpty(postalCodeEdit.getText().toString())){
				toastToMessage(getResources().getString(R.string.userinfo_post_null));
				return;
			}
			
			// Edit mode changes the intent's AddressData in place and sends that same object to
			// the update call.
			if(editMode){
				if(addressData != null){
					addressData.name = nameEdit.getText().toString();
					addressData.mobile = phoneEdit.getText().toString();
					// areaCode is set only by the area picker result, so an edit without picking
					// again keeps the existing district.
					if(areaCode != null){
						addressData.district = areaCode;
					}
					addressData.address = addressEdit.getText().toString();
					addressData.postcode = postalCodeEdit.getText().toString();
					updateAddress(addressData);
				}else{
					toastToMessage(getResources().getString(R.string.sync_msg_fails));
				}
			}else{
				// Add mode builds a fresh AddressData, taking the district from areaCode.
				AddressData data = new AddressData();
				data.name = nameEdit.getText().toString();
				data.mobile = phoneEdit.getText().toString();
				data.district = areaCode;
				data.address = addressEdit.getText().toString();
				data.postcode = postalCodeEdit.getText().toString();
				addAddress(data);
			}
			
		}else if(id == R.id.area){
			Intent intent = new Intent(this, SettingAreaActivity.class);
			startActivityForResult(intent, 1000);
		}
		
	}
	
	/**
	 * Created with the activity, so it handles worker results on the thread that built the
	 * activity; it holds the activity only weakly.
	 */
	private AddAddressHandler handler = new AddAddressHandler(this);
	
	static class AddAddressHandler extends Handler{
	    WeakReference<AddAddressActivity> activityRef;
	    AddAddressHandler(AddAddressActivity  activity){
		    activityRef = new WeakReference<AddAddressActivity>(activity);
		}
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	AddAddressActivity activity = activityRef.get();
	    	ServiceResult result = (ServiceResult)msg.obj;
	        // 1 and 3 are successes that hide the dialog and keyboard and close the form; 2 and 4
	        // are failures that keep the form open.
	        switch (msg.what) {
	        case 1:
	        	activity.hideProgressDialog();
	        	activity.hideKeyboard(activity, activity.nameEdit);
	        	activity.finish();
	        	break;
	        case 2:
	        	activity.hideProgressDialog();
	        	// Falls back to the no-response string when the server gave no message.
	        	if(TextUtils.isEmpty(result.getMessage()))
	        		activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
	        	else
	        		activity.toastToMessage(result.getMessage());
	        	break;
	        case 3:
	        	activity.hideProgressDialog();
	        	activity.hideKeyboard(activity, activity.nameEdit);
	        	activity.editMode = false;
	        	activity.finish();
	        	break;
	        case 4:
	        	activity.hideProgressDialog();
	        	if(TextUtils.isEmpty(result.getMessage()))
	        		activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
	        	else
	        		activity.toastToMessage(result.getMessage());
	        	break;
	        }
	    }
	}
	
}
