/*
 * Collects a message type (SMS or MMS) and a date range, runs a history query through
 * RequestRunner, and opens MsgHistroryListActivity when the result status is "0". The chosen type
 * is kept in a static field, so it outlives the activity and preselects the radio buttons the next
 * time the screen opens. Dates are kept as yyyyMMdd strings so String.compareTo can order them,
 * and an empty string marks a date that is unset or was rejected, which blocks the query. A
 * "myapp_info" extra supplies the "cust_param" value stored in SmsApiClient.baseUrl. An
 * accelerometer listener is registered in onResume and unregistered in onPause and onDestroy.
 */
package com.ralreno.mas.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;

import java.util.Calendar;

import unnamed.RecordCache;
import unnamed.RequestRunner;
import unnamed.SendResult;
import unnamed.SmsApiClient;
import unnamed.JsonUtils;

/**
 * 消息历史记录设置界面
 * 
 */
public class MsgHistoryActivity extends BaseActivity implements SensorEventListener {
	/**
	 * 0 selects SMS records and 1 selects MMS records; because the field is static, the last
	 * choice is shared by every instance and passed to the list screen as the "msgType" extra.
	 */
	private static int msgType = 0;

	/** 查询按钮 */
	private Button queryButton;
	/** 返回按钮 */
	private Button backButton;
	/** 短信单选按钮 */
	private RadioButton smsRadio;
	/** 彩信单选按钮 */
	private RadioButton mmsRadio;
	/** 开始时间 */
	private TextView startTimeView;
	/** 结束时间 */
	private TextView endTimeView;

	/**
	 * Starts empty, so a query made before any start date is picked returns without doing
	 * anything.
	 */
	private String startDate = "";
	/**
	 * Set to today in initData and replaced by the end date picker.
	 */
	private String endDate;
	/** 开始时间对话框 */
	private DatePickerDialog startDatePicker;
	/** 结束时间对话框 */
	private DatePickerDialog endDatePicker;

	/** 日期 */
	private Calendar calendar;
	private RequestRunner queryTask;
	private AccountData accountData;

