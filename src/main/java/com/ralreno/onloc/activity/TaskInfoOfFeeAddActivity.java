/*
 * Shows a form for adding feedback to a task and sends it to the server together with the device's
 * position and an optional photo. initViews builds the rows (customer spinner, abnormal-status
 * checkbox, text, read-only longitude and latitude, photo slot), and onCreate then starts
 * locating, either through GoogleGPSBuilder or through MapLocator depending on
 * OnlocContants.ONLY_GPS_LOC. Location callbacks write the latitude and longitude fields and post
 * messages to UIHandler, which updates the rows on the thread that built it. Submitting validates
 * the form, uploads the picked images, fills TaskFeedback with the returned URLs, and sends it
 * through missionGetAck, which also saves it locally. onPause stops locating, and onResume
 * restarts it only while no latitude has been obtained.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleCheckboxEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.adapter.entry.SimpleImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleSpinnerEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.InfoCollPicListJsonBean;
import com.ralreno.onloc.entry.InfoCollPicUrlJsonBean;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.CameraGalleryWithClearChoiceDialog;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.CameraPathHelper;
import unnamed.BaiduCoordinateConverter;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.LogTags;
import unnamed.MapLocator;

/**
 * 新增反馈
 */
public class TaskInfoOfFeeAddActivity extends BaseActivity {
	private TitleView mTitleView;

	/**
	 * Handler message codes; all seven values below share one switch in UIHandler, so they must
	 * stay distinct.
	 */
	private static final int MESSAGE_NETWORK_SUCCESS = 1;
	private static final int MESSAGE_NETWORK_FAIL = 2;
	private static final int MESSAGE_LOCATION_OVERTIME = 3;
	private static final int MESSAGE_LOCATION_GET = 4;

	protected static final int SHOW_OPENGPS_DIALOG = 200;
	protected static final int NOT_FOUND_SATELLITE = 100;
	protected static final int RELOC = 500;
	
	private Context context;
	ArrayList<BaseSelfControlInfoEntry> entryList;

	SelfControlInfoListView mListView;
	SelfControlInfoAdapter mSelfControlInfoAdapter;
	
	SimpleSpinnerEntry tifaCust;
	SimpleCheckboxEntry tifaStatus;
	SimpleEditTextEntry tifaInfo;
 	SimpleTextViewEntry aActuralLongitude; // 实际经度
 	SimpleTextViewEntry aActuralLatitude; // 实际纬度
	SimpleImageViewEntry tifaPic;

	private static final int CORP_PHOTO_CODE = 2002;

	ImageView butIv;
	Bitmap bitmap;

	TaskFeedback taskFeedback;
	int taskId;
	String taskNumber;

	Thread locationOvertimeThread;

	/**
	 * Never assigned in the shown code.
	 */
	private Location googlelocation;

	/**
	 * Set by onPause so that onResume knows locating was interrupted and may need restarting.
	 */
	private boolean locationPaused = false;

	/**
	 * An empty string means no fix yet; onResume and the submit check both test for this.
	 */
	String latitude = ""; // 纬度
	String longitude = ""; // 经度
	String path;  
	
				/** Screen density */
				private float screenDensity = 0.0f;
	
