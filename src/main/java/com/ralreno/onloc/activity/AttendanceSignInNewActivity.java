/*
 * Drives an attendance sign-in screen: it loads the day's rule and its time slots, gets a location
 * fix, optionally takes and uploads a photo, submits the sign-in and shows the server's verdict.
 * setListeners first checks the device's account state and, once the account is open, posts
 * MESSAGE_WONLOC_DESPONSE so startRequestData loads the rules into asib; meanwhile setValues
 * starts the Baidu location client, whose onReceiveLocation fills longitude, latitude and
 * location_addr, and onResume starts a 30-second timeout thread. A submit tap either opens the
 * camera when needPic is "0", with the photo then compressed, uploaded on a worker thread and
 * submitted, or waits on a worker thread for a fix and submits without a photo. Results from
 * worker threads and network callbacks reach the screen as what codes posted to mHandler. Static
 * fields carry the chosen slot, photo path, uploaded URL and failure status between the submit
 * tap, the camera result and the failure-reason upload.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import unnamed.AppConfig;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.BitmapUtils;
import unnamed.ListViewHelper;
import unnamed.CameraPathHelper;
import unnamed.AppUtil;
import unnamed.NetworkInfoHelper;

/**
 * 考勤签入
 */
public class AttendanceSignInNewActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, BDLocationListener {

    /**
     * Handled once the rule list request succeeds. The codes below count up from this 0, giving 1
     * for MESSAGE_NETWORK_OVER through 12 for MESSAGE_WONLOC_DESPONSE, so a new code appended
     * after the last one stays distinct.
     */
    public static final int MESSAGE_SUCCESS = 0;

    /**
     * Posted by startRequestData when the rule request returns any status other than "1"; obj
     * carries the server message, which may be empty.
     */
    private static final int MESSAGE_NETWORK_OVER = MESSAGE_SUCCESS + 1;// 获取规则失败

    /**
     * Posted every 30 s by the timeout thread, and by onReceiveLocation for a null or unusable
     * fix. Handling it sets loc to "1", which releases the 2-second wait loop in onClick.
     */
    private static final int MESSAGE_LOCATION_OVERTIME = MESSAGE_NETWORK_OVER + 1;// 定位超时

    /**
     * Posted before each sign-in result and on location failure, so the progress dialog is gone
     * before the result views change; mHandler handles messages in the order they were sent.
     */
    private static final int MESSAGE_LOCED = MESSAGE_LOCATION_OVERTIME + 1;// 定位成功

    /**
     * Carries a String obj; with no text, the memo falls back to the camera string followed by the
     * fail string.
     */
    private static final int MESSAGE_LOC_FAIL = MESSAGE_LOCED + 1;// 定位失败

    /**
     * Only swaps the progress dialog's text from the locating message to the signing-in message.
     */
    private static final int MEAASGE_UPDATE_PROGRESS_IN = MESSAGE_LOC_FAIL + 1;// 正在签入

    /**
     * Sent by every upload path when status is "1"; obj is the server message shown in result_msg.
     */
    private static final int MESSAGE_SIGN_SUCCESS = MEAASGE_UPDATE_PROGRESS_IN + 1;// 签到成功

    /**
     * obj is a String. submitAttendanceSignInOut also uses this code for errorType "0", for
     * unknown error types and for a missing error bean.
     */
    private static final int MESSAGE_SIGN_FAIL = MESSAGE_SIGN_SUCCESS + 1;// 签到失败

    /**
     * Handled like MESSAGE_LOC_FAIL, with the same fallback text.
     */
    private static final int MESSAGE_CAMEAR_FAIL = MESSAGE_SIGN_FAIL + 1;// 拍摄失败

    /**
     * Handled like MESSAGE_LOC_FAIL, but with the no_file_upload_fail string as its fallback.
     */
    private static final int MESSAGE_FILE_UPDATE_FAIL = MESSAGE_CAMEAR_FAIL + 1;// 图片上传失败

    /**
     * Sent for errorType "2" and "3". It switches to the late/leave layout, where the user gives a
     * reason and resubmits through a_iv_result_fail.
     */
    private static final int MESSAGE_SIGN_FAIL_DISPONSE = MESSAGE_FILE_UPDATE_FAIL + 1;// 签入异常

    /**
     * Sent for errorType "1". Unlike the other result codes, its obj is a SignOutBean, from which
     * the handler reads outDistance and errorMessage.
     */
    private static final int MESSAGE_SIGN_FAIL_AREA = MESSAGE_SIGN_FAIL_DISPONSE + 1;// 签入地点错误

    /**
     * Posted once the account check succeeds, so startRequestData runs on the main thread through
     * mHandler rather than inside the account callback.
     */
    private static final int MESSAGE_WONLOC_DESPONSE = MESSAGE_SIGN_FAIL_AREA + 1;// 重新请求考勤规则

    private TextView signin_TV_time, signin_TV_memo, signin_fail_des;

    /**
     * a_iv_submit starts the sign-in; a_iv_result and a_iv_result_back close the screen;
     * a_iv_result_fail uploads the failure reason.
     */
    private TextView a_iv_submit, a_iv_result, a_iv_result_fail, a_iv_result_back;

    private TextView result_address_msg, result_msg, result_address_title;

    // 签入列表数据
    private ListView sci_attendancelv_list;

    /**
     * Built fresh for each non-empty slot list. onItemClick relies on it existing, which holds
     * because the list gets its click listener only together with a new adapter.
     */
    private AttendanceSignInOutAdapter adapter;

