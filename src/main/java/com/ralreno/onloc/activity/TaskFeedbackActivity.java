/*
 * Shows one task feedback record, looked up through TaskListAbility by the integer
 * "TASK_FEEDBACK_ID" extra. setValues builds five rows in order (customer name, status, content,
 * time and picture) and gives them to a SelfControlInfoAdapter on the list view. The title bar's
 * right image closes the screen with the animations set in setKeyCodeBackAnim.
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

public class TaskFeedbackActivity extends BaseActivity {
    
    //成员变量
    private TitleView mTitleView;
    
    SimpleTextViewEntry tfCustName;
    
    SimpleTextViewEntry tfStatus;
    
    SimpleTextViewEntry tfInfo;
    
    SimpleTextViewEntry tfTime;
    
    SimpleImageViewEntry tfPic;
    
    SelfControlInfoListView mListView;
    
    SelfControlInfoAdapter mSelfControlInfoAdapter;
    
    ArrayList<BaseSelfControlInfoEntry> entryList;
    
    /**
     * Read from the intent in setValues; 0 when the extra is missing.
     */
    int taskFeedId;
    //生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // Assigned before super.onCreate so it is set while the base class's creation code runs.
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
        setContentView(R.layout.w_task_feedback);        
    }

    @Override
    public void initViews() {
        mTitleView = (TitleView)findViewById(R.id.tf_tv);
        mListView = (SelfControlInfoListView)findViewById(R.id.tf_lv);        
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Goes back, then applies the animation pair stored by setKeyCodeBackAnim.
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
        // 0 is the default passed to getIntExtra when the extra is absent.
        taskFeedId = intent.getIntExtra("TASK_FEEDBACK_ID", 0);
        TaskFeedback taskFeedback = ((TaskListAbility)mAbility).findTaskFeedback4QueryById(taskFeedId);
        // A missing record becomes an empty one so every row still builds; repNull handles its
        // null fields.
        if(taskFeedback==null)taskFeedback = new TaskFeedback();
        tfCustName = new SimpleTextViewEntry(getString(R.string.cust_name), StringUtil.repNull(taskFeedback.getCustName()), this);
        entryList.add(tfCustName);
        // Only "1", in any letter case, shows the normal status; any other value, null included,
        // shows the abnormal one.
        tfStatus = new SimpleTextViewEntry(getString(R.string.task_feedback_status), getString(("1".equalsIgnoreCase(taskFeedback.getAck_stautus())?R.string.task_feedback_status_normal:R.string.task_feedback_status_unormal)), this);
        entryList.add(tfStatus);
        tfInfo = new SimpleTextViewEntry(getString(R.string.task_feedback_info), StringUtil.repNull(taskFeedback.getAck_content()), this);
        entryList.add(tfInfo);
        tfTime = new SimpleTextViewEntry(getString(R.string.task_feedback_time), StringUtil.repNull(taskFeedback.getAck_time()), this);
        entryList.add(tfTime);
        // Three picture cases: no path gives an empty image row, a loaded bitmap keeps both bitmap
        // and path, and a failed load shows the w_common_lose_photo drawable.
        if(StringUtil.isNull(taskFeedback.getPicaPath())){
            tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), null, "0", null, this);        
        }else{
            Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
            // A null bitmap selects the placeholder in the else branch.
            if(bitmap!=null){
                tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), bitmap, "0", taskFeedback.getPicaPath(), this);        
            }else{
                tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic), null, "0", null, this);
                tfPic.setValueResourceId(R.drawable.w_common_lose_photo);
            }
        }
        entryList.add(tfPic);
        
        // A new adapter and list are built on each setValues call, so rows never pile up from an
        // earlier call.
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);        
        mListView.setAdapter(mSelfControlInfoAdapter);
    }
}