	/** 重力设置感应器 */
	private SensorManager sensorManager;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mas_history);
		initViews();
		initData();
	}

	private void initViews() {
		queryButton = (Button) findViewById(R.id.mas_history_queryMsgBtn);
		backButton = (Button) findViewById(R.id.mas_history_backBtn);
		smsRadio = (RadioButton) findViewById(R.id.mas_history_msgType_sms);
		mmsRadio = (RadioButton) findViewById(R.id.mas_history_msgType_mms);
		startTimeView = (TextView) findViewById(R.id.mas_history_startTime);
		endTimeView = (TextView) findViewById(R.id.mas_history_endTime);

		// The radio states come from the static msgType, not from any saved instance state.
		smsRadio.setChecked(msgType == 0);
		mmsRadio.setChecked(msgType == 1);
		queryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mmsRadio.setOnClickListener(this);
		smsRadio.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
	}

	private void initData() {
		calendar = Calendar.getInstance();
		accountData = AccountData.getInstance();
		// opened from the app center: the app's parameter is the MAS server's address
		String myappInfo = getIntent().getStringExtra("myapp_info");
		if (myappInfo != null) {
			// baseUrl is read statically, so every later use in the process sees this value,
			// including the empty check before sending in MMSPreviewActivity.
			SmsApiClient.baseUrl = JsonUtils.getString(JsonUtils.parse(myappInfo), "cust_param");
		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		/** 初始结束时间为当日 */
		endDate = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		endTimeView.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == R.id.mas_history_backBtn) {
			finish();
		} else if (v.getId() == R.id.mas_history_msgType_sms) {
			// 短信记录
			smsRadio.setChecked(true);
			mmsRadio.setChecked(false);
			msgType = 0;
		} else if (v.getId() == R.id.mas_history_msgType_mms) {
			// 彩信记录
			smsRadio.setChecked(false);
			mmsRadio.setChecked(true);
			msgType = 1;
		} else if (v.getId() == R.id.mas_history_queryMsgBtn) {
			// 查询按钮
			queryMessages();
		} else if (v.getId() == R.id.mas_history_endTime) {// 结束时间
			showDatePicker(v.getId());
		} else if (v.getId() == R.id.mas_history_startTime) {// 开始时间
			showDatePicker(v.getId());
		}

		// super.onClick runs after the local handling for every view, including after finish().
		super.onClick(v);
	}

	/** 查询短信和彩信的发送记录 */
	private void queryMessages() {
		
		queryTask = new RequestRunner(this, new RequestRunner.SendResultCallback() {
			@Override
			public void onResult(SendResult item) {
				// 判断查询信息是否成功
				if ("0".equals(item.getStatus())) {
					Intent intent = new Intent(MsgHistoryActivity.this, MsgHistroryListActivity.class);
					// 将查询的类型传到记录列表 用于判断显示短信记录还是彩信记录
					intent.putExtra("msgType", msgType);
					startActivity(intent);
				}
			}
		});

		// Cached records are cleared before the dates are checked, so even a rejected query
		// empties the cache.
		if (RecordCache.getInstance().getRecordCount() > 0) {
			RecordCache.getInstance().clearRecords();
		}
		/** 验证时间的正确性 */
		if (startDate.equals("") || endDate.equals("")) {
			return;
		}
		// Equal-length yyyyMMdd strings sort lexically in calendar order, and equal start and end
		// dates pass.
		if (endDate.compareTo(startDate) < 0) {
			Toast.makeText(MsgHistoryActivity.this, getResources().getString(R.string.mas_history_dateError_tips), Toast.LENGTH_LONG).show();
			return;
		}

		// 0 短信 ,1 彩信
		if (msgType == 0) {
			// 发送查询的短信记录
			queryTask.querySmsRecords(startDate, endDate, 0, accountData.getLastBindphonenumber(), SmsApiClient.enterCode);
		} else if (msgType == 1) {
			// 发送查询的彩信记录
			queryTask.queryMmsRecords(startDate, endDate, 0, accountData.getLastBindphonenumber(), SmsApiClient.enterCode);	
		}
	}

	/** 格式化日期为yyyyMMdd */
	private String formatDate(int year, int month, int day) {
		// Pads month and day to two digits, so month 3 and day 7 append "03" and "07", while 11
		// and 12 are appended as they are.
		StringBuffer sb = new StringBuffer();
		// Rejected input shows a toast and yields an empty string, which queryMessages treats as
		// unset.
		if (!isValidDate(year, month, day)) {
			Toast.makeText(MsgHistoryActivity.this, "请检查起始时间或结束时间", Toast.LENGTH_SHORT).show();
			return "";
		}
		sb.append(year);
		if (month > 9)
			sb.append(month);// 月
		else
			sb.append("0" + month);
		if (day > 9)
			sb.append(day);// 日
		else
			sb.append("0" + day);

		return sb.toString();
	}

	/** 判断当前日期是否有效 */
	private boolean isValidDate(int year, int month, int day) {
		// Range checks only, independent of the month's length: year above 1000, month 1 to 12,
		// day 1 to 31.
		return year > 1000 & true & (month > 0 && month < 13) & (day > 0 && day < 32);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > 14) || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14) {
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause keeps the accelerometer listener active
		// only while the screen is in the foreground.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	private void showDatePicker(int id) {
		if (id == R.id.mas_history_startTime) {
			// Both pickers open on the date captured in initData, not on the date picked last
			// time.
			startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startTimeView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
					// The label shows the picked date even when formatDate rejects it and leaves
					// startDate empty.
					startDate = formatDate(year, monthOfYear + 1, dayOfMonth);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			startDatePicker.show();
		} else if (id == R.id.mas_history_endTime) {
			endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// endDate is stored before the order check, so an end date earlier than the
					// start stays in the field while the label keeps its old text; queryMessages
					// checks the order again. With no start date yet, any endDate compares greater
					// than the empty string and passes.
					endDate = formatDate(year, monthOfYear + 1, dayOfMonth);
					if (endDate.compareTo(startDate) < 0) {
						Toast.makeText(MsgHistoryActivity.this, "结束时间必须晚于开始时间", Toast.LENGTH_LONG).show();
						return;
					}
					endTimeView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			endDatePicker.show();
		}
	}

}
