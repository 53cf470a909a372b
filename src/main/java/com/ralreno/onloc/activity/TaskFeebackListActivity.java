/*
 * Shows task feedback records for a date range, which starts as the range SoftVerCompare.respMonth
 * derives from today's date and can be changed with a date picker in the title bar. The prompt bar
 * text, kept as "start~end", is the shared state: the refresh button and setListValue both split
 * it at "~" to get the range. A remote missionGet request fetches tasks for that range, and its
 * callback only posts messages to UIHandler, which reports failure or success and then stops the
 * title animation and redraws the list. In this class the first request is sent from UIHandler,
 * after the mobile-state check reports an open account or after authentication succeeds.
 */
package com.ralreno.onloc.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.SoftVerCompare;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewListView;
import com.ralreno.onloc.widget.PromptBarView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.StringUtils;
import unnamed.AppUtil;

/**
 * Implements AuthenUserListener so authentication results arrive through authenSuc and authenFail,
 * which only post messages to UIHandler.
 */
public class TaskFeebackListActivity extends BaseActivity implements AuthenUserListener {
    
    //纯静态
    
    private static final int MESSAGE_IF_FAILED = 0;//服务器请求失败
    
    private static final int MESSAGE_NETWORK_OVER = 1;//网络请求结束,停止转动，刷新Views
    
    private static final int MESSAGE_IF_SUC = 2;//接口成功
    
    private static final int MESSAGE_IF_AUTHENSUC = 3;//登录成功
    
    private static final int MESSAGE_WONLOC_DESPONSE = 4;//定位服务开通成功
    
    //内部类
    class UIHandler extends Handler {

        /**
         * A Handler built with no Looper argument uses the constructing thread's looper;
         * mUIHandler is a field initializer, so that is the thread that creates the activity, and
         * network and auth callbacks reach the views through it.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_IF_FAILED:
                    publicDilog(msg);
                    break;
                case MESSAGE_NETWORK_OVER:
                    mTitleView.endRefreshAnimation();
                    onRefresh();
                    break;
                case MESSAGE_IF_SUC:
                    publicSuc();
                    break;
                case MESSAGE_IF_AUTHENSUC:
                    // The range is reset to today's and fetched again only when fromChannel is
                    // set; publicSuc runs in both cases.
                    if(fromChannel!=null){
                        String dateString = DateUtil.getDateString("-");
                        String[] myDate = SoftVerCompare.respMonth(dateString, true);
                        mPromptBarView.setText(myDate!=null&&myDate.length>1 ? myDate[0].concat("~").concat(myDate[1]):dateString);
                        // Same reset as in initViews, so the picker's stored date stays in step
                        // with the new prompt text.
                        myear = Integer.parseInt(dateString.substring(0, 4));
                        mmonth = Integer.parseInt(dateString.substring(5, 7)) -1;
                        mdate = Integer.parseInt(dateString.substring(8, 10));
                        startRequestData(myDate[0],myDate[1]);
                    }
                    publicSuc();                    
                    break;
                case MESSAGE_WONLOC_DESPONSE:
                    // Posted after the location service is started, once the mobile state or
                    // account opening reports status "1".
                    String dateString = DateUtil.getDateString("-");
                    String[] myDate = SoftVerCompare.respMonth(dateString, true);
                    mPromptBarView.setText(myDate!=null&&myDate.length>1 ? myDate[0].concat("~").concat(myDate[1]):dateString);
                    myear = Integer.parseInt(dateString.substring(0, 4));
                    mmonth = Integer.parseInt(dateString.substring(5, 7)) -1;
                    mdate = Integer.parseInt(dateString.substring(8, 10));
                    startRequestData(myDate[0],myDate[1]);
                    break;
            }
        }
    }
    
    //成员变量
    private RefreshTitleView mTitleView;
    
    private PromptBarView mPromptBarView;
    
    private EmptyViewListView mListView;
    
    private CommonListAdapter mCommonListAdapter;
    
    /**
     * The single handler through which every background callback in this class does its UI work.
     */
    private UIHandler mUIHandler = new UIHandler();
    
    //title 中日期
    private int myear;
    /**
     * Month is 0-based, as DatePickerDialog uses it; together with myear and mdate it sets the
     * picker's initial selection.
     */
    private int mmonth;
    private int mdate;
    
