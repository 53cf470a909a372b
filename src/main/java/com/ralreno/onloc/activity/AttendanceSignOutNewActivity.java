/*
 * Runs the attendance sign-out screen. It checks the account's online-location status, loads
 * today's rule and time slots from the server, and lets the user pick a slot. It then signs out
 * with the current position and, when the rule asks for it, a photo that is uploaded first. A
 * Baidu LocationClient feeds onReceiveLocation, which stores the longitude and latitude that every
 * submit path reads, while a 30-second timeout thread and locationState mark when locating has
 * ended. Network results and worker threads reach the UI only through mHandler messages, and a
 * failed sign-out can be followed by a reason upload that reuses the class-wide select_ fields.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.HeadBigActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.adapter.AttendanceSignInOutAdapter;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttendanceSignOutBean;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.net.http.entry.SignOutBean;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.RefreshRightTitleView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.BitmapUtils;
import unnamed.CameraPathHelper;
import unnamed.AppUtil;
import unnamed.DateUtils;
import unnamed.ListViewHelper;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;
import unnamed.StringUtils;

/**
 * Acts as its own list-row click listener and Baidu location listener, so both callbacks land on
 * this instance and share its fields.
 */
public class AttendanceSignOutNewActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        BDLocationListener {

    private RefreshRightTitleView title;
    private TextView signin_TV_time, signin_TV_memo;

    private ListView sci_attendancelv_list;
    private TextView a_iv_submit, a_iv_result, a_iv_result_fail, a_iv_result_back;
    private TextView attendance_fail_leave, attendance_fail_goout;

    private TextView result_address_title;
    private ImageView result_imageview, attendance_fail_imageview;
    private TextView result_address_msg;
    private TextView result_msg;
    private TextView signin_fail_des;

    private EditText attendance_fail_edit;

    private AttendanceSignInOutAdapter adapter;

    private LinearLayout result_layout, result_late_leave_layout;

    /**
     * Server reply for today's rule: ruleId, the ruleTimeList rows, needPic and todayIsAttendance.
     * It is replaced on each successful rule-list fetch and read by the submit click and by the
     * handler cases that decide whether to show the photo.
     */
    private AttendanceSignOutBean asib = null;
    /**
     * These selection fields are static, so they are shared by every instance of the class and
     * outlive one screen. select_attendance_states is "4" (leave early) or "5" (go out), set by
     * the two reason buttons, and stays "" until one is tapped.
     */
    private static String select_attendance_states = "";
    private static String select_ruleId = "";
    private static String select_timeId = "";
    /**
     * Error type of the last failed sign-out ("1", "2" or "3"), sent back with the reason upload.
     */
    private static String select_signStatus = "";
    /**
     * Remote URL of the uploaded photo, or "" when there is none; it is reset on every return from
     * the camera.
     */
    private static String img_file = "";
    /**
     * Address text of the last fix; it is only filled from network-type fixes, so after GPS-only
     * fixes it stays empty and the result screens show the failure text instead.
     */
    private static String location_addr = "";
    private ProgressDialog dialog;
    /**
     * Read by the result handler cases to show the photo and by both image clicks to open it
     * enlarged.
     */
    private static String filePath = "";//拍照照片本地路径
    private LocationClient mLocationClient = null;

    /**
     * Used only to log the mobile network status when the photo path is submitted.
     */
    NetworkInfoHelper networkStatusChecker;
    /**
     * Written by onReceiveLocation; an empty longitude means no usable fix yet, which is the test
     * every submit path makes.
     */
    String longitude, latitude;
    /**
     * Sleeps 30 seconds and then posts MESSAGE_LOCATION_OVERTIME, which ends the locating phase
     * even without a fix.
     */
    Thread locationOvertimeThread;
    /**
     * Set to "1" by a fix, by the 30-second timeout or by onPause; the submit paths wait or tell
     * the user to wait only while it is still "0".
     */
    String locationState = "0";// 0正在定位，1完成定位
    /**
     * Set by onItemClick; the submit click refuses to go on while this is false.
     */
    private boolean is_Select = false;
    /**
     * Index into asib.ruleTimeList of the tapped row; reset to 0 whenever a new rule list is
     * shown.
     */
    private int selectItem = 0;
    /**
     * Remote URLs collected by the upload thread; it is cleared at the start of each upload and
     * then handed to the after-upload callback.
     */
    private ArrayList<String> list_img = new ArrayList<String>();

