/*
 * Shows a month calendar of attendance sign-in results and lets the user step between months or
 * switch to a week view. requestData works out the first and last day of the month on screen and
 * passes them to startRequestData. The network callback from that request posts the result map to
 * mHandler, which stores it in results and hands it to the calendar. Touching a cell clears the
 * previous selection's highlight, marks the touched cell, and lists that day's entries by matching
 * the date part of the keys in results. Nothing is fetched until the account-state check in
 * setListeners reports success, so results stays null until then and touching a cell shows no
 * details.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.AttendanceAbility;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttendanceResultSearch;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.CalendarView;
import com.ralreno.onloc.widget.Cell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.StringUtils;

public class AttendanceQueryActivity extends BaseActivity{
	/**
	 * 第一次开通APP，接口定位返回
	 * */
	private static final int MESSAGE_WONLOC_DESPONSE=2;
	/**
	 *  接口获取失败
	 */
	private static final int MESSAGE_IF_FAILED=1;
	/**
	 * 年月标题栏
	 */
	private TextView mTitleTv;
	/**
	 * 左右年月
	 */
	private ImageView leftIv, rightIv, attq_iv_toweek;
	/**
	 * 日历控件
	 */
	private CalendarView mCalendarView;
	
	
	private TextView attq_command_tx;
	private RelativeLayout attq_command_rl;
	
	
	
	//数据展示
	/**
	 * 签到结果
	 */
	private Map<String,AttendanceResultSearch> results;
	
	/**
	 * 获取成功
	 */
	public static final int GET_RESULT_SUCCEED = 0;
	/**
	 * Needed for the unchecked cast of msg.obj to the result map.
	 */
	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESULT_SUCCEED:
				// Each successful fetch replaces the whole map, so after a month change only the
				// new month's results are shown.
				results = (Map<String,AttendanceResultSearch>) msg.obj;
				//签到结果
				mCalendarView.setResults(results);
				mCalendarView.refresh();
				
				break;
			case MESSAGE_WONLOC_DESPONSE:
				requestData();
				break;
			// Only a fixed network-error toast is shown; the server message placed in obj is not
			// read.
			case MESSAGE_IF_FAILED:
				Toast.makeText(AttendanceQueryActivity.this, getString(R.string.tip_network_error), Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);				
	}
	
	//赋予能力
	@Override
	public void initAbility() {
		mAbility = new AttendanceAbility(this);
	}
	
	/**
	 * 资源初始化
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.w_attendance_query);
	}
	
	
	/**
	 * 控件加载
	 */
	@Override
	public void initViews() {
		// Whether the placeholder status bar is shown depends only on
		// AppConfig2.fakeStatusBarEnabled.
		if(!AppConfig2.fakeStatusBarEnabled) {
			findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
		}
		mCalendarView = (CalendarView) findViewById(R.id.attq_calendarv);
		leftIv = (ImageView) findViewById(R.id.attq_title_left_iv);
		rightIv = (ImageView) findViewById(R.id.attq_title_right_iv);
		mTitleTv = (TextView) findViewById(R.id.attq_title_date_tv);
		// getMonth follows Calendar's zero-based months (it is passed straight to Calendar.MONTH
		// elsewhere), so one is added for display: index 0 is shown as month 1.
		mTitleTv.setText(mCalendarView.getYear() + getString(R.string.year) + (mCalendarView.getMonth() + 1) + getString(R.string.month));
		
		attq_command_rl = (RelativeLayout) findViewById(R.id.attq_command_rl);
		attq_command_tx = (TextView)findViewById(R.id.attq_command_tx);
		attq_iv_toweek = (ImageView)findViewById(R.id.attq_iv_toweek);
	}
	
	@Override
	public void setListeners() {
		w_getMobileState(new OngetMobileStatesListener(){

			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(
					NetInterfaceStatusDataStruct struct) {
				// Same status handling as the announcement screen: "1" starts the location service
				// and triggers the first fetch through MESSAGE_WONLOC_DESPONSE.
				if("1".equals(struct.getStatus())){
					AppUtil.startOnLocService(AttendanceQueryActivity.this);
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				}else if("2".equals(struct.getStatus())){
					showNoOpenAccount(StringUtil.repNull(struct.getMessage()));
				}else if("3".equals(struct.getStatus())){	//第一次开通
					String imei = DeviceUtils.getIMEI(context);
					// netInterface is created only on first use and reused afterwards.
					if (netInterface == null) {
						netInterface = new NetInterface(AttendanceQueryActivity.this);
					}
					NetInterfaceStatusDataStruct mStruct = netInterface.mobileOpenAccount(imei,StringUtils.safeString(AccountData.getInstance().getBindphonenumber()));
					if("1".equals(mStruct.getStatus())){
						AppUtil.startOnLocService(AttendanceQueryActivity.this);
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
		/**
		 * 日历控件点单元格事件
		 */
		mCalendarView.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {

			@Override
			public void onTouch(Cell cell) {
				// The details panel is hidden and cleared first, so it stays hidden when the
				// touched day has no results.
				attq_command_rl.setVisibility(View.GONE);
				attq_command_tx.setText("");
				// Walks the whole cell grid to find cells that are still selected and gives each
				// one back its unselected look: red normal if it is an error day, gray if it is a
				// gray day, otherwise no drawable.
				Cell[][] cellArray = mCalendarView.getMCells();
				for (int i = 0; i < cellArray.length; i++) {
					for (int j = 0; j < cellArray[i].length; j++) {
						if (cellArray[i][j].isSelected()) {
							cellArray[i][j].setSelected(false);
							if (cellArray[i][j].isError()) {
								cellArray[i][j].setMDrawable(getResources().getDrawable(R.drawable.w_calendar_red_nor));
							} else if(cellArray[i][j].isGray()){
								cellArray[i][j].setMDrawable(getResources().getDrawable(R.drawable.w_calendar_gray));
							}else {
								cellArray[i][j].setMDrawable(null);
							}
						}
					}
				}
				cell.setSelected(true);
				
				
			
				//点击红色背景日期
				if (cell.isError()) {  
					cell.setMDrawable(getResources().getDrawable(R.drawable.w_calendar_red_sel));
					if(null != results){
						// Builds the touched day's date from the calendar's shown year and month
						// plus the cell's day text; Integer.parseInt throws if that text is not a
						// number.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, mCalendarView.getYear());
						c.set(Calendar.MONTH, mCalendarView.getMonth());
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cell.getDayOfMonth()));
						String ss = DateUtil.getDateString(c.getTime(), "-");
						
						List<AttendanceResultSearch> temp = new ArrayList<AttendanceResultSearch>();
						for (String key : results.keySet()) {
							AttendanceResultSearch san = results.get(key);
							// Keys are compared by the text before their first space, ignoring
							// case, so a key made of a date, a space and a time matches the
							// formatted day ss.
							if(ss.equalsIgnoreCase(key.split(" ")[0])){
								temp.add(san);
							}
						}
						StringBuffer data = new StringBuffer();
						if(null != temp && temp.size() > 0){
							for (int i = 0; i < temp.size(); i++) {
								AttendanceResultSearch t = temp.get(i);
								// Each matching entry adds two lines: schedule name and sign
								// status, then in-area flag and add time, with separators between
								// the values.
								data.append(StringUtil.repNull(t.getScheduleName()) +";"+ StringUtil.repNull(StringUtil.repSignStatus(t.getSignStatus())) +"; \n" + StringUtil.repNull(StringUtil.repIsArea(t.getIsArea())) + ";" + StringUtil.repNull(t.getAddTime()) + "\n");
							}
						}
						// The panel is shown only when at least one entry matched; an error day
						// with no matching key leaves it hidden.
						if(null != data && data.toString().length() > 0){
							attq_command_rl.setVisibility(View.VISIBLE);
							attq_command_tx.setText(data.toString());
						}
					}
					
			    //无事灰色日期
				} else if(cell.isGray()){
					// Gray days get only the gray drawable; no details are looked up for them.
					cell.setMDrawable(getResources().getDrawable(R.drawable.w_calendar_gray));
				//点击正常上班日
				} else {
					if (cell.isSelected()) {
						cell.setMDrawable(getResources().getDrawable(R.drawable.w_calendar_yellow));
					} 
					// The lookup repeats the error-day branch; only the highlight drawable
					// differs.
					if(null != results){
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, mCalendarView.getYear());
						c.set(Calendar.MONTH, mCalendarView.getMonth());
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cell.getDayOfMonth()));
						String ss = DateUtil.getDateString(c.getTime(), "-");
						
						List<AttendanceResultSearch> temp = new ArrayList<AttendanceResultSearch>();
						for (String key : results.keySet()) {
							AttendanceResultSearch san = results.get(key);
							if(ss.equalsIgnoreCase(key.split(" ")[0])){
								temp.add(san);
							}
						}
						StringBuffer data = new StringBuffer();
						if(null != temp && temp.size() > 0){
							for (int i = 0; i < temp.size(); i++) {
								AttendanceResultSearch t = temp.get(i);
								data.append(StringUtil.repNull(t.getScheduleName()) +";"+ StringUtil.repNull(StringUtil.repSignStatus(t.getSignStatus())) +"; \n" + StringUtil.repNull(StringUtil.repIsArea(t.getIsArea())) + ";" + StringUtil.repNull(t.getAddTime()) + "\n");
							}
						}
						if(null != data && data.toString().length() > 0){
							attq_command_rl.setVisibility(View.VISIBLE);
							attq_command_tx.setText(data.toString());
						}
					}
				}
				
				
				
			}
			

		});
		
		/**
		 * 左侧按钮
		 */
		leftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The month is changed first, then the title is updated from it, then the new
				// month is fetched.
				mCalendarView.previousMonth();
				mTitleTv.setText(mCalendarView.getYear() + getString(R.string.year) + (mCalendarView.getMonth() + 1) + getString(R.string.month));
				requestData();
			}
		});
		
		/**
		 * 右侧按钮
		 */
		rightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCalendarView.nextMonth();
				mTitleTv.setText(mCalendarView.getYear() + getString(R.string.year) + (mCalendarView.getMonth() + 1) + getString(R.string.month));
				requestData();
			}
		});
		
		/**
		 *按周查询按钮
		 */
		attq_iv_toweek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(AttendanceQueryActivity.this, AttendanceQueryWeekActivity.class);
				// Passes the zero-based month as stored by the calendar, not the displayed value.
				mIntent.putExtra("YEAR", mCalendarView.getYear());
				mIntent.putExtra("MONTH", mCalendarView.getMonth());
				AttendanceQueryActivity.this.startActivity(mIntent);
				AttendanceQueryActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		

	}
	
	@Override
	public void setValues() {
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
    	keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	
	/**
	 * @功能 获取数据
	 */
	private void requestData() {
		//月起始日期&月结束日期
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before any field is read, so the current day of the month cannot
		// push the date into the following month.
		c.set(Calendar.YEAR, mCalendarView.getYear());
		c.set(Calendar.MONTH, mCalendarView.getMonth());
		c.set(Calendar.DAY_OF_MONTH, 1);
		String begin = DateUtil.getDateString(c.getTime(), "-");
		
		// Adding one month and then taking away one day gives the last day of the shown month; for
		// a 30-day month, day 1 moves to day 1 of the next month and then back to day 30.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		String end = DateUtil.getDateString(c.getTime(), "-");
	
		startRequestData(begin, end);
		
		//刷新
		mCalendarView.refresh();
	}
	
	/**
	 * 获取考勤签到结果数据
	 */
	private void startRequestData(String beginTime,String endTime) {
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(this,new NetInterfaceWithUI.NetInterfaceListener(){
			@Override
			public void finish(NetInterfaceStatusDataStruct status) {
				if("1".equals(status.getStatus())){
					//获取成功
					Message msg = Message.obtain();
					msg.what=GET_RESULT_SUCCEED;
					// status.getObj() is expected to hold the map of results that handleMessage
					// casts.
					msg.obj=status.getObj();
					mHandler.sendMessage(msg);
				}
				else{
					Message msg=new Message();
		            msg.what=MESSAGE_IF_FAILED;
		            msg.obj=status.getMessage();
		            mHandler.sendMessage(msg);
				}
			}
		});
		netInterface.attendanceResultGet(beginTime, endTime);
	}
}
