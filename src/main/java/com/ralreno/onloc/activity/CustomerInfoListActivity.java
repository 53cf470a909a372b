/*
 * Shows the customer list that CustomerInfoListActivity gets from its ability, and checks the
 * phone's account state before it asks the server to validate customer data. Network and
 * authentication callbacks never touch the UI directly. They post messages to mHandler, which
 * stops the title refresh animation and then shows an error dialog, starts another request or
 * redraws the list. The title's left button runs the validation again and its right button opens
 * the add screen. Tapping a row opens that customer's detail screen.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.CustomerInfoListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.CustomerListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.StringUtils;

public class CustomerInfoListActivity extends BaseActivity implements AuthenUserListener {
	private RefreshTitleView mTitleView;
	private CustomerListView mCustomListView;
	private ArrayList<CommonListItemEntry> entryList;
	private final static int MESSAGE_NETWORK_OVER = 1;
	private final static int MESSAGE_IF_AUTHENSUC = 2;
	private final static int MESSAGE_WONLOC_DESPONSE = 3;
	public final static int MESSAGE_SUCCESS = 0;

	/**
	 * Every message first ends the refresh animation, including the ones that go on to call
	 * startRequestData. That method starts the animation again after issuing the request, so the
	 * spinner stays visible while the request runs.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mTitleView.endRefreshAnimation();
			switch (msg.what) {
				case MESSAGE_NETWORK_OVER:
					publicDilog(msg);
					break;
				case MESSAGE_IF_AUTHENSUC:
					// The request is repeated only when the inherited fromChannel is non-null, but
					// publicSuc runs after every successful authentication.
					if(fromChannel!=null){
						startRequestData();
					}
					publicSuc();
					break;
				case MESSAGE_WONLOC_DESPONSE:
					startRequestData();
					break;
				case MESSAGE_SUCCESS:
					// onRefresh calls the base refresh and then postInvalidate on the list, so the
					// list is redrawn from its current entries.
					CustomerInfoListActivity.this.onRefresh();;
					publicSuc();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is set before super.onCreate, so any use of it during the base class's setup
		// sees this activity and not null.
		context=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new CustomerInfoListAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info_list);
	}

	@Override
	public void initViews() {
		mCustomListView = (CustomerListView) findViewById(R.id.cuslist_list_cv);
		mTitleView = (RefreshTitleView) findViewById(R.id.custlist_title_titlev);
		entryList = new ArrayList<>();
	}

	/**
	 * Status "1" posts MESSAGE_SUCCESS, which refreshes the list. Any other status posts
	 * MESSAGE_NETWORK_OVER with the server's message as obj, which publicDilog then shows.
	 */
	private void startRequestData(){
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				if ("1".equals(netInterfaceStatusDataStruct.getStatus())) {
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = MESSAGE_NETWORK_OVER;
					msg.obj = netInterfaceStatusDataStruct.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).customerInfoValidate();
		mTitleView.startRefreshAnimation();
	}
	
	@Override
	public void setValues() {
		// Replaces the empty list made in initViews with the customers loaded by the ability, then
		// hands that list to the view.
		entryList = ((CustomerInfoListAbility)mAbility).findCustomerList();
		mCustomListView.setEntryList(entryList);
	}

	@Override
	public void setListeners() {
		// Status "1" starts the location service and requests data. "2" reports that no account is
		// open. "3" tries to open an account with the IMEI and the bound phone number, with null
		// turned into an empty string, and handles that reply the same way. "4" reports an IMEI
		// mismatch. Any other status does nothing.
		w_getMobileState(new OngetMobileStatesListener() {
			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				if ("1".equals(netInterfaceStatusDataStruct.getStatus())) {
					AppUtil.startOnLocService(CustomerInfoListActivity.this);
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if ("2".equals(netInterfaceStatusDataStruct.getStatus())) {
					showNoOpenAccount(StringUtil.repNull(netInterfaceStatusDataStruct.getMessage()));
				} else if ("3".equals(netInterfaceStatusDataStruct.getStatus())) {
					String imei = DeviceUtils.getIMEI(context);
					if (netInterface == null) {
						netInterface = new NetInterface(CustomerInfoListActivity.this);
					}
					NetInterfaceStatusDataStruct struct = netInterface.mobileOpenAccount(imei,
							StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber()));
					if ("1".equals(struct.getStatus())) {
						AppUtil.startOnLocService(CustomerInfoListActivity.this);
						mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					} else if ("4".equals(struct.getStatus())) {
						showNoMatchIMEI(StringUtil.repNull(struct.getMessage()));
					} else {
						showNoNet(StringUtils.nullToEmpty(struct.getMessage()));
					}
				} else if ("4".equals(netInterfaceStatusDataStruct.getStatus())) {
					showNoMatchIMEI(StringUtil.repNull(netInterfaceStatusDataStruct.getMessage()));
				}
			}
		});

		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startRequestData();
			}
		});
		
		mCustomListView.getDataListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int position, long arg3) {
				
				Intent mIntent=new Intent(CustomerInfoListActivity.this, CustomerInfoActivity.class);
				// The entry is read from the adapter's own list, so the position matches what is
				// on screen even if entryList has been replaced.
				CommonListAdapter mAdapter=(CommonListAdapter) mCustomListView.getDataListView().getAdapter();
				CommonListItemEntry mEntry=mAdapter.getList().get(position);
				mIntent.putExtra("CUST_ID", mEntry.getTagId());
				mIntent.putExtra("CUST_NUMBER", mEntry.getTagNumber());
				mIntent.putExtra("SYNCH_STATUS", mEntry.getSpecialTag());
				CustomerInfoListActivity.this.startActivity(mIntent);
				CustomerInfoListActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(CustomerInfoListActivity.this, CustomerInfoAddUpdateActivity.class);
				mIntent.putExtra("TYPE", CustomerInfoAddUpdateActivity.ADD_TYPE);
				// Opens the add screen in ADD_TYPE mode with request code 1003.
				CustomerInfoListActivity.this.startActivityForResult(mIntent, 1003);
				CustomerInfoListActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});	
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		mCustomListView.postInvalidate();
	}

	@Override
	public void authenSuc() {
		// Sends the result through mHandler instead of acting here, so the follow-up runs on the
		// handler's thread like every other result.
		mHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}

	@Override
	public void authenFail(String error) {
		// An authentication error takes the same dialog path as a failed request, with the error
		// text as obj.
		Message msg = new Message();
		msg.obj = error;
		msg.what = MESSAGE_NETWORK_OVER;
		mHandler.sendMessage(msg);
	}
}
