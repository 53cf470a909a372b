/*
 * Lets a user record arrival at and departure from a planned customer visit, and checks that the
 * user's current position is close enough to the customer first. setValues reads the plan from the
 * intent and sets up the two buttons. initController starts a location request, and locFinish
 * converts the fix and stores it in the shared volatile longitude and latitude. A click on either
 * button starts a worker thread that waits for that fix, checks the distance with isValidLoc, then
 * saves and uploads the time through jobPlanRequest. A 20-second timer thread and every worker
 * report back only through UIHandler messages, and the isRunning flag ties the timer, the workers
 * and the location listener together.
 */
package com.ralreno.onloc.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.entry.Visit_Record_ManUploadBean;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.TitleView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppConfig;
import unnamed.BaiduCoordinateConverter;
import unnamed.HaversineDistance;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.NetworkInfoHelper;

public class JobPlanHandSubmitActivity extends BaseActivity implements
		MapLocationListener {
	/**
	 * Message codes posted to UIHandler by the timer thread, the click workers and locFinish; each
	 * matches one case in handleMessage.
	 */
	private final static int MESSAGE_START_SUCCESS = 1;
	private final static int MESSAGE_END_SUCCESS = 2;
	private final static int MESSAGE_LOC_FAIL = 3;
	private final static int MESSAGE_LOCATION_OVERTIME = 4;
	private final static int MESSAGE_DISMISS = 6;
	private final static int MEAASGE_UPDATE_PROGRESS_IN = 7;
	private static final int MEAASGE_NO_ENTERID = 8;
	private TitleView job_handsubmit_title;
	private TextView jobplan_TV_name;
	private TextView jobplan_TV_date;
	private TextView jobplan_TV_time;
	private TextView jobplan_TV_memo;
	private JobPlanInfo jobplanInfo;
	private TextView jobplan_start;
	private TextView jobplan_end;
	private ImageView jobplan_IV_loc;
	private TextView jobplan_result_des;
	private TextView jobplan_result_info;
	private RelativeLayout jobplan_RL_sign;
	private RelativeLayout jobplan_RL_result;
	private ProgressDialog dialog;
	/**
	 * Written by locFinish on the location callback and read by the worker threads, hence
	 * volatile; an empty string means no fix has been stored yet, and nothing resets them
	 * afterwards.
	 */
	volatile String longitude = "";
	volatile String latitude = "";
	
	/**
	 * Stays true while a location fix is awaited; stopLocationListener clears it, which ends both
	 * the timer loop and the workers' polling loops.
	 */
	private volatile boolean isRunning = true;
	Thread locationOvertimeThread;
	NetworkInfoHelper networkChecker ;
	/**
	 * Workers and the timer thread post here so that view and dialog changes run on the thread
	 * that created the handler.
	 */
	private UIHandler mUIHandler = new UIHandler(this);

	/**
	 * Holds the activity only weakly so that queued messages do not keep a finished screen alive.
	 */
	static class UIHandler extends Handler {
		WeakReference<JobPlanHandSubmitActivity> mActivity;

		UIHandler(JobPlanHandSubmitActivity activity) {
			mActivity = new WeakReference<JobPlanHandSubmitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			JobPlanHandSubmitActivity activity = mActivity.get();
			switch (msg.what) {
			// Both success cases hide the button panel and show the result panel; only the
			// headline text differs.
			case MESSAGE_START_SUCCESS:
				activity.jobplan_RL_sign.setVisibility(View.GONE);
				activity.jobplan_RL_result.setVisibility(View.VISIBLE);
				activity.jobplan_result_des.setText(R.string.jobplan_start_get_suc);
				break;
			case MESSAGE_END_SUCCESS:
				activity.jobplan_RL_sign.setVisibility(View.GONE);
				activity.jobplan_RL_result.setVisibility(View.VISIBLE);
				activity.jobplan_result_des.setText(R.string.jobplan_start_get_out);
				break;
			case MESSAGE_LOC_FAIL:
				activity.jobplan_RL_sign.setVisibility(View.GONE);
				activity.jobplan_RL_result.setVisibility(View.VISIBLE);
				activity.jobplan_result_des.setText(R.string.jobplan_start_error_loc);
				activity.jobplan_result_info.setText(R.string.jobplan_start_error_loc_des);
				break;
			// Stopping the listener clears isRunning, so a worker that is still polling leaves its
			// loop with no longitude and takes the failure path.
			case MESSAGE_LOCATION_OVERTIME:
				try {
					activity.stopLocationListener();
				} catch (Exception e) {
				}
				break;
			case MESSAGE_DISMISS:
				try {
					if(activity.dialog!=null&&activity.dialog.isShowing()){
						activity.dialog.dismiss();
					}
				} catch (Exception e) {
				}
				break;
			// Shown once a fix is in hand, while the distance check and upload run.
			case MEAASGE_UPDATE_PROGRESS_IN:
				activity.dialog.setMessage(activity.getString(R.string.w_tip_network_loading));
				break;
			default:
				break;
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate has already set the content view and run initViews, setValues and
		// setListeners; setting the content again would request a window feature after content.
		super.onCreate(savedInstanceState);
		initController();
	}

	@Override
	public void onDestroy() {
		// Interrupting wakes the timer from its 20-second sleep; its loop then ends once isRunning
		// is false.
		MapLocator.getInstance().removeListener(this);
		if(locationOvertimeThread!=null)locationOvertimeThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Location is requested once the views exist. Results arrive in locFinish and fill longitude
	 * and latitude.
	 */
	public void initController() {
		MapLocator.getInstance().startLocation(null,this);
		networkChecker=new NetworkInfoHelper(getApplicationContext());

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_jobplan_handsubmit);
	}

	@Override
	public void initViews() {
		job_handsubmit_title = (TitleView) findViewById(R.id.job_handsubmit_title);
		jobplan_TV_name = (TextView) findViewById(R.id.jobplan_TV_name);
		jobplan_TV_date = (TextView) findViewById(R.id.jobplan_TV_date);
		jobplan_TV_time = (TextView) findViewById(R.id.jobplan_TV_time);
		jobplan_TV_memo = (TextView) findViewById(R.id.jobplan_TV_memo);
		jobplan_start = (TextView) findViewById(R.id.jobplan_start);
		jobplan_end = (TextView) findViewById(R.id.jobplan_end);
		jobplan_IV_loc = (ImageView) findViewById(R.id.jobplan_IV_loc);
		jobplan_result_des = (TextView) findViewById(R.id.jobplan_result_des);
		jobplan_result_info = (TextView) findViewById(R.id.jobplan_result_info);
		jobplan_RL_sign = (RelativeLayout) findViewById(R.id.jobplan_RL_sign);
		jobplan_RL_sign.setVisibility(View.VISIBLE);
		jobplan_RL_result = (RelativeLayout) findViewById(R.id.jobplan_RL_result);
		jobplan_RL_result.setVisibility(View.GONE);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.locing));
		dialog.setCancelable(true);
		// Cancelling, any key press or dismissing the progress dialog re-enables the arrival
		// button while no arrival is recorded, and dismissing it re-enables the departure button
		// while an arrival and no departure is recorded; onClick disables each while a request is
		// in flight.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (jobplanInfo == null || StringUtil.isNull(jobplanInfo.getBeginTime())) jobplan_start.setClickable(true);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (jobplanInfo == null || StringUtil.isNull(jobplanInfo.getBeginTime())) jobplan_start.setClickable(true);
				return false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (jobplanInfo == null || StringUtil.isNull(jobplanInfo.getBeginTime())) jobplan_start.setClickable(true);
				if (jobplanInfo != null && !StringUtil.isNull(jobplanInfo.getBeginTime()) && StringUtil.isNull(jobplanInfo.getEndTime())) jobplan_end.setClickable(true);
			}
		});
	}

	@Override
	protected void onResume() {
		// After a pause the location listener is added again (onPause removed it).
		if (!isRunning) {
			isRunning = true;
			MapLocator.getInstance().startLocation(null, this);
		}
		// A new timer thread is started on every resume, each counting its own 20 seconds.
		startLocationListener();
		// The string has the form yyyy-MM-dd HH:mm: characters 0 to 9 are the date, character 10
		// is the space and the rest is the time.
		String datetime = getDateTimeString("-", ":");
		if (jobplan_TV_date != null) {
			jobplan_TV_date.setText(datetime.substring(0, 10));
		}
		if (jobplan_TV_time != null) {
			jobplan_TV_time.setText(datetime.substring(11));
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopLocationListener();
		super.onPause();
	}

	@Override
	public void setListeners() {
		job_handsubmit_title
				.setLeftImageOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.w_activity_bottom_in,
								R.anim.w_hold);
					}
				});
	}

	@Override
	public void setValues() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The plan arrives as a Serializable extra under "memberToDetail"; if it is missing, the
		// buttons keep their layout state and only date and time are filled in.
		jobplanInfo = (JobPlanInfo) getIntent().getSerializableExtra(
				"memberToDetail");
		if (jobplanInfo != null) {
			jobplan_TV_name.setText(jobplanInfo.getCustomer_name());
			job_handsubmit_title.setTitle(jobplanInfo.getCustomer_complay());
			// A recorded arrival or departure time replaces the button text with that time plus a
			// label and disables that button, so it cannot be recorded twice.
			if (!StringUtil.isNull(jobplanInfo.getBeginTime())) {
				jobplan_start.setText(StringUtil.repNull(
						jobplanInfo.getBeginTime()).concat("到达"));
				jobplan_start.setClickable(false);
				jobplan_start
						.setBackgroundResource(R.drawable.w_jobplan_submit_no);
			}
			if (!StringUtil.isNull(jobplanInfo.getEndTime())) {
				jobplan_end.setText(StringUtil.repNull(jobplanInfo.getEndTime())
						.concat("离开"));
				jobplan_end.setClickable(false);
				jobplan_end
						.setBackgroundResource(R.drawable.w_jobplan_submit_no);
			}
			// With nothing recorded yet, only arrival can be tapped; departure is disabled until
			// an arrival exists.
			if (StringUtil.isNull(jobplanInfo.getBeginTime())
					&& StringUtil.isNull(jobplanInfo.getEndTime())) {
				jobplan_start.setClickable(true);
				jobplan_end.setClickable(false);
				jobplan_end
						.setBackgroundResource(R.drawable.w_jobplan_submit_no);
			}
		}
		String datetime = getDateTimeString("-", ":");
		jobplan_TV_date.setText(datetime.substring(0, 10));
		jobplan_TV_time.setText(datetime.substring(11));
	}

	private void startLocationListener() {
		locationOvertimeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// If no fix has arrived after 20 seconds, the dialog is closed, the listener is
				// stopped and the failure panel is shown; a fix that arrives first clears
				// isRunning, so the check after the sleep exits quietly.
				while (isRunning) {
					try {
						Thread.sleep(20000);
						if (!isRunning) break;
						//交给handler 去发消息
						mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
						//定位超时关闭定位监听
						mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
						mUIHandler.sendEmptyMessage(MESSAGE_LOC_FAIL);
						if (jobplanInfo == null || StringUtil.isNull(jobplanInfo.getBeginTime())) jobplan_start.setClickable(true);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		locationOvertimeThread.start();
	}

	private void stopLocationListener() {
		// Clearing the flag before removing the listener makes every polling loop stop at its next
		// check.
		isRunning = false;
		MapLocator.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//到达
		case R.id.jobplan_start:
			// Recording is allowed only when today's date compares equal to the plan's visit date;
			// any other day shows a toast and changes nothing.
			if (DateUtil.dateCompare(
					DateUtil.getDateString(DateUtil.getCurrentDate()),
					jobplanInfo.getVisitDate()) == 0) {
				jobplan_start.setClickable(false);
				// The showing dialog acts as a guard: a second tap while it is up starts no second
				// worker.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();
							// Polls every 5000 ms until locFinish has stored a longitude or location
							// updates have stopped.
							while (StringUtil.isNull(longitude) && isRunning) {
								try {
									Thread.sleep(5000);
								} catch (Exception e) {
								}
							}
							// Reached when polling stopped because the listener was stopped,
							// either by the timer or by locFinish rejecting the fix.
							if (StringUtil.isNull(longitude)) {
								mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
								Message message = new Message();
								message.what = MESSAGE_LOC_FAIL;
								mUIHandler.sendMessage(message);
								mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
								return;
							}
							//将更新弹出框内的内容地址
							mUIHandler.sendEmptyMessage(MEAASGE_UPDATE_PROGRESS_IN);
							if (jobplanInfo != null) {
								// A fix outside the allowed distance shows the location error, and
								// nothing is saved or uploaded.
								if (!isValidLoc(longitude, latitude,
										jobplanInfo)) {
									mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
									Message message = new Message();
									message.what = MESSAGE_LOC_FAIL;
									mUIHandler.sendMessage(message);
									return;
								}
								NetInterfaceStatusDataStruct result = jobPlanRequest(
										jobplanInfo, "0");
								// The success panel appears only when the server status is "1";
								// otherwise the dialog just closes, though jobPlanRequest has
								// already saved the time locally.
								if ("1".equals(result.getStatus())) {
									mUIHandler
											.sendEmptyMessage(MESSAGE_START_SUCCESS);
								}
							}
							mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
							Looper.myLooper().quit();
							Looper.loop();
						}
					});
					thread.start();
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.enact_jobplan_detil),
						Toast.LENGTH_SHORT).show();
			}
			break;
			//离开
		case R.id.jobplan_end:
			if (DateUtil.dateCompare(
					DateUtil.getDateString(DateUtil.getCurrentDate()),
					jobplanInfo.getVisitDate()) == 0) {
				jobplan_end.setClickable(false);
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();
							// Departure reuses whatever fix is still stored from arrival, so no
							// new location is awaited unless onResume restarted location updates
							// after a pause.
							while (StringUtil.isNull(longitude) && isRunning) {
								try {
									Thread.sleep(5000);
								} catch (Exception e) {
								}
							}
							if (StringUtil.isNull(longitude)) {
								mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
								Message message = new Message();
								message.what = MESSAGE_LOC_FAIL;
								mUIHandler.sendMessage(message);
								mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
								return;
							}
							mUIHandler.sendEmptyMessage(MEAASGE_UPDATE_PROGRESS_IN);
							if (jobplanInfo != null) {
								if (!isValidLoc(longitude, latitude,
										jobplanInfo)) {
									mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
									Message message = new Message();
									message.what = MESSAGE_LOC_FAIL;
									mUIHandler.sendMessage(message);
									return;
								}
								NetInterfaceStatusDataStruct result = jobPlanRequest(
										jobplanInfo, "1");
								if ("1".equals(result.getStatus())) {
									mUIHandler
											.sendEmptyMessage(MESSAGE_END_SUCCESS);
								}
							}
							mUIHandler.sendEmptyMessage(MESSAGE_DISMISS);
							Looper.myLooper().quit();
							Looper.loop();
						}
					});
					thread.start();
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.enact_jobplan_detil),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.jobplan_IV_loc:
			// 查看客户的位置
			Intent intent = new Intent(this, CustInfolocActivity.class);
			// The customer position goes as a one-element array holding "longitude,latitude,"
			// under the key "LOCATIONS".
			String[] loactions = {jobplanInfo.getLongitude()+","+jobplanInfo.getLatitude()+","
			};
			intent.putExtra("LOCATIONS", loactions);
			startActivity(intent);
		
			break;
		default:
			break;
		}

	}

	// 接收异步返回的定位结果
	@Override
	public void locFinish(MapLocation location) {
		try {
			// A missing fix, or one that is neither GPS nor network based, is handled like a
			// timeout: the listener stops and waiting workers fail.
			if (location == null) {
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
				return;
			}
			//针对缓存坐标无法判别的纠偏
			if(!MapLocator.isGpsLocation(location)&&!MapLocator.isNetworkLocation(location)){
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
				return ;
			}
			try {
				Log.d(AppConfig.logTag, getClass().getName() + ":onReceiveLocation():" + this);
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append(",error code : ");
				sb.append(location.getLocType());
				sb.append(",latitude : ");
				sb.append(location.getLatitude());
				sb.append(",lontitude : ");
				sb.append(location.getLongitude());
				sb.append(",radius : ");
				sb.append(location.getRadius());
				if (MapLocator.isGpsLocation(location)) {
					sb.append(",speed : ");
					sb.append(location.getSpeed());
					sb.append(",satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(location)) {
					sb.append(",addr : ");
					sb.append(location.getAddrStr());
				}
				
				sb.append(",sdk version : ").append(
						MapLocator.getInstance().getVersion());
				
				Log.d(AppConfig.logTag, "位置信息:" + sb.toString());
			} catch (Exception e) {
			}

			// The converter returns latitude at index 0 and longitude at index 1; these
			// intermediate values stay in place if the second conversion fails.
			double[] coords = BaiduCoordinateConverter.baiduToMars(location.getLatitude(),
					location.getLongitude());

			latitude = coords[0]+"";
			longitude = coords[1]+"";
			// gcj02经纬度转成wgs84经纬度
			String longlati = longitude.concat(",").concat(latitude);
			String longlati_GPS = Mars2Wgs.latlon02To84(longlati);
			// The second conversion is read as "longitude,latitude" split at the first comma; a
			// null result or one without a comma after the first character keeps the intermediate
			// pair.
			if(longlati_GPS!=null&&longlati_GPS.indexOf(",")>0){
				longitude = longlati_GPS.substring(0, longlati_GPS.indexOf(","));
				latitude = longlati_GPS
						.substring(longlati_GPS.indexOf(",") + ",".length());
			}
			
			
			Log.d(AppConfig.logTag,"定时定位前="+longlati+" 后="+longlati_GPS+" longitude="+longitude+" latitude="+latitude);
			// Stopping after the first accepted fix means each location session stores exactly one
			// position.
			stopLocationListener();
		} catch (Exception e) {
		}
	}

	// 判定经纬度是否在有效范围内
	private boolean isValidLoc(String longitude2, String latitude2,
			JobPlanInfo jobplanInfo2) {
		Log.d(AppConfig.logTag, "判断是否在有效范围内,客户的经纬度" + jobplanInfo2.getLongitude()+","+jobplanInfo2.getLatitude());
		// A customer with no stored coordinates can never be in range, so both buttons fail the
		// check for that plan.
		if (StringUtil.isNull(jobplanInfo2.getLongitude())
				|| StringUtil.isNull(jobplanInfo2.getLatitude())) {
			return false;
		}
		// Arguments go in longitude, latitude order for each point; a non-numeric coordinate makes
		// parseDouble throw NumberFormatException, which is not caught here.
		double actuallyDistance = Math.abs(HaversineDistance.haversineDistance(
				Double.parseDouble(longitude2), Double.parseDouble(latitude2),
				Double.parseDouble(jobplanInfo2.getLongitude()),
				Double.parseDouble(jobplanInfo2.getLatitude())));

		Log.d(AppConfig.logTag,
				"实际经纬度：" + longitude2 + "," + latitude2 + "  客户经纬度："
						+ jobplanInfo2.getLongitude() + ","
						+ jobplanInfo2.getLatitude());
		Log.d(AppConfig.logTag, "与客户实际距离是：  " + actuallyDistance
				+ "  difference=500");
		// 判定在有效范围内
		if (actuallyDistance <= 500) {
			Log.d(AppConfig.logTag, "在客户现场有效范围内");
			return true;
		} else {
			Log.d(AppConfig.logTag, "不在客户现场内");
			return false;
		}

	}

	private NetInterfaceStatusDataStruct jobPlanRequest(JobPlanInfo jobplanInfo2,
			String status) {
		JobPlanDbAdapter olba = (JobPlanDbAdapter) DatabaseMan.getInstance(
				JobPlanHandSubmitActivity.this).getDbAdapter(
				"JobPlanDbAdapter");
		// The local record is updated before the upload, so the begin or end time is kept even
		// when the server call fails.
		if ("0".equals(status)) {
			Log.d(AppConfig.logTag, DateUtil.getDateMonthString() + " 到了客户现场");
			jobplanInfo2.setBeginTime(DateUtil.getDateMonthString());
			jobplanInfo2.setJobplan_state("2");// 数据库要标记一下状态变化
			jobplanInfo2.setJob_task_id(jobplanInfo2.getJob_task_id());// 数据库要标记一下状态变化
			olba.updateStartEndTime(jobplanInfo2);
		} else if ("1".equals(status)) {
			Log.d(AppConfig.logTag, DateUtil.getDateMonthString() + " 离开客户现场");
			jobplanInfo2.setEndTime(DateUtil.getDateMonthString());
			jobplanInfo2.setJobplan_state("2");// 数据库要标记一下状态变化
			jobplanInfo2.setJob_task_id(jobplanInfo2.getJob_task_id());// 数据库要标记一下状态变化
			olba.updateStartEndTime(jobplanInfo2);
		}
		Log.d(AppConfig.logTag, "开始上报服务器");
		ArrayList<Visit_Record_ManUploadBean> bean = new ArrayList<Visit_Record_ManUploadBean>();
		Visit_Record_ManUploadBean upBean = new Visit_Record_ManUploadBean();
		upBean.setJob_task_id(jobplanInfo2.getJob_task_id());
		upBean.setStatus(status);
		upBean.setCustomerId(jobplanInfo2.getCustomerId());
		// An empty device position falls back to the customer's own coordinates.
		upBean.setLongitude(StringUtil.isNull(longitude)? jobplanInfo2.getLongitude() :longitude);
		upBean.setLatitude(StringUtil.isNull(latitude)? jobplanInfo2.getLatitude() :latitude);
		// isnormal is "1" only when the plan state is not "2", and both status branches above set
		// it to "2" before this line.
		upBean.setIsnormal(!"2".equals(jobplanInfo2.getJobplan_state()) ? "1"
				: "0");
		bean.add(upBean);
		NetInterface netInterface = new NetInterface(
				JobPlanHandSubmitActivity.this);
		NetInterfaceStatusDataStruct result = netInterface
				.jobPlanRecordHandUpdate(bean);

		// On server status "1", the plan is marked as reported, and each uploaded record is
		// rewritten with isnormal "0" in the local database.
		if ("1".equals(result.getStatus())) {
			jobplanInfo2.setIsreported("0");
			// 上报成功将标示改掉
			for (Visit_Record_ManUploadBean visit_Record_ManUploadBean : bean) {
				visit_Record_ManUploadBean.setIsnormal("0");
				olba.updateIs_Reported(visit_Record_ManUploadBean);
			}
		}

		return result;

	}

	// 获取指定分隔符的日期字串
	private String getDateTimeString(String a, String b) {
		// simple date formatter
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + a + "MM" + a
				+ "dd" + " " + "HH" + b + "mm");
		// Calendar
		Calendar cal = Calendar.getInstance();
		// 返回一个字符串
		return sdf.format(cal.getTime());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press on the screen re-enables the arrival button while no arrival is recorded,
		// as the dialog listeners also do.
		if (jobplanInfo == null || StringUtil.isNull(jobplanInfo.getBeginTime())) jobplan_start.setClickable(true);
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Overridden with an empty body and no super call, so the base class's version of this hook
	 * does not run for this screen.
	 */
	@Override
	public void setKeyCodeBackAnim() {}

	@Override
	public void initAbility() {
	}
}
