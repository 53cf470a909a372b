package com.ralreno.onloc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.onloc.calendar.DateWidgetDayCell;
import com.ralreno.onloc.calendar.DayStyle;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.JobPlanInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Month calendar of job plans: each day cell shows whether the day's plans are done, under way,
 * planned or missed (DateWidgetDayCell draws that from the day's counts), and a tap on a day opens
 * that day's plan list. The colours below are the ones the day cells draw with.
 */
public class JobPlanCalendarActivity extends Activity {

	/** Background of an ordinary day. */
	public static int Calendar_DayBgColor = Color.rgb(0xF5, 0xF5, 0xF5);
	/** Background of a holiday. */
	public static int isHoliday_BgColor = Color.rgb(0xFF, 0xE4, 0xE1);
	/** Day numbers of the month shown. */
	public static int isPresentMonth_FontColor = Color.rgb(0x33, 0x33, 0x33);
	/** Day numbers of the months before and after. */
	public static int unPresentMonth_FontColor = Color.rgb(0xAA, 0xAA, 0xAA);
	/** The corner mark of a day that has plans. */
	public static int special_Reminder = Color.rgb(0xE5, 0x39, 0x35);

	private final Calendar month = Calendar.getInstance();
	private TextView titleTv;
	private LinearLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(this);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(this);
		prev.setText("<");
		Button next = new Button(this);
		next.setText(">");
		titleTv = new TextView(this);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextSize(18);
		header.addView(prev);
		header.addView(titleTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		root.addView(header);

		LinearLayout weekRow = new LinearLayout(this);
		for (int col = 0; col < 7; col++) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(DayStyle.getWeekDayName(DayStyle.getWeekDay(col, Calendar.MONDAY)));
			weekRow.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekRow);

		grid = new LinearLayout(this);
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid);
		setContentView(root);

		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMonth();
	}

	/** Fills the six weeks (Monday first) around the month shown, with each day's plan counts. */
	private void showMonth() {
		titleTv.setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(month.getTime()));
		grid.removeAllViews();

		Calendar first = (Calendar) month.clone();
		int back = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7; // days since Monday
		first.add(Calendar.DAY_OF_MONTH, -back);
		Calendar last = (Calendar) first.clone();
		last.add(Calendar.DAY_OF_MONTH, 41);

		JobPlanDbAdapter dbAdapter = (JobPlanDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("JobPlanDbAdapter");
		LinkedHashMap<String, Object> counts = dbAdapter.findCountFromJobPlan(DateUtil.getDateString(first.getTime()),
				DateUtil.getDateString(last.getTime()));

		Calendar today = Calendar.getInstance();
		boolean currentMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		int nowDay = currentMonth ? today.get(Calendar.DAY_OF_MONTH) : 0;
		int width = getResources().getDisplayMetrics().widthPixels / 7;

		Calendar day = (Calendar) first.clone();
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(this);
			for (int col = 0; col < 7; col++) {
				String key = DateUtil.getDateString(day.getTime());
				JobPlanInfo info = (JobPlanInfo) counts.get(key);
				DateWidgetDayCell cell = new DateWidgetDayCell(this, width, width, counts);
				boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
				int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
				boolean weekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
				cell.setData(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), isToday,
						nowDay, weekend, month.get(Calendar.MONTH), info != null && info.getTotalcount() > 0,
						info == null ? "0" : String.valueOf(info.getFinishcount()),
						info == null ? "0" : String.valueOf(info.getTotalcount()),
						info == null ? "" : info.getJobplan_state(), dayDiff(day, today));
				final String date = key;
				// the day's date read out to the user, as the cell draws it
				cell.setContentDescription(date);
				cell.setItemClick(new DateWidgetDayCell.OnItemClick() {
					@Override
					public void OnClick(DateWidgetDayCell item) {
						Intent intent = new Intent(JobPlanCalendarActivity.this, JobPlanCurrentDateListActivity.class);
						intent.putExtra("current_data", date);
						startActivity(intent);
					}
				});
				line.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(line);
		}
	}

	/** Days from today to day: negative in the past, 0 today, positive ahead. */
	private static int dayDiff(Calendar day, Calendar today) {
		Calendar a = (Calendar) day.clone();
		Calendar b = (Calendar) today.clone();
		for (Calendar c : new Calendar[] { a, b }) {
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((a.getTimeInMillis() - b.getTimeInMillis()) / 86400000.0);
	}
}
