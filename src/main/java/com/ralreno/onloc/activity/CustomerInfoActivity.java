/*
 * Shows one customer's attributes with an optional group label, and refreshes them from the
 * server. initViews reads the customer id, number, sync status, group name and COME_FROM from the
 * intent, then immediately sends customerInfoGetById while the title spins. The network listener
 * reports back through mHandler, which stops the spinner and refreshes the list only when the
 * status was "1". setValues fills the list from CustomerInfoAbility.findCustomerById. COME_FROM
 * decides whether the left title button re-requests (0) or closes the screen (1). The right button
 * opens CustomerInfoAddUpdateActivity in update mode for the same customer.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.CustomerInfoAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

import unnamed.StringUtils;

/**
 * 
 * 客户信息页面
 *
 */
public class CustomerInfoActivity extends BaseActivity{
	public static final int MESSAGE_SUCCESS = 0; //同步信息成功
	private static final int MESSAGE_NETWORK_OVER = 1; //同步失败
	
	private RefreshTitleView mTitleView;
	private SelfControlInfoListView mListView;
	private SelfControlInfoAdapter mSelfControlInfoAdapter;
	private ArrayList<BaseSelfControlInfoEntry> dataList;
	private int custId;
	private TextView mCustGroupName;
	private String custNumber;
	private String synchStatus; //同步状态
	private String custGroupName;
	private int come_from = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new CustomerInfoAbility(CustomerInfoActivity.this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info);
	}
	
	/**
	 * 处理网络返回消息
	 */
	private Handler mHandler = new Handler(){
		// This Handler is created in a field initializer, so it is bound to the main thread's
		// looper and touches the title view there, whatever thread the network listener calls back
		// on.
		@Override
		public void handleMessage(Message msg) {
			// The refresh animation stops for every message, so a failed request also ends the
			// spinner; only MESSAGE_SUCCESS goes on to refresh.
			mTitleView.endRefreshAnimation();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				onRefresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initViews() {
		mListView = (SelfControlInfoListView) findViewById(R.id.custinfo_attrs_tlv);
		mTitleView = (RefreshTitleView) findViewById(R.id.custinfo_title_titlev);
		mCustGroupName = (TextView) findViewById(R.id.custinfo_group_name);
		Intent intent = getIntent();
		custId = intent.getIntExtra("CUST_ID", 0);
		custNumber = intent.getStringExtra("CUST_NUMBER");
		synchStatus = intent.getStringExtra("SYNCH_STATUS");
		custGroupName = intent.getStringExtra("CUST_GROUP_NAME"); //客户分组名
		come_from = intent.getIntExtra("COME_FROM",0);
		// The request needs custNumber and custId from the lines above, and mTitleView from the
		// findViewById calls, so it has to stay after them.
		startRequestData();
	}
	
	/**
	 * 标题刷新
	 */
	private void startRequestData() {

		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener(){
			@Override
			public void finish(NetInterfaceStatusDataStruct struct) {
				// Only the exact status "1" counts as success; any other value, including null, is
				// sent as MESSAGE_NETWORK_OVER.
				if("1".equals(struct.getStatus()))
				{
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				}
				else
				{
					mHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
				}
			}
		}).customerInfoGetById(custNumber,custId);
		mTitleView.startRefreshAnimation();
	
	}
	
	@Override
	public void setValues() {
		// The group label is shown only for a non-empty name; otherwise its visibility is left as
		// the layout sets it.
		if (!StringUtils.isEmpty(custGroupName)) {
			mCustGroupName.setText(custGroupName);
			mCustGroupName.setVisibility(View.VISIBLE);
		}
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(CustomerInfoActivity.this);
		// Uses custId from the CUST_ID extra, which is 0 when the extra was missing.
		dataList = ((CustomerInfoAbility) mAbility).findCustomerById(custId);
		mSelfControlInfoAdapter.setList(dataList);
		mListView.setAdapter(mSelfControlInfoAdapter);
		
		// For COME_FROM 1 the left button becomes a back button, matching the finish() branch in
		// its click listener.
		if(come_from == 1)
		{
			mTitleView.setLeftImageSrc(R.drawable.ic_back);
			mTitleView.setLeftImageText(getString(R.string.back));
		}
	}

	@Override
	public void setListeners() {
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With any COME_FROM other than 0 or 1, the left button does nothing.
				if(come_from == 0)
				{
					//请求刷新
					startRequestData();
				} else if (come_from == 1) {
					//后退
					finish();
				}
				
			}
		});
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this, 
						CustomerInfoAddUpdateActivity.class);
				// The editor opens this
				// customer for editing.
				intent.putExtra("TYPE", CustomerInfoAddUpdateActivity.UPDATE_TYPE);
				intent.putExtra("CUST_ID", custId);
				startActivity(intent);
				CustomerInfoActivity.this.overridePendingTransition(
						R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		
	}


	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// postInvalidate asks the list to redraw on a later frame and may be called from any
		// thread.
		mListView.postInvalidate();
	}

}
