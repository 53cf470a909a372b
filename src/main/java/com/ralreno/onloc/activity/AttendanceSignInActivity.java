/*
 * Runs an attendance sign-in screen: it checks the device's account state, fetches the day's
 * sign-in rules, gets a position and submits a sign-in record with the chosen schedule, the
 * coordinates and a remark. Rule-fetch, submit and location callbacks mostly report by posting
 * message codes to mUIHandler, whose switch drives dialogs, refresh animation and location
 * restarts. Location comes from GoogleGPSBuilder with the GPS provider when
 * OnlocContants.ONLY_GPS_LOC is set, otherwise from a Baidu LocationClient whose gcj02 result is
 * converted to wgs84. Either path leaves the coordinates as strings in latitude and longitude.
 * Each onResume clears them and starts a new position request, and submitting is refused while
 * latitude is empty.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.AttendanceAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleAttendanceListViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.AttendanceRuleBean;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.AppUtil;

/*
 * 描述：签到
 */
public class AttendanceSignInActivity extends BaseActivity implements  AuthenUserListener{

    /**
     * Rows shown in mListView, built in setValues: the planned-time picker first, then the remark
     * field.
     */
    ArrayList<BaseSelfControlInfoEntry> entryList;
    RefreshTitleView attendance_titlev;
    SelfControlInfoListView mListView;
    ImageView attendance_iv_button;
    SelfControlInfoAdapter mSelfControlInfoAdapter;
    /**
     * An empty string means no position yet. onResume resets both, the location callbacks fill
     * them, and the submit handler checks only latitude.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * What codes for mUIHandler, each handled in UIHandler.handleMessage. MESSAGE_LOCATION_RELOC
     * reruns startLocationListener, unlike RELOC below.
     */
    private static final int MESSAGE_SIGNIN_SUCCESS = 1;// 签到成功
    private static final int MESSAGE_IF_FAILED = 5;// 获取信息失败
    private static final int MESSAGE_IF_SUC = 9;// 获取信息成功
    private static final int MESSAGE_IF_AUTHENSUC = 10;//授权成功
    private static final int MESSAGE_LOCATION_GET = 8;// 定位成功
    private static final int MESSAGE_NETWORK_OVER = 7;// 网络请求结束
    private static final int MESSAGE_LOCATION_OVERTIME = 6;// 定位失败
    private static final int MESSAGE_LOCATION_RELOC = 11;// 重新定位
    private static final int FLASH_DIALOG_WHEN_CHANGED = 12;
    private static final int MESSAGE_WONLOC_DESPONSE = 13;// 开通成功


    /**
     * Further codes for the same switch. RELOC registers the GPS provider directly with
     * LocationManager and is posted by getLoc after a null location.
     */
    protected static final int SHOW_OPENGPS_DIALOG = 200;
    protected static final int NOT_FOUND_SATELLITE = 100;
    protected static final int RELOC = 500;
    protected static final int MESSAGE_IF_NO_RULE = 300;
    protected static final int MESSAGE_FINSH = 400;

    /**
     * Both are created in setValues. The submit handler and the rule-fetch callback dereference
     * them without a null check, so setValues must have run first.
     */
    SimpleEditTextEntry aRemark;
    SimpleAttendanceListViewEntry aPlanSignTimeMuti;
    /** 考勤成功 */
    public static final String STATUS_SUCCESS = "1";
    /**
     * Location state marker: starts at 1, set to 3 when either provider delivers coordinates, and
     * set to 2 when MESSAGE_LOCATION_OVERTIME is handled.
     */
    int flag = 1;
    private Dialog dialog_nr = null;
    /**
     * Rules shown by the picker. Starts empty and is replaced by the list from signInOutRule when
     * that reply has status "1".
     */
    private ArrayList<AttendanceRule> attendanceRule = new ArrayList<AttendanceRule>();
    /**
     * The submit click handler declares a local AttendanceRuleBean with the same name, so this
     * field is not the bean that gets sent.
     */
    AttendanceRuleBean attendanceRuleBean = new AttendanceRuleBean();

