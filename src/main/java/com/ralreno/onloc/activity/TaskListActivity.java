/*
 * Lists tasks for a date range that is kept only as the prompt bar's text, in the form start~end.
 * Nothing is requested at start-up. Either the mobile-state check in setListeners or a successful
 * authentication through AuthenUserListener posts to UIHandler. The handler puts the range that
 * SoftVerCompare.respMonth returns for today into the bar and calls missionGet. The request's
 * finish callback posts success or failure, then MESSAGE_NETWORK_OVER, which stops the title
 * animation and calls onRefresh. setValues reads the range back from the bar text, and tapping an
 * entry opens TaskInfoActivity with that entry's fields as extras.
 */
package com.ralreno.onloc.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.SoftVerCompare;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewListView;
import com.ralreno.onloc.widget.PromptBarView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.StringUtils;

/**
 * 任务---任务列表
 */
public class TaskListActivity extends BaseActivity implements AuthenUserListener{

	private EmptyViewListView mListView;
	private RefreshTitleView mTitleView;
	private PromptBarView mPromptBarView;
	private ArrayList<CommonListItemEntry> entryList;
	private CommonListAdapter mCommonListAdapter;

	/**
	 * Year, zero-based month and day of the date last set or picked. They seed the
	 * DatePickerDialog, which also counts months from 0.
	 */
	private int myear;
	private int mmonth;
	private int mdate;
	
	/**
	 * Message codes for UIHandler; MESSAGE_IF_FAILED carries the text to show in msg.obj.
	 */
	private final static int MESSAGE_IF_FAILED = 0;
	private final static int MESSAGE_NETWORK_OVER = 1;
	private final static int MESSAGE_IF_SUC = 2;
	private final static int MESSAGE_IF_AUTHENSUC = 3;
	private final static int MESSAGE_WONLOC_DESPONSE = 4;

