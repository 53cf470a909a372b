/*
 * Lets the user pick customers for a job plan on one date, then saves the chosen customers as that
 * date's plan. The date comes from the launching intent or defaults to today. It starts a customer
 * validation request whose result, along with login results, is posted to a Handler so UI work
 * runs on the main thread. Pressing back asks whether to save: confirming replaces the stored
 * plans for that date with the chosen entries and opens that date's list, while cancelling just
 * closes the screen.
 */
package com.ralreno.onloc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.ability.CustomerInfoListAbility;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.net.http.entry.Cust;
import com.ralreno.onloc.widget.JobPlanAddCustomerListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobPlanAddCustomerActivity extends BaseActivity implements
		AuthenUserListener {
	/** 当前界面的封装View */
	private JobPlanAddCustomerListView mCustomListView;
	/** 标题 */
	private RefreshTitleView mTitleView;
	
	private Context context;

	/** 消息，请求成功 */
	public static final int MESSAGE_SUCCESS = 0;
	/** 消息，请求失败 */
	private static final int MESSAGE_NETWORK_OVER = 1;
	/** 消息，完成登陆 */
	private static final int MESSAGE_IF_AUTHENSUC = 2;
	
	private MyApplication app;
	
	/** 当前页面数据源 */
	private ArrayList<JobPlanInfo> entryList;
	
	/** 当前页面传递的日期 */
	private String dataText;
	/**
	 * Every message first stops the refresh animation that startRequestData starts, whether it
	 * succeeded or failed. After a successful login, the request is only re-run when fromChannel
	 * is set.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTitleView.endRefreshAnimation();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				onRefresh();
				publicSuc();
				break;
			case MESSAGE_NETWORK_OVER:
				publicDilog(msg);
				break;
			case MESSAGE_IF_AUTHENSUC:// 登陆成功后的回掉
				if (null != fromChannel) {
				startRequestData();
			} 
				publicSuc();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are assigned before super.onCreate, so they are already set for anything the base
		// class runs from there.
		context = this;
		app = (MyApplication) ((Activity) context).getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new CustomerInfoListAbility(this);
		// If extras exist but have no "jobplan_text" key, Bundle.getString returns null and
		// dataText stays null rather than falling back to today.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			dataText = data.getString("jobplan_text");
		} else {
			dataText = DateUtil.getDateString(DateUtil.getCurrentDate());
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_jobplan_add_customer_list);
		mTitleView = (RefreshTitleView) findViewById(R.id.icl_tv);
		mTitleView.setTitle(getResources().getString(R.string.job_plan_enact));
	}

	@Override
	public void initViews() {
		mCustomListView = (JobPlanAddCustomerListView) findViewById(R.id.cuslist_list_cv);
		mCustomListView.setDataText(dataText);
		entryList = new ArrayList<JobPlanInfo>();
		// Needs mTitleView, so initContentView must have run before this method; otherwise the
		// refresh animation call fails on a null view.
		startRequestData();
	}

	private void startRequestData() {
		NetInterfaceWithUI net = new NetInterfaceWithUI(this,
				new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(NetInterfaceStatusDataStruct result) {
						// Only the status string "1" counts as success. Any other status is sent
						// as MESSAGE_NETWORK_OVER with the server's message as msg.obj, so the
						// failure path can show that text.
						if ("1".equals(result.getStatus())) {
							mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
						} else
						{
							Message msg = new Message();
							msg.what = MESSAGE_NETWORK_OVER;
							msg.obj = result.getMessage();
							mHandler.sendMessage(msg);
						}
					}
				});
		net.customerInfoValidate();
		mTitleView.startRefreshAnimation();
	}

	private void startRequestAllCustomerData(
			ArrayList<Cust> entryList) {
		NetInterfaceWithUI net = new NetInterfaceWithUI(this,
				new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(NetInterfaceStatusDataStruct result) {
						if ("1".equals(result.getStatus())) {
							mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
						} else {
							// Unlike startRequestData, this failure message carries no obj text.
							mHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
						}
					}
				});
		net.customerInfoGetById(entryList);
	}

	@Override
	public void setValues() {
		// Fills the list from data the ability finds locally, not from the network response.
		entryList = ((CustomerInfoListAbility) mAbility)
				.findCustomerListToJobPlanInfo();
		mCustomListView.setEntryList(entryList);
	}

	@Override
	public void setListeners() {
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRequestData();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the screen only closes through one of the
		// dialog's buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}


	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.download_prompt));
		builder.setMessage(getString(R.string.job_info));
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 保存数据
						JobPlanDbAdapter adapter = (JobPlanDbAdapter) DatabaseMan
								.getInstance(JobPlanAddCustomerActivity.this)
								.getDbAdapter("JobPlanDbAdapter");
						// Plans for the date are deleted before inserting, so saving twice for one
						// date replaces the entries instead of duplicating them. If the chooser
						// map is null, the date's plans are only cleared.
						adapter.deleteCurrentDate(dataText);
						HashMap<String, Object> map = CustomerChooserData
								.getInstance().getMembers();

						if (map != null) {
							for (Map.Entry<String, Object> entry : map.entrySet()) {
								// Values of other types in the chooser map are skipped. Each kept
								// entry is stamped with this screen's date and state "1" before
								// insertion.
								if (entry.getValue() instanceof JobPlanInfo) {
									JobPlanInfo entry2 = (JobPlanInfo) entry
											.getValue();
									entry2.setVisitDate(dataText);
									entry2.setJobplan_state("1");
									adapter.insertJobPlan(entry2);
								}
							}
						}
						// 跳转到制定日期的界面
						Intent intent = new Intent(JobPlanAddCustomerActivity.this, JobPlanCurrentDateListActivity.class);
						// The next screen reads the date under the key "current_data", not
						// "jobplan_text".
						intent.putExtra("current_data", dataText);
						startActivity(intent);

						finish();
						overridePendingTransition(R.anim.w_activity_bottom_in,
								R.anim.w_hold);

					}
				});
		builder.setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling saves nothing and leaves the stored plans for the date
						// untouched.
						dialog.dismiss();
						
						finish();
						overridePendingTransition(R.anim.w_activity_bottom_in,
								R.anim.w_hold);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		// 出动画，场景从大到小
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// postInvalidate is used so a redraw is requested without calling the view's draw code
		// directly here.
		mCustomListView.postInvalidate();
	}

	@Override
	public void authenSuc() {
		mHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}

	@Override
	public void authenFail(String msg) {
		// A login failure goes through the same path as a failed request, with the failure text in
		// obj.
		Message s = new Message();
		s.obj = msg;
		s.what = MESSAGE_NETWORK_OVER;
		mHandler.sendMessage(s);
	}
}