    /**
     * Replaced by a new client on each initLoc call; stopLocationListener stops whichever client
     * is held here. locationManager is set only when RELOC is handled.
     */
    private LocationClient mLocBaiduClient;
    private LocationManager locationManager;
    private int time;
    /**
     * Gets GPS updates registered either through GoogleGPSBuilder or through RELOC. The first
     * location goes to getLoc, and then GoogleGPSBuilder is asked to remove this listener, so one
     * update is used per registration.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            getLoc(location);
            Log.d(AppConfig2.logTag, "通过GPS获取");
            GoogleGPSBuilder.removeLocationListener(context, locationListener);

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Baidu callback, called each scan span while the client runs. A null result posts failure,
     * then a restart through startLocationListener. A network or GPS result is stored, converted
     * to wgs84 and ends the client. Any other type posts failure only, which stops the client
     * without a retry.
     */
    BDLocationListener bdListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Log.d(AppConfig2.logTag, "定位失败原因location = null");
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_RELOC);
                return;
            }
            if (location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeGpsLocation) {
                        // Diagnostic text for the log only. Speed and satellite count are added
                        // for GPS results, the address for network results.
                        StringBuffer sb = new StringBuffer(256);
                        sb.append("time : ");
                        sb.append(location.getTime());
                        sb.append("\\error code : ");
                        sb.append(location.getLocType());
                        sb.append("\\latitude : ");
                        sb.append(location.getLatitude());
                        sb.append("\\lontitude : ");
                        sb.append(location.getLongitude());
                        sb.append("\\radius : ");
                        sb.append(location.getRadius());
                        if (location.getLocType() == BDLocation.TypeGpsLocation) {
                            sb.append("\\speed : ");
                            sb.append(location.getSpeed());
                            sb.append("\\satellite : ");
                            sb.append(location.getSatelliteNumber());
                        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                            sb.append("\\addr : ");
                            sb.append(location.getAddrStr());
                        }
                        Log.d(AppConfig2.logTag, "sb.toString()=" + sb.toString());
                        flag = 3;
                        // The raw gcj02 values are stored first, so they stay in place if the
                        // conversion below yields nothing usable.
                        latitude = location.getLatitude() + "";
                        longitude = location.getLongitude() + "";
                        // gcj02坐标转为wgs84
                        String temp = Mars2Wgs.latlon02To84(longitude.concat(",")
                                .concat(latitude));
                        // Mars2Wgs takes and returns "longitude,latitude", and the result is split
                        // at its first comma. For example, "116.4,39.9" gives longitude "116.4"
                        // and latitude "39.9". A null result, or one with no comma or a leading
                        // comma, keeps the gcj02 values.
                        if (temp != null && temp.indexOf(",") > 0) {
                            longitude = temp.substring(0, temp.indexOf(","));
                            latitude = temp.substring(temp.indexOf(",")
                                    + ",".length());
                        }
                        // Stopping after the first usable result turns the one-second periodic
                        // scan into a single position per start.
                        stopLocationListener();
            } else {
                // Any other location type counts as a failure. Unlike the null case, no restart is
                // posted here.
                Log.d(AppConfig2.logTag, "定位失败原因=" + location.getLocType());
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            }
        }
    };
    private UIHandler mUIHandler = new UIHandler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before the superclass onCreate runs, so anything reached from there
        // already sees it.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard hidden on entry and resizes the window when it does appear.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Clearing the coordinates forces a new position after every resume before a sign-in can
        // be sent. This includes coming back from the location settings screen.
        latitude = "";
        longitude = "";
        mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_RELOC);
    }

    @Override
    protected void onPause() {
        // Stops the Baidu client and cancels the inherited dialog when leaving the screen;
        // onResume starts location again.
        stopLocationListener();
        if (dialog != null) {
            dialog.cancel();
        }
        super.onPause();
    }

    @Override
    public void initAbility() {
        mAbility = new AttendanceAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_attendance);

    }

    @Override
    public void initViews() {
        attendance_titlev = (RefreshTitleView) findViewById(R.id.a_titlev);
        mListView = (SelfControlInfoListView) findViewById(R.id.a_lv);
        attendance_iv_button = (ImageView) findViewById(R.id.a_iv_submit);
    }

    @Override
    public void setListeners() {

        // Checks account state through the base class. Status "1", or a successful open-account
        // call under status "3", starts the location service and posts MESSAGE_WONLOC_DESPONSE,
        // which leads to the first rule fetch.
        w_getMobileState(new BaseActivity.OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(R.string.sync_msg_no_network));
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct struct) {
                // Statuses other than "1" to "4" get no reaction here.
                if ("1".equals(struct.getStatus())) {
                    MyApplication.getInstance();
                    AppUtil
                            .startOnLocService(AttendanceSignInActivity.this);
                    mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                } else if ("2".equals(struct.getStatus())) {
                    showNoOpenAccount(StringUtil.repNull(struct.getMessage()));
                } else if ("3".equals(struct.getStatus())) {
                    // Status "3": tries to open the account with the device IMEI and the bound
                    // phone number, creating netInterface lazily. Reply "1" proceeds as for status
                    // "1", "4" shows the IMEI mismatch prompt, and anything else shows the reply
                    // message through showNoNet.
                    String IMEI = DeviceUtils
                            .getIMEI(AttendanceSignInActivity.this.context);
                    if (netInterface == null) {
                        netInterface = new NetInterface(
                                AttendanceSignInActivity.this);
                    }
                    // This call hands back its result struct directly, unlike the
                    // NetInterfaceWithUI requests, which report through a listener.
                    NetInterfaceStatusDataStruct dataStruct = netInterface
                            .mobileOpenAccount(
                                    IMEI,
                                    StringUtils.safeString(AccountData
                                            .getInstance().getBindphonenumber()));
                    if ("1".equals(dataStruct.getStatus())) {
                        MyApplication.getInstance();
                        AppUtil
                                .startOnLocService(AttendanceSignInActivity.this);
                        mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                    } else if ("4".equals(dataStruct.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(dataStruct
                                .getMessage()));
                    } else {
                        showNoNet(StringUtils.safeString(dataStruct.getMessage()));
                    }
                } else if ("4".equals(struct.getStatus())) {
                    showNoMatchIMEI(StringUtil.repNull(struct.getMessage()));
                }
            }
        });
        // The title's left image reloads the sign-in rules on demand.
        attendance_titlev
        .setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInOutInfoDayGet();
            }
        });

        attendance_iv_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays unclickable until this attempt ends. Each early return below
                // and the finish callback make it clickable again, so repeated taps cannot send
                // overlapping requests.
                attendance_iv_button.setClickable(false);
                hiddenSoftInputKeyBorad(v);
                List<AttendanceRuleBean> attendanceRuleBeans = new ArrayList<AttendanceRuleBean>();
                AttendanceRuleBean attendanceRuleBean = new AttendanceRuleBean();
                // A schedule must be selected: a null or empty schedule id from the picker stops
                // here with a toast.
                if (aPlanSignTimeMuti.getAttendanceRuleBean().getScheduleId() == null
                        || "".equals(aPlanSignTimeMuti.getAttendanceRuleBean()
                        .getScheduleId())) {
                    Toast.makeText(
                            AttendanceSignInActivity.this,
                            getResources().getString(R.string.no_time),
                            Toast.LENGTH_LONG).show();
                    attendance_iv_button.setClickable(true);
                    return;
                }
                // Having no position yet also blocks sending. Only latitude is checked, since both
                // coordinates are set together.
                if (StringUtil.repNull(latitude).length() == 0) {
                    Toast.makeText(AttendanceSignInActivity.this,
                            getString(R.string.latitude_null),
                            Toast.LENGTH_SHORT).show();
                    attendance_iv_button.setClickable(true);
                    return;
                }

                // The record carries sign type "1", the current coordinates, the remark text, and
                // the rule id, schedule id and sign time of the picker's selected bean.
                attendanceRuleBean.setSignType("1");
                attendanceRuleBean.setLongitude(StringUtil
                        .repNull(longitude));
                attendanceRuleBean.setLatitude(StringUtil
                        .repNull(latitude));
                attendanceRuleBean.setContent(StringUtil.repNull(aRemark
                        .getValueEt().getText().toString()));
                attendanceRuleBean.setRuleId(aPlanSignTimeMuti
                        .getAttendanceRuleBean().getRuleId());
                attendanceRuleBean.setScheduleId(aPlanSignTimeMuti
                        .getAttendanceRuleBean().getScheduleId());
                attendanceRuleBean.setSignTime(aPlanSignTimeMuti
                        .getAttendanceRuleBean().getSignTime());
                attendanceRuleBeans.add(attendanceRuleBean);
                // Sent as a one-element list. Status STATUS_SUCCESS maps to MESSAGE_SIGNIN_SUCCESS
                // and anything else to MESSAGE_IF_FAILED, both carrying the server message.
                new NetInterfaceWithUI(AttendanceSignInActivity.this,
                        new NetInterfaceWithUI.NetInterfaceListener() {

                    @Override
                    public void finish(
                            NetInterfaceStatusDataStruct struct) {
                        if (STATUS_SUCCESS
                                .equals(struct.getStatus())) {
                            Message message = new Message();
                            message.what = MESSAGE_SIGNIN_SUCCESS;
                            message.obj = struct.getMessage();
                            mUIHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = MESSAGE_IF_FAILED;
                            message.obj = struct.getMessage();
                            mUIHandler.sendMessage(message);
                        }
                        attendance_iv_button.setClickable(true);
                    }
                }).signInOutInfo(attendanceRuleBeans);

            }
        });

    }

    @Override
    public void setKeyCodeBackAnim() {
        // The success dialog's confirm button reuses these two animations when it leaves the
        // screen.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_scale_out;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setValues() {

        // The picker is bound to the current attendanceRule list, which is still empty here; it is
        // refilled later through setAttendanceRule and reflash. The submit button is shown here
        // and hidden again after a successful sign-in.
        entryList = new ArrayList<BaseSelfControlInfoEntry>();
        aPlanSignTimeMuti = new SimpleAttendanceListViewEntry(
                getString(R.string.plan_signin_time), attendanceRule, this);
        entryList.add(aPlanSignTimeMuti);
        attendance_iv_button.setVisibility(View.VISIBLE);
        aRemark = new SimpleEditTextEntry(getString(R.string.remark), "", "0",
                this, "2", 150);
        entryList.add(aRemark);
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);

        mListView.setAdapter(mSelfControlInfoAdapter);

    }

    /**
     * Requests the rules and starts the title's refresh animation. The callback first posts
     * MESSAGE_NETWORK_OVER to end the animation. Then status "1" with a non-null list updates the
     * picker and posts MESSAGE_IF_SUC, status "1" with a null list posts MESSAGE_IF_FAILED, and
     * any other status posts MESSAGE_IF_NO_RULE.
     */
    private void signInOutInfoDayGet() {
        new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct struct) {
                mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
                if ("1".equals(struct.getStatus())) {
                    // Replaces the field list, which MESSAGE_IF_SUC later passes to reflash. The
                    // unchecked cast expects getObj to hold AttendanceRule items.
                    attendanceRule = (ArrayList<AttendanceRule>) struct
                            .getObj();
                    if (attendanceRule != null) {
                        aPlanSignTimeMuti
                        .setAttendanceRule(attendanceRule);
                        mUIHandler.sendEmptyMessage(MESSAGE_IF_SUC);
                    } else {
                        Message message = new Message();
                        message.what = MESSAGE_IF_FAILED;
                        message.obj = struct.getMessage();
                        mUIHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = MESSAGE_IF_NO_RULE;
                    message.obj = struct.getMessage();
                    mUIHandler.sendMessage(message);
                }
            }
        }).signInOutRule();
        attendance_titlev.startRefreshAnimation();
    }

    /**
     * Stores a GPS location as strings and sets flag to 3. A null location posts
     * MESSAGE_LOCATION_OVERTIME instead. getLoc calls this only with a non-null location, after
     * already storing the same values.
     */
    private void publicGoogleHandlerUI(Location location) {
        if (location != null) {
            double geoLat = location.getLatitude();
            double geoLng = location.getLongitude();
            flag = 3;
            latitude = StringUtil.parseStringFromDouble(geoLat);
            longitude = StringUtil.parseStringFromDouble(geoLng);
        } else {
            mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
        }

    }

    /**
     * Shared handler for live and cached GPS locations. A null location first posts failure, which
     * stops the Baidu client and sets flag to 2, and then RELOC, which registers the GPS provider
     * directly.
     */
    private void getLoc(Location location) {
        if (location == null) {
            Log.d(AppConfig2.logTag, "google定位失败原因location = null");
            mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            mUIHandler.sendEmptyMessage(RELOC);
        } else {
            latitude = StringUtil.parseStringFromDouble(location
                    .getLatitude());
            longitude = StringUtil.parseStringFromDouble(location
                    .getLongitude());
            Log.d(AppConfig2.logTag,
                    "google 定位成功 latitude=" + latitude + " longitude="
                    + longitude + "时间:"
                    + StringUtil.getNowTime(new Date()));
            publicGoogleHandlerUI(location);
        }
    }

    /**
     * Picks the provider on every location restart. With ONLY_GPS_LOC set, GPS is used if it is
     * switched on, otherwise the open-GPS dialog is posted. Without it, a Baidu client is started.
     */
    private void startLocationListener() {
        if (OnlocContants.ONLY_GPS_LOC) {
            boolean gpsState = GoogleGPSBuilder.isGPSOpen(this);
            if (gpsState) {
                // requestLocation takes live updates through locationListener and a cached location
                // through the offline callback. Both go to getLoc.
                GoogleGPSBuilder.requestLocation(this, locationListener,
                        new GoogleGPSBuilder.OfflineLocationListener() {
                    @Override
                    public void offlineLocation(
                            Location location) {
                        getLoc(location);
                        Log.d(AppConfig2.logTag, "通过缓存获取");
                    }
                });
            } else {
                Message message = Message.obtain();
                message.what = SHOW_OPENGPS_DIALOG;
                mUIHandler.sendMessage(message);
            }
        } else {

            Log.d(AppConfig2.logTag, "考勤定位开始");
            initLoc();

        }
    }

    /**
     * Built in a field initializer with the no-argument Handler constructor, so it binds to the
     * looper of the thread that constructs the activity. The callbacks' state changes are applied
     * here.
     */
    class UIHandler extends Handler {

        private UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // A builder is made for every message, but only the sign-in success case uses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AttendanceSignInActivity.this);
            switch (msg.what) {
                // Locks the remark field, hides the submit button and stops location, so the
                // screen cannot send again. The dialog shows the server message, or the default
                // success text when StringUtil.isNull reports the message empty. Its confirm
                // button leaves the screen.
                case MESSAGE_SIGNIN_SUCCESS:// 签到成功
                    aRemark.getValueEt().setFocusable(false);
                    attendance_iv_button.setVisibility(View.GONE);
                    stopLocationListener();

                    builder.setTitle(getString(R.string.signin_success));
                    builder.setMessage(StringUtil.isNull((String) msg.obj) ? getString(R.string.signin_success) : (String) msg.obj);
                    builder.setPositiveButton(
                            getString(R.string.w_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AttendanceSignInActivity.this
                                            .onBackPressed();
                                    overridePendingTransition(keyCodeBackInAnim,
                                            keyCodeBackOutAnim);
                                }
                            });
                    builder.create().show();
                    break;
                // Failures from rule fetch, sign-in or authentication stop location and show the
                // message through publicDilog. A missing rule only shows the message.
                case MESSAGE_IF_FAILED: // 获取信息失败
                    stopLocationListener();
                    publicDilog(msg);

                    break;
                case MESSAGE_IF_NO_RULE: // 没有获取到信息
                    publicDilog(msg);
                    break;
                case MESSAGE_IF_SUC: // 获取信息成功
                    if (aPlanSignTimeMuti != null) {
                        aPlanSignTimeMuti.reflash(attendanceRule);
                    }
                    publicSuc();
                    break;
                // After authentication, rules are fetched again only when fromChannel is set;
                // publicSuc runs in both cases.
                case MESSAGE_IF_AUTHENSUC:// 授权成功
                    if (fromChannel!= null) {
                        signInOutInfoDayGet();
                    }
                    publicSuc();
                    break;

                // Paired with startRefreshAnimation in signInOutInfoDayGet; every rule reply ends
                // up here.
                case MESSAGE_NETWORK_OVER:// 网络请求结束
                    attendance_titlev.endRefreshAnimation();
                    onRefresh();
                    break;
                // A failed position stops the Baidu client and sets flag to 2. The coordinates
                // keep whatever they held, which is empty after onResume, so submitting stays
                // blocked.
                case MESSAGE_LOCATION_OVERTIME:// 定位失败
                    stopLocationListener();
                    flag = 2;
                    break;

                case MESSAGE_LOCATION_RELOC:// 重新定位
                    startLocationListener();
                    break;
                // Rewrites the inherited dialog's text with the current value of time; it needs
                // dialog to be non-null.
                case FLASH_DIALOG_WHEN_CHANGED:
                    dialog.setMessage(getResources().getString(
                            R.string.tip_location_geting)
                            + "\n 剩余时间:" + time);
                    break;
                // This dialog cannot be dismissed with back. Its settings button opens location
                // settings, and cancel finishes the activity. Coming back from settings passes
                // through onResume, which starts location again.
                case SHOW_OPENGPS_DIALOG:
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(
                            AttendanceSignInActivity.this);
                    builder1.setCancelable(false)
                            .setTitle(
                                    getResources().getString(
                                            R.string.tip_motion))
                            .setMessage(
                                    getResources().getString(
                                            R.string.no_open_gps))
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.w_setting),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // 进入手机中的位置设置界面
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException ee) {
                                                // If no screen handles location settings, the
                                                // general settings screen is tried; a failure there
                                                // is ignored.
                                                intent.setAction(Settings.ACTION_SETTINGS);
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    })
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.cancle),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).create()
                            .show();
                    break;
                // Information-only dialog whose single button just dismisses it.
                case NOT_FOUND_SATELLITE:

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            AttendanceSignInActivity.this);
                    builder2.setCancelable(false)
                            .setTitle(
                                    getResources().getString(
                                            R.string.tip_motion))
                            .setMessage(
                                    getResources().getString(
                                            R.string.no_gps))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.know),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create()
                            .show();
                    break;
                case RELOC:
                    // Minimum interval 100000 ms and minimum distance 500 m. Updates go to the
                    // same locationListener used with GoogleGPSBuilder, so the next location again
                    // reaches getLoc.
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 100000, 500,
                            locationListener);
                    break;
                case MESSAGE_FINSH:
                    finish();
                    break;
                // Starts the rule fetch. With no break, control falls into default, which only
                // breaks.
                case MESSAGE_WONLOC_DESPONSE:
                    signInOutInfoDayGet();
                default:
                    break;
            }
            // The base Handler implementation does nothing, so every reaction happens in the
            // switch above.
            super.handleMessage(msg);
        }

    };

    /**
     * Builds a fresh Baidu client on each call. GPS is enabled only if the system GPS provider is
     * on at this moment. Coordinates come as gcj02 for later conversion, and the 1000 ms scan span
     * repeats until bdListener stops the client after the first usable result. A failure to start
     * is logged and swallowed, leaving no position and no retry.
     */
    private void initLoc() {
        mLocBaiduClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(MyApplication.getInstance().locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        option.setCoorType("gcj02"); // 设置坐标类型gcj02
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setProdName("onloc"); // 设置产品线名称
        option.setScanSpan(1000); // 设置定时定位的时间间隔。单位ms
        option.setIsNeedAddress(true); // 可选，设置是否需要地址信息
        option.setNeedDeviceDirect(true); // 可选，设置是否需要设备方向结果

        mLocBaiduClient.setLocOption(option);
        mLocBaiduClient.registerLocationListener(bdListener);
        try {
            mLocBaiduClient.start();
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);

        }
    }

    /**
     * Only the Baidu client is stopped here; GPS listeners are not touched. Exceptions from stop
     * are logged and ignored.
     */
    private void stopLocationListener() {
        if (mLocBaiduClient != null) {
            try {
                mLocBaiduClient.stop();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the tapped view.
     */
    protected void hiddenSoftInputKeyBorad(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // Dismisses dialog_nr if one is showing and clears the reference before the activity is
        // destroyed.
        if (dialog_nr != null) {
            dialog_nr.dismiss();
            dialog_nr = null;
        }
        super.onDestroy();
    }

	/**
	 * Authentication results are posted to mUIHandler, so the reaction runs inside its switch.
	 */
	@Override
	public void authenSuc() {
		mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
	}

	/**
	 * The failure text travels as the message object and is shown by the MESSAGE_IF_FAILED case.
	 */
	@Override
	public void authenFail(String message) {
		Message message2 = new Message();
		message2.obj = message;
		message2.what = MESSAGE_IF_FAILED;
		mUIHandler.sendMessage(message2);
	}

}