    /**
     * The rows on screen; the adapter is given this same list, so click positions index into it.
     */
    private ArrayList<CommonListItemEntry> entryList;
    //生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // Set before super.onCreate so it is already assigned while the base class's creation code
        // runs.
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
         setContentView(R.layout.w_task_feeback_list);     
    }

    @Override
    public void initViews() {
        mListView = (EmptyViewListView)findViewById(R.id.tfl_lv);
        mTitleView = (RefreshTitleView)findViewById(R.id.tfl_tv);    
        mPromptBarView = (PromptBarView)findViewById(R.id.tfl_pbv);  
        mListView.setEmptyView();    
        // Stays empty until setListValue replaces it with query results.
        entryList = new ArrayList<CommonListItemEntry>();
        mCommonListAdapter = new CommonListAdapter(this);
        String dateString = DateUtil.getDateString("-");
        //转化为title日期格式
        //按现在月份格式化初期日期格式
        String[] myDate = SoftVerCompare.respMonth(dateString, true);
        // Shows "start~end" when respMonth returns at least two parts; otherwise just today's
        // date.
        mPromptBarView.setText(myDate!=null&&myDate.length>1 ? myDate[0].concat("~").concat(myDate[1]):dateString);
        // Fields are read by fixed position, so dateString must be in yyyy-MM-dd form; the month
        // is made 0-based, e.g. "07" becomes 6.
        myear = Integer.parseInt(dateString.substring(0, 4));
        mmonth = Integer.parseInt(dateString.substring(5, 7)) -1;
        mdate = Integer.parseInt(dateString.substring(8, 10));
    }
    
    /**
     * 
     * Title: startRequestData
     * <p>
     * Description:请求指定时间段内的任务数据
     * </p>
     * 
     */
    private void startRequestData(String starttime,String endTime) {
       
        // The callback only posts messages, leaving every view change to UIHandler.
        new NetInterfaceWithUI(TaskFeebackListActivity.this, new NetInterfaceWithUI.NetInterfaceListener() {
            @Override
            public void finish(NetInterfaceStatusDataStruct netData) {
                // Status "2" marks failure; the server message travels in msg.obj for publicDilog.
                if ("2".equals(netData.getStatus())) {
                    Message msg = new Message();
                    msg.what = MESSAGE_IF_FAILED;
                    msg.obj = netData.getMessage();
                    mUIHandler.sendMessage(msg);
                } else {
                    // Any status other than "2" counts as
                    // success.
                    mUIHandler.sendEmptyMessage(MESSAGE_IF_SUC);
                }
                // Sent after either outcome message, so the handler's queue processes it after
                // them and the spinner stops in both cases.
                mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
            }
        }).missionGet(starttime, endTime,new String[]{"2",
                "4","5","3","8"});
        // The animation starts once the request has been issued and is stopped when
        // MESSAGE_NETWORK_OVER is handled.
        mTitleView.startRefreshAnimation();
    
    }
    