							// images
				private HashMap<String, String> picPathMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else because startLocationListener and the GPS helpers use
		// context.
		context = this;
		super.onCreate(savedInstanceState);
		// Dereferences aActuralLatitude and aActuralLongitude, so the rows built in initViews must
		// already exist at this point.
		startLocationListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only if the pause cut off locating before any latitude arrived; an existing fix
		// is kept and not refreshed.
		if (locationPaused && StringUtil.repNull(latitude).length() == 0) {
			startLocationListener();
		}
		locationPaused = false;
	}

	@Override
	protected void onPause() {
		stopLocationListener();
		locationPaused = true;
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setValues() {
	}

	@Override
	public void initAbility() {
		mAbility = new TaskListAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_task_info_fee_add);
	}

	@Override
	public void initViews() {
	      DisplayMetrics metrics = new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(metrics);
	       // Density scales the 40-unit photo thumbnail below, e.g. density 2.0 gives an 80x80
	       // pixel picture.
	       screenDensity = metrics.density;
		mTitleView = (TitleView) findViewById(R.id.tif_tv);
		mListView = (SelfControlInfoListView) findViewById(R.id.tif_lv);
		butIv = (ImageView) findViewById(R.id.tif_submit);
		butIv.setVisibility(View.VISIBLE);

		entryList = new ArrayList<BaseSelfControlInfoEntry>();

		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no TASK_ID.
		taskId = intent.getIntExtra("TASK_ID", 0);
		taskNumber = StringUtil.repNull(intent.getStringExtra("TASK_NUMBER"));

		// The spinner's choices are the customers that the ability returns for this task number.
		ArrayList<CustomerInfo> custList = ((TaskListAbility) mAbility).findCustList4FeeAdd1(taskNumber);

		// The order of the entryList.add calls sets the order of the rows on screen.
		tifaCust = new SimpleSpinnerEntry(getString(R.string.cust_name), custList, "0", this, -1);
		entryList.add(tifaCust);
		tifaStatus = new SimpleCheckboxEntry(getString(R.string.task_feedback_status),getString(R.string.task_feedback_status_unormal), "0", this);
		entryList.add(tifaStatus);
		tifaInfo = new SimpleEditTextEntry(getString(R.string.task_feedback_info), "", "0", this,"1", 300);
		entryList.add(tifaInfo); 
		
        // Built while longitude is still empty; startLocationListener and UIHandler fill it in
        // later.
        aActuralLongitude = new SimpleTextViewEntry(getString(R.string.actural_longitude), longitude,this); // 实际经度
        entryList.add(aActuralLongitude);
         
        aActuralLatitude = new SimpleTextViewEntry(getString(R.string.actural_Latitude), latitude,this); // 实际纬度
        entryList.add(aActuralLatitude);
		
		// 添加拍照图片
		tifaPic = new SimpleImageViewEntry(getString(R.string.add_pic), bitmap, "", null, this);
		tifaPic.setValueResourceId(R.drawable.w_common_add_photo_a);
	      tifaPic.setPicSize((int)(40*screenDensity), (int)(40*screenDensity));
		entryList.add(tifaPic);

		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		mSelfControlInfoAdapter.setList(entryList);
		mListView.setAdapter(mSelfControlInfoAdapter);

		// One TaskFeedback object is reused across submit attempts; each attempt overwrites its
		// fields.
		taskFeedback = new TaskFeedback();
	}
	
	public boolean isGPSOpen() {
		// Checks only the GPS provider, so a device with just network location enabled still
		// reports false.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsProvider;
	}

	@Override
	public void setListeners() {
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskInfoOfFeeAddActivity.this.onBackPressed();
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
			}
		});

		tifaPic.setPhotoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives picPathMap and the slot name "pic1IV", the same key
				// readPhotoInfo uses when it stores the chosen file path.
				CameraGalleryWithClearChoiceDialog ccdd = new CameraGalleryWithClearChoiceDialog(TaskInfoOfFeeAddActivity.this, tifaPic.getValueIv(), bitmap, "pic1IV", picPathMap);
				// Stored on the activity's intent so that onActivityResult can tell which slot the
				// camera result belongs to.
				getIntent().putExtra("fromViewName", "pic1IV");
				ccdd.show();
			}
		});

		
		butIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenSoftInputKeyBorad(v);
				String latitude = TaskInfoOfFeeAddActivity.this.latitude;
				// Submission is refused until a location callback has filled latitude; every early
				// return below re-enables the submit button first.
				if (StringUtil.repNull(latitude).length() == 0) {
					Toast.makeText(TaskInfoOfFeeAddActivity.this, getString(R.string.latitude_info_null), Toast.LENGTH_SHORT).show();
					butIv.setClickable(true);
					return;
				}

				taskFeedback.setAck_latitude(latitude);
				taskFeedback.setAck_longitude(TaskInfoOfFeeAddActivity.this.longitude);

				hiddenSoftInputKeyBorad(v);
				// 反馈任务时为taskNumber

				taskFeedback.setMissionId(taskNumber);
				// Position -1 means no customer has been picked in the spinner.
				if (tifaCust.getSelectedItemPos() == -1) {
					Toast.makeText(TaskInfoOfFeeAddActivity.this, getString(R.string.cust_name_notselected), Toast.LENGTH_SHORT).show();
					butIv.setClickable(true);
					return;
				}
				// Builds "name(number)"; the id is taken from the customer number itself.
				String custNumName = tifaCust.getValue().get(tifaCust.getSelectedItemPos()).getName() + "(" + tifaCust.getValue().get(tifaCust.getSelectedItemPos())
						.getNumber() + ")";
				String custId = "" + tifaCust.getValue().get(tifaCust.getSelectedItemPos()).getNumber();
				taskFeedback.setCustomerId(custId);

				// A checked box (abnormal) is sent as "2", anything else as "1".
				String status = "1";
				if (tifaStatus.getValueCheckbox().isChecked()) {
					status = "2";
				} else {
					status = "1";
				}
				if (StringUtil.isNull(status)) {
					Toast.makeText(TaskInfoOfFeeAddActivity.this, getString(R.string.task_feedback_status_notselected), Toast.LENGTH_SHORT).show();
					butIv.setClickable(true);
					return;
				}
				taskFeedback.setAck_stautus(status);

				String info = StringUtil.repNull(tifaInfo.getValueEt().getText().toString());
				if (StringUtil.isNull(info)) {
					Toast.makeText(TaskInfoOfFeeAddActivity.this, getString(R.string.task_feedback_info_notinputed), Toast.LENGTH_SHORT).show();
					butIv.setClickable(true);
					return;
				}
				taskFeedback.setAck_content(info);
				// Picture fields are cleared so that nothing from an earlier attempt leaks into
				// this one; URLs are attached later by getBean4Net.
				taskFeedback.setPica(null);
				taskFeedback.setPicaPath(null);
				taskFeedback.setAck_pic("");
				
				// The timestamp uses "-" between date parts and ":" between time parts.
				String ack_time = DateUtil.getFullDateTimeString("-", ":");
				taskFeedback.setAck_time(ack_time);
			      
			      // Local paths collected from the photo dialog and readPhotoInfo; the same list
			      // is later used to store the first path locally.
			      ArrayList<String> localPathList = arrayListFromHashmap(picPathMap);
			      // Images are uploaded first; the callback receives their URLs and only then
			      // sends the feedback, so the request never goes out before the upload finishes.
			      createThreadForUploadImage(new AttendanceSignInNewActivity.AfterUploadImgInterface() {
				
				@Override
				public void linkImgUrl(ArrayList<String> urlList) {
					if (urlList != null && urlList.size() > 0) {
						Log.d(LogTags.logTag, "list.size()===" + urlList.size());
					}
					// The server call takes a list, so the single feedback is wrapped in a
					// one-item list.
					List<TaskFeedback> ll = new ArrayList<TaskFeedback>();
					TaskFeedback item = getBean4Net(taskFeedback, urlList);
					ll.add(item);
		            missionGetAck(ll, localPathList);
				}
			}, localPathList, R.id.task_fee_add_rl, "5");
			}
		});
	}

	/**
	 * Mutates and returns the same object. All six picture and path fields are nulled, and each
	 * URL is wrapped in its own InfoCollPicUrlJsonBean; e.g. two URLs give a picList of two beans.
	 * With a null or empty urlList, setPicList is not called, so whatever pic list the object
	 * already held is left as it was.
	 */
	private TaskFeedback getBean4Net(TaskFeedback info, ArrayList<String> urlList) {
		info.setPica(null);
	    info.setPica1(null);
	    info.setPica2(null);
	    info.setPicaPath(null);
	    info.setPicaPath1(null);
	    info.setPicaPath2(null);
		ArrayList<InfoCollPicUrlJsonBean> picList = new ArrayList<InfoCollPicUrlJsonBean>();
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0 ; i < urlList.size(); i ++) {
				InfoCollPicUrlJsonBean item = new InfoCollPicUrlJsonBean();
				item.setUrl(urlList.get(i));
				picList.add(item);
			} 
			InfoCollPicListJsonBean bean = new InfoCollPicListJsonBean();
			bean.setPicList(picList);
			info.setPicList(bean);
		} 
		return info;
	}
	
	private void missionGetAck(List<TaskFeedback> list, ArrayList<String> localPathList) {
		NetInterface n = new NetInterface(this);
		// Status "1" from the server means accepted; on success the returned object is the new
		// feedback number as a String.
		NetInterfaceStatusDataStruct obj = n.missionGetAck(list);
		if ("1".equals(obj.getStatus())) { 
			taskFeedback.setTaskFeedNumber((String) obj.getObj());
			// 上传图片成功后，将图片本地路径存储到任务反馈表中
			if (localPathList != null && localPathList.size() > 0) {
				// Only the first local image path is kept in the local record, even if several
				// were uploaded.
				taskFeedback.setPicaPath(localPathList.get(0));
			}
			// The local save happens only after the server has accepted the feedback; a
			// non-positive result is reported as failure even though the server already has it.
			long result = ((TaskListAbility) mAbility).saveTaskFeedBack(taskFeedback);
			if (result > 0) {
				// Results go through mUIHandler so that toasts and closing the screen run on the
				// handler's thread, not on the thread of the upload callback.
				Message msg = new Message();
				msg.what = MESSAGE_NETWORK_SUCCESS;
				msg.obj = obj.getMessage();
				mUIHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = MESSAGE_NETWORK_FAIL;
				msg.obj = getString(R.string.task_feedback_fail);
				mUIHandler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = MESSAGE_NETWORK_FAIL;
			msg.obj = obj.getMessage();
			mUIHandler.sendMessage(msg);
		}
		butIv.setClickable(true);
	}

	/*
	 * 返回按钮动画
	 */
	@Override
	public void setKeyCodeBackAnim() {
		// These animations are used by every overridePendingTransition call that closes this
		// screen.
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	class UIHandler extends Handler {
		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELOC:
				// Re-requests GPS updates with a minimum interval of 100000 ms and a minimum
				// distance of 500 m, using the same locationListener, which removes itself after
				// the first fix.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 100000, 500,
						locationListener);
				 
				break;
			case SHOW_OPENGPS_DIALOG:
				// 提示打开GPS
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskInfoOfFeeAddActivity.this);
				// Not cancelable, so the user has to pick one of the two buttons.
				builder.setCancelable(false)
						.setTitle("提示")
						.setMessage("没有打开GPS,请点击设置打开GPS,然后重新定位")
						.setNegativeButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								// 转到手机设置界面，用户设置GPS
								Intent intent = new Intent();
								// NEW_TASK is set because the settings screen is started from a
								// dialog callback.
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS); // 定位设置
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException ex) {
									// 找不到定位设置界面时进入此流程
									intent.setAction(Settings.ACTION_SETTINGS); // 打开手机设置界面
									try {
										startActivity(intent);
									} catch (Exception e) {
									}
								}
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								paramDialogInterface.dismiss();
							}
						}).create().show();
				break;
			case NOT_FOUND_SATELLITE:
				builder = new AlertDialog.Builder(TaskInfoOfFeeAddActivity.this);
				builder.setCancelable(false)
						.setTitle("提示")
						.setMessage("GPS信号太差,没有搜到卫星,请在室外或者信号好的地方重试.")
						.setPositiveButton("知道了",	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								paramDialogInterface.dismiss();
							}
						}).create().show();
				break;
			case MESSAGE_NETWORK_SUCCESS:
				// On success the server message is shown and the screen closes.
				stopPro(1L);
				// 显示服务器端返回结果
				Toast.makeText(
						TaskInfoOfFeeAddActivity.this,
						(String) msg.obj,
						Toast.LENGTH_SHORT).show();
				TaskInfoOfFeeAddActivity.this.onBackPressed();
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
				break;
			case MESSAGE_NETWORK_FAIL:
				// On failure the screen stays open so the user can try again.
				stopPro(1L);
				// 显示服务器端返回结果
				Toast.makeText(
						TaskInfoOfFeeAddActivity.this,
						(String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_LOCATION_OVERTIME:
				// Locating is stopped and both coordinate rows show the error text; latitude stays
				// empty, so submitting stays blocked.
				stopLocationListener();
				aActuralLatitude.setValue(getString(R.string.tip_location_err));
				aActuralLongitude.setValue(getString(R.string.tip_location_err));
				break;
			case MESSAGE_LOCATION_GET:
				// latitude and longitude were set by the callback that posted this message; this
				// case only stops locating and shows them.
				stopLocationListener();
				aActuralLatitude.setValue(latitude);
				aActuralLongitude.setValue(longitude);
				break;
			}
		}
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Takes a single fix: the listener removes itself right after handing the location to
			// getLoc.
			TaskInfoOfFeeAddActivity.this.getLoc(location);
			Log.d(LogTags.logTag, "通过GPS获取");
			GoogleGPSBuilder.removeLocationListener(context, this);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	MapLocationListener  bdListener = new MapLocationListener() {
		
		@Override
		public void locFinish(MapLocation location) {
			// A null result is handled like a timeout: the rows show the location error.
			if (location == null) {
				Log.d(LogTags.logTag, "定位失败原因location = null");
				TaskInfoOfFeeAddActivity.this.mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			} else if (MapLocator.isGpsLocation(location)
					|| MapLocator.isNetworkLocation(location)) {
				// The buffer only feeds the debug log; GPS fixes add speed and satellite count,
				// network fixes add the address.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\\error code : ");
				sb.append(location.getLocType());
				sb.append("\\latitude : ");
				sb.append(location.getLatitude());
				sb.append("\\lontitude : ");
				sb.append(location.getLongitude());
				sb.append("\\radius : ");
				sb.append(location.getRadius());
				if (MapLocator.isGpsLocation(location)) {
					sb.append("\\speed : ");
					sb.append(location.getSpeed());
					sb.append("\\satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapLocator.isNetworkLocation(location)) {
					sb.append("\\addr : ");
					sb.append(location.getAddrStr());
				}
					Log.d(LogTags.logTag, "sb.toString()=" + sb.toString());

				// 先转换坐标，再由火星坐标转为wgs84坐标（经度，纬度）
				double[] latlong = BaiduCoordinateConverter.baiduToMars(
				location.getLatitude(), location.getLongitude());
				
				TaskInfoOfFeeAddActivity.this.latitude = latlong[0] + "";
				TaskInfoOfFeeAddActivity.this.longitude = latlong[1] + "";
				// The second converter takes and returns "longitude,latitude", so the order is
				// swapped here.
				String lonLatStr = TaskInfoOfFeeAddActivity.this.longitude.concat(",").concat(TaskInfoOfFeeAddActivity.this.latitude); 
				String latlonStr = Mars2Wgs.latlon02To84(lonLatStr);
				// If the conversion returns null or no comma, the baiduToMars values from just above
				// are kept as the final coordinates.
				if (latlonStr != null && latlonStr.indexOf(",") > 0) {
				      // The string is split at the first comma; e.g. "116.39,39.90" gives
				      // longitude "116.39" and latitude "39.90".
				      TaskInfoOfFeeAddActivity.this.longitude = latlonStr.substring(0, latlonStr.indexOf(","));
				      TaskInfoOfFeeAddActivity.this.latitude = latlonStr.substring(latlonStr.indexOf(",") +",".length());
				}
				Log.d(LogTags.logTag, "任务反馈经纬度转换前="+lonLatStr+" 后="+latlonStr+" longitude=" + TaskInfoOfFeeAddActivity.this.longitude + " latitude=" + TaskInfoOfFeeAddActivity.this.latitude);
				TaskInfoOfFeeAddActivity.this.mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
				TaskInfoOfFeeAddActivity.this.stopLocationListener();
			} else {
				// Any fix that is neither GPS nor network is rejected and shown as a location
				// error.
				Log.d(LogTags.logTag, "定位失败原因=" + location.getLocType());
				TaskInfoOfFeeAddActivity.this.mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			}

		}
	};

	/**
	 * Created during construction, so the handler is bound to the looper of the thread that builds
	 * the activity.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private LocationManager locationManager;


	// 定位部分
	// =====================================================================
	private void getLoc(Location location) {

		// A null fix shows the error text and then, through RELOC, asks for GPS updates again.
		if (location == null) {
			Log.d(LogTags.logTag, "google定位失败原因location = null");
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			mUIHandler.sendEmptyMessage(RELOC);
		} else {
			// Both values are stored as strings; the submit check and onResume treat an empty
			// latitude as no fix.
			latitude = StringUtil.parseStringFromDouble(location.getLatitude());
			longitude = StringUtil.parseStringFromDouble(location.getLongitude());
			Log.d(LogTags.logTag, "google 定位成功" + " latitude=" + latitude + " longitude=" + longitude + "时间:" + StringUtil.getNowTime(new Date()));
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
		}
	}

private void startLocationListener() {

	// Shows the already known coordinates if there are any; otherwise both rows show the "getting
	// location" text.
	if (longitude != null && longitude.length() > 0) {
		aActuralLatitude.setValue(latitude);
	} else {
		aActuralLatitude.setValue(getString(R.string.tip_location_geting));
	}

	if (longitude != null && longitude.length() > 0) {
		aActuralLongitude.setValue(longitude);
	} else {
		aActuralLongitude.setValue(getString(R.string.tip_location_geting));
	}
	// The GPS-only path needs GPS switched on and otherwise asks the user to enable it; the other
	// path uses MapLocator through bdListener.
	if(OnlocContants.ONLY_GPS_LOC){
		if (GoogleGPSBuilder.isGPSOpen(context)) {
			GoogleGPSBuilder.requestLocation(context, locationListener, new GoogleGPSBuilder.OfflineLocationListener() {       
						
						@Override
						public void offlineLocation(Location location) {
							// A cached location from the helper goes through getLoc like a live
							// fix.
							TaskInfoOfFeeAddActivity.this.getLoc(location);
							Log.d(LogTags.logTag, "通过缓存获取");
						}
					});
		} else {
			Message msg = new Message();
			msg.what = SHOW_OPENGPS_DIALOG;
			mUIHandler.sendMessage(msg);
		}
	}else{
		Log.d(LogTags.logTag, "任务反馈定位开始");
		initLoc();	
	}

}



private void initLoc() {
	MapLocator.getInstance().startLocation(null, bdListener);	
}


/**
 * Detaches both listeners, so no location callback changes the fields after a pause or after a fix
 * has been taken.
 */
private void stopLocationListener() {
if (locationOvertimeThread != null) {
	locationOvertimeThread.interrupt();
}
MapLocator.getInstance().removeListener(bdListener);
GoogleGPSBuilder.removeLocationListener(context, locationListener);
}

// =======================输入法处理函数================
protected void hiddenSoftInputKeyBorad(View v) {
	// Hides the keyboard attached to the window of the given view.
	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
}

@Override
protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	// Read back from the extra that the photo click handler put on the intent.
	String fromViewName = getIntent().getStringExtra("fromViewName");
	// 图像
	if (arg0 == CAMERA_RESULT_CODE) {
		// The image path comes from CameraPathHelper, not from the result intent; an empty path
		// ends handling here.
		String imagePath = CameraPathHelper.getPath();
		Log.d(LogTags.logTag, "filePath===" + imagePath);
		if (StringUtil.isNull(imagePath)) {
			return;
		}
		File compressimageFile = new File( imagePath);
		if (compressimageFile != null && compressimageFile.exists()) {
			// The photo is compressed in place, overwriting the original file.
			BitmapUtils.saveCompressed(imagePath, imagePath, 1, false);
		}
		if (compressimageFile != null && !compressimageFile.exists()) {
			return;
		}

		readPhotoInfo(imagePath, fromViewName);
	}
	super.onActivityResult(arg0, arg1, arg2);
}

