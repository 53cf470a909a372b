/*
 * Shows the collected information entries from InfoCollectAbility in an expandable list, where at
 * most one group stays open. When the view is set up, it checks the phone's account state with the
 * same status handling as the customer list. On success it starts the location service and
 * requests the information template from the server. The title's right button opens the add
 * screen. Authentication callbacks are routed through mHandler to show a dialog or report success.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.adapter.InfoOfCollAdapter;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewExpandableListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.StringUtils;

public class InfoOfCollActivity extends BaseActivity implements AuthenUserListener{
	private TitleView mTitleView;
	private EmptyViewExpandableListView mExpandableListView;
	private InfoOfCollAdapter mInfoOfCollAdapter;
	private ArrayList entryList;
	private final static int MESSAGE_IF_FAILED=0;
	private final static int MESSAGE_IF_AUTHENSUC=1;
	private final static int MESSAGE_WONLOC_DESPONSE=2;
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_IF_FAILED:
				publicDilog(msg);
				break;
			case MESSAGE_IF_AUTHENSUC:
				publicSuc();
				break;
			case MESSAGE_WONLOC_DESPONSE:
				getInfoModel();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new InfoCollectAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_info_coll_list);
		// The views are looked up right after setContentView, so initViews, which calls
		// setEmptyView on the list, must run after this.
		mExpandableListView=(EmptyViewExpandableListView) findViewById(R.id.icl_lv);
		mTitleView=(TitleView) findViewById(R.id.icl_tv);
	}

	@Override
	public void initViews() {
		mExpandableListView.setEmptyView();
	}
	
	@Override
	public void setValues() {
		entryList = ((InfoCollectAbility)mAbility).getAllData();
		mInfoOfCollAdapter=new InfoOfCollAdapter(this, (InfoCollectAbility)mAbility);
		// The adapter is given the ability as well as the list, so it can query the ability while
		// it binds rows.
		mInfoOfCollAdapter.setMList(entryList);
		mExpandableListView.setAdapter(mInfoOfCollAdapter);
		// keep only one group expanded at a time
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < mInfoOfCollAdapter.getGroupCount(); i++) {
					// The test checks the group that was just expanded, not group i. It is always
					// true here, so every other index is collapsed. For example, with three
					// groups, expanding group 1 collapses groups 0 and 2.
					if (groupPosition != i && mExpandableListView.isGroupExpanded(groupPosition)) {
						mExpandableListView.collapseGroup(i);
					}
				}
			}
		});
	}

	@Override
	public void setListeners() {
		w_getMobileState(new OngetMobileStatesListener() {
			@Override
			public void onNoNet() {
				//无网络
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				if ("1".equals(netInterfaceStatusDataStruct.getStatus())) {
					AppUtil.startOnLocService(InfoOfCollActivity.this);
					// Status "1" leads to getInfoModel through the handler. Status "3" first tries
					// to open an account, then handles "1", "4" and other replies as the customer
					// list does.
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if ("2".equals(netInterfaceStatusDataStruct.getStatus())) {
					showNoOpenAccount(StringUtil.repNull(netInterfaceStatusDataStruct.getMessage()));
				} else if ("3".equals(netInterfaceStatusDataStruct.getStatus())) {
					String imei = DeviceUtils.getIMEI(context);
					if (netInterface == null) {
						netInterface = new NetInterface(InfoOfCollActivity.this);
					}
					NetInterfaceStatusDataStruct struct = netInterface.mobileOpenAccount(imei,
							StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber()));
					if ("1".equals(struct.getStatus())) {
						AppUtil.startOnLocService(InfoOfCollActivity.this);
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
		
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent=new Intent(InfoOfCollActivity.this, InfoOfCollAddUpdateActivity.class);
				// "_ID" is passed as "0". startActivity is used, so no result comes back to this
				// screen.
				mIntent.putExtra("_ID", "0");
				InfoOfCollActivity.this.startActivity(mIntent);
				InfoOfCollActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	/**
	 * Requests the information template through NetInterfaceWithUI. This runs only after a
	 * successful mobile-state check.
	 */
	private void getInfoModel(){
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				"1".equals(netInterfaceStatusDataStruct.getStatus());
			}
		}).infoTemplateGet();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void authenSuc() {
		mHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}

	@Override
	public void authenFail(String error) {
		// The error text goes in obj for publicDilog, the same path a failed request would use.
		Message msg = new Message();
		msg.obj = error;
		msg.what = MESSAGE_IF_FAILED;
		mHandler.sendMessage(msg);
	}
}