	private UIHandler mUIHandler = new UIHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			// Assigned before super.onCreate so the inherited context field is set while the base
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
		setContentView(R.layout.w_task_list);
	}

	@Override
	public void initViews() {
		mListView = (EmptyViewListView) findViewById(R.id.tl_lv);
		mTitleView = (RefreshTitleView) findViewById(R.id.tl_tv);
		mPromptBarView = (PromptBarView) findViewById(R.id.tl_pbv);
		
		//无数据情况下调用此方法
		mListView.setEmptyView();
		
		entryList = new ArrayList<CommonListItemEntry>();	
		mCommonListAdapter = new CommonListAdapter(this);

		// The slices 0-4, 5-7 and 8-10 assume a yyyy-MM-dd string. A month field of "03" becomes 2
		// because the picker counts months from 0.
		String dateString = DateUtil.getDateString("-");
		myear = Integer.parseInt(dateString.substring(0, 4));
		mmonth = Integer.parseInt(dateString.substring(5, 7))-1;
		mdate = Integer.parseInt(dateString.substring(8, 10));
		String dateStrings[] = SoftVerCompare.respMonth(dateString, true);
		// When respMonth gives at least two strings, the bar shows the first and second joined by
		// ~; otherwise it shows today's date alone.
		if ( dateStrings != null && dateStrings.length > 1 ){
			dateString = dateStrings[0].concat("~").concat(dateStrings[1]);
		}
		mPromptBarView.setText(dateString );
	}
	
	private void startRequestData(String startDate,String endDate){
		NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(
				this, new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(final NetInterfaceStatusDataStruct status) {
						// Status "2" is the only failure and posts the server message for a
						// dialog; any other status counts as success.
						if("2".equals(status.getStatus())){
							Message mMessage = new Message();
							mMessage.what = MESSAGE_IF_FAILED;
							mMessage.obj = status.getMessage();
							mUIHandler.sendMessage(mMessage);
						}else{
							mUIHandler.sendEmptyMessage(MESSAGE_IF_SUC);
						}
						// Sent after the success or failure message on the same handler, so the
						// dialog or publicSuc is handled before the animation stops and the list
						// refreshes.
						mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
					}
				});
		// The same four status strings go with every request, alongside the range.
		mNetInterfaceWithUI.missionGet(startDate, endDate,
				new String[] { "4", "5", "3", "8" });
		mTitleView.startRefreshAnimation();
	}

	@Override
	public void setListeners() {
		/**
		 * 判断手机状态
		 */
		w_getMobileState(new OngetMobileStatesListener() {

			@Override
			public void onNoNet() {
				// With no network only the message is shown, and no task request is made.
				showNoNet(getResources().getString(
						R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct status) {

				// Status "1" starts the service and posts MESSAGE_WONLOC_DESPONSE, which triggers
				// the first task request.
				if ("1".equals(status.getStatus())) {
							MyApplication.getInstance();
						AppUtil.startOnLocService(TaskListActivity.this);
						mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if("2".equals(status.getStatus())){
					showNoOpenAccount(StringUtil.repNull(status.getMessage()));
				} else if ("3".equals(status.getStatus())) {
					// Status "3" first asks mobileOpenAccount for this device's IMEI and the
					// normalized bound phone number. It then branches on that result: "1" proceeds
					// as above, "4" reports the IMEI mismatch, and anything else is shown as a
					// no-network message.
					String mIMEI = DeviceUtils.getIMEI(context);
					// netInterface is an inherited field, created on first need here and reused
					// afterwards.
					if(netInterface==null){
						netInterface = new NetInterface(TaskListActivity.this);
					}
					NetInterfaceStatusDataStruct mNetInterfaceStatusDataStruct = netInterface
							.mobileOpenAccount(mIMEI, StringUtils
									.normalize(AccountData
											.getInstance().getBindphonenumber()));
					if ("1".equals(mNetInterfaceStatusDataStruct
									.getStatus())) {
								MyApplication.getInstance();
							AppUtil.startOnLocService(TaskListActivity.this);
							mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					}else if ("4".equals(mNetInterfaceStatusDataStruct.getStatus())) {
						showNoMatchIMEI(StringUtil.repNull(mNetInterfaceStatusDataStruct.getMessage()));
					}else {
						showNoNet(StringUtils.normalize(mNetInterfaceStatusDataStruct
								.getMessage()));
					}
				} else if ("4".equals(status.getStatus())) {
					// Statuses other than "1" to "4" do nothing: no message and no request.
					showNoMatchIMEI(StringUtil.repNull(status.getMessage()));
				}

			}
		});
		/**end>判断手机状态 */
		
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-requests the range now in the bar. For text A~B, the part before the first ~
				// is the start and everything after it is the end.
				startRequestData(mPromptBarView.getText().substring(0, mPromptBarView.getText().indexOf("~")), 
						mPromptBarView.getText().substring(mPromptBarView.getText().indexOf("~")+"~".length()));
			}
		});
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the stored year, zero-based month and day.
				new DatePickerDialog(TaskListActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// "00" pads to two digits, so monthOfYear 2 and day 5 give
								// "-03-05"; the + 1 turns the zero-based month back into the
								// calendar month.
								DecimalFormat mFormat = new DecimalFormat("00");
								myear = year;
								mmonth = monthOfYear;
								mdate = dayOfMonth;
								String dateString = year
										+ "-"
										+ mFormat.format(monthOfYear + 1)
										+ "-"
										+ mFormat.format(dayOfMonth);
								
								// Passed false here, but true wherever today's range is built;
								// both the bar text and the request use the two strings returned.
								String dateStrings[] = SoftVerCompare.respMonth(dateString, false); 
								if ( dateStrings != null && dateStrings.length > 1 ){
									dateString = dateStrings[0].concat("~").concat(dateStrings[1]);
								}
								
								mPromptBarView.setText(dateString);
								/**开始查询所选日期的任务*/
								startRequestData(dateStrings[0], dateStrings[1]);
							}
						}, myear, mmonth, mdate).show();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//传任务id和任务编码
				//picid title info righttext
				Intent mIntent = new Intent(TaskListActivity.this,
						TaskInfoActivity.class);
				// position indexes entryList, the same list given to the adapter in setListValue,
				// so rows and entries line up.
				CommonListItemEntry mItemEntry = entryList.get(position);
				// These keys are the ones TaskInfoActivity reads in initViews and setValues.
				mIntent.putExtra("TASK_ID", mItemEntry.getTagId());
				mIntent.putExtra("TASK_NUMBER", mItemEntry.getTagNumber());
				mIntent.putExtra("TASK_PIC_ID", mItemEntry.getIconResId());
				mIntent.putExtra("TASK_TITLE", mItemEntry.getTitle());
				mIntent.putExtra("TASK_INFO", mItemEntry.getInfo());
				mIntent.putExtra("TASK_RIGHTTEXT", mItemEntry.getRightText());

				startActivity(mIntent);
				overridePendingTransition(R.anim.w_activity_bottom_in,
						R.anim.w_hold);
			}
		});
	}

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		// Back leaves with a scale-out, where the detail screens use a bottom-out.
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// Queues a redraw of the list after the base refresh.
		mListView.postInvalidate();
	}

	@Override
	public void setValues() {
		setListValue();
	}

	private void setListValue() {
		// Loads entries for the bar's current range, split at the first ~ as in the refresh
		// button. The returned list replaces the adapter's previous list.
		entryList = ((TaskListAbility)mAbility).findTaskList4Query(mPromptBarView.getText().substring(0, mPromptBarView.getText().indexOf("~")), 
						mPromptBarView.getText().substring(mPromptBarView.getText().indexOf("~")+"~".length()));
		mCommonListAdapter.setList(entryList);
		mListView.setAdapter(mCommonListAdapter);
	}

	@Override
	public void authenSuc() {
		// The authentication callbacks only post to UIHandler, so their UI work runs on the
		// handler's thread.
		mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}
	@Override
	public void authenFail(String msg) {
		Message mMessage = new Message();
		mMessage.obj = msg;
		mMessage.what = MESSAGE_IF_FAILED;
		mUIHandler.sendMessage(mMessage);
	}
	
	class UIHandler extends Handler {
		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_IF_SUC:
				publicSuc();
				break;
			case MESSAGE_IF_AUTHENSUC:
				// Only when fromChannel is set does successful authentication reset the range to
				// today's and request it; publicSuc runs either way.
				if(fromChannel != null){
					
					String dateString = DateUtil.getDateString("-");
					myear = Integer.parseInt(dateString.substring(0, 4));
					mmonth = Integer.parseInt(dateString.substring(5, 7))-1;
					mdate = Integer.parseInt(dateString.substring(8, 10));
					String dateStrings[] = SoftVerCompare.respMonth(dateString, true); 
					if ( dateStrings != null && dateStrings.length > 1 ){
						dateString = dateStrings[0].concat("~").concat(dateStrings[1]);
					}
					
					mPromptBarView.setText(dateString );
					
					/**开始查询本月所有的任务*/
					startRequestData(dateStrings[0], dateStrings[1]);
				}
				publicSuc();
				break;
			case MESSAGE_IF_FAILED:
				// The whole Message is passed on, with the text to show in obj.
				publicDilog(msg);
				break;
						
			/**
			 * 联网完成设置ui
			 */
			case MESSAGE_NETWORK_OVER:
				// Runs after every request, success or failure, so the animation always stops and
				// the list reloads.
				mTitleView.endRefreshAnimation();
				onRefresh();
				break;
			/**end>联网完成设置ui */
				
			case MESSAGE_WONLOC_DESPONSE:
				
				// Same reset as in initViews: today's date, its respMonth range in the bar, then a
				// request for that range.
				String dateString = DateUtil.getDateString("-");
				myear = Integer.parseInt(dateString.substring(0, 4));
				mmonth = Integer.parseInt(dateString.substring(5, 7))-1;
				mdate = Integer.parseInt(dateString.substring(8, 10));
				String dateStrings[] = SoftVerCompare.respMonth(dateString, true); 
				if ( dateStrings != null && dateStrings.length > 1 ){
					dateString = dateStrings[0].concat("~").concat(dateStrings[1]);
				}
				
				mPromptBarView.setText(dateString );
				
				/**开始查询本月所有的任务*/
				startRequestData(dateStrings[0], dateStrings[1]);
				
				break;
			default:
				break;
			}
		}

	}
}
