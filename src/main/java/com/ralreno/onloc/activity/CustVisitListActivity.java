/*
 * Lists customer visits from TaskListAbility and opens either a visit's details or the add screen.
 * During setup it checks the phone's account state; once the account is confirmed, if needed after
 * registering this device again, it starts the location service and sends a network request.
 * Network and authentication callbacks post messages to UIHandler, which shows the outcome, stops
 * the refresh animation and calls onRefresh. The title's left button repeats the request by hand.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;

import unnamed.StringUtils;
import unnamed.AppUtil;

/**
 * <拜访记录>
 */

public class CustVisitListActivity extends BaseActivity implements AuthenUserListener {

    private EmptyViewListView mListView;
    private RefreshTitleView mTitleView;

    private CommonListAdapter mCommonListAdapter;

    private ArrayList<CommonListItemEntry> entryList;

    /**
     * Message codes for UIHandler; each callback below maps its outcome to one of these.
     */
    private static final int MESSAGE_NETWORK_OVER = 1;
    private static final int MESSAGE_NETWORK_FAIL = 2;
    private static final int MESSAGE_NETWORK_SUC = 3;
    private static final int MESSAGE_IF_AUTHENSUC = 4;
    private static final int MESSAGE_WONLOC_DESPONSE = 5;

    /**
     * Created with the activity, so it is bound to the looper of the thread that builds it, and
     * callbacks post UI work here.
     */
    private UIHandler mUIHandler = new UIHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void initContentView() {
        this.setContentView(R.layout.w_cust_visit_list);
    }

    @Override
    public void initViews() {
        mListView = (EmptyViewListView) findViewById(R.id.tl_lv);
        mTitleView = (RefreshTitleView) findViewById(R.id.tl_tv);

        mListView.setEmptyView();

        entryList = new ArrayList<CommonListItemEntry>();
        mCommonListAdapter = new CommonListAdapter(this);
    }

    /**
     * Sends missionActiveGet and starts the refresh animation. The finish callback posts FAIL with
     * the server message when the status is "2" and SUC otherwise, then posts OVER in both cases.
     */
    private void startRequestData() {
        new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct result) {

                if ("2".equals(result.getStatus())) {
                    Message message = new Message();
                    message.what = MESSAGE_NETWORK_FAIL;
                    message.obj = result.getMessage();
                    mUIHandler.sendMessage(message);
                } else {
                    mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_SUC);
                }
                // OVER is posted after the result message, so the handler shows the result before
                // it stops the animation.
                mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
            }
        }).missionActiveGet();
        mTitleView.startRefreshAnimation();
    }

    /*
     * (non-Javadoc) 公共监听
     *
     * @see com.ralreno.onloc.activity.BaseActivity#setListeners()
     */
    @Override
    public void setListeners() {

        w_getMobileState(new OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(R.string.sync_msg_no_network));// 没有网络
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct result) {

                // Status "1": starts the location service, then posts WONLOC_DESPONSE, which sends
                // the data request.
                if ("1".equals(result.getStatus())) {// 正常开户
                    AppUtil.startOnLocService(CustVisitListActivity.this);
                    mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                } else if ("2".equals(result.getStatus())) {// 该手机号码未开户
                    showNoOpenAccount(StringUtil.repNull(result.getMessage()));
                } else if ("3".equals(result.getStatus())) {// 该手机号在另外的设备上已开户
                    // 尝试重新开户
                    String imei = DeviceUtils.getIMEI(context);
                    // netInterface is created the first time it is needed and reused after that.
                    if (netInterface == null) {
                        netInterface = new NetInterface(CustVisitListActivity.this);
                    }
                    NetInterfaceStatusDataStruct result1 = netInterface.mobileOpenAccount(imei, StringUtils
                            .safeString(AccountData.getInstance().getBindphonenumber()));
                    if ("1".equals(result1.getStatus())) {// 正常开户
                        AppUtil.startOnLocService(CustVisitListActivity.this);
                        mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                    } else if ("4".equals(result1.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(result1.getMessage()));
                    } else {
                        showNoNet(StringUtils.safeString(result1.getMessage()));
                    }
                } else if ("4".equals(result.getStatus())) {// 登录终端IMEI号与此号码下开设备不符
                    // Any other status leaves the screen as it is.
                    showNoMatchIMEI(StringUtil.repNull(result.getMessage()));
                }
            }
        });
        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Manual refresh through the same request path.
                startRequestData();
            }
        });
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CustVisitListActivity.this, CustVisitAddActivity.class);
                CustVisitListActivity.this.startActivity(intent);
                CustVisitListActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(CustVisitListActivity.this, CustVisitInfoActivity.class);

                // The position is used directly as an index into entryList, the same list given to
                // the adapter.
                CommonListItemEntry entry = entryList.get(position);

                // CustVisitInfoActivity reads these keys back; TASK_NUMBER drives its row lookup.
                intent.putExtra("TASK_ID", entry.getTagId());
                intent.putExtra("TASK_NUMBER",entry.getTagNumber());
                intent.putExtra("TASK_PIC_ID", entry.getIconResId());
                intent.putExtra("TASK_TITLE", entry.getTitle());
                intent.putExtra("TASK_RIGHTTEXT", entry.getRightText());

                CustVisitListActivity.this.startActivity(intent);
                CustVisitListActivity.this.overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);

            }
        });

    }

    /* (non-Javadoc) 返回键监听
     * @see com.ralreno.onloc.activity.BaseActivity#setKeyCodeBackAnim()
     */
    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        // On back the screen scales out while the one below it stays in place.
        keyCodeBackOutAnim = R.anim.w_activity_scale_out;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

    }

    @Override
    public void setValues() {

        setListValue();
    }

    private void setListValue() {

        // Loads the visits through TaskListAbility; entryList is replaced so that item clicks read
        // the same list the adapter shows.
        entryList = ((TaskListAbility) mAbility).findTaskList4CustVisit();

        mCommonListAdapter.setList(entryList);
        mListView.setAdapter(mCommonListAdapter);

    }

    class UIHandler extends Handler {

        private UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_NETWORK_SUC:
                    CustVisitListActivity.this.publicSuc();

                    break;
                case MESSAGE_NETWORK_FAIL:
                    CustVisitListActivity.this.publicDilog(msg);
                    break;
                case MESSAGE_NETWORK_OVER:
                    mTitleView.endRefreshAnimation();
                    // Runs after the animation stops; in this class onRefresh only calls the base
                    // version.
                    onRefresh();
                    break;
                case MESSAGE_WONLOC_DESPONSE:
                    startRequestData();
                    break;
                case MESSAGE_IF_AUTHENSUC:
                    // After authentication the data request is sent only when fromChannel is set,
                    // while publicSuc runs either way.
                    if (fromChannel != null) {
                        startRequestData();
                    }
                    CustVisitListActivity.this.publicSuc();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void authenSuc() {

        // Posts instead of acting directly, so the follow-up runs on the handler's thread.
        mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
    }

    @Override
    public void authenFail(String string) {

        // The authentication error text goes through the same failure dialog path as a network
        // failure.
        Message message = new Message();
        message.obj = string;
        message.what = MESSAGE_NETWORK_FAIL;
        mUIHandler.sendMessage(message);

    }

}
