/*
 * Sign-in screen. It reads the user and enterprise data from the launching intent, starts map
 * location, and shows the date, time and resolved address. A 30 s poll thread, the location
 * callback and the sign-in worker share the active flag, resumeState and the stored coordinates.
 * Tapping sign-in starts a worker thread that waits for coordinates while the screen counts as
 * resumed, then builds a SignInInfo, signs it with the transfer key and submits it. Outcomes come
 * back as messages to SignInHandler, which opens SignResultActivity and finishes this screen.
 */
package com.ralreno.oncon.app.attence;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.widget.HasImageTextView;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.CryptoUtil;
import unnamed.DateUtils;
import unnamed.DeviceInfo;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.PositionAccuracyDialogBuilder;
import unnamed.AppCenterBase;
import unnamed.ServiceResult;
import unnamed.SignInInfo;
import unnamed.SignInResult;
import unnamed.StringUtils;

/**
 * Receives location fixes through locFinish after startLocation registers it, and is removed from
 * the locator in onDestroy.
 */
public class SignInActivity extends BaseActivity implements MapLocationListener {

    public AppCenterBase presenter;

    HeadRoundImageView headImage;
    TextView nameText;
    TextView telText;
    HasImageTextView dateView;
    HasImageTextView timeView;
    TextView locTitleText;
    TextView locContentText;
    TextView signInText;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, which for an
     * activity is the main thread, so handleMessage may touch views while worker threads only post
     * messages.
     */
    private SignInHandler handler = new SignInHandler(this);

    /**
     * Filled by readIntent; an enterCode of "10000" selects the one-step upload URL and changes
     * what the signature covers.
     */
    String enterCode;
    String enterId;
    String mobile;
    String userName;
    String tranKey;
    String appId;
    /**
     * Stay null until locFinish gets a GPS or network fix; an empty longitude is what the sign-in
     * worker waits on.
     */
    String longitude;
    String latitude;

    /**
     * Set to SIGN_RESUME_STATE by startPolling and to SIGN_PAUSE_STATE by stopPolling. The sign-in
     * worker keeps waiting for a location only while it equals the resume state.
     */
    String resumeState = SIGN_RESUME_STATE;// 0:激活，1：pause

    AlertDialog alertDialog;
    /**
     * Used for the Wi-Fi and mobile connectivity checks in the sign-in worker.
     */
    NetworkInfoHelper locManager;


