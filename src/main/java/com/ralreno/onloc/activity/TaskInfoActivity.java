/*
 * Shows one task's detail. The task id and number arrive as intent extras, and initViews at once
 * sends missionViewGet through NetInterfaceWithUI while the title view's refresh animation runs.
 * The finish callback only posts MESSAGE_NETWORK_OVER to UIHandler, which stops the animation and
 * calls onRefresh on the handler's thread. setValues fills three lists from TaskListAbility: rows
 * by task id, then customer rows and feedback rows (flag 0) by task number. The header icon and
 * texts come straight from the launching intent.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

public class TaskInfoActivity extends BaseActivity {
	/**
	 * This is the only code UIHandler switches on; handleMessage ends the refresh animation before
	 * it even looks at msg.what.
	 */
	private final static int MESSAGE_NETWORK_OVER = 1;//联网完成的消息  


    /**
     * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the activity, normally the main thread. Routing finish through it keeps view
     * work on that thread.
     */
    private UIHandler mUIHandler = new UIHandler();

	private ArrayList<BaseSelfControlInfoEntry> dataList;
	private ArrayList<BaseSelfControlInfoEntry> custList;
	private ArrayList<BaseSelfControlInfoEntry> feebackList;

	private ImageView iconIv;
	private TextView titleTv;
	private TextView rightTv;
	private TextView infoTv;
	private SelfControlInfoListView mSelfControlInfoListView;
	private SelfControlInfoListView mCustListView;
	private SelfControlInfoListView mFeeBackListView;

	private RefreshTitleView mTitleView;
	private SelfControlInfoAdapter mSelfControlInfoAdapter;
	private SelfControlInfoAdapter mCustAdapter;
	private SelfControlInfoAdapter mFeeBackAdapter;

	/**
	 * Defaults to 0 when the TASK_ID extra is absent. It is sent to missionViewGet and is the key
	 * for the row list in setValues.
	 */
	int taskId;
	String taskNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the inherited context field is already set while the
		// base creation runs.
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new TaskListAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_task_info);
	}

	@Override
	public void initViews() {
		iconIv = (ImageView) findViewById(R.id.bti_icon_iv);
		titleTv = (TextView) findViewById(R.id.bti_title_tv);
		rightTv = (TextView) findViewById(R.id.bti_right_tv);
		infoTv = (TextView) findViewById(R.id.bti_info_tv);
		mSelfControlInfoListView = (SelfControlInfoListView) findViewById(R.id.bti_silv);
		mCustListView = (SelfControlInfoListView) findViewById(R.id.bti_silv_cust);
		mFeeBackListView = (SelfControlInfoListView) findViewById(R.id.bti_silv_feeback);
		mTitleView = (RefreshTitleView) findViewById(R.id.ti_tv);

		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		mCustAdapter = new SelfControlInfoAdapter(this);
		mFeeBackAdapter = new SelfControlInfoAdapter(this);
		
		dataList = new ArrayList<BaseSelfControlInfoEntry>();
		custList = new ArrayList<BaseSelfControlInfoEntry>();
		feebackList = new ArrayList<BaseSelfControlInfoEntry>();
		
		Intent mIntent = getIntent();
		taskId = mIntent.getIntExtra("TASK_ID", 0);
		// Passed through StringUtil.repNull before it is sent with the request or used as the key
		// for the customer and feedback lookups.
		taskNumber = StringUtil.repNull(mIntent.getStringExtra("TASK_NUMBER"));
		
		// The first request fires from initViews, so every opening of the screen starts with a
		// fetch and a running animation.
		startRequestData();
	}
	 
	private void startRequestData(){
		NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(this,new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(final NetInterfaceStatusDataStruct status) {
				// The status is ignored: success and failure post the same message, so the
				// animation stops and onRefresh runs either way.
				mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
			}
		});
		mNetInterfaceWithUI.missionViewGet( taskId, taskNumber );
		// The handler runs only after the current main-thread work returns. Its
		// endRefreshAnimation therefore comes after this start even if finish is called at once.
		mTitleView.startRefreshAnimation();
	}
	 
	@Override
	public void setListeners() {
		// The left title image re-runs the fetch for the same id and number. The right image
		// leaves with the back animations set in setKeyCodeBackAnim.
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRequestData();
			}
		});
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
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
		// Adds nothing to the base refresh; UIHandler calls it when a fetch finishes.
		super.onRefresh();
	}

	@Override
	public void setValues() {

		Intent mIntent = getIntent();

		// Each call replaces the lists created in initViews with new ones from the ability.
		// Feedback rows are asked for with flag 0, where the fee screen passes 1.
		dataList = ((TaskListAbility)mAbility).findTaskList4QueryById(
				taskId);
		custList = ((TaskListAbility)mAbility).findTaskList4CustById(
				taskNumber);
		feebackList = ((TaskListAbility)mAbility).findTaskFeedbackList4TaskInfoByNo(
				taskNumber,0);

		// These keys are filled by TaskListActivity on item click. A missing TASK_PIC_ID gives
		// resource id 0.
		iconIv.setImageResource(mIntent.getIntExtra("TASK_PIC_ID", 0));
		titleTv.setText(mIntent.getStringExtra("TASK_TITLE"));
		rightTv.setText(mIntent.getStringExtra("TASK_RIGHTTEXT"));
		infoTv.setText(mIntent.getStringExtra("TASK_INFO"));

		// Adapters are reassigned on every call, so each list view shows what the latest setValues
		// read.
		mSelfControlInfoAdapter.setList(dataList);
		mSelfControlInfoListView.setAdapter(mSelfControlInfoAdapter);

		mCustAdapter.setList(custList);
		mCustListView.setAdapter(mCustAdapter);

		mFeeBackAdapter.setList(feebackList);
		mFeeBackListView.setAdapter(mFeeBackAdapter);

	}
	class UIHandler extends Handler {
		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {  
			mTitleView.endRefreshAnimation();
			switch (msg.what) {  
	            case MESSAGE_NETWORK_OVER:
	            	onRefresh();
	                break;
            }  
		}

	}
}
