/*
 * Shows attendance results for one Sunday-to-Saturday week and lets the user step back or forward
 * a week at a time. initViews positions the browsing calendar cal, and the arrow listeners shift
 * it by a week before calling setValues. setValues works out the week's bounds calS and calE and
 * starts a network request. Its callback posts a message to mHandler, which either shows an error
 * toast or builds the list rows through AttendanceAbility from calS, calE and the returned result
 * map.
 */
package com.ralreno.onloc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.AttendanceAbility;
import com.ralreno.onloc.adapter.AttendanceQryWeekListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.entry.AttendanceResultSearch;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import unnamed.AppConfig2;

public class AttendanceQueryWeekActivity extends BaseActivity {

	/**
	 * Message code for a successful result; its obj carries the result map.
	 */
	public static final int GET_RESULT_SUCCEED = 0;

	/**
	 * Message code for a failed request; the handler ignores the obj text and shows a generic
	 * network error.
	 */
	private static final int MESSAGE_IF_FAILED = 5;

	private ImageView leftIv, rightIv, attqw_iv_tomonth;
	private TextView mTitleTv;
	private ListView attqw_lv;
	/**
	 * cal is the browsing position; calS and calE hold the Sunday and Saturday of the last
	 * requested week and are read again when results arrive.
	 */
	private Calendar cal, calS, calE;

	private Map<String, AttendanceResultSearch> results;
	private ArrayList<CommonListItemEntry> entryList;
	private AttendanceQryWeekListAdapter mCommonListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so context is already available to anything the inherited
		// onCreate runs.
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new AttendanceAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_attendance_query_week);
	}

	@Override
	public void initViews() {
		if (AppConfig2.showFakeStatusBar) {
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
		}

		attqw_lv = (ListView) this.findViewById(R.id.attqw_lv);
		leftIv = (ImageView) this.findViewById(R.id.attqw_title_left_iv);
		rightIv = (ImageView) this.findViewById(R.id.attqw_title_right_iv);
		mTitleTv = (TextView) this.findViewById(R.id.attqw_title_date_tv);
		attqw_iv_tomonth = (ImageView) this.findViewById(R.id.attqw_iv_tomonth);
		entryList = new ArrayList<CommonListItemEntry>();
		mCommonListAdapter = new AttendanceQryWeekListAdapter(this);
		cal = Calendar.getInstance();
		// The month view's year and zero-based month: a month other than this one opens on its 1st.
		int year = getIntent().getIntExtra("YEAR", cal.get(Calendar.YEAR));
		int month = getIntent().getIntExtra("MONTH", cal.get(Calendar.MONTH));
		if (year != cal.get(Calendar.YEAR) || month != cal.get(Calendar.MONTH)) {
			// For example, opened with MONTH 2 while the current month differs, cal moves to March
			// 1; the current month keeps today's date.
			cal.set(year, month, 1);
		}
	}

	@Override
	public void setListeners() {
		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Adding whole weeks keeps the weekday and crosses month and year boundaries; the
				// title is shown at once and set again when data arrives.
				cal.add(Calendar.WEEK_OF_YEAR, -1);
				mTitleTv.setText(getCalendarTitle());
				setValues();

			}
		});

		rightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cal.add(Calendar.WEEK_OF_YEAR, 1);
				mTitleTv.setText(getCalendarTitle());
				setValues();
			}
		});
		attqw_iv_tomonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				// Replaces the default transition with the back animations chosen in
				// setKeyCodeBackAnim.
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
			}
		});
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

	@Override
	public void setValues() {
		// 设置日期
		calS = (Calendar) cal.clone();
		// The queried week always runs Sunday to Saturday,
		// whatever the locale's first day of week; calS counts weeks from Sunday, so the date stays
		// within cal's Sunday-to-Saturday week.
		calS.setFirstDayOfWeek(Calendar.SUNDAY);
		// Example: cal on Wednesday the 10th gives calS Sunday the 7th and calE Saturday the 13th.
		calS.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String dayS = DateUtil.getDateString(calS.getTime(), "-");
		calE = (Calendar) calS.clone();
		// calE is cloned from calS, so it keeps the Sunday first day and lands six days later in
		// the same week.
		calE.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		String dayE = DateUtil.getDateString(calE.getTime(), "-");
		startRequestData(dayS, dayE);
	}

	private String getCalendarTitle() {

		// WEEK_OF_MONTH is read from cal, which keeps the locale's first day of week rather than
		// calS's Sunday setting; the month is shifted from zero-based to one-based.
		return cal.get(Calendar.YEAR) + getString(R.string.year) + (cal.get(Calendar.MONTH) + 1)
				+ getString(R.string.month) + getString(R.string.week_of_month_order)
				+ cal.get(Calendar.WEEK_OF_MONTH) + getString(R.string.week);
	}

	private void startRequestData(String sdate, String edate) {
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

			@Override
			public void finish(NetInterfaceStatusDataStruct et) {
				// A status of "1" counts as success; any other status goes down the failure path.
				if ("1".equals(et.getStatus())) {
					Message msg = Message.obtain();
					msg.what = GET_RESULT_SUCCEED;
					msg.obj = et.getObj();
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MESSAGE_IF_FAILED;
					msg.obj = et.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).attendanceResultGet(sdate, edate);
	}

	/**
	 * Created with no looper argument during construction, so messages are handled on the
	 * activity's main thread, where views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_IF_FAILED:
				Toast.makeText(AttendanceQueryWeekActivity.this, getString(R.string.tip_network_error),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_RESULT_SUCCEED:
				// Relies on the success object being a map of attendance results.
				results = (Map<String, AttendanceResultSearch>) msg.obj;
				entryList = ((AttendanceAbility) mAbility).getAllData4Week(calS, calE, results);
				mCommonListAdapter.setList(entryList);
				attqw_lv.setAdapter(mCommonListAdapter);
				attqw_lv.setDividerHeight(0);
				mTitleTv.setText(getCalendarTitle());
				break;
			}
		}
	};
}