    /**
     * Its right icon reloads the rules until a successful load removes that listener; every
     * mHandler message stops its refresh animation.
     */
    private RefreshRightTitleView title;

    /**
     * Rule data from attendanceRuleListGet; todayIsAttendance, ruleId, ruleTimeList and needPic
     * are read here. setValues gives it an empty bean, so it is non-null before the first load
     * replaces it.
     */
    private AttendanceSignOutBean asib = null;

    /**
     * Created in setValues with a 5-second scan span and stopped only in onDestroy;
     * stopLocationListener does not touch it.
     */
    private LocationClient mLocationClient = null;

    /**
     * latitude and longitude stay null until onReceiveLocation splits a converted "lon,lat"
     * string. An empty longitude is how the submit paths test for a missing fix.
     */
    String latitude;

    String longitude;

    /**
     * Set to "1" by stopLocationListener, which runs on a good fix, on a timeout, on an unusable
     * fix and in onPause. The submit paths treat "1" with no longitude as a failed fix.
     */
    String loc = "0"; // 0 表示定位中 1表示定位结束

    /**
     * The row tapped in this screen's list. It starts at 0 and is read in onClick before
     * is_Select is checked.
     */
    private int selectItem;

    private ImageView result_imageview, attendance_fail_imageview;

    /**
     * result_layout holds the success, failure and out-of-area result; result_late_leave_layout
     * holds the leave/go-out choice shown for errorType "2" and "3".
     */
    private LinearLayout result_layout, result_late_leave_layout;

    /**
     * Local path of the last photo, set from CameraPathHelper in onActivityResult. It is static,
     * so it outlives this activity instance.
     */
    private static String filePath = "";

    /**
     * Remote URL of the uploaded photo, or empty. It is reset before each camera result and resent
     * with a failure reason.
     */
    private static String img_file = "";

    private TextView attendance_fail_leave, attendance_fail_goout;

    /**
     * Copied from asib on each submit tap and read later in onActivityResult and by the
     * failure-reason upload.
     */
    private static String select_ruleId = "";

    private static String select_timeId = "";

    /**
     * Set to "1", "2" or "3" from the server's errorType in submitAttendanceSignInOut and sent
     * back as signStatus with the failure reason.
     */
    private static String select_signStatus = "";

    /**
     * The user's failure choice, "4" for leave and "5" for going out. Any other value sends an
     * empty reason.
     */
    private static String select_attendance_states = "";

    /**
     * Address text, filled only from network-type fixes. When it is empty, the result views show
     * the attendance_fail string instead.
     */
    private static String location_addr = "";

    private EditText attendance_fail_edit;

    /**
     * Recreated in each onResume. The thread is stopped only through the isRunning flag, never
     * through this reference.
     */
    Thread locationOvertimeThread;

    /**
     * Non-cancelable, so the user cannot dismiss it while the worker thread waits for a fix. It is
     * dismissed when MESSAGE_LOCED is handled.
     */
    private ProgressDialog dialog;

    /**
     * Set only by onItemClick. A submit tap while it is still false just shows a toast.
     */
    private boolean is_Select = false;

    /**
     * Loop flag for the timeout thread, cleared by stopLocationListener.
     */
    private boolean isRunning = true;

    NetworkInfoHelper networkStatusChecker;