    public void initView() {
        setContentView(R.layout.signin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 打印统计
        AnalyticsAgent.logImportant(getApplicationContext(), AppConstants.stationShareUrl, null);

        super.onCreate(savedInstanceState);

        // 初始化各种管理器
        initManagers();

        // Order matters: the layout must be set before initViews looks up views, and initViews
        // must run before readIntent, which writes into those views.
        initView();

        // 初始化控件
        initViews();

        // 接收上级页面传递参数
        readIntent();

        // 开始定位
        startLocation();

        // Location is started before the permission request; the grant starts it again.
        requestLocPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to the location request, granted or not, restarts location; grantResults is
        // not checked.
        if (requestCode == LOC_PERMISSION_REQUEST) {
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        MapLocator.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void initManagers() {
        presenter = new UserAccountManager(this);
        locManager = new NetworkInfoHelper(getApplicationContext());
    }

    /**
     * 初始化控件
     */
    public void initViews() {

        headImage = (HeadRoundImageView) findViewById(R.id.signin_IV_head);

        nameText = (TextView) findViewById(R.id.signin_TV_name);

        telText = (TextView) findViewById(R.id.signin_TV_tel);

        dateView = (HasImageTextView) findViewById(R.id.signin_TV_Date);

        timeView = (HasImageTextView) findViewById(R.id.signin_TV_Time);

        locTitleText = (TextView) findViewById(R.id.signin_TV_loctitle);

        locContentText = (TextView) findViewById(R.id.signin_TV_loccontent);

        signInText = (TextView) findViewById(R.id.signin_TV_signin);

        // progressDialog comes from the base class. Making it non-cancelable keeps it up for the
        // whole sign-in; only HANDLER_CLOSE_PROGRESSDIALOG dismisses it.
        progressDialog.setMessage(getString(R.string.locing));
        progressDialog.setCancelable(false);

        // Built once here; DialogTask later decides whether to show it.
        alertDialog = new PositionAccuracyDialogBuilder(this).create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new poll thread and marks the screen as resumed again; onPause
        // clears the flag so the thread's loop ends after its current sleep.
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPolling();
    }

    /**
     * 开始定位
     */
    public void startLocation() {

        // This activity receives the fix through locFinish.
        MapLocator.getInstance().startLocation(null, this);
    }

    /**
     * 接收上级页面传递参数
     */
    public void readIntent() {

        // getExtras() is used without a null check, so the screen must be started with extras.
        Bundle bundle = this.getIntent().getExtras();

        enterCode = bundle.getString("enter_code");

        enterId = bundle.getString("enter_id");

        userName = bundle.getString("name");

        tranKey = bundle.getString("key");

        appId = bundle.getString("appid");

        // When the intent carries no key, it is looked up by appId in the local app table of the
        // current account.
        if (StringUtils.isEmpty(tranKey)) {
            MyAppHelper appHelper = new MyAppHelper(AccountData.getInstance().getUsername());
            tranKey = appHelper.findTranKey(appId);
        }

        mobile = bundle.getString("mobile");

        telText.setText(mobile);

        // One timestamp feeds both views. The substrings assume it starts with a yyyy-MM-dd date
        // and a space: the first 10 characters are the date and everything from index 11 on is the
        // time.
        String dateTime = DateUtils.currentDateTimeWithSeparators("-", ":");

        nameText.setText(StringUtils.maskName(userName));

        headImage.setMobile(mobile);

        dateView.setImage(R.drawable.sign_date).setTitle(DateUtils.weekdayChineseName()).setContent(dateTime.substring(0, "yyyy-MM-dd".length()));

        timeView.setImage(R.drawable.sign_time).setTitleResId(R.string.current_time).setContent(dateTime.substring("yyyy-MM-dd ".length()));

        // Runs the Wi-Fi check off the main thread and may show the position accuracy dialog
        // afterwards.
        new DialogTask().execute();
    }

    /**
     * 加密
     *
     * @param key
     * @param content
     */
    private String encryptParam(String key, String content) {

        // CryptoUtil takes the content first and the key second, the reverse of this method's
        // parameters.
        return CryptoUtil.encrypt(content, key);
    }

    // 轮询：每30秒发送一次停止定位消息
    private boolean active = true;
    Thread pollThread;

    /**
     * Each cycle sleeps 30 s, then posts INTERVAL_STOP_LOCATION, whose handler calls stopPolling.
     * The loop therefore normally ends after one cycle, which gives location about 30 s before a
     * waiting sign-in worker gives up.
     */
    private void startPolling() {
        resumeState = SIGN_RESUME_STATE;
        active = true;
        pollThread = new Thread(new Runnable() {

            public void run() {
                while (active) {
                    try {
                        Thread.sleep(30000);
                        handler.sendEmptyMessage(INTERVAL_STOP_LOCATION);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps running while active is
                        // true.
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                }
            }
        });
        pollThread.start();
    }

    private void stopPolling() {
        resumeState = SIGN_PAUSE_STATE;
        // Switching resumeState to paused also releases any sign-in worker that is still waiting
        // for coordinates.
        active = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.signin_TV_signin) {
            signInText.setEnabled(false);
            //开始发起签到

            if (progressDialog == null || progressDialog.isShowing()) {

                // A dialog that is already showing means a sign-in is running, so a second tap
                // does not start another worker.
                return;
            }

            progressDialog.show();

            Thread workThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Checks every 2 s until a longitude arrives or the state leaves resumed; a
                    // pause, the 30 s poll and a location fix all call stopPolling.
                    while (SignInActivity.this.SIGN_RESUME_STATE.equals(SignInActivity.this.resumeState)) {
                        if (StringUtils.isEmpty(longitude)) {
                            // 等待继续定位
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                        }
                        else {
                            break;
                        }
                    }


                    // Missing coordinates fail the sign-in only on mobile data; on any other
                    // connection the request is sent with empty coordinates.
                    if (StringUtils.isEmpty(longitude) && locManager.isMobileConnected()) {

                        handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESSDIALOG);
                        Message msg = new Message();
                        msg.what = SIGNIN_LOC_FALIED;
                        msg.obj = new SignInResult();
                        ((SignInResult) msg.obj).locError = "1";
                        handler.sendMessage(msg);

                        return;
                    }

                    // Enterprise code 10000 requires an enterId; without one the dialog is closed
                    // and only a toast is shown.
                    if ("10000".equals(enterCode) && StringUtils.isEmpty(enterId)) {
                        handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESSDIALOG);
                        handler.sendEmptyMessage(SIGNIN_NO_ENDID);
                        return;
                    }

                    handler.sendEmptyMessage(SIGNIN_SENDING_SERVER);

                    SignInInfo signInInfo = new SignInInfo();
                    signInInfo.enterCode = enterCode;
                    signInInfo.enterId = enterId;

                    // Calendar milliseconds are epoch-based whatever the zone, so setting GMT+0
                    // leaves the value unchanged; time is the epoch milliseconds as a decimal
                    // string.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                    String time = cal.getTimeInMillis() + "";

                    signInInfo.time = time;

                    signInInfo.type = "1";

                    signInInfo.longitude = longitude;

                    signInInfo.latitude = latitude;

                    // On Wi-Fi the device IP is sent; otherwise this fixed address string is sent.
                    if (locManager.isWifiConnected()) {
                        signInInfo.ip = DeviceInfo.getIpAddress();
                    }
                    else {
                        signInInfo.ip = "255.255.255.255";
                    }

                    //设备id
                    signInInfo.deviceId = DeviceInfo.getDeviceId(SignInActivity.this);

                    signInInfo.mobile = mobile;

                    String url;

                    boolean isOneStep = false;

                    // The signature covers different fields without separators. For other codes it
                    // is time + enterCode + mobile. For 10000 it is time + enterCode + enterId, so
                    // time "123", code "10000" and id "55" sign "1231000055".
                    if (!"10000".equals(enterCode)) {
                        url = AppConfig2.saveSignInUrl;
                        signInInfo.sign = encryptParam(tranKey, signInInfo.time + signInInfo.enterCode + signInInfo.mobile);
                    }
                    else {
                        isOneStep = true;
                        url = AppConfig2.signInOutUploadUrl;
                        signInInfo.sign = encryptParam(tranKey, signInInfo.time + signInInfo.enterCode + signInInfo.enterId);
                    }
                    OnconServiceClient client = new OnconServiceClient(SignInActivity.this);
                    ServiceResult result = client.submitSignIn(url, signInInfo,
                            isOneStep, tranKey);

                    // Code "0" means success. Both outcomes pass result.getData() as the payload
                    // for the handler to cast to SignInResult.
                    if ("0".equals(result.getCode())) {
                        handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESSDIALOG);
                        Message msg = new Message();
                        msg.what = SIGNIN_OK;
                        msg.obj = result.getData();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESSDIALOG);
                        Message msg = new Message();
                        msg.what = SIGNIN_FAILED;
                        msg.obj = result.getData();
                        handler.sendMessage(msg);
                    }
                    // On these paths the close message is sent twice; the second one has no effect
                    // because the handler dismisses only a dialog that is showing.
                    handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESSDIALOG);
                }
            });

            workThread.start();
        }
    }

    /**
     * Message codes handled by SignInHandler and posted by the poll thread, the sign-in worker and
     * locFinish.
     */
    public static final int SIGNIN_OK = 1;
    public static final int SIGNIN_FAILED = 2;
    public static final int SIGNIN_LOC_FALIED = 3;
    public static final int INTERVAL_STOP_LOCATION = 4;
    public static final int HANDLER_CLOSE_PROGRESSDIALOG = 6;
    public static final int SIGNIN_SENDING_SERVER = 7;
    public static final int SIGNIN_NO_ENDID = 8;

    /**
     * Compared with equals in the worker loop, not by identity.
     */
    public static final String SIGN_PAUSE_STATE = "1";
    public static final String SIGN_RESUME_STATE = "0";

    /**
     * A static nested class with a weak reference, so a pending message does not keep the activity
     * itself strongly reachable.
     */
    static class SignInHandler extends Handler {
        WeakReference<SignInActivity> activityRef;

        SignInHandler(SignInActivity activity) {
            activityRef = new WeakReference<SignInActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SignInActivity activity = activityRef.get();
            switch (msg.what) {
                case SIGNIN_OK:

                    activity.signInText.setEnabled(true);

                    SignInResult result = null;

                    // A null payload re-enables the button and stays on this screen.
                    if (msg.obj != null) {
                        result = (SignInResult) msg.obj;
                    } else {
                        break;
                    }
                    Intent intent = new Intent(activity, SignResultActivity.class);
                    intent.putExtra("isSignIn", true);
                    intent.putExtra("company", MyApplication.getInstance().appPreferences.getCompanyName());

                    // A signTime of at least 16 characters is cut to characters 11 to 15; for a
                    // value shaped like yyyy-MM-dd HH:mm:ss that is HH:mm. Shorter values are
                    // passed whole.
                    if (!StringUtils.isEmpty(((SignInResult) msg.obj).signTime)) {
                        intent.putExtra(
                                "signTime",
                                ((SignInResult) msg.obj).signTime.length() >= ("yyyy-MM-dd hh:mm")
                                        .length() ?
                                        ((SignInResult) msg.obj).signTime.substring(("yyyy-MM-dd ")
                                                .length(), ("yyyy-MM-dd hh:mm").length())
                                        : ((SignInResult) msg.obj).signTime);
                    }

                    // Even on SIGNIN_OK, a locError of "1" is reported to the result screen as a
                    // failure.
                    if ("1".equals(result.locError)) {
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("failedReason", activity.getString(R.string.location_error) + activity.getString(R.string.signin) + "！");
                    } else {
                        intent.putExtra("isSuccess", true);
                        intent.putExtra("signLoc", ((SignInResult) msg.obj).signLoc);

                    }

                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case SIGNIN_FAILED:

                    activity.signInText.setEnabled(true);

                    result = (SignInResult) msg.obj;

                    intent = new Intent(activity, SignResultActivity.class);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("isSignIn", true);
                    intent.putExtra("company", MyApplication.getInstance().appPreferences.getCompanyName());

                    // The reason is chosen in order: a location error, then an errorCode of "1",
                    // which gives the sign-in failed text plus ", <error code label>1", then the
                    // network error text, which also covers a null payload.
                    if (result != null && "1".equals(result.locError)) {
                        intent.putExtra("failedReason", activity.getString(R.string.location_error) + activity.getString(R.string.signin) + "！");
                    } else if (result != null && "1".equals(result.errorCode)) {
                        String ec = "";

                        if (msg.obj != null) {
                            SignInResult result2 = (SignInResult) msg.obj;

                            if (!TextUtils.isEmpty(result2.errorCode)) {
                                ec = "," + activity.getString(R.string.errorcode);
                                ec += result2.errorCode;
                            }
                        }

                        intent.putExtra("failedReason", activity.getString(R.string.signin) + activity.getString(R.string.fail) + ec);
                    } else {
                        intent.putExtra("failedReason", activity.getString(R.string.signin_network_error));
                    }

                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case SIGNIN_LOC_FALIED:
                    activity.signInText.setEnabled(true);
                    intent = new Intent(activity, SignResultActivity.class);
                    intent.putExtra("isSignIn", true);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("company", MyApplication.getInstance().appPreferences.getCompanyName());

                    // This case never reads msg.obj; the reason is always the location error
                    // string.
                    intent.putExtra("failedReason", activity.getString(R.string.signin_loc_error));

                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case SIGNIN_SENDING_SERVER:
                    // Changes the dialog text from locating to signing in once the request is
                    // about to be sent.
                    activity.progressDialog.setMessage(activity.getString(R.string.signIning));
                    break;

                case INTERVAL_STOP_LOCATION:
                    try {
                        // Posted by the 30 s poll and by locFinish when no usable fix exists;
                        // stopping also ends the worker's wait.
                        activity.stopPolling();
                    } catch (Exception e) {
                    }

                    break;
                case HANDLER_CLOSE_PROGRESSDIALOG:

                    try {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    break;
                case SIGNIN_NO_ENDID:

                    // Only a toast is shown; the activity stays open.
                    activity.toastToMessage(R.string.no_enterid_memo);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In the background it returns true only when Wi-Fi is disabled and the accuracy dialog is not
     * already showing; onPostExecute then shows the dialog on the UI thread. Any exception yields
     * false.
     */
    class DialogTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... tArr) {
            try {

                if (!NetworkInfoHelper.isWifiEnabled() && !alertDialog.isShowing()) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            return false;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {

                if (result) {
                    alertDialog.show();
                }
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }

    @Override
    public void locFinish(MapLocation location) {
        try {
            // With no fix, or a fix from neither GPS nor network, polling stops and no coordinates
            // are stored, so a waiting worker goes on with an empty longitude.
            if (location == null) {
                handler.sendEmptyMessage(INTERVAL_STOP_LOCATION);
                return;
            } else {
                if (!MapLocator.isGpsLocation(location) && !MapLocator.isNetworkLocation(location)) {
                    handler.sendEmptyMessage(INTERVAL_STOP_LOCATION);
                    return;
                }
            }

            try {
                Log.d(AppConfig2.logTag, this.getClass().getName() + ":onReceiveLocation():" + this);

                // Wrapped in its own try so that a logging failure still lets the coordinates and
                // address be stored below.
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

                if (MapLocator.isGpsLocation(location)) {
                    // GPS定位结果
                    sb.append(",speed : ");
                    sb.append(location.getSpeed());
                    sb.append(",satellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (MapLocator.isNetworkLocation(location)) {
                    // 网络定位结果
                    sb.append(",addr : ");
                    sb.append(location.getAddrStr());
                    sb.append(",addr des : ");
                    sb.append(location.getLocationDescribe());
                }

                sb.append(",sdk version : ");
                sb.append(MapLocator.getInstance().getVersion());

                Log.d(AppConfig2.logTag, "位置信息:" + sb.toString());
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }

            // Stored as decimal strings by concatenation; the sign-in worker thread reads these
            // fields.
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";

            locTitleText.setText(TextUtils.isEmpty(location.getLocationDescribe()) ?
                    getString(R.string.no_address) : location.getLocationDescribe());

            locContentText.setText(TextUtils.isEmpty(location.getAddrStr()) ?
                    getString(R.string.no_address) : location.getAddrStr());

            // A usable fix re-enables the sign-in button.
            signInText.setEnabled(true);

            // A fix stops polling directly, which also ends any worker that is waiting for
            // coordinates.
            stopPolling();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }


}
