/*
 * Shows the job plans saved in the local database for one date and lets the user add plans or open
 * one, depending on how that date compares with today. The date comes from the "current_data"
 * extra or falls back to today's date string, and is kept in titleText for every later hook and
 * click handler. setValues loads the plans into dbJobPlanArrayList, hands them to the list adapter
 * and copies them into the CustomerChooserData singleton. It also picks the title-bar button and
 * the empty-state text. setValues and setListeners use the views looked up in initViews, so those
 * views must be found first.
 */
package com.ralreno.onloc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.adapter.JobPlanCurrentDateTaskListAdapter;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.CustomerChooserData;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

public class JobPlanCurrentDateListActivity extends BaseActivity {
	/**
	 * Set in onCreate before super.onCreate, so it is already assigned while the superclass's
	 * onCreate runs.
	 */
	private Context context;

	private TitleView mTitleView;// 头部公共控件
	private String titleText; // 当前时间

	private LinearLayout current_jobplan_linearlayout;
	private ListView current_jobplan_list; // 当前时间段的列表
	private LinearLayout no_current_jobplan_linearlayout;// 当前时间段无工作计划
	private TextView now_enact_jobplan_textview; // 请立即添加工作计划
	private TextView jobplan_des; // 请立即添加工作计划文字描述

	private JobPlanCurrentDateTaskListAdapter mjobPlanListAdapter; // 对应当前时间段工作安排列表适配器
	private JobPlanDbAdapter dbAdapter; // 获取本地数据库连接对象