public void readPhotoInfo(String filePath, String fromViewName) {
	try {
		// Only the "pic1IV" slot is handled; any other name leaves the bitmap and picPathMap
		// unchanged.
		if ("pic1IV".equalsIgnoreCase(fromViewName)) {
			Bitmap oldBitmap = bitmap;

			if (!StringUtil.isNull(filePath)) {

				// decodeFile returns null for an unreadable file; the following compress call then
				// throws and the catch shows the read-failure toast.
				Bitmap newBitmap = BitmapFactory.decodeFile(filePath);

				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos1);
				

				tifaPic.setBitmap(newBitmap);
				bitmap = newBitmap;

				// The previous picture is recycled after replacement to free its pixel memory.
				if (oldBitmap != null && oldBitmap != newBitmap && !oldBitmap.isRecycled()) {
					oldBitmap.recycle();
				}
				
				// Recording the path is what makes the photo part of the upload list on submit.
				picPathMap.put(fromViewName, filePath);
			}
		} 

	} catch (Exception e) {
		Toast.makeText(this, getString(R.string.w_read_photo_fail), Toast.LENGTH_SHORT).show();
	}
}

@Override
public void onDestroy() {
	// Frees the pixel memory of the last shown photo when the screen is destroyed.
	if (bitmap != null) {
		bitmap.recycle();
	}
	super.onDestroy();
}

}