    @Override
    public void setListeners() {
        // Each status code from the mobile-state check leads either to a prompt or to starting the
        // location service; codes other than "1" to "4" do nothing.
        w_getMobileState(new OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(
                        R.string.sync_msg_no_network));
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct netData) {
                if ("1".equals(netData.getStatus())) {
                    AppUtil.startOnLocService(TaskFeebackListActivity.this);
                    mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                } else if ("2".equals(netData
                        .getStatus())) {
                    showNoOpenAccount(StringUtil.repNull(netData.getMessage()));
                } else if ("3".equals(netData.getStatus())) {// 未开户
                    // Not yet opened: opens an account with the IMEI and the bound phone number
                    // (empty if none), calling mobileOpenAccount directly inside this callback;
                    // netInterface is created on first use and then reused.
                    String deviceID = DeviceUtils.getIMEI(context);
                    if (netInterface == null) {

                        netInterface = new NetInterface(TaskFeebackListActivity.this);
                    }
                    NetInterfaceStatusDataStruct dataStruct = netInterface
                            .mobileOpenAccount(deviceID, StringUtils
                                    .nullToEmpty(AccountData.getInstance()
                                            .getBindphonenumber()));
                    // 判断返回状态
                    if ("1"
                            .equals(dataStruct.getStatus())) {
                        // Account opened: same path as status "1".
                        AppUtil.startOnLocService(TaskFeebackListActivity.this);
                        mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                    } else if ("4"
                            .equals(dataStruct.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(dataStruct
                                .getMessage()));
                    } else {
                        // Any other result shows its message as a no-network prompt.
                        showNoNet(StringUtils
                                .nullToEmpty(dataStruct.getMessage()));
                    }
                } else if ("4".equals(netData
                        .getStatus())) {
                    showNoMatchIMEI(StringUtil.repNull(netData.getMessage()));
                }
            }
        });

        // Re-requests the range shown in the prompt bar, split at the first "~": "A~B" gives "A"
        // and "B".
        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 按当前时间段重新请求数据
                startRequestData(mPromptBarView.getText().substring(0, mPromptBarView.getText().indexOf("~")),
                        mPromptBarView.getText().substring(mPromptBarView.getText().indexOf("~")+"~".length()));
            }
        });
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择新的日期
                new DatePickerDialog(TaskFeebackListActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                
                                // Pads to two digits: month index 2 becomes "03" after the +1, and
                                // day 7 becomes "07".
                                DecimalFormat decimalFormat=new DecimalFormat("00");//不足2位时以0补足
                                
                                // Stores the pick so the next dialog opens on it; monthOfYear is
                                // already 0-based, so it is stored unchanged.
                                myear = year;
                                mmonth = monthOfYear;
                                mdate = dayOfMonth;
                                //转化为title日期格式
                                String dateString = year+"-"+decimalFormat.format(monthOfYear+1)+"-"+decimalFormat.format(dayOfMonth);
                                //按现在月份格式化初期日期格式
                                String[] myDate = SoftVerCompare.respMonth(dateString, false);
                                mPromptBarView.setText(myDate!=null&&myDate.length>1 ? myDate[0].concat("~").concat(myDate[1]):dateString);
                                startRequestData(myDate[0],myDate[1]);
                            }

                        }, myear, mmonth, mdate).show();
            }
        });
        // Opens TaskInfoOfFeeActivity with the clicked row's fields as extras and slides it in
        // from the bottom.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent accessIntent = new Intent(TaskFeebackListActivity.this,
                        TaskInfoOfFeeActivity.class);
                // position indexes entryList directly, which holds because the adapter was given
                // this same list.
                CommonListItemEntry entry = entryList.get(position);
                accessIntent.putExtra("TASK_ID", entry.getTagId());
                accessIntent.putExtra("TASK_NUMBER", entry.getTagNumber());
                accessIntent.putExtra("TASK_PIC_ID", entry.getIconResId());
                accessIntent.putExtra("TASK_TITLE", entry.getTitle());
                accessIntent.putExtra("TASK_INFO", entry.getInfo());
                accessIntent.putExtra("TASK_RIGHTTEXT", entry.getRightText());
                TaskFeebackListActivity.this.startActivity(accessIntent);
                TaskFeebackListActivity.this.overridePendingTransition(
                        R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });
    }

    @Override
    public void setKeyCodeBackAnim() {
        // Animation resources stored in the inherited back-navigation fields.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_scale_out;        
    }

    @Override
    public void onRefresh() {
        super.onRefresh();      
        // postInvalidate asks the list to redraw after the base refresh.
        mListView.postInvalidate();
    }

    @Override
    public void setValues() {
        setListValue();
    }
    
    private void setListValue(){
        // Queries TaskListAbility for the range parsed from the prompt text, so the prompt must
        // already hold "start~end"; the result replaces entryList and the adapter is set again.
        entryList = ((TaskListAbility)mAbility).findTaskList4FeedBack(
                             mPromptBarView.getText().substring(0, mPromptBarView.getText().indexOf("~")),
                             mPromptBarView.getText().substring(mPromptBarView.getText().indexOf("~")+"~".length()));
        mCommonListAdapter.setList(entryList);        
        mListView.setAdapter(mCommonListAdapter);
    } 
    
    @Override
    public void authenSuc() {
        // Posted to UIHandler so the date reset, the request and publicSuc run on the handler's
        // thread.
        mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
    }
    
    @Override
    public void authenFail(String string) {
        // Reuses the failure message, so the reason string is shown through publicDilog.
        Message msg = new Message();
        msg.obj = string;
        msg.what = MESSAGE_IF_FAILED;
        mUIHandler.sendMessage(msg);
    }
}
