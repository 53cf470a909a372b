/*
 * Shows a list of announcements as expandable groups, keeps at most one group open, and reports
 * each expansion to the server. The list comes from AnnounceAbility in setValues. Data is
 * refreshed by startRequestData, whose network callback posts a message to mHandler. The handler
 * stops the title refresh animation and then redraws the list or shows an error. setListeners
 * first checks the phone's account state and only starts a refresh once that check (or a
 * first-time account opening) reports status "1"; authentication results come back through
 * authenSuc and authenFail, which post to the same handler.
 */
package com.ralreno.onloc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.AnnounceAbility;
import com.ralreno.onloc.adapter.AnnounceAdapter;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.Announce;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewExpandableListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.StringUtils;

public class AnnounceActivity extends BaseActivity implements AuthenUserListener{
	/**
	 * 公告-list
	 */
	private EmptyViewExpandableListView mExpandableListView;
	/**
	 * 标题图层+刷新按钮
	 */
	private RefreshTitleView mTitleView;
	/**
	 * 适配器
	 */
	private AnnounceAdapter mAnnounceAdapter;
	
	/**
	 * 接口获取成功
	 */
	public static final int MESSAGE_SUCCESS = 0;
	/**
	 * 网络错误
	 */
	private static final int MESSAGE_NETWORK_OVER = 1;
	/**
	 * 开通成功
	 */
	private static final int MESSAGE_IF_AUTHENSUC=2;
	
	/**
	 * 第一次开通APP，接口定位返回
	 * */
	private static final int MESSAGE_WONLOC_DESPONSE=3;
	/**
	 * 公告状态MESSAGE_STATES_SUCCESS
	 */
	public static final int MESSAGE_STATES_SUCCESS= 4;
	
	public static final int MESSAGE_STATES_FAIL= 5;
		