    @Override
    public void initAbility() {
        // The context field is cast back to this class in the handler cases to call stopPro and
        // startPro.
        context = this;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_attendance_signout);
    }

    @Override
    public void initViews() {

        title = (RefreshRightTitleView) findViewById(R.id.title);
        signin_TV_time = (TextView) findViewById(R.id.signin_TV_time);
        signin_TV_memo = (TextView) findViewById(R.id.signin_TV_memo);
        a_iv_submit = (TextView) findViewById(R.id.a_iv_submit);
        title.setTitle(getResources().getString(R.string.w_common_title_signout));
        sci_attendancelv_list = (ListView) findViewById(R.id.sci_attendancelv_list);

        result_layout = (LinearLayout) findViewById(R.id.result_layout);
        result_address_msg = (TextView) findViewById(R.id.result_address_msg);

        result_imageview = (ImageView) findViewById(R.id.result_imageview);
        result_msg = (TextView) findViewById(R.id.result_msg);

        a_iv_result = (TextView) findViewById(R.id.a_iv_result);
        a_iv_result_fail = (TextView) findViewById(R.id.a_iv_result_fail);
        a_iv_result_back = (TextView) findViewById(R.id.a_iv_result_back);

        result_address_title = (TextView) findViewById(R.id.result_address_title);

        result_late_leave_layout = (LinearLayout) findViewById(R.id.result_late_leave_layout);

        attendance_fail_leave = (TextView) findViewById(R.id.attendance_fail_leave);
        attendance_fail_goout = (TextView) findViewById(R.id.attendance_fail_goout);
        attendance_fail_imageview = (ImageView) findViewById(R.id.attendance_fail_imageview);
        attendance_fail_edit = (EditText) findViewById(R.id.attendance_fail_edit);
        signin_fail_des = (TextView) findViewById(R.id.signin_fail_des);
        // substring(11) drops the first eleven characters of the formatted date-time, and the rest
        // is shown as the sign-out time.
        String currentTime = DateUtils.currentDateTimeWithSeparators("-", ":");
        signin_TV_time.setText(currentTime.substring(11));
        // One dialog serves both the locating wait and the signing step. It is not cancelable, so
        // it stays up until a MESSAGE_LOCED case dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.locing));
        dialog.setCancelable(false);

    }

    @Override
    public void setValues() {

        // Keeps a bean that already exists, so later null checks in the handler see an empty bean
        // rather than null.
        if (asib == null) {
            asib = new AttendanceSignOutBean();
        }

        networkStatusChecker = new NetworkInfoHelper(getApplicationContext());
        try {
            // Any failure while building or configuring the client is caught below and only
            // logged. In that case no fixes arrive, longitude stays empty and the submit paths
            // report a location failure once locating ends.
            mLocationClient = new LocationClient(this); // 声明LocationClient类
            LocationClientOption option = new LocationClientOption();
            // GPS is requested only when the system GPS provider is enabled at this moment.
            option.setOpenGps(MyApplication.getInstance().locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));
            // Fixes arrive as gcj02 coordinates; onReceiveLocation converts them with Mars2Wgs
            // before storing them.
            option.setCoorType("gcj02"); // 设置坐标类型
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setProdName("onloc");
            // A fix is requested every 5000 ms. stopLocationListener does not stop the client, so
            // later fixes keep overwriting longitude and latitude until onDestroy stops it.
            option.setScanSpan(5000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(this); // 注册监听函数
            // Starting is wrapped on its own so a start failure is logged through Logger while
            // construction failures go to Log.
            try {
                mLocationClient.start();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    @Override
    public void setListeners() {

        // The status codes decide whether the screen may load rules at all; only statuses "1" and
        // a successful trial open lead on to startRequestData.
        w_getMobileState(new BaseActivity.OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(R.string.sync_msg_no_network));
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct nisds) {
                if ("1".equals(nisds.getStatus())) {// 开通在线定位
                    // 开启定位服务
                    AppUtil.startOnLocService(AttendanceSignOutNewActivity.this);
                    // 12 is MESSAGE_WONLOC_DESPONSE (0X0000000C), whose handler case calls
                    // startRequestData on the main thread.
                    mHandler.sendEmptyMessage(12);
                } else if ("2".equals(nisds.getStatus())) {// 未开通在线定位
                    showNoOpenAccount(StringUtil.repNull(nisds.getMessage()));
                } else if ("3".equals(nisds.getStatus())) {// 验证成功且未开通该业务
                    String imei = DeviceUtils.getIMEI(context);
                    if (netInterface == null) {
                        netInterface = new NetInterface(AttendanceSignOutNewActivity.this);
                    }

                    NetInterfaceStatusDataStruct trial_nisds = netInterface
                            .mobileOpenAccount(imei, StringUtils.nullToEmpty(AccountData
                                    .getInstance().getBindphonenumber()));
                    if ("1".equals(trial_nisds.getStatus())) {// 试用成功
                        // 开启定位服务
                        AppUtil.startOnLocService(AttendanceSignOutNewActivity.this);
                        mHandler.sendEmptyMessage(12);
                    } else if ("4".equals(trial_nisds.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(trial_nisds.getMessage()));
                    } else {
                        showNoNet(StringUtils.nullToEmpty(trial_nisds.getMessage()));
                    }

                } else if ("4".equals(nisds.getStatus())) {// 和手机的IMEI不匹配
                    showNoMatchIMEI(StringUtil.repNull(nisds.getMessage()));
                }
            }

        });
        title.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Manual refresh of the rule list; MESSAGE_SUCCESS removes this listener, so refresh only
        // works until a list has loaded once.
        title.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRequestData();
            }
        });

    }

    @Override
    protected void onResume() {
        // Each resume marks locating as running again and starts a fresh 30-second timeout thread.
        startLocationListener();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marking locating as finished lets a worker thread waiting in the submit loop leave it
        // and report success or failure from whatever longitude holds.
        stopLocationListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the periodic fixes and drops the client; a stop failure is only logged so
        // destruction continues.
        if (mLocationClient != null) {
            try {

                mLocationClient.stop();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Resets locationState to "0" and isRunning to true, then starts the timeout thread. The
     * thread's loop ends once it sees isRunning false, which the timeout itself causes through the
     * handler, as do a fix and onPause.
     */
    private void startLocationListener() {
        locationState = "0";
        isRunning = true;
        locationOvertimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        Thread.sleep(30000);
                        mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                    } catch (InterruptedException e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                }
            }

        });
        locationOvertimeThread.start();

    }

    private void stopLocationListener() {
        locationState = "1";
        isRunning = false;
    }

    /**
     * Asynchronous rule fetch. Status "1" stores the returned bean and posts MESSAGE_SUCCESS with
     * the server message; anything else posts MESSAGE_NETWORK_OVER. The refresh animation started
     * here is ended by the first handler message of any kind.
     */
    private void startRequestData() {

        NetInterfaceWithUI nw = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct data) {
                if ("1".equals(data.getStatus())) {
                    asib = (AttendanceSignOutBean) data.getObj();
                    mHandler.obtainMessage(MESSAGE_SUCCESS, data.getMessage()).sendToTarget();
                } else {
                    Message msg = new Message();
                    msg.what = MESSAGE_NETWORK_OVER;
                    msg.obj = data.getMessage();
                    mHandler.sendMessage(msg);
                }
            }

        });
        nw.attendanceRuleListGet();
        title.startRefreshAnimation();
    }

    /**
     * Used from onActivityResult when there is no photo file to upload. Unlike
     * submitAttendanceSignInOut, it maps the result only to sign success or plain sign failure,
     * with no error-type cases.
     */
    private void attendanceRuleUpload(String ruleId, String timeId, String signType,
                                      String longitude, String latitude, String signFile) {

        NetInterfaceWithUI nw = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct data) {
                if ("1".equals(data.getStatus())) {
                    mHandler.obtainMessage(MESSAGE_SIGN_SUCCESS, data.getMessage()).sendToTarget();
                } else {
                    mHandler.obtainMessage(MESSAGE_SIGN_FAIL, data.getMessage()).sendToTarget();
                }
            }

        });
        nw.attendanceRuleUpload(ruleId, timeId, signType, longitude, latitude, signFile);
    }

    /**
     * Sends the user's chosen reason after a failed sign-out, mapping status "1" to the success
     * screen and anything else to the failure screen.
     */
    private void attendanceRuleErrorInfoUpload(String ruleId, String timeId, String signType,
                                               String signStatus, String reason,
                                               String longitude, String latitude, String signFile) {

        Log.d(AppConfig2.logTag, "ruleId:" + ruleId + " timeId:" + timeId + " signType:" + signType
                + " signStatus:" + signStatus + " reason:" + reason);

        NetInterfaceWithUI nw = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct data) {
                if ("1".equals(data.getStatus())) {
                    mHandler.obtainMessage(MESSAGE_SIGN_SUCCESS, data.getMessage()).sendToTarget();
                } else {
                    mHandler.obtainMessage(MESSAGE_SIGN_FAIL, data.getMessage()).sendToTarget();
                }
            }

        });
        nw.attendanceRuleErrorInfoUpload(ruleId, timeId, signType, signStatus, reason, longitude,
                latitude, signFile);
    }


    /**
     * What codes for mHandler. setListeners posts 12 literally, which is MESSAGE_WONLOC_DESPONSE.
     */
    public static final int MESSAGE_SUCCESS = 0;
    private static final int MESSAGE_NETWORK_OVER = 1;
    private static final int MESSAGE_LOCATION_OVERTIME = 0X00000002;
    private static final int MESSAGE_LOCED = 0X00000003;
    private static final int MESSAGE_LOC_FAIL = 0X00000004;
    private static final int MEAASGE_UPDATE_PROGRESS_IN = 0X00000005;
    private static final int MESSAGE_SIGN_SUCCESS = 0X00000006;
    private static final int MESSAGE_SIGN_FAIL = 0X00000007;
    private static final int MESSAGE_CAMEAR_FAIL = 0X00000008;
    private static final int MESSAGE_FILE_UPDATE_FAIL = 0X00000009;
    private static final int MESSAGE_SIGN_FAIL_DISPONSE = 0X0000000A;
    private static final int MESSAGE_SIGN_FAIL_AREA = 0X0000000B;
    private static final int MESSAGE_WONLOC_DESPONSE = 0X0000000C;
    /**
     * 停止循环标记
     */
    private boolean isRunning = true;

    /**
     * The handler is created as an activity field, so it runs on the main thread's Looper. Worker
     * threads and network callbacks post here instead of touching views. Every message, including
     * the location ones, first ends the title's refresh animation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            title.endRefreshAnimation();
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    // Removing the refresh listener stops the user from fetching the rule list
                    // again once it has loaded.
                    title.setRightImageOnClickListener(null);
                    // todayIsAttendance "2" means there is nothing to sign today: a dialog shows
                    // the server message or a default, and confirming it closes the screen.
                    if (asib != null && "2".equals(asib.todayIsAttendance)) {
                        a_iv_submit.setVisibility(View.GONE);
                        a_iv_result.setVisibility(View.VISIBLE);
                        String msgStr = (String) msg.obj;
                        new AlertDialog.Builder(AttendanceSignOutNewActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        arg0.dismiss();
                                        finish();
                                    }
                                })
                                .setMessage(
                                        StringUtil.isNull(msgStr) ? getString(R.string.w_notoday_attendance)
                                                : msgStr).show();
                    } else if (asib != null && asib.ruleTimeList != null
                            && asib.ruleTimeList.size() > 0) {// 有时间段列表

                        sci_attendancelv_list.setVisibility(View.VISIBLE);
                        // A new list starts with row 0 as selectItem, but the submit click still
                        // needs a tap through onItemClick.
                        selectItem = 0;
                        adapter = new AttendanceSignInOutAdapter(AttendanceSignOutNewActivity.this, asib.ruleTimeList);
                        sci_attendancelv_list.setAdapter(adapter);
                        // Sizes the list to its rows so it fits inside the scrolling page.
                        ListViewHelper.adjustHeight(sci_attendancelv_list);
                        sci_attendancelv_list.setOnItemClickListener(AttendanceSignOutNewActivity.this);
                    } else {
                        sci_attendancelv_list.setVisibility(View.GONE);
                        a_iv_submit.setVisibility(View.GONE);
                        a_iv_result.setVisibility(View.VISIBLE);
                        String msgStr = (String) msg.obj;
                        signin_TV_memo.setText(StringUtil.isNull(msgStr) ? getString(R.string.w_get_attendance_fail) : msgStr);
                    }
                    break;
                // Relabels the submit button "confirm". While asib holds no rule times, the submit
                // click just finishes the activity.
                case MESSAGE_NETWORK_OVER:
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setText(getString(R.string.confirm));
                    String msgStr1 = (String) msg.obj;
                    signin_TV_memo.setText(StringUtil.isNull(msgStr1) ? getString(R.string.w_get_attendance_fail) : msgStr1);
                    break;
                // The timeout only ends the locating phase; it shows nothing, and the submit paths
                // report the missing fix themselves.
                case MESSAGE_LOCATION_OVERTIME:
                    try {
                        stopLocationListener();
                    } catch (Exception e) {
                    }

                    break;
                // Posted before every sign result and location failure, and twice on the direct
                // submit path. The isShowing check makes the repeats harmless.
                case MESSAGE_LOCED:
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        stopLocationListener();
                    } catch (Exception e) {
                    }
                    break;
                // Hides the list and submit button and shows the failure text in the memo line,
                // with a close button.
                case MESSAGE_LOC_FAIL:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String msgStr2 = (String) msg.obj;
                    signin_TV_memo.setText(StringUtil.isNull(msgStr2) ? getString(R.string.camera) + getString(R.string.fail) : msgStr2);
                    break;
                // Switches the shared dialog's text from locating to signing before the blocking
                // submit runs.
                case MEAASGE_UPDATE_PROGRESS_IN:
                    // 设置进度条
                    dialog.setMessage(getString(R.string.signIning));
                    break;
                // The result layout shows the address, the photo and the server message; reason
                // entry and its buttons are hidden because the sign-out succeeded.
                case MESSAGE_SIGN_SUCCESS://打卡成功
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);

                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    result_late_leave_layout.setVisibility(View.GONE);
                    signin_fail_des.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.GONE);
                    a_iv_result_back.setVisibility(View.GONE);
                    // The photo is shown only when the rule needs one ("0"); a missing path or a
                    // file that cannot be decoded hides the image.
                    if (asib != null && "0".equals(asib.needPic)) {//需要拍照
                        result_imageview.setVisibility(View.VISIBLE);
                        if (!StringUtil.isNull(filePath)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                result_imageview.setImageBitmap(bitmap);
                            } else {
                                result_imageview.setVisibility(View.GONE);
                            }
                        } else {
                            result_imageview.setVisibility(View.GONE);
                        }
                    }
                    result_address_title.setVisibility(View.GONE);
                    result_address_msg.setTextColor(getResources().getColor(R.color.black));

                    // With no address, the title is hidden and the message falls back to the
                    // failure text below.
                    if (StringUtil.isNull(location_addr)) {
                        result_address_title.setVisibility(View.GONE);
                    }
                    result_address_msg.setText(StringUtil.isNull(location_addr) ?
                            getString(R.string.attendance_fail) : location_addr);
                    String msgStr3 = (String) msg.obj;
                    result_msg.setText(StringUtil.isNull(msgStr3) ? getString(R.string.attendance_suc) : msgStr3);
                    break;
                // Same layout as success, but the address title stays visible when an address is
                // known and the default message is the failure text.
                case MESSAGE_SIGN_FAIL:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);

                    a_iv_result_back.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    result_late_leave_layout.setVisibility(View.GONE);
                    signin_fail_des.setVisibility(View.GONE);

                    if (asib != null && "0".equals(asib.needPic)) {//需要拍照
                        result_imageview.setVisibility(View.VISIBLE);
                        if (!StringUtil.isNull(filePath)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                result_imageview.setImageBitmap(bitmap);
                            } else {
                                result_imageview.setVisibility(View.GONE);
                            }
                        } else {
                            result_imageview.setVisibility(View.GONE);
                        }
                    }

                    result_address_title.setVisibility(View.VISIBLE);
                    result_address_msg.setTextColor(getResources().getColor(R.color.black));

                    if (StringUtil.isNull(location_addr)) {
                        result_address_title.setVisibility(View.GONE);
                    }
                    result_address_msg.setText(StringUtil.isNull(location_addr) ?
                            getString(R.string.attendance_fail) : location_addr);
                    String msgStr4 = (String) msg.obj;
                    result_msg.setText(StringUtil.isNull(msgStr4) ? getString(R.string.attendance_fail) : msgStr4);
                    break;
                case MESSAGE_CAMEAR_FAIL:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String msgStr5 = (String) msg.obj;
                    signin_TV_memo.setText(StringUtil.isNull(msgStr5) ? getString(R.string.camera) + getString(R.string.fail) : msgStr5);
                    break;
                case MESSAGE_FILE_UPDATE_FAIL:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String msgStr6 = (String) msg.obj;
                    signin_TV_memo.setText(StringUtil.isNull(msgStr6) ? getString(R.string.no_file_upload_fail) : msgStr6);
                    break;
                // Error types "2" and "3" land here: the late/leave-early layout is shown with the
                // reason buttons, the free-text field and a_iv_result_fail, which uploads the
                // reason.
                case MESSAGE_SIGN_FAIL_DISPONSE:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.GONE);
                    result_late_leave_layout.setVisibility(View.VISIBLE);

                    // Shows the photo in the reason layout's image view when the rule needs one; a
                    // missing or undecodable file hides it.
                    if (asib != null && "0".equals(asib.needPic)) {//需要拍照
                        attendance_fail_imageview.setVisibility(View.VISIBLE);
                        if (!StringUtil.isNull(filePath)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                attendance_fail_imageview.setImageBitmap(bitmap);
                            } else {
                                attendance_fail_imageview.setVisibility(View.GONE);
                            }
                        } else {
                            attendance_fail_imageview.setVisibility(View.GONE);
                        }
                    }
                    signin_fail_des.setVisibility(View.VISIBLE);
                    String msgStr7 = (String) msg.obj;
                    signin_fail_des.setText(StringUtil.isNull(msgStr7) ?
                            getString(R.string.w_get_attendance_error4) : msgStr7);
                    break;
                // Out-of-area failure: the address line turns red with the server error text, and
                // both the reason upload and back buttons are shown.
                case MESSAGE_SIGN_FAIL_AREA:
                    ((AttendanceSignOutNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.VISIBLE);
                    a_iv_result_back.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);

                    if (asib != null && "0".equals(asib.needPic)) {//需要拍照
                        result_imageview.setVisibility(View.VISIBLE);
                        if (!StringUtil.isNull(filePath)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                result_imageview.setImageBitmap(bitmap);
                            } else {
                                result_imageview.setVisibility(View.GONE);
                            }
                        } else {
                            result_imageview.setVisibility(View.GONE);
                        }
                    }

                    result_address_title.setVisibility(View.GONE);
                    result_address_msg.setTextColor(getResources().getColor(R.color.red));

                    // Unlike the other cases, msg.obj here is a SignOutBean; null is replaced by
                    // an empty bean so the field reads below do not fail.
                    SignOutBean sob = (SignOutBean) msg.obj;

                    if (sob == null)
                        sob = new SignOutBean();

                    String strDistance = sob.outDistance;
                    if (StringUtils.isEmpty(strDistance)) {
                        strDistance = "0";
                    } else {
                        strDistance = sob.outDistance;
                    }
                    // Keeps the whole-metre part of the distance: "123.45" becomes "123" and then
                    // 123, "80" stays 80, and an empty value was turned into "0" above.
                    int outDistance = strDistance.lastIndexOf(".") != -1 ? Integer
                            .parseInt(strDistance.substring(0,
                                    strDistance.lastIndexOf("."))) : Integer
                            .parseInt(strDistance);

                    result_address_msg.setText(StringUtil.isNull(StringUtils.nullToEmpty(sob.errorMessage)) ?
                            getString(R.string.attendance_fail) : StringUtils.nullToEmpty(sob.errorMessage));
                    // The integer distance is formatted into the signout_area_out string resource.
                    result_msg.setText(getString(R.string.signout_area_out, outDistance));
                    break;
                // Reached from the mobile-state check once location service is available; it loads
                // the rule list.
                case MESSAGE_WONLOC_DESPONSE:
                    startRequestData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the tapped row for the submit click and has the adapter highlight it;
     * notifyDataSetInvalidated redraws the rows with the new selection.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        is_Select = true;
        selectItem = arg2;
        adapter.setSelectItem(arg2);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the view id picks the action.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.a_iv_submit) {//确定
            // Without rule times, the submit button acts as a close button.
            if (asib != null && asib.ruleTimeList != null && asib.ruleTimeList.size() > 0) {
                select_ruleId = asib.ruleId;
                // selectItem starts at 0, so the timeId is read before the is_Select
                // check; the value is only used when a row has actually been tapped in this
                // instance.
                select_timeId = asib.ruleTimeList.get(selectItem).timeId;
                System.out.println("ruleId====" + select_ruleId + "    time_id=" + select_timeId+"   selectItem=="+selectItem);
                if (!is_Select) {//未选择时间段
                    is_Select = false;
                    Toast.makeText(this, getString(R.string.no_select_time), Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("0".equals(asib.needPic)) {//需要拍照
                    // The fix and the timeout come on this (main) thread: without a fix yet, the
                    // user is told to wait and taps again.
                    if ("0".equals(locationState) && StringUtils.isEmpty(longitude)) {
                        Toast.makeText(this, getString(R.string.locing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(AppConfig2.logTag, "longitude===" + longitude
                            + " nsc.checkMobileNetStatus()==" + networkStatusChecker.checkMobileNetStatus());
                    // Locating has ended with no fix: the dialog is dismissed and the location
                    // failure result is shown.
                    if (StringUtils.isEmpty(longitude)) {
                        mHandler.sendEmptyMessage(MESSAGE_LOCED);
                        Message msg = new Message();
                        msg.what = MESSAGE_LOC_FAIL;
                        msg.obj = getString(R.string.w_get_location_fail);
                        mHandler.sendMessage(msg);
                        return;
                    }
                    // Request code 1 is the one onActivityResult handles; the sign-out continues
                    // there after the photo.
                    CameraPathHelper.takePhoto(this,1);
                } else {//不需要拍照
                    // The button is disabled and the dialog shown. If the dialog is already up,
                    // the click returns so a second worker thread is not started.
                    a_iv_submit.setEnabled(false);
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    } else {
                        return;
                    }
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this worker thread its own message queue. Looper.loop at the
                            // end then keeps it processing that queue after the submit.
                            Looper.prepare();
                            // Polls every 2 seconds until a fix sets longitude or locating ends
                            // ("1"). The wait runs at most until the 30-second timeout, a fix or
                            // onPause.
                            while ("0".equals(locationState) && StringUtils.isEmpty(longitude)) {
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception e) {
                                }
                            }

                            if (StringUtils.isEmpty(longitude)) {
                                mHandler.sendEmptyMessage(MESSAGE_LOCED);
                                Message msg = new Message();
                                msg.what = MESSAGE_LOC_FAIL;
                                msg.obj = getString(R.string.w_get_location_fail);
                                mHandler.sendMessage(msg);
                                return;
                            }

                            mHandler.sendEmptyMessage(MEAASGE_UPDATE_PROGRESS_IN);
                            // Blocking network call, which is why it runs here rather than on the
                            // main thread.
                            submitAttendanceSignInOut(select_ruleId, select_timeId, "2", longitude, latitude, "");
                            Looper.loop();

                        }
                    }).start();
                }
            } else {
                finish();
            }
        } else if (i == R.id.a_iv_result) {

            finish();
        } else if (i == R.id.a_iv_result_fail) {
            // Builds the reason text: with "4" and text "ill" it becomes the leave label, a comma
            // and "ill"; with empty text it is just the label, and with no choice made it stays
            // "".
            String errorMessage = "";
            if ("4".equals(select_attendance_states)) {
                errorMessage = StringUtil.isNull(attendance_fail_edit.getText().toString()) ? getResources().getString(R.string.attendance_fail_leave) :
                        getResources().getString(R.string.attendance_fail_leave).concat(",").concat(attendance_fail_edit.getText().toString());
            } else if ("5".equals(select_attendance_states)) {
                errorMessage = StringUtil.isNull(attendance_fail_edit.getText().toString()) ? getResources().getString(R.string.attendance_fail_goout) :
                        getResources().getString(R.string.attendance_fail_goout).concat(",").concat(attendance_fail_edit.getText().toString());
            }
            // Sends the error type saved by the last failed sign-out and the photo URL from the
            // last upload.
            attendanceRuleErrorInfoUpload(select_ruleId, select_timeId, "2", select_signStatus, errorMessage, longitude, latitude, img_file);
        } else if (i == R.id.attendance_fail_leave) {//早退
            // Highlights the chosen reason and dims the other; only the choice stored in
            // select_attendance_states is sent.
            select_attendance_states = "4";
            attendance_fail_goout.setBackgroundResource(R.color.radiobg_singinout_noenabled);
            attendance_fail_leave.setBackgroundResource(R.color.radiobg_singinout_enabled);
        } else if (i == R.id.attendance_fail_goout) {//外出
            select_attendance_states = "5";
            attendance_fail_goout.setBackgroundResource(R.color.radiobg_singinout_enabled);
            attendance_fail_leave.setBackgroundResource(R.color.radiobg_singinout_noenabled);
        } else if (i == R.id.a_iv_result_back) {

            finish();
        } else if (i == R.id.result_imageview) {
            // Opens the local photo enlarged; both image views pass the same filePath.
            Intent intent = new Intent(this, HeadBigActivity.class);
            intent.putExtra("pic_local", filePath);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_left_top,
                    R.anim.slide_out_left);
        } else if (i == R.id.attendance_fail_imageview) {
            Intent intent = new Intent(this, HeadBigActivity.class);
            intent.putExtra("pic_local", filePath);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_left_top,
                    R.anim.slide_out_left);
        }
    }

    /**
     * Uploads one photo on a new thread and then calls after.linkImgUrl with list_img. The
     * callback runs on that upload thread, so the sign-out it starts also runs off the main
     * thread.
     */
    private void createThreadForUploadImage(
            final AttendanceSignInNewActivity.AfterUploadImgInterface after, final String pic_file) {

        new Thread(new Runnable() {
            public void run() {
                ((AttendanceSignOutNewActivity) context).startPro(R.id.attendance_signin_id);
                if (!StringUtil.isNull(pic_file)) {
                    list_img.clear();
                    Log.d(AppConfig2.logTag, "pic_file===" + pic_file);
                    if (!TextUtils.isEmpty(pic_file)) {
                        Fastdfs f = new Fastdfs();
                        // The upload callback adds the remote URL only when it reports success.
                        f.upload(pic_file, "3", context, new Fastdfs.onUploadFinishLisener() {

                            @Override
                            public void onUploadFinish(boolean flag, String remoteUrl) {
                                if (flag) {
                                    list_img.add(remoteUrl);
                                }

                            }
                        });
                    }
                }
                // Called right after upload returns, with whatever URLs the callback had added by
                // then; an empty list means no photo URL.
                after.linkImgUrl(list_img);
            }

        }).start();
    }

    /**
     * Synchronous sign-out request, so callers must be worker threads (the submit worker and the
     * upload thread). Each outcome posts MESSAGE_LOCED and then a result message.
     */
    private void submitAttendanceSignInOut(String ruleId, String timeId, String signType, String locLon, String locLat, String signFile) {

        NetInterfaceStatusDataStruct data = new NetInterface(this).attendanceRuleUpload(ruleId, timeId, "2", locLon, locLat, signFile);
        // Status "1" is success, as on the rule-list and upload callbacks.
        if ("1".equals(data.getStatus())) {
            mHandler.sendEmptyMessage(MESSAGE_LOCED);
            Message msg = new Message();
            msg.what = MESSAGE_SIGN_SUCCESS;
            msg.obj = data.getMessage();
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_LOCED);
            Message msg = new Message();
            msg.what = MESSAGE_SIGN_FAIL;
            SignOutBean sob = (SignOutBean) data.getObj();
            if (sob != null) {
                // Error type "0" keeps the plain failure screen with the server message or a
                // default. Type "1" goes to the out-of-area screen carrying the bean itself. Types
                // "2" and "3" go to the reason screen. Each of types "1" to "3" also stores
                // select_signStatus for the later reason upload.
                if ("0".equals(sob.errorType)) {
                    msg.obj = StringUtil.isNull(data.getMessage()) ?
                            getString(R.string.w_get_attendance_error0) : data.getMessage();
                } else if ("1".equals(sob.errorType)) {
                    sob.errorMessage = StringUtil.isNull(data.getMessage()) ?
                            getString(R.string.w_get_attendance_error1) : data.getMessage();
                    msg.obj = sob;
                    select_signStatus = "1";
                    msg.what = MESSAGE_SIGN_FAIL_AREA;
                } else if ("2".equals(sob.errorType)) {
                    select_signStatus = "2";
                    msg.obj = StringUtil.isNull(data.getMessage()) ?
                            getString(R.string.w_get_attendance_error2) : data.getMessage();
                    msg.what = MESSAGE_SIGN_FAIL_DISPONSE;
                } else if ("3".equals(sob.errorType)) {
                    select_signStatus = "3";
                    msg.obj = StringUtil.isNull(data.getMessage()) ?
                            getString(R.string.w_get_attendance_error3) : data.getMessage();
                    msg.what = MESSAGE_SIGN_FAIL_DISPONSE;
                } else {
                    msg.obj = data.getMessage();
                }
            } else {
                msg.obj = data.getMessage();
            }
            mHandler.sendMessage(msg);
        }
        // A further MESSAGE_LOCED after the result; the handler's isShowing check makes it a no-op
        // for the dialog.
        mHandler.sendEmptyMessage(MESSAGE_LOCED);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        try {

            if (location == null) {
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                return;
            }
            // Only these two fix types go on to store coordinates.
            if (location.getLocType() != 61 && location.getLocType() != 161) {
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                return;
            }
            try {
                Log.d(AppConfig2.logTag, getClass().getName() + ":onReceiveLocation():" + this);

                // The buffer only builds a log line; the state this method sets is longitude,
                // latitude and location_addr.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append(",error code : ");
                sb.append(location.getLocType());
                sb.append(",latitude : ");
                sb.append(location.getLatitude());
                sb.append(",lontitude : ");
                sb.append(location.getLongitude());
                sb.append(",radius : ");
                sb.append(location.getRadius());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append(",speed : ");
                    sb.append(location.getSpeed());
                    sb.append(",satellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(",addr : ");
                    sb.append(location.getAddrStr());
                    location_addr = location.getAddrStr();
                }
                sb.append(",sdk version : ");
                sb.append(mLocationClient.getVersion());

                // The pair goes through the converter as "longitude,latitude" and is split at the
                // first comma: "116.3,39.9" gives longitude "116.3" and latitude "39.9". A result
                // with no comma, or one starting with a comma, leaves the old values.
                String temp = location.getLongitude() + "," + location.getLatitude();
                temp = Mars2Wgs.latlon02To84(temp);
                if (temp != null && temp.indexOf(",") > 0) {
                    longitude = temp.substring(0, temp.indexOf(","));
                    latitude = temp.substring(temp.indexOf(",") + ",".length());
                }
                Log.d(AppConfig2.logTag, "位置信息:" + sb.toString());
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }

            // Any accepted fix marks locating finished, even if the conversion above failed and
            // longitude is still empty.
            stopLocationListener();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so this path runs for every return from the camera
        // with code 1, reading whatever path CameraPathHelper reports.
        if (requestCode == 1) {
            filePath = CameraPathHelper.getPhotoPath();
            img_file = "";
            Log.d(AppConfig2.logTag, "filePath===" + filePath + "  select_ruleId="+select_ruleId+" select_timeId="+select_timeId);
            if (StringUtil.isNull(filePath)) {
               // No photo path: the sign-out is sent through the asynchronous upload with an empty
               // photo URL.
               attendanceRuleUpload(select_ruleId, select_timeId, "2", longitude, latitude, img_file);
            } else {
                File file = new File(filePath);

                if (file != null && file.exists()) {
                    // Compresses the photo in place; the source and target paths are the same
                    // file.
                    BitmapUtils.saveCompressed(filePath, filePath, 1, false);
                }
                // A path whose file is missing is signed out without a photo, as when there is no
                // path.
                if (file == null || !file.exists()) {
                    attendanceRuleUpload(select_ruleId, select_timeId, "2", longitude, latitude, img_file);
                    return;
                }

                createThreadForUploadImage(new AttendanceSignInNewActivity.AfterUploadImgInterface() {

                    @Override
                    public void linkImgUrl(ArrayList<String> list_img) {
                        if (list_img != null && list_img.size() > 0) {
                            Log.d(AppConfig2.logTag, "list.size()===" + list_img.size());
                            // Every URL is logged, but img_file ends up holding only the last one.
                            for (int i = 0; i < list_img.size(); i++) {
                                String remoteUrl = list_img.get(i);
                                Log.d(AppConfig2.logTag, "remoteUrl===" + remoteUrl);
                                img_file = remoteUrl;
                            }
                            Log.d(AppConfig2.logTag, "img_file===" + img_file);
                            // Both branches submit from the upload thread; with no URL, img_file
                            // is still the "" set above.
                            submitAttendanceSignInOut(select_ruleId, select_timeId, "2", longitude, latitude, img_file);
                        } else {
                            submitAttendanceSignInOut(select_ruleId, select_timeId, "2", longitude, latitude, img_file);
                        }

                    }
                }, filePath);
            }

        }
    }

    @Override
    public void setKeyCodeBackAnim() {
    }

}
