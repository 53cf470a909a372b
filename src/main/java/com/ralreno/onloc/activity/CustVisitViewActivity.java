/*
 * Shows one customer-visit feedback record as a read-only list of labelled rows. setValues takes
 * the record id from the intent, looks the record up through TaskListAbility, and turns its fields
 * into text and image entries. The entries go into a SelfControlInfoAdapter on the list view. The
 * title's right image closes the screen using the back animation pair chosen in
 * setKeyCodeBackAnim.
 */
package com.ralreno.onloc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

public class CustVisitViewActivity extends BaseActivity{

	private TitleView mTitleView;
	SelfControlInfoListView mListView;
	SelfControlInfoAdapter mSelfControlInfoAdapter;
	ArrayList<BaseSelfControlInfoEntry> entryList;
	SimpleTextViewEntry cvvaCustName;//客户名称
	SimpleTextViewEntry cvvaCustPost;//客户职务
	SimpleTextViewEntry cvvaRecord;//拜访记录
	SimpleTextViewEntry cvvaTime;//拜访时间
	SimpleTextViewEntry cvvaStatus;//审核状态
	SimpleImageViewEntry cvvaPic;//拜访图片
	/**
	 * Id of the feedback record being shown, read from the TASK_FEEDBACK_ID extra in setValues; it
	 * is 0 when the extra is absent.
	 */
	int taskFeedId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is assigned before super.onCreate, so the field already holds this activity
		// while the base class's onCreate runs.
		context = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initAbility() {
		// This must be a TaskListAbility, because setValues casts mAbility to that type to look up
		// the feedback record.
		mAbility = new TaskListAbility(CustVisitViewActivity.this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_visit_view);
	}

	@Override
	public void initViews() {
		mTitleView = (TitleView)findViewById(R.id.cvv_tv);
		mListView = (SelfControlInfoListView)findViewById(R.id.cvv_lv);
	}

	@Override
	public void setListeners() {
		//back
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustVisitViewActivity.this.onBackPressed();
				// After leaving, the default transition is replaced by the w_hold and
				// w_activity_bottom_out pair stored by setKeyCodeBackAnim.
				CustVisitViewActivity.this.overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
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
	}

	@Override
	public void setValues() {
		entryList = new ArrayList<BaseSelfControlInfoEntry>();
		taskFeedId = getIntent().getIntExtra("TASK_FEEDBACK_ID", 0);
		// With no TASK_FEEDBACK_ID extra this still runs, querying id 0.
		TaskFeedback taskFeedback = ((TaskListAbility)mAbility).findTaskFeedback4QueryById(taskFeedId);
		
		//------------------------------------------------------------
		if(taskFeedback == null)
		{
			// A missing record is replaced by a fresh TaskFeedback, so every row below is still
			// built instead of failing on null; each text value also passes through
			// StringUtil.repNull.
			taskFeedback = new TaskFeedback();
		}
		//------------------------------------------------------------------
		//客户姓名
		cvvaCustName = new SimpleTextViewEntry(
				getString(R.string.cust_name),
				StringUtil.repNull(taskFeedback.getCustName()),
				CustVisitViewActivity.this);
		entryList.add(cvvaCustName);
		//------------------------------------------------------------------
		//客户职位
		cvvaCustPost = new SimpleTextViewEntry(
				getString(R.string.cust_post),
				StringUtil.repNull(taskFeedback.getCustPost()),
				CustVisitViewActivity.this);
		entryList.add(cvvaCustPost);
		//------------------------------------------------------------------
		//拜访记录
		cvvaRecord = new SimpleTextViewEntry(
				getString(R.string.cust_visit_record),
				StringUtil.repNull(taskFeedback.getAck_content()),
				CustVisitViewActivity.this);
		entryList.add(cvvaRecord);
		//------------------------------------------------------------------
		//拜访时间
		cvvaTime = new SimpleTextViewEntry(
				getString(R.string.cust_visit_time),
				StringUtil.repNull(taskFeedback.getAck_time()),
				CustVisitViewActivity.this);
		entryList.add(cvvaTime);
		//------------------------------------------------------------------
		//审核状态
		String ack_status = StringUtil.repNull(taskFeedback.getAck_stautus());
		// The status row depends on the raw status value. Null or empty shows the
		// waiting-for-review text, "6" shows pass and "7" shows no-pass. Any other value adds no
		// status row, so the list then has five rows instead of six.
		if(StringUtil.isNull(taskFeedback.getAck_stautus()))
		{
			//待审核
			ack_status = getString(R.string.cust_visit_status_waitaudit);
			cvvaStatus = new SimpleTextViewEntry(
					getString(R.string.cust_visit_status),
					ack_status,
					CustVisitViewActivity.this);
			entryList.add(cvvaStatus);
		}else if("6".equals(ack_status)){
			//通过
			ack_status = getString(R.string.cust_visit_status_pass);
			cvvaStatus = new SimpleTextViewEntry(
					getString(R.string.cust_visit_status),
					ack_status,
					CustVisitViewActivity.this);
			entryList.add(cvvaStatus);
		}else if("7".equals(ack_status)){
			//不通过
			ack_status = getString(R.string.cust_visit_status_nopass);
			cvvaStatus = new SimpleTextViewEntry(
					getString(R.string.cust_visit_status),
					ack_status,
					CustVisitViewActivity.this);
			entryList.add(cvvaStatus);
		}
		
		//------------------------------------------------------------------
		Bitmap bmp = ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
		if (bmp != null) {
			cvvaPic = new SimpleImageViewEntry(getString(R.string.cust_visit_pic),
					bmp, "0", taskFeedback.getPicaPath(), CustVisitViewActivity.this);
		} else {
			cvvaPic = new SimpleImageViewEntry(getString(R.string.cust_visit_pic),
					null, "0", null, CustVisitViewActivity.this);
			cvvaPic.setValueResourceId(R.drawable.w_common_lose_photo);
			}
		entryList.add(cvvaPic);
		//------------------------------------------------------------------
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(CustVisitViewActivity.this);
		mSelfControlInfoAdapter.setList(entryList);
		mListView.setAdapter(mSelfControlInfoAdapter);
	}

}