	private ArrayList<Announce> entryList;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that context is already filled in for anything the base
		// onCreate runs.
		context=this;
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Created as a field with the default constructor, so it is bound to the Looper of the thread
	 * that builds the activity; every callback in this class posts here so that view changes run
	 * on that thread.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Runs for every message, including MESSAGE_WONLOC_DESPONSE, where startRequestData
        	// then starts the animation again straight away.
        	mTitleView.endRefreshAnimation();
            switch (msg.what) {
            case MESSAGE_SUCCESS:
            	onRefresh();
            	publicSuc();
                break;
            case MESSAGE_NETWORK_OVER:
    			publicDilog(msg);
    			break;
            case MESSAGE_IF_AUTHENSUC:
            	// A refresh follows authentication success only when fromChannel is non-null;
            	// publicSuc runs in both cases.
            	if(fromChannel!=null){
            		startRequestData();
            	}
            	publicSuc();
            	break;
            case MESSAGE_WONLOC_DESPONSE:
            	startRequestData();
            	break;
            }
        }
    };
	
	@Override
	public void initAbility() {
		mAbility = new AnnounceAbility(this);		
	}
	
	
	@Override
	public void initContentView() {
		setContentView(R.layout.w_announce_list);				
	}	
	
	
	@Override
	public void initViews() {
		mExpandableListView = (EmptyViewExpandableListView)findViewById(R.id.announce_lv);
		mTitleView = (RefreshTitleView)findViewById(R.id.announce_titlev);
		mExpandableListView.setEmptyView();
	}
	
	
	/**
	 * 刷新
	 */
	private void startRequestData() {
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(this,new NetInterfaceWithUI.NetInterfaceListener(){
			@Override
			public void finish(NetInterfaceStatusDataStruct status) {
				// Status "1" is the only success value; any other status is turned into
				// MESSAGE_NETWORK_OVER, with the server message as obj for publicDilog.
				if("1".equals(status.getStatus())){
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				}
				else{
					Message msg=new Message();
		            msg.what=MESSAGE_NETWORK_OVER;
		            msg.obj=status.getMessage();
		            mHandler.sendMessage(msg);
				}
			}
		});
		netInterface.noticeInfoGet();
		// Started after the request is issued and stopped in handleMessage when the result
		// arrives.
		mTitleView.startRefreshAnimation();
	}
	
	
	/**
	 * 刷新状态
	 * @param announceId 公告id
	 * @param oper 状态
	 * 5是展开
	 */

	private void noticePutStatus(String announceId,String oper){
		// Sends an announcement's state change; setValues calls it with oper "5" whenever a group
		// is expanded.
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(this,new NetInterfaceWithUI.NetInterfaceListener(){
			@Override
			public void finish(NetInterfaceStatusDataStruct status) {
				status.getStatus();
			}
		});
		netInterface.noticePutStatus(announceId, oper);  
	}
	
	
	
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
    	keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}
	
	
	@Override
	public void setListeners() {
		// Status codes: "1" means the account is open, "2" means it is not opened, "3" means it is
		// opening for the first time, and "4" means the IMEI does not match; any other status does
		// nothing.
		w_getMobileState(new OngetMobileStatesListener(){

			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(
					NetInterfaceStatusDataStruct struct) {
				if("1".equals(struct.getStatus())){
					AppUtil.startOnLocService(AnnounceActivity.this);
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				}else if("2".equals(struct.getStatus())){
					showNoOpenAccount(StringUtil.repNull(struct.getMessage()));
				}else if("3".equals(struct.getStatus())){	//第一次开通
					String imei = DeviceUtils.getIMEI(context);
					// netInterface is created only on first use and reused afterwards.
					if (netInterface == null) {
						netInterface = new NetInterface(AnnounceActivity.this);
					}
					// The open-account call returns its result directly, so this branch acts on
					// mStruct right away instead of waiting for a listener.
					NetInterfaceStatusDataStruct mStruct = netInterface.mobileOpenAccount(imei,StringUtils.safeString(AccountData.getInstance().getBindphonenumber()));
					if("1".equals(mStruct.getStatus())){
						AppUtil.startOnLocService(AnnounceActivity.this);
						mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					}else if("4".equals(mStruct.getStatus())){
						showNoMatchIMEI(StringUtil.repNull(mStruct.getMessage()));
					}else{
						//提示第一次开通失败，用户错误，网络其他原因  具体是什么错误不清楚，只能提示类似这样的错误
						showNoNet(StringUtils.safeString(mStruct.getMessage()));
					}
				}else if("4".equals(struct.getStatus())){
					showNoMatchIMEI(StringUtil.repNull(struct.getMessage()));
				}
			}
			
		});
		
    	mTitleView.setLeftImageOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//刷新方法
				startRequestData();
			}});
		
	}

	
	@Override
	public void setValues() {
		entryList =((AnnounceAbility)mAbility).getAll();
		mAnnounceAdapter = new AnnounceAdapter(this);
		// The adapter gets the same entryList that onGroupExpand later indexes by group position.
		mAnnounceAdapter.setgMList(entryList);
		
		mExpandableListView.setAdapter(mAnnounceAdapter);
		
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Reports the expansion before collapsing the others, so the server hears about
				// each group the user opens.
				String announceId = entryList.get(groupPosition).getNumber();
				noticePutStatus(announceId,"5");
				// Collapses every other group, so at most one stays open; for example, expanding
				// group 2 of 4 collapses groups 0, 1 and 3.
				for (int i = 0; i < mAnnounceAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                    	mExpandableListView.collapseGroup(i);
                    }
                }
			}
		});
		
	}
	

	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// postInvalidate only queues a redraw of the list and can be called from a thread other
		// than the UI thread.
		mExpandableListView.postInvalidate();
	}


	@Override
	public void authenSuc() {
		mHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}


	@Override
	public void authenFail(final String reason) {
		// A failure reuses MESSAGE_NETWORK_OVER, so the reason is shown in the same dialog as a
		// network error.
		Message msg =new Message();
		msg.obj=reason;
		msg.what=MESSAGE_NETWORK_OVER;
		mHandler.sendMessage(msg);
	}

}
