/*
 * Lists the user's shipping addresses and reloads them from the service each time the screen
 * resumes. The user can open an address to edit it, add a new one, or delete one through a
 * long-press menu. Loading and deleting each call OnconServiceClient on a new thread and post the
 * ServiceResult to AddressHandler with a what code: 1 for loaded, 2 for load failed, 3 for deleted
 * and 4 for delete failed. All changes to addressList, adapter and the progress dialog happen in
 * that handler, on the main thread.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AddressData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AddressAdapter;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

/**
 * 收发货地址
 * 
 */
public class SettingRecGoodsActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<AddressData> addressList;
	private AddressAdapter adapter;
	private AlertDialog.Builder menuDialog;
	private String[] menuItems;
	/**
	 * The handler holds the activity only weakly, so queued results do not keep a finished screen
	 * in memory.
	 */
	private AddressHandler handler = new AddressHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that adding or editing an address in AddAddressActivity
		// shows up when the user comes back.
		refreshData();
	}

	private void initLayout() {
		setContentView(R.layout.activity_setting_recgoods);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.All_Rec_List);
		menuDialog = new AlertDialog.Builder(this);
		// In the long-press menu, index 0 is delete; choosing any other item does nothing.
		menuItems = this.getResources().getStringArray(R.array.address_menu);
	}
	
	private void refreshData(){
		fetchAddressList();
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(SettingRecGoodsActivity.this, AddAddressActivity.class);
				AddressData addressData = (AddressData) adapter.getItem(position);
				// The tapped AddressData travels as an intent extra, so AddAddressActivity gets a
				// serialized copy rather than the list's own object.
				intent.putExtra("addressData", addressData);
				startActivity(intent);
			}
		});
		
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, final int position, long arg3) {
				menuDialog.setItems(menuItems,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// position is captured at the long press, but the id is read
									// from the adapter only when delete is chosen.
									deleteAddress(position, ((AddressData) adapter.getItem(position)).id);
								}
							}
						});
				menuDialog.show();
				return true;
			}
		});

	}

	private void fetchAddressList(){
		showProgressDialog(R.string.wait,false);
		new Thread(new Runnable() {
			public void run() {
				OnconServiceClient dataManager = new OnconServiceClient(SettingRecGoodsActivity.this);
				ServiceResult sr = dataManager.getAddressList();
				// Success here is code "0", and every other code is reported as what 2.
				if("0".equals(sr.getCode())){
					Message message = Message.obtain();
					message.obj = sr;
					message.what = 1;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.obj = sr;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	private void deleteAddress(final int position, final String addressId){
		showProgressDialog(R.string.wait,false);
		new Thread(new Runnable() {
			public void run() {
				OnconServiceClient dataManager = new OnconServiceClient(SettingRecGoodsActivity.this);
				ServiceResult sr = dataManager.deleteAddress(addressId);
				if("0".equals(sr.getCode())){
					Message message = Message.obtain();
					message.obj = sr;
					// The row position is carried in arg1 so case 3 can remove that row locally
					// without fetching the list again.
					message.arg1 = position;
					message.what = 3;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.obj = sr;
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.common_title_TV_left) {
			finish();
		} else if (viewId == R.id.common_title_TV_right) {
			Intent intent = new Intent(SettingRecGoodsActivity.this, AddAddressActivity.class);
			startActivity(intent);
		}
	}
	
	static class AddressHandler extends Handler{
		WeakReference<SettingRecGoodsActivity> activityRef;
		AddressHandler(SettingRecGoodsActivity activity){
			activityRef = new WeakReference<SettingRecGoodsActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingRecGoodsActivity activity = activityRef.get();
			// Every case expects a ServiceResult in msg.obj, because both worker threads always
			// attach one.
			ServiceResult sr = (ServiceResult)msg.obj;
			switch(msg.what){
			case 1:
				activity.hideProgressDialog();
				// Replaces the whole list with the server's data, cast unchecked to a list of
				// AddressData.
				activity.addressList =  (ArrayList<AddressData>)sr.getData();
				// An empty or null list shows a toast and replaces the old adapter with an empty
				// one, so rows from an earlier load are cleared.
				if(activity.addressList!=null&&activity.addressList.size()>0){
					activity.adapter = new AddressAdapter(activity,activity.addressList);
					activity.listView.setAdapter(activity.adapter);
				}else{
					activity.adapter = new AddressAdapter(activity,new ArrayList<AddressData>());
					activity.listView.setAdapter(activity.adapter);
					activity.toastToMessage(activity.getResources().getString(R.string.no_data));
				}
				activity.hideProgressDialog();
				break;
			case 2:
				activity.hideProgressDialog();
				// An empty server message falls back to a generic no-response string, so the user
				// always sees some text.
				if (TextUtils.isEmpty(sr.getMessage())) {
					activity.toastToMessage(activity.getResources()
							.getString(R.string.enter_error_servernoresponse));
				} else {
					activity.toastToMessage(sr.getMessage());
				}
				break;
			case 3:
				if (activity.addressList != null&& activity.addressList.size() >= 0) {
					// Assumes the adapter was created by a successful load; otherwise adapter is
					// null here.
					activity.addressList.remove(msg.arg1);
					activity.adapter.setAddresses(activity.addressList);
				}else{
					activity.toastToMessage(activity.getResources().getString(R.string.no_data));
				}
				activity.hideProgressDialog();
				break;
			case 4:
				activity.hideProgressDialog();
				if (TextUtils.isEmpty(sr.getMessage())) {
					activity.toastToMessage(activity.getResources()
							.getString(R.string.enter_error_servernoresponse));
				} else {
					activity.toastToMessage(sr.getMessage());
				}
				break;
			}
		}
	}

}