	/**
	 * Filled in setValues. The item click handler reads it by list position, and it is the same
	 * list given to the adapter.
	 */
	private ArrayList<JobPlanInfo> dbJobPlanArrayList;// 对应时间段的工作安排列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			titleText = bundle.getString("current_data"); // 获取当前点击的时间
		}
		// Covers both a missing extras bundle and a null or empty "current_data" value, so
		// titleText always holds a date string afterwards.
		if (StringUtil.isNull(titleText)) {
			// 获取当前本地时间
			titleText = DateUtil.getDateString(DateUtil.getCurrentDate());
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_jobplan_currentdate_list);
	}

	@Override
	public void initViews() {
		mTitleView = (TitleView) findViewById(R.id.icl_tv);
		mTitleView.setTitle(DateUtil.getDateFormatString(titleText));
		mTitleView.setLeftImageText(getResources().getString(R.string.back));

		current_jobplan_linearlayout = (LinearLayout) findViewById(R.id.current_jobplan_linearlayout);
		current_jobplan_list = (ListView) findViewById(R.id.current_jobplan_list);
		no_current_jobplan_linearlayout = (LinearLayout) findViewById(R.id.no_current_jobplan_linearlayout);
		now_enact_jobplan_textview = (TextView) findViewById(R.id.now_enact_jobplan_textview);
		jobplan_des = (TextView) findViewById(R.id.jobplan_des);

	}

	@Override
	public void setValues() {

		MyApplication mMyApplication = (MyApplication) getApplication();
		dbAdapter = (JobPlanDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("JobPlanDbAdapter");
		// Clearing the shared singleton first means it holds only this date's plans once they are
		// added below, or nothing when the date has none.
		CustomerChooserData.getInstance().clear();
		dbJobPlanArrayList = dbAdapter.findJobInfoFromData(StringUtil.isNull(titleText) ? DateUtil
		        .getDateString(DateUtil.getCurrentDate()) : titleText);

		// The comparison result decides the title button here and the empty-state text further
		// down. The same comparison is done again at click time rather than reusing this value.
		int DIF = DateUtil.dateCompare(DateUtil.getDateString(DateUtil.getCurrentDate()), titleText);

		// For any non-negative result, the right button shows the edit icon and text when plans
		// exist and the add icon when none do. For a negative result no right image is set in this
		// method.
		if (DIF >= 0) {

			if (DIF == 0) {
				if (dbJobPlanArrayList.size() > 0) {
					mTitleView.setRightImageSrc(R.drawable.w_jobplan_synch_focuse);
					mTitleView.setRightImageText(getResources().getString(R.string.edit));
				} else {
					mTitleView.setRightImageSrc(R.drawable.w_common_title_add);
				}
			} else {

				if (dbJobPlanArrayList.size() > 0) {
					mTitleView.setRightImageSrc(R.drawable.w_jobplan_synch_focuse);
					mTitleView.setRightImageText(getResources().getString(R.string.edit));
				} else {
					mTitleView.setRightImageSrc(R.drawable.w_common_title_add);
				}
			}

		}

		// With plans, the list panel is shown and the empty panel hidden. The adapter gets the
		// database adapter as well as the list.
		if (dbJobPlanArrayList.size() > 0) {
			CustomerChooserData.getInstance().addArrayList(dbJobPlanArrayList);
			current_jobplan_linearlayout.setVisibility(View.VISIBLE);
			no_current_jobplan_linearlayout.setVisibility(View.GONE);
			mjobPlanListAdapter = new JobPlanCurrentDateTaskListAdapter(JobPlanCurrentDateListActivity.this,
			        dbAdapter);
			current_jobplan_list.setAdapter(mjobPlanListAdapter);
			mjobPlanListAdapter.setList(dbJobPlanArrayList);
		} else {

			// With no plans and a negative comparison, the empty panel hides the add-plan text and
			// shows a red notice instead. With a non-negative comparison the empty panel is shown
			// as laid out.
			if (DIF < 0) {
				current_jobplan_linearlayout.setVisibility(View.GONE);
				no_current_jobplan_linearlayout.setVisibility(View.VISIBLE);
				now_enact_jobplan_textview.setVisibility(View.GONE);
				jobplan_des.setText(getResources().getString(R.string.current_nojobplan_info));
				jobplan_des.setTextColor(getResources().getColor(R.color.red));
			} else {
				current_jobplan_linearlayout.setVisibility(View.GONE);
				no_current_jobplan_linearlayout.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void setListeners() {
		// The right button always opens the add screen with the current date, whichever icon
		// setValues chose.
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(JobPlanCurrentDateListActivity.this, JobPlanAddCustomerActivity.class);
				i.putExtra("jobplan_text", titleText); // 跳转到新添加会员工作安排
				startActivity(i);
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
			}
		});

		current_jobplan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The comparison is made when the item is tapped, so it uses the current date at
				// that moment. Only a zero result opens the plan, and any other result only shows
				// a toast.
				int DIF = DateUtil.dateCompare(DateUtil.getDateString(DateUtil.getCurrentDate()), titleText);
				System.out.println("点击触发事件DIF==" + DIF);
				if (DIF == 0) { // 当天才能编辑
					Intent intent = new Intent(JobPlanCurrentDateListActivity.this, JobPlanHandSubmitActivity.class);
					Bundle bundle = new Bundle();
					// position indexes dbJobPlanArrayList directly, and the plan object is passed
					// whole as a Serializable extra.
					JobPlanInfo jpi = dbJobPlanArrayList.get(position);
					System.out.println("jpi===" + jpi);
					bundle.putSerializable("memberToDetail", jpi);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
				} else {
					Toast.makeText(JobPlanCurrentDateListActivity.this,
					        getResources().getString(R.string.enact_jobplan_detil), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.now_enact_jobplan_textview: // 请立即添加工作任务
				// A negative comparison only shows a toast. Otherwise this opens the same add
				// screen as the title-bar button, passing the date under "jobplan_text".
				int difference = DateUtil.dateCompare(DateUtil.getDateString(DateUtil.getCurrentDate()), titleText);
				if (difference < 0) {
					Toast.makeText(JobPlanCurrentDateListActivity.this, getResources().getString(R.string.jobplan_info),
					        Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(JobPlanCurrentDateListActivity.this, JobPlanAddCustomerActivity.class);
					i.putExtra("jobplan_text", titleText); // 跳转到新添加会员工作安排
					startActivity(i);
					overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
				}
				break;
		}
	}

	@Override
	public void setKeyCodeBackAnim() {
	}
}
