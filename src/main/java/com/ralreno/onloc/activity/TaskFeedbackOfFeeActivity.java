/*
 * Shows one task feedback record in the w_task_feedback_fee layout, looked up through
 * TaskListAbility by the integer "TASK_FEEDBACK_ID" extra. setValues turns the record into five
 * rows in order (customer name, status, content, time and picture) and binds them through a
 * SelfControlInfoAdapter. The right title image closes the screen with the animation pair set by
 * setKeyCodeBackAnim, just as in TaskFeedbackActivity.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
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

public class TaskFeedbackOfFeeActivity extends BaseActivity {
    
    //成员变量
    private TitleView mTitleView;
    
    SimpleTextViewEntry tffCustName;
    
    SimpleTextViewEntry tffStatus;
    
    SimpleTextViewEntry tffInfo;
    
    SimpleTextViewEntry tffTime;
    
    SimpleImageViewEntry tffPic;
    
    SelfControlInfoListView mListView;
    
    SelfControlInfoAdapter mSelfControlInfoAdapter;
    
    ArrayList<BaseSelfControlInfoEntry> entryList;
    
    /**
     * Filled from the intent in setValues; stays 0 when no extra was passed.
     */
    int taskFeedId;
    //生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // Must be set before super.onCreate so the base class sees it during creation.
        context = this;
        super.onCreate(savedInstanceState);
    }
    
    //初始化

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);        
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_task_feedback_fee);        
    }

    @Override
    public void initViews() {
        mTitleView = (TitleView)findViewById(R.id.tff_tv);
        mListView = (SelfControlInfoListView)findViewById(R.id.tff_lv);        
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Navigates back, then overrides the transition with the pair from
                // setKeyCodeBackAnim.
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);                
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
        
        Intent intent = getIntent();
        // getIntExtra falls back to 0 if the caller sent no id.
        taskFeedId = intent.getIntExtra("TASK_FEEDBACK_ID", 0);
        TaskFeedback taskFeedback = ((TaskListAbility)mAbility).findTaskFeedback4QueryById(taskFeedId);
        // When the lookup finds nothing an empty record stands in, so each row shows repNull's
        // result instead of failing on null.
        if(taskFeedback==null)taskFeedback = new TaskFeedback();
        tffCustName = new SimpleTextViewEntry(getString(R.string.cust_name), StringUtil.repNull(taskFeedback.getCustName()), this);
        entryList.add(tffCustName);
        // Status text is "normal" only for "1", compared ignoring case; anything else, null
        // included, shows the abnormal text.
        tffStatus = new SimpleTextViewEntry(getString(R.string.task_feedback_status), getString(("1".equalsIgnoreCase(taskFeedback.getAck_stautus())?R.string.task_feedback_status_normal:R.string.task_feedback_status_unormal)), this);
        entryList.add(tffStatus);
        tffInfo = new SimpleTextViewEntry(getString(R.string.task_feedback_info), StringUtil.repNull(taskFeedback.getAck_content()), this);
        entryList.add(tffInfo);
        tffTime = new SimpleTextViewEntry(getString(R.string.task_feedback_time), StringUtil.repNull(taskFeedback.getAck_time()), this);
        entryList.add(tffTime);
        // No stored path: the picture row gets neither bitmap nor path.
        if(StringUtil.isNull(taskFeedback.getPicaPath())){
            tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), null, "0", null, this);        
        }else{
            Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
            // A decoded bitmap is shown and its path kept; when decoding yields null, the row
            // falls back to the w_common_lose_photo drawable.
            if(bitmap!=null){
                tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), bitmap, "0", taskFeedback.getPicaPath(), this);        
            }else{
                tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), null, "0", null, this);
                tffPic.setValueResourceId(R.drawable.w_common_lose_photo);
            }
        }
        entryList.add(tffPic);
        
        // Each call makes a fresh adapter over the fresh list, replacing whatever the list view
        // showed before.
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);        
        mListView.setAdapter(mSelfControlInfoAdapter);
    }
}