    /**
     * Filled by the upload callback in createThreadForUploadImage and handed to the camera-result
     * callback.
     */
    private ArrayList<String> list_img = new ArrayList<String>();

    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigns context, which the handler and the upload thread cast back to this activity to call
     * stopPro and startPro. It must be set before any such message is handled.
     */
    @Override
    public void initAbility() {
        context = this;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_attendance_signin);
    }

    @Override
    public void initViews() {
        // Every view that the handler and onClick use is looked up here, and setListeners uses
        // title.
        title = (RefreshRightTitleView) findViewById(R.id.title);
        signin_TV_time = (TextView) findViewById(R.id.signin_TV_time);
        signin_TV_memo = (TextView) findViewById(R.id.signin_TV_memo);
        a_iv_submit = (TextView) findViewById(R.id.a_iv_submit);
        title.setTitle(getResources().getString(R.string.w_common_title_signin));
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

        // Shows the current date string from index 11 onward in the time label. It is read once,
        // so the label does not update while the screen stays open.
        String nowDateString = DateUtils.getNowDate("-", ":");
        signin_TV_time.setText(nowDateString.substring(11));

        // One dialog is reused for locating and for signing in; MEAASGE_UPDATE_PROGRESS_IN changes
        // its text.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.locing));
        dialog.setCancelable(false);
    }

    @Override
    public void setValues() {
        // Keeps a bean that is already set, so a repeated call does not discard loaded rules.
        if (asib == null) {
            asib = new AttendanceSignOutBean();
        }

        networkStatusChecker = new NetworkInfoHelper(getApplicationContext());

        // baidu定位
        try {
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            // GPS is requested only if the system GPS provider is on at this moment; otherwise GPS
            // stays off for this client.
            if (MyApplication.getInstance().locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                option.setOpenGps(true);
            } else {
                option.setOpenGps(false);
            }
            // Fixes come in gcj02 coordinates; onReceiveLocation passes them through Mars2Wgs
            // before storing them.
            option.setCoorType("gcj02"); // 坐标类型
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setProdName("onloc");
            // Asks for a fix every 5000 ms (5 s). Updates keep coming after the first good fix,
            // because stopLocationListener only changes flags.
            option.setScanSpan(5000);
            option.setIsNeedAddress(true); // 获取地址描述
            option.setNeedDeviceDirect(true); // 返回手机当前方向
            mLocationClient.setLocOption(option);
            // Fixes arrive through onReceiveLocation below.
            mLocationClient.registerLocationListener(this);
            // The inner catch logs a failed start but keeps the listener registered; the outer
            // catch covers client creation and option setup.
            try {
                mLocationClient.start();
            } catch (Exception ex) {
                Logger.error(AppConfig.logTag, ex.getMessage(), ex);
            }

        } catch (Exception ex) {
            Log.e(AppConfig.logTag, ex.getMessage(), ex);
        }
    }

    @Override
    public void setListeners() {

        // Status dispatch from the account check: "1" opens the flow, "2" shows the no-account
        // notice, "3" tries to open the account with this device's IMEI and bound phone number,
        // and "4" shows the IMEI mismatch. Any other status does nothing, so the rules are not
        // requested from here.
        w_getMobileState(new OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(R.string.sync_msg_no_network));
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct nisds) {
                if ("1".equals(nisds.getStatus())) {
                    // The rule request is posted through mHandler instead of being called here, so
                    // it runs on the main thread.
                    AppUtil.markAccountOpened(AttendanceSignInNewActivity.this);
                    mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                } else if ("2".equals(nisds.getStatus())) {
                    showNoOpenAccount(StringUtil.repNull(nisds.getMessage()));
                } else if ("3".equals(nisds.getStatus())) {
                    String mIMEI = DeviceUtils.getIMEI(context);
                    if (netInterface == null) {
                        netInterface = new NetInterface(AttendanceSignInNewActivity.this);
                    }
                    // mobileOpenAccount runs synchronously on the thread that runs this callback
                    // and returns its own status. "1" continues as if the account were already
                    // open, "4" reports the IMEI mismatch, and anything else shows its message as
                    // a network notice.
                    NetInterfaceStatusDataStruct n = netInterface.mobileOpenAccount(mIMEI,
                            StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber()));
                    if ("1".equals(n.getStatus())) {
                        AppUtil.markAccountOpened(AttendanceSignInNewActivity.this);
                        mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                    } else if ("4".equals(n.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(n.getMessage()));
                    } else {
                        showNoNet(StringUtils.nullToEmpty(n.getMessage()));
                    }
                } else if ("4".equals(nisds.getStatus())) {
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
        // Manual reload of the rules. MESSAGE_SUCCESS later clears this listener, so the reload
        // works only until a load succeeds.
        title.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRequestData();
            }
        });
    }

    /**
     * All screen changes for results happen here: each result from the network callbacks, worker
     * threads and location timeout arrives as a what code. Each message first stops the title's
     * refresh animation, whatever its code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            title.endRefreshAnimation();
            switch (msg.what) {
                case MESSAGE_SUCCESS: { // 点签到列表 请求结束
                    // After any successful load the reload icon is disabled, including when the
                    // result is an empty list or a closing dialog.
                    title.setRightImageOnClickListener(null);
                    // When todayIsAttendance is "2" the screen offers no slots. It shows the
                    // server message, or the no-attendance string, in a dialog and closes when the
                    // user confirms.
                    if (asib != null && "2".equals(asib.todayIsAttendance)) {
                        a_iv_submit.setVisibility(View.GONE);
                        a_iv_result.setVisibility(View.VISIBLE);
                        String str = (String) msg.obj;
                        new AlertDialog.Builder(AttendanceSignInNewActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                .setMessage(
                                        StringUtil.isNull(str) ? getString(R.string.w_notoday_attendance)
                                                : str).show();
                    } else if (asib != null && asib.ruleTimeList != null
                            && asib.ruleTimeList.size() > 0) {
                        // selectItem restarts at row 0 for the new list, while is_Select keeps its
                        // earlier value.
                        sci_attendancelv_list.setVisibility(View.VISIBLE);
                        selectItem = 0;
                        adapter = new AttendanceSignInOutAdapter(
                                AttendanceSignInNewActivity.this, asib.ruleTimeList);
                        sci_attendancelv_list.setAdapter(adapter);
                        ListViewHelper.setListViewHeight(sci_attendancelv_list);
                        // Rows become tappable only here, which is why onItemClick can rely on
                        // adapter being set.
                        sci_attendancelv_list.setOnItemClickListener(AttendanceSignInNewActivity.this);
                    } else {
                        // Neither case above applies: with no slots, the submit button is hidden
                        // and the memo shows the server text or the get_attendance_fail string.
                        sci_attendancelv_list.setVisibility(View.GONE);
                        a_iv_submit.setVisibility(View.GONE);
                        a_iv_result.setVisibility(View.VISIBLE);
                        String str = (String) msg.obj;
                        signin_TV_memo.setText(
                                StringUtil.isNull(str) ? getString(R.string.w_get_attendance_fail)
                                        : str);
                    }
                }
                    break;
                case MESSAGE_NETWORK_OVER: {// 获取数据失败
                    sci_attendancelv_list.setVisibility(View.GONE);
                    // The submit button stays visible but is relabelled confirm. With no slots
                    // loaded, a tap on it in onClick then closes the screen.
                    a_iv_submit.setText(getString(R.string.confirm));
                    String msg_word = (String) msg.obj;
                    signin_TV_memo.setText(
                            StringUtil.isNull(msg_word) ? getString(R.string.w_get_attendance_fail)
                                    : msg_word);
                }
                    break;
                case MESSAGE_LOCATION_OVERTIME:// 定位超时
                    // Ends the timeout loop and sets loc to "1", which releases the wait loop in
                    // onClick. The location client itself keeps running.
                    try {
                        stopLocationListener();
                    } catch (Exception ex) {
                    }
                    break;
                case MESSAGE_LOCED:
                    // Dismisses the progress dialog if it is shown, then clears the locating
                    // flags. Each step has its own catch, so a failure in one does not skip the
                    // other.
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        stopLocationListener();
                    } catch (Exception ex) {
                    }
                    break;
                case MESSAGE_LOC_FAIL:// 定位失败
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String errstr = (String) msg.obj;
                    signin_TV_memo
                            .setText(StringUtil.isNull(errstr) ? getString(R.string.camera)
                                    + getString(R.string.fail) : errstr);
                    break;
                case MEAASGE_UPDATE_PROGRESS_IN:// 更新进度条
                    // Only the text changes; the dialog itself was shown by the submit tap.
                    dialog.setMessage(getString(R.string.signIning));
                    break;
                case MESSAGE_SIGN_SUCCESS:// 签入成功
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    result_late_leave_layout.setVisibility(View.GONE);
                    signin_fail_des.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.GONE);
                    a_iv_result_back.setVisibility(View.GONE);
                    // A photo is shown only on the camera path (needPic "0") and only if filePath
                    // decodes to a bitmap; otherwise the image view is hidden.
                    if (asib != null && "0".equals(asib.needPic)) {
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
                    // On success the address title is hidden whether or not an address exists. The
                    // address line shows location_addr, or the attendance_fail string when it is
                    // empty.
                    result_address_title.setVisibility(View.GONE);
                    result_address_msg.setTextColor(getResources().getColor(R.color.black));
                    if (StringUtil.isNull(location_addr)) {
                        result_address_title.setVisibility(View.GONE);
                    }
                    result_address_msg
                            .setText(StringUtil.isNull(location_addr) ? getString(R.string.attendance_fail)
                                    : location_addr);
                    // obj is the server message; when it is empty the text falls back to the
                    // attendance_suc string.
                    String dds = (String) msg.obj;
                    result_msg.setText(StringUtil.isNull(dds) ? getString(R.string.attendance_suc)
                            : dds);
                    break;
                case MESSAGE_SIGN_FAIL:// 签入失败
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_result_back.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    result_late_leave_layout.setVisibility(View.GONE);
                    signin_fail_des.setVisibility(View.GONE);
                    // Same photo rule as the success case.
                    if (asib != null && "0".equals(asib.needPic)) {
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
                    // Unlike the success case, the address title is shown here unless
                    // location_addr is empty.
                    result_address_title.setVisibility(View.VISIBLE);
                    result_address_msg.setTextColor(getResources().getColor(R.color.black));
                    if (StringUtil.isNull(location_addr)) {
                        result_address_title.setVisibility(View.GONE);
                    }
                    result_address_msg
                            .setText(StringUtil.isNull(location_addr) ? getString(R.string.attendance_fail)
                                    : location_addr);
                    String str = (String) msg.obj;
                    result_msg.setText(StringUtil.isNull(str) ? getString(R.string.attendance_fail)
                            : str);
                    break;
                // The result layout stays hidden; only the memo line reports the error.
                case MESSAGE_CAMEAR_FAIL:
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String errstrocc = (String) msg.obj;
                    signin_TV_memo.setText(StringUtil.isNull(errstrocc) ? getString(R.string.camera)
                            + getString(R.string.fail) : errstrocc);
                    break;
                case MESSAGE_FILE_UPDATE_FAIL:
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.VISIBLE);
                    String f_msg = (String) msg.obj;
                    signin_TV_memo
                            .setText(StringUtil.isNull(f_msg) ? getString(R.string.no_file_upload_fail)
                                    : f_msg);
                    break;
                // Switches to the late/leave layout. a_iv_result is hidden and a_iv_result_fail is
                // shown, so the user can pick leave or go-out and send a reason.
                case MESSAGE_SIGN_FAIL_DISPONSE:
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.GONE);
                    result_late_leave_layout.setVisibility(View.VISIBLE);
                    // Here the photo, if any, goes to attendance_fail_imageview, which opens the
                    // same enlarged view as result_imageview.
                    if (asib != null && "0".equals(asib.needPic)) {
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
                    String dis_msg = (String) msg.obj;
                    signin_fail_des
                            .setText(StringUtil.isNull(dis_msg) ? getString(R.string.w_get_attendance_error4)
                                    : dis_msg);
                    break;
                // Out-of-area result: the fail button and the back button are both shown, the
                // address line turns red and carries the server's error text, and result_msg shows
                // the distance.
                case MESSAGE_SIGN_FAIL_AREA:
                    ((AttendanceSignInNewActivity) context).stopPro(1);
                    sci_attendancelv_list.setVisibility(View.GONE);
                    a_iv_submit.setVisibility(View.GONE);
                    a_iv_result.setVisibility(View.GONE);
                    a_iv_result_fail.setVisibility(View.VISIBLE);
                    a_iv_result_back.setVisibility(View.VISIBLE);
                    signin_TV_memo.setVisibility(View.GONE);
                    result_layout.setVisibility(View.VISIBLE);
                    if (asib != null && "0".equals(asib.needPic)) {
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
                    // obj is a SignOutBean here. A missing one becomes an empty bean, so the
                    // distance reads as 0.
                    SignOutBean signOutBean = (SignOutBean) msg.obj;
                    if (signOutBean == null) {
                        signOutBean = new SignOutBean();
                    }
                    // Keeps the whole-number part of outDistance. For example, "123.45" becomes
                    // "123" and then 123, "87" stays 87, and an empty value becomes "0" and then
                    // 0.
                    String s = StringUtils.isEmpty(signOutBean.outDistance) ? "0" : signOutBean.outDistance;
                    int distance = s.lastIndexOf(".") != -1 ? Integer
                            .parseInt(s.substring(0, s.lastIndexOf("."))) : Integer
                            .parseInt(s);
                    result_address_msg.setText(StringUtil.isNull(StringUtils.nullToEmpty(signOutBean.errorMessage)) ?
                            getString(R.string.attendance_fail) : StringUtils.nullToEmpty(signOutBean.errorMessage));
                    // The distance fills the signout_area_out format string.
                    result_msg.setText(getString(R.string.signout_area_out,
                            distance));
                    break;
                case  MESSAGE_WONLOC_DESPONSE:
                    // The account check has passed, so the rules are loaded.
                    startRequestData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Each resume restarts the 30-second timeout thread and resets loc to "0". A tap after
        // returning therefore waits for a new fix, unless longitude is already set.
        startLocationListener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing only clears the flags; the location client keeps sending updates until
        // onDestroy.
        stopLocationListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the client and drops the reference. A failing stop is logged, not rethrown.
        if (mLocationClient != null) {
            try {
                mLocationClient.stop();
            } catch (Exception ex) {
                Logger.error(AppConfig.logTag, ex.getMessage(), ex);
            }
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * 定位跑规则后，定位联网超时处理
     */
    private void startLocationListener() {
        // Marks the screen as locating again before the thread starts.
        loc = "0";
        isRunning = true;
        locationOvertimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps 30 s and then posts MESSAGE_LOCATION_OVERTIME; handling that
                // message clears isRunning, so the loop normally ends after the first post. A good
                // fix or onPause clears the flag sooner, but the thread still finishes its current
                // sleep and posts once more.
                while (isRunning) {
                    try {
                        Thread.sleep(30 * 1000);
                        mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop then checks isRunning again.
                        Log.e(AppConfig.logTag, e.getMessage(), e);
                    }
                }
            }
        });
        locationOvertimeThread.start();
    }

    private void stopLocationListener() {
        // Only flags change here: loc "1" tells the wait loop in onClick to stop waiting, and
        // isRunning ends the timeout loop.
        loc = "1";
        isRunning = false;
    }

    private void startRequestData() {
        // Requests the rule list through NetInterfaceWithUI. The listener stores the bean in asib
        // before posting MESSAGE_SUCCESS, so the handler reads the new data.
        NetInterfaceWithUI niwu = new NetInterfaceWithUI(this,
                new NetInterfaceWithUI.NetInterfaceListener() {

                    @Override
                    public void finish(NetInterfaceStatusDataStruct nisds) {
                        if ("1".equals(nisds.getStatus())) {
                            // asib is replaced only on status "1"; a failed load leaves the
                            // previous bean in place.
                            asib = (AttendanceSignOutBean) nisds.getObj();
                            mHandler.obtainMessage(MESSAGE_SUCCESS, nisds.getMessage())
                                    .sendToTarget();
                        } else {
                            Message message = new Message();
                            message.what = MESSAGE_NETWORK_OVER;
                            message.obj = nisds.getMessage();
                            mHandler.sendMessage(message);
                        }
                    }
                });
        niwu.attendanceRuleListGet();
        title.startRefreshAnimation();
    }

    /**
     * Used after the camera returns. Status "1" means success on this interface.
     */
    private void attendanceRuleUpload(final String ruleId, final String timeId,
            String signType, String lon, String lat, String picFile) {
        // Unlike submitAttendanceSignInOut, any failure here becomes MESSAGE_SIGN_FAIL with the
        // message text; errorType is not read.
        NetInterfaceWithUI niwu = new NetInterfaceWithUI(this,
                new NetInterfaceWithUI.NetInterfaceListener() {

                    @Override
                    public void finish(NetInterfaceStatusDataStruct nisds) {
                        if ("1".equals(nisds.getStatus())) {
                            mHandler.obtainMessage(MESSAGE_SIGN_SUCCESS, nisds.getMessage())
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(MESSAGE_SIGN_FAIL, nisds.getMessage())
                                    .sendToTarget();
                        }
                    }
                });
        niwu.attendanceRuleUpload(ruleId, timeId, signType, lon, lat, picFile);
    }

    /**
     * Sends the leave or go-out reason together with the signStatus recorded from the failed
     * submit. Like attendanceRuleUpload, it maps status "1" to success and anything else to
     * MESSAGE_SIGN_FAIL.
     */
    private void attendanceRuleErrorInfoUpload(final String ruleId, final String timeId,
            String signType, String signStatus, String reason, String lon, String lat,
            String picFile) {
        Log.d(AppConfig.logTag, "ruleId:" + ruleId + " timeId:" + timeId + " signType:" + signType
                + " signStatus:" + signStatus + " reason:" + reason);
        NetInterfaceWithUI niwu = new NetInterfaceWithUI(this,
                new NetInterfaceWithUI.NetInterfaceListener() {

                    @Override
                    public void finish(NetInterfaceStatusDataStruct nisds) {
                        if ("1".equals(nisds.getStatus())) {
                            mHandler.obtainMessage(MESSAGE_SIGN_SUCCESS, nisds.getMessage())
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(MESSAGE_SIGN_FAIL, nisds.getMessage())
                                    .sendToTarget();
                        }
                    }
                });
        niwu.attendanceRuleErrorInfoUpload(ruleId, timeId, signType, signStatus, reason,
                lon, lat, picFile);
    }

    /**
     * Records the tapped row for the submit and highlights it. notifyDataSetInvalidated makes the
     * list redraw, so the adapter's new selection shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        is_Select = true;
        selectItem = position;
        adapter.setSelectItem(position);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view) {
        // Handles each clickable view of the screen by id, after the base class's own handling.
        super.onClick(view);

        int id = view.getId();
        // Submit with slots loaded: take the rule and slot, require a tapped row, then either go
        // through the camera (needPic "0") or wait for a fix and submit without a photo.
        if (id == R.id.a_iv_submit) {
            if (asib != null && asib.ruleTimeList != null && asib.ruleTimeList.size() > 0) {
                select_ruleId = asib.ruleId;
                // The time id is taken from selectItem before the selection check. If nothing was
                // tapped, this is row 0, as each new slot list starts from row 0.
                select_timeId = asib.ruleTimeList.get(selectItem).timeId;
                       Log.d(AppConfig.logTag, "ruleId====" + select_ruleId + "    time_id="
                               + select_timeId + "   selectItem==" + selectItem);
                // Without a tapped row the tap only shows a toast; the ids copied above stay set.
                if (!is_Select) {
                    is_Select = false;
                    Toast.makeText(AttendanceSignInNewActivity.this,
                            getString(R.string.no_select_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("0".equals(asib.needPic)) {
                    // The fix and the timeout come on this (main) thread: without a fix yet, the
                    // user is told to wait and taps again.
                    if ("0".equals(loc) && StringUtils.isEmpty(longitude)) {
                        Toast.makeText(this, getString(R.string.locing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(AppConfig.logTag, "longitude===" + longitude
                            + " nsc.checkMobileNetStatus()==" + networkStatusChecker.isMobileConnected());
                    // Reached with loc "1" and no longitude: locating has ended without a fix, so
                    // the dialog is dismissed and the location-failure text is shown instead of
                    // opening the camera.
                    if (StringUtils.isEmpty(longitude)) {
                        mHandler.sendEmptyMessage(MESSAGE_LOCED);
                        Message message = new Message();
                        message.what = MESSAGE_LOC_FAIL;
                        message.obj = getString(R.string.w_get_location_fail);
                        mHandler.sendMessage(message);
                        return;
                    }
                    // Request code 1 is the case that onActivityResult handles.
                    CameraPathHelper.startCamera(this, 1);
                } else {
                    // Disabled before the dialog check, so repeated taps cannot start a second
                    // waiting thread.
                    a_iv_submit.setEnabled(false);
                    // A dialog that is already showing means a wait is in progress, so the tap
                    // does nothing more.
                    if (dialog == null || dialog.isShowing()) {
                        return;
                    }
                    dialog.show();
                    // The wait and the blocking submit run off the main thread; results come back
                    // through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare gives this worker thread a message queue, which
                            // Android requires before code on the thread creates a Handler or
                            // shows a Toast. Looper.loop at the end then keeps the thread serving
                            // that queue.
                            Looper.prepare();
                            // Polls every 2 s until a fix sets longitude or loc turns "1".
                            // Example: for a tap 25 s after onResume with no fix, the timeout at
                            // 30 s sets loc to "1", and the loop exits within one more 2-second
                            // sleep, about 7 s after the tap.
                            while ("0".equals(loc) && StringUtils.isEmpty(longitude)) {
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception ex) {
                                }
                            }
                            // The loop was ended by loc "1" without a fix, so the failure is
                            // reported and the thread stops here.
                            if (StringUtils.isEmpty(longitude)) {
                                mHandler.sendEmptyMessage(MESSAGE_LOCED);
                                Message message = new Message();
                                message.what = MESSAGE_LOC_FAIL;
                                message.obj = getString(R.string.w_get_location_fail);
                                mHandler.sendMessage(message);
                                return;
                            }
                            mHandler.sendEmptyMessage(MEAASGE_UPDATE_PROGRESS_IN);
                            // Submits with an empty picture, since this branch serves rules that
                            // need no photo.
                            submitAttendanceSignInOut(select_ruleId,
                                    select_timeId, "1", longitude, latitude, "");
                            Looper.loop();
                        }
                    }).start();
                }

            } else {
                // No slots are loaded, which includes a failed load where the button reads
                // confirm, so the tap closes the screen.
                finish();
            }
        } else if (id == R.id.a_iv_result) {
            finish();
        } else if (id == R.id.a_iv_result_fail) {
            // Reason text is the leave or go-out label, followed by "," and the user's note when
            // one is typed; choosing go-out and typing a note gives the go-out label, a comma and
            // the note. Any state other than "4" or "5" sends an empty reason.
            String reason = "";
            if ("4".equals(select_attendance_states)) {
                reason = StringUtil.isNull(attendance_fail_edit.getText().toString()) ? getResources()
                        .getString(R.string.attendance_fail_leave) : getResources().getString(
                        R.string.attendance_fail_leave) + ","+attendance_fail_edit.getText().toString();
            } else if ("5".equals(select_attendance_states)) {
                reason = StringUtil.isNull(attendance_fail_edit.getText().toString()) ? getResources()
                        .getString(R.string.attendance_fail_goout) : getResources().getString(
                        R.string.attendance_fail_goout) + ","+attendance_fail_edit.getText().toString();
            }
            // Reuses the slot, the signStatus and the remote image URL from the failed submit,
            // along with the current coordinates.
            attendanceRuleErrorInfoUpload(select_ruleId, select_timeId, "1", select_signStatus,
                    reason, longitude, latitude, img_file);
        } else if (id == R.id.attendance_fail_leave) {
            // Picking leave records state "4" and swaps the two button backgrounds, so only the
            // chosen one looks selected.
            select_attendance_states = "4";
            attendance_fail_goout.setBackgroundResource(R.color.radiobg_singinout_noenabled);
            attendance_fail_leave.setBackgroundResource(R.color.radiobg_singinout_enabled);
        } else if (id == R.id.attendance_fail_goout) {
            select_attendance_states = "5";
            attendance_fail_goout.setBackgroundResource(R.color.radiobg_singinout_enabled);
            attendance_fail_leave.setBackgroundResource(R.color.radiobg_singinout_noenabled);
        } else if (id == R.id.a_iv_result_back) {
            finish();
        } else if (id == R.id.result_imageview) {
            // Both images open HeadBigActivity on the local photo path, passed as pic_local.
            Intent intent = new Intent(AttendanceSignInNewActivity.this, HeadBigActivity.class);
            intent.putExtra("pic_local", filePath);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
        } else if (id == R.id.attendance_fail_imageview) {
            Intent intent1 = new Intent(AttendanceSignInNewActivity.this, HeadBigActivity.class);
            intent1.putExtra("pic_local", filePath);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
        }

    }

    /**
     * Runs the upload on a new thread and calls after.linkImgUrl on that same thread, so the
     * callback may run blocking network code. linkImgUrl receives list_img as it stands once
     * upload returns; it holds the remote URL only if the upload callback has reported success by
     * then.
     */
    private void createThreadForUploadImage(final AfterUploadImgInterface after, String local_img) {
        final String picFile = local_img;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((AttendanceSignInNewActivity) context).startPro(R.id.attendance_signin_id);
                // An empty path skips the upload but still calls linkImgUrl, with list_img left as
                // it was.
                if (!StringUtil.isNull(picFile)) {
                    list_img.clear();
                    Log.d(AppConfig.logTag, "pic_file===" + picFile);
                    if (!TextUtils.isEmpty(picFile)) {
                        // The "3" argument and context go to Fastdfs as they are; only a
                        // successful upload adds its remote URL.
                        new Fastdfs().upload(picFile, "3", context,
                                new Fastdfs.onUploadFinishLisener() {
                                    @Override
                                    public void onUploadFinish(boolean isok, String remoteUrl) {
                                        if (isok) {
                                            list_img.add(remoteUrl);
                                        }
                                    }
                                });
                    }
                }
                after.linkImgUrl(list_img);
            }
        }).start();
    }

    /**
     * Callback for createThreadForUploadImage that receives the collected remote URLs; it runs on
     * the upload thread.
     */
    public interface AfterUploadImgInterface {
        public void linkImgUrl(ArrayList<String> img_list);
    }

    /**
     * Sends the sign-in synchronously through NetInterface, so it blocks; both callers run it on
     * worker threads. The server's errorType picks the result screen: "0" a plain failure, "1" out
     * of area, "2" and "3" the leave/go-out reason screen, and any other value or a missing bean a
     * plain failure with the raw message.
     */
    private void submitAttendanceSignInOut(String curRuleId, String curTimeId, String signType,
            String longitude, String latitude, String img_file) {
        NetInterfaceStatusDataStruct nisds = new NetInterface(this).attendanceRuleUpload(curRuleId, curTimeId,
                "1", longitude, latitude, img_file);
        // Status "1" means the sign-in was accepted (NetInterface fills the error bean otherwise).
        if ("1".equals(nisds.getStatus())) {
            // MESSAGE_LOCED is queued ahead of the result, so the dialog is dismissed first.
            mHandler.sendEmptyMessage(MESSAGE_LOCED);
            Message message = new Message();
            message.what = MESSAGE_SIGN_SUCCESS;
            message.obj = nisds.getMessage();
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_LOCED);
            Message message = new Message();
            message.what = MESSAGE_SIGN_FAIL;
            SignOutBean obj = (SignOutBean) nisds.getObj();
            if (obj != null) {
                if ("0".equals(obj.errorType)) {
                    message.obj = StringUtil.isNull(nisds.getMessage()) ? getString(R.string.w_get_attendance_error0)
                            : nisds.getMessage();
                } else if ("1".equals(obj.errorType)) {
                    // For out-of-area, the message text goes into the bean's errorMessage, because
                    // the handler reads the whole bean for the distance as well.
                    obj.errorMessage = StringUtil.isNull(nisds.getMessage()) ? getString(R.string.w_get_attendance_error1)
                            : nisds.getMessage();
                    message.obj = obj;
                    // Each of types "1" to "3" records its signStatus for a later reason upload;
                    // type "0" and unknown types leave the previous value.
                    select_signStatus = "1";
                    message.what = MESSAGE_SIGN_FAIL_AREA;
                } else if ("2".equals(obj.errorType)) {
                    select_signStatus = "2";
                    message.obj = StringUtil.isNull(nisds.getMessage()) ? getString(R.string.w_get_attendance_error2)
                            : nisds.getMessage();
                    message.what = MESSAGE_SIGN_FAIL_DISPONSE;
                } else if ("3".equals(obj.errorType)) {
                    select_signStatus = "3";
                    message.obj = StringUtil.isNull(nisds.getMessage()) ? getString(R.string.w_get_attendance_error3)
                            : nisds.getMessage();
                    message.what = MESSAGE_SIGN_FAIL_DISPONSE;
                } else {
                    message.obj = nisds.getMessage();
                }
            } else {
                message.obj = nisds.getMessage();
            }
            mHandler.sendMessage(message);
        }
        // One more MESSAGE_LOCED after the result; handling it only dismisses a dialog that is
        // already hidden and clears the flags again.
        mHandler.sendEmptyMessage(MESSAGE_LOCED);
    }

    /**
     * Called by the location client for each scan. Only GPS and network fixes are used; a null
     * location or any other type posts MESSAGE_LOCATION_OVERTIME, which ends the wait as a failure
     * if no coordinates were stored earlier.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        try {
            if (location == null) {
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                return;
            }

            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {

                try {
                    Log.d(AppConfig.logTag, getClass().getName() + ":onReceiveLocation():"
                            + AttendanceSignInNewActivity.this);
                    // Builds a log line only; of these fields, only the address of a network fix
                    // is kept, in location_addr.
                    StringBuffer bdtext = new StringBuffer(256);
                    bdtext.append("time : ");
                    bdtext.append(location.getTime());
                    bdtext.append(",error code : ");
                    bdtext.append(location.getLocType());
                    bdtext.append(",latitude : ");
                    bdtext.append(location.getLatitude());
                    bdtext.append(",lontitude : ");
                    bdtext.append(location.getLongitude());
                    bdtext.append(",radius : ");
                    bdtext.append(location.getRadius());
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        bdtext.append(",speed : ");
                        bdtext.append(location.getSpeed());
                        bdtext.append(",satellite : ");
                        bdtext.append(location.getSatelliteNumber());
                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        bdtext.append(",addr : ");
                        bdtext.append(location.getAddrStr());
                        // location_addr is updated only by network fixes, so after a GPS fix it
                        // keeps any earlier address.
                        location_addr = location.getAddrStr();
                    }
                    bdtext.append(",sdk version : ");
                    bdtext.append(mLocationClient.getVersion());
                    // This local loc shadows the field; the field changes only through
                    // stopLocationListener below.
                    String loc = Mars2Wgs
                            .latlon02To84(String.valueOf(location.getLongitude()).concat(",")
                                    .concat(String.valueOf(location.getLatitude())));
                    // Splits at the first comma: the text before it becomes longitude and the text
                    // after it latitude. A null result, or one whose first comma is at index 0 or
                    // absent, leaves the old values.
                    if (loc != null && loc.indexOf(",") > 0) {
                        longitude = loc.substring(0, loc.indexOf(","));
                        latitude = loc.substring(loc.indexOf(",") + ",".length());
                    }
                    Log.d(AppConfig.logTag, "位置信息:" + bdtext.toString());
                } catch (Exception ex) {
                    Log.e(AppConfig.logTag, ex.getMessage(), ex);
                }

                // Waiting stops as soon as a GPS or network fix is handled, even if the conversion
                // above threw and left longitude empty.
                stopLocationListener();
            } else {
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            }
        } catch (Exception ex) {
            Log.e(AppConfig.logTag, ex.getMessage(), ex);
        }
    }

    /**
     * resultCode is not checked; the branch depends only on whether CameraPathHelper returns a
     * path and whether that file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                filePath = CameraPathHelper.getPhotoPath();
                // Cleared so that an earlier upload's URL is not carried into this submit.
                img_file = "";
                Log.d(AppConfig.logTag, "filePath===" + filePath + "  select_ruleId="
                        + select_ruleId + " select_timeId=" + select_timeId);
                // With no path, the sign-in goes without a photo through attendanceRuleUpload,
                // which reports only success or plain failure.
                if (StringUtil.isNull(filePath)) {
                    attendanceRuleUpload(select_ruleId, select_timeId, "1", longitude, latitude,
                            img_file);
                } else {
                    File file = new File(filePath);
                    if (file != null && file.exists()) {
                        // Compresses the photo in place, as source and destination are the same
                        // path.
                        BitmapUtils.compressImage(filePath,
                                filePath, 1, false);
                    }
                    // A missing file also falls back to a sign-in without a photo.
                    if (file != null && !file.exists()) {
                        attendanceRuleUpload(select_ruleId, select_timeId, "1", longitude, latitude,
                                img_file);
                    } else {
                        // The callback runs on the upload thread and submits there. With several
                        // URLs img_file ends as the last one, and with none it stays empty, so
                        // both branches submit the same way apart from their log lines.
                        createThreadForUploadImage(new AfterUploadImgInterface() {

                            @Override
                            public void linkImgUrl(ArrayList<String> img_list) {
                                if (img_list != null && img_list.size() > 0) {
                                    Log.d(AppConfig.logTag, "list.size()===" + img_list.size());
                                    for (int i = 0; i < img_list.size(); i++) {
                                        String this_imag = img_list.get(i);
                                        Log.d(AppConfig.logTag, "remoteUrl===" + this_imag);
                                        img_file = this_imag;
                                    }
                                    Log.d(AppConfig.logTag, "img_file===" + img_file);
                                    submitAttendanceSignInOut(select_ruleId,
                                            select_timeId, "1", longitude, latitude, img_file);
                                } else {
                                    submitAttendanceSignInOut(select_ruleId,
                                            select_timeId, "1", longitude, latitude, img_file);
                                }

                            }
                        }, filePath);
                    }
                }
            }
                break;
        }
    }
}
