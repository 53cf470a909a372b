/*
 * Shows a task's detail with an extra button for adding fee entries, following TaskInfoActivity's
 * flow. The id and number come from intent extras, and initViews sends missionViewGet while the
 * refresh animation runs. The finish callback posts MESSAGE_NETWORK_OVER to UIHandler, which stops
 * the animation and calls onRefresh; here onRefresh also queues redraws of the three list views.
 * setValues takes rows from findTaskList4FeedBackById and asks for feedback with flag 1. The add
 * button opens TaskInfoOfFeeAddActivity with the same TASK_ID and TASK_NUMBER.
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

public class TaskInfoOfFeeActivity extends BaseActivity {
	/**
	 * This is the only code UIHandler handles; any message to the handler also ends the refresh
	 * animation.
	 */
	private final static int MESSAGE_NETWORK_OVER = 1;//联网完成的消息

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. Posting
	 * finish through it keeps view updates on that thread.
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
	
	private ImageView butIv;
	
	/**
	 * TASK_ID defaults to 0 when absent. Both this value and taskNumber are forwarded unchanged to
	 * the fee-add screen.
	 */
	int taskId;
	String taskNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the inherited context field is ready while the base
		// creation runs.
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new TaskListAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_task_info_fee);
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
		// In this layout the title view has id tif_tv, not ti_tv as on the plain detail screen.
		mTitleView = (RefreshTitleView) findViewById(R.id.tif_tv);
		
		// The button is shown from code. If w_task_info_fee has no bti_but_iv, findViewById
		// returns null and setVisibility throws.
		butIv=(ImageView) findViewById(R.id.bti_but_iv);
		butIv.setVisibility(View.VISIBLE);

		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		mCustAdapter = new SelfControlInfoAdapter(this);
		mFeeBackAdapter = new SelfControlInfoAdapter(this);
		
		dataList = new ArrayList<BaseSelfControlInfoEntry>();
		custList = new ArrayList<BaseSelfControlInfoEntry>();
		feebackList = new ArrayList<BaseSelfControlInfoEntry>();
		
		Intent mIntent = getIntent();
		taskId = mIntent.getIntExtra("TASK_ID", 0);
		taskNumber = StringUtil.repNull(mIntent.getStringExtra("TASK_NUMBER"));
		
		// Fetching starts as soon as the views exist, so the animation runs from the first frame
		// until finish is handled.
		startRequestData();
	}
			
	private void startRequestData() {
		NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(
				this, new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(final NetInterfaceStatusDataStruct status) {
						// The status is not inspected, so a failed request still ends the
						// animation and triggers onRefresh.
						mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
					}
				});
		mNetInterfaceWithUI.missionViewGet(taskId, taskNumber);
		// The handler runs only after the current main-thread work returns, so the end call always
		// follows this start.
		mTitleView.startRefreshAnimation();
	}
	
	@Override
	public void setListeners() {
		// Left image: refetch with the same id and number. Right image: go back using the
		// animation pair from setKeyCodeBackAnim.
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
		butIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only id and number travel to the add screen. It slides in from the bottom while
				// this screen holds.
				Intent mIntentOfTaskInfoFeeAdd = new Intent(
						TaskInfoOfFeeActivity.this, TaskInfoOfFeeAddActivity.class);
				mIntentOfTaskInfoFeeAdd.putExtra("TASK_ID", taskId);
				mIntentOfTaskInfoFeeAdd.putExtra("TASK_NUMBER", taskNumber);
				startActivity(mIntentOfTaskInfoFeeAdd);
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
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
		// postInvalidate only queues a redraw, after the base refresh, for each of the three
		// lists.
		mSelfControlInfoListView.postInvalidate();
		mCustListView.postInvalidate();
		mFeeBackListView.postInvalidate();
	}

	@Override
	public void setValues() {

		Intent mIntent = getIntent();

		// Rows come from the feedback-by-id lookup rather than the query lookup used on the plain
		// detail screen.
		dataList = ((TaskListAbility) mAbility)
				.findTaskList4FeedBackById(taskId);
		custList = ((TaskListAbility) mAbility)
				.findTaskList4CustById(taskNumber);
		// Flag 1 here, against 0 on the plain detail screen, selects which feedback rows are
		// loaded for the task number.
		feebackList = ((TaskListAbility) mAbility)
				.findTaskFeedbackList4TaskInfoByNo(taskNumber, 1);

		// The header comes from the launching intent's extras. A missing TASK_PIC_ID gives
		// resource id 0.
		iconIv.setImageResource(mIntent.getIntExtra("TASK_PIC_ID", 0));
		titleTv.setText(mIntent.getStringExtra("TASK_TITLE"));
		rightTv.setText(mIntent.getStringExtra("TASK_RIGHTTEXT"));
		infoTv.setText(mIntent.getStringExtra("TASK_INFO"));

		// Each list gets its adapter again, so every setValues shows the newly read lists.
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
