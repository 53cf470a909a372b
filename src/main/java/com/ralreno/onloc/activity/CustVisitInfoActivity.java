/*
 * Shows the details of one customer visit. The header fields come straight from intent extras, and
 * the list rows are looked up through TaskListAbility by task number. setValues depends on
 * mAbility from initAbility and on the views and adapter from initViews being set first.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

/**
 * <拜访记录详情>
 */

public class CustVisitInfoActivity extends BaseActivity {

	private TitleView mTitleView;

    private ImageView iconIv;
    private TextView titleTv;

    private TextView rightTv;

    private TextView infoTv;

    private SelfControlInfoListView mSelfControlInfoListView;
    private SelfControlInfoAdapter mSelfControlInfoAdapter;
    /**
     * Starts empty in initViews and is replaced by the lookup result in setValues.
     */
    private ArrayList<BaseSelfControlInfoEntry>  dataList;

    int taskId;
    String taskNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initAbility() {
        // setValues casts mAbility to TaskListAbility, so it must be this type.
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void initContentView() {
        this.setContentView(R.layout.w_cust_visit_info);
    }

    @Override
    public void initViews() {
        iconIv = (ImageView) findViewById(R.id.bti_icon_iv);
        titleTv = (TextView) findViewById(R.id.bti_title_tv);
        rightTv = (TextView) findViewById(R.id.bti_right_tv);
        infoTv = (TextView) findViewById(R.id.bti_info_tv);

        mSelfControlInfoListView = (SelfControlInfoListView) findViewById(R.id.bti_silv);

        mTitleView = (TitleView) findViewById(R.id.ti_tv);

        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        dataList = new ArrayList<>();
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The title's right image closes the screen with the back animation set in
                // setKeyCodeBackAnim.
                CustVisitInfoActivity.this.onBackPressed();
                CustVisitInfoActivity.this.overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
    }

    @Override
    public void setKeyCodeBackAnim() {
        // On close the screen slides out downward while the one below it stays in place.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setValues() {

        Intent intent = getIntent();

        // TASK_ID defaults to 0 and is only stored; the lookup below uses TASK_NUMBER, which is
        // null when the extra is missing.
        taskId = intent.getIntExtra("TASK_ID", 0);
        taskNumber= intent.getStringExtra("TASK_NUMBER");

        dataList = ((TaskListAbility) mAbility).findTaskList4CustVisitById(taskNumber,2);

        // Header values are taken from the extras that the list screen put into the intent.
        iconIv.setImageResource(intent.getIntExtra("TASK_PIC_ID", 0));
        titleTv.setText(intent.getStringExtra("TASK_TITLE"));

        rightTv.setText(intent.getStringExtra("TASK_RIGHTTEXT"));

        // The adapter gets its list before it is attached to the view.
        mSelfControlInfoAdapter.setList(dataList);
        mSelfControlInfoListView.setAdapter(mSelfControlInfoAdapter);

    }
}
