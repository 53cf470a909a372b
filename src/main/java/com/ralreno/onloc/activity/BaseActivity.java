/*
 * Gives app screens a shared base that sets up window chrome, network helpers and a loading dialog
 * in onCreate, then calls the subclass hooks in a fixed order: initAbility, initContentView,
 * initViews, setValues, setKeyCodeBackAnim and setListeners. Progress popups and blocking alert
 * dialogs are driven through mBaseHandler. The public startPro, stopPro and show* methods only
 * post messages, so worker threads can call them. Worker threads query mobile registration status
 * and upload pictures, reporting back through callbacks on those same threads. The static
 * latOutId, bRun, popupWindow and flag are shared by every instance, so only one progress popup
 * can be open at a time.
 */
package com.ralreno.onloc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.ability.BaseAbility;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.OnLocService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.StringUtils;
import unnamed.AppUtil;
import unnamed.NetworkInfoHelper;
import unnamed.LoadingDialog;
import unnamed.ToastUtils;
import unnamed.StatusBarHelper;

public abstract class BaseActivity extends cn.feng.skin.manager.base.BaseActivity
        implements DialogInterface.OnCancelListener, View.OnClickListener {
    public Context context;
    public BaseAbility mAbility;
    /**
     * Animation resource ids applied when the back key closes the screen; at the default 0 no
     * transition animation runs.
     */
    public int keyCodeBackInAnim = 0, keyCodeBackOutAnim = 0;
    private static final int MESSAGE_START_PRO = 0;
    private static final int MESSAGE_STOPPRO = 1;
    private static final int MESSAGE_NOACCOUNT = 2;
    private static final int MESSAGE_NOMATCH_IMEI = 3;
    private static final int MESSAGE_NONET = 4;
    private static PopupWindow popupWindow;
    public static int screenHeight;
    public static boolean flag;
    static boolean bRun = false;
    private static String latOutId;
    public int screenWidth;

    public ProgressDialog dialog;

    public String imagePath = "";
    public static String fromChannel, activity_component;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    // Posted to the main handler; shows the progress popup over the view whose id is in latOutId
    private final Thread mThread = new Thread() {
        @Override
        public void run() {
            // Drops any other queued post of this same runnable, so several quick startPro calls
            // produce one run.
            mBaseHandler.removeCallbacks(mThread);
            // bRun is static and is reset only in closePopupwins, so while a popup is open later
            // start messages from any instance open nothing.
            if (!bRun) {
                bRun = true;
                // latOutId round-trips the view id through a String, e.g. startPro(2131230800)
                // stores "2131230800" and parses it back to 2131230800.
                openPopupwin(Integer.parseInt(latOutId));
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Created on the thread that builds the activity, which is the main thread, so every case
     * below runs on the UI thread whichever thread sent the message.
     */
    private final Handler mBaseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String msgTip = "";
            switch (msg.what) {
                case MESSAGE_START_PRO:
                    // The id must be stored before posting, because mThread reads latOutId when it
                    // runs.
                    latOutId = String.valueOf(msg.obj);
                    mBaseHandler.post(mThread);
                    break;
                case MESSAGE_STOPPRO:
                    closePopupwins();
                    break;
                case MESSAGE_NOACCOUNT:
                    msgTip = String.valueOf(msg.obj);
                    showNoOpenAccountDialog(msgTip);
                    break;
                case MESSAGE_NOMATCH_IMEI:
                    msgTip = String.valueOf(msg.obj);
                    showNoMatchIMEIDialog(msgTip);
                    break;
                case MESSAGE_NONET:
                    // A no-network message is fatal for the screen: it toasts the text, or the
                    // generic network error when the text is empty, then finishes.
                    Toast.makeText(
                            context,
                            StringUtil.isNull((String) msg.obj) ? getString(R.string.tip_network_error)
                                    : (String) msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Setup order matters: progressDialog, screen size, context and netInterface exist before any
     * subclass hook runs, so hooks may show the dialog or use the network. initAbility precedes
     * initContentView, and setValues precedes setListeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog = new LoadingDialog(this);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        // screenHeight is static, so the last created screen sets it for all; both sizes make the
        // progress popup cover the whole display.
        screenHeight = d.getHeight();
        MyApplication.getInstance().appController.register(this);
        context = this;
        // networkChecker must exist before w_getMobileState runs, which reads it on its worker
        // thread.
        if (null == networkChecker) {
            networkChecker = new NetworkInfoHelper(context);
        }
        if (netInterface == null)
            netInterface = new NetInterface(this.context);
        initAbility();
        initContentView();
        initViews();
        setValues();
        setKeyCodeBackAnim();
        setListeners();
    }

    /**
     * The window feature is requested and the status bar styled before super.setContentView,
     * because window features must be requested before content is added.
     */
    @Override
    public void setContentView(int view) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setStatusBar();
        super.setContentView(view);
        if (AppConfig.fullScreenEnabled) {
        }
    }

    /**
     * In full-screen mode the status bar becomes transparent and content children are padded by
     * fitsSystemWindows; otherwise StatusBarHelper paints it status_color using
     * AppConfig.bufferSize.
     */
    protected void setStatusBar() {
        if (AppConfig.fullScreenEnabled) {
            fullScreen(this);
            setRootView(this);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.applyColor(this,
                        getResources().getColor(R.color.status_color), AppConfig.bufferSize);

            } else {
                StatusBarHelper.applyColor(this,
                        getResources().getColor(R.color.status_color), AppConfig.bufferSize);
            }

        }
    }

    /**
     * Subclasses fill these in; onCreate calls them once in its fixed order, and onRefresh calls
     * setValues again.
     */
    abstract public void initContentView();

    abstract public void initViews();

    abstract public void setValues();

    abstract public void setListeners();


    abstract public void initAbility();

    abstract public void setKeyCodeBackAnim();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a permission asked for through DeviceInfo.requestPermissions: its caller hears the answer
        unnamed.DeviceInfo.onPermissionsResult(requestCode, permissions, grantResults);
    }

    IntentFilter mIntenFilter;
    BroadcastReceiver mReceiver;
    ConnectivityManager mConnectivityManager;

    /**
     * Not called by onCreate; a subclass that wants connectivity events calls it, and each
     * broadcast goes to handleNetworkStausChange.
     */
    protected void regNetReceiver() {
        mIntenFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleNetworkStausChange(context, intent);
            }
        };
        registerReceiver(mReceiver, mIntenFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the back key here: Activity's own onBackPressed runs, the subclass's animations are
     * applied, then finish. Returning true consumes the event so the overridden onBackPressed is
     * not reached through this path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed();
            overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // mAbility is only set if initAbility assigned it, hence the null check.
        if (mAbility != null) {
            mAbility.onDestroy();
        }
        // Pairs with the register call in onCreate so the app controller stops tracking this
        // screen.
        MyApplication.getInstance().appController.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only REFRESH_CODE is acted on; a child started with it makes this screen reload through
        // setValues when it returns.
        if (requestCode == REFRESH_CODE) {
            onRefresh();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to a stopped screen reloads its values, so setValues must tolerate being
        // called more than once.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs each onResume paired with onPause to measure time on screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onRefresh() {
        setValues();
    }

    /**
     * Toasts msg.obj as a String, or the network error text when it is empty; a non-String obj
     * would throw ClassCastException.
     */
    public void publicDilog(Message msg) {
        if (context != null) {
            Toast.makeText(
                    context,
                    StringUtil.isNull(((String) msg.obj)) ? getString(R.string.tip_network_error) : (String) msg.obj,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void publicSuc() {
        MyApplication app = (MyApplication) BaseActivity.this.getApplication();
    }

    /**
     * Inflates the popup layout at full screen size and centers it over the view with id childid.
     * If that view can't be found or the window can't be shown, the exception path calls
     * closePopupwins, which resets bRun so a later startPro can try again.
     */
    private void openPopupwin(final int childid) {
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup popupwindow = (ViewGroup) mLayoutInflater
                .inflate(R.layout.popupwindow, null);
        popupWindow = new PopupWindow(popupwindow, screenWidth, screenHeight);

        try {
            popupWindow.showAtLocation((View) findViewById(childid),
                    Gravity.CENTER, 0, 0);
            popupWindow.update();
        } catch (Exception e) {
            closePopupwins();
        }

    }

    /**
     * Dismiss errors are swallowed so the popup can be closed while the activity is being torn
     * down; bRun is cleared either way.
     */
    private final void closePopupwins() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (NullPointerException p) {
            } catch (IllegalArgumentException i) {
            }
        }
        if (mThread != null) {
            mThread.interrupt();
            bRun = false;
        }

    }

    /**
     * May be called from any thread; it only posts the view id to mBaseHandler. flag is set at
     * once, before the popup actually appears.
     */
    public void startPro(int childid) {
        BaseActivity.flag = true;
        mBaseHandler.obtainMessage(MESSAGE_START_PRO, Integer.valueOf(childid)).sendToTarget();

    }

    /**
     * Delay is in milliseconds: stopPro(0) queues the close immediately and stopPro(500) closes
     * after half a second, though flag turns false right away.
     */
    public void stopPro(long time) {
        BaseActivity.flag = false;
        Message msg = mBaseHandler.obtainMessage(MESSAGE_STOPPRO);
        mBaseHandler.sendMessageDelayed(msg, time);
    }

    private String cust_param = "";
    private String persion_info = "";


    private NetworkInfoHelper networkChecker = null;

    public NetInterface netInterface = null;

    /**
     * Both callbacks are invoked on the worker thread started by w_getMobileState, not the UI
     * thread, so implementations must post any view changes.
     */
    public interface OngetMobileStatesListener {
        void onGetMobileStates(NetInterfaceStatusDataStruct mobileStatus);

        void onNoNet();
    }

    /**
     * The dialog is shown on the caller's thread and dismissed from the worker thread. Its cancel
     * listener is this activity's empty onCancel, so cancelling only hides the dialog while the
     * query keeps running.
     */
    public void w_getMobileState(final OngetMobileStatesListener onMobileStatesListener) {
        final ProgressDialog privatedialog = new ProgressDialog(this);
        privatedialog.setMessage(getString(R.string.w_tip_network_loading));
        privatedialog.setOnCancelListener(this);
        privatedialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (networkChecker.isAnyNetworkConnected()) {
                    NetInterfaceStatusDataStruct mobileStatus = new NetInterfaceStatusDataStruct();
                    if (netInterface == null)
                        netInterface = new NetInterface(BaseActivity.this.context);
                    // The bound phone number from AccountData is normalized before being sent for
                    // the registration-status query.
                    mobileStatus = netInterface.getMobileRegStatus(StringUtils.normalizePhone(AccountData
                            .getInstance().getBindphonenumber()));
                    privatedialog.dismiss();
                    if (onMobileStatesListener != null) {
                        onMobileStatesListener.onGetMobileStates(mobileStatus);
                    }
                } else {
                    privatedialog.dismiss();
                    if (onMobileStatesListener != null) {
                        onMobileStatesListener.onNoNet();
                    }
                }
            }
        }).start();
    }

    /**
     * Collects only the map's values, in HashMap iteration order, which is unspecified. An empty
     * map gives an empty list, and any non-String value throws ClassCastException.
     */
    public ArrayList<String> arrayListFromHashmap(HashMap hashMap) {
        ArrayList<String> arrayList = new ArrayList<String>();
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            arrayList.add((String) entry.getValue());
        }
        return arrayList;
    }

    /**
     * Runs on a new thread: it opens the progress popup over layOutId, uploads each non-empty path
     * and passes the collected server paths to after.linkImgUrl on that thread. It never calls
     * stopPro, so the caller closes the popup.
     */
    public void createThreadForUploadImage(final AttendanceSignInNewActivity.AfterUploadImgInterface after,
            final ArrayList<String> picFileList, final int layOutId, final String type) {
        final ArrayList<String> list_img = new ArrayList<String>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                startPro(layOutId);
                // An empty input list is reported as null rather than an empty list.
                if (picFileList.size() > 0) {
                    for (int i = 0; i < picFileList.size(); i++) {
                        if (StringUtil.isNull(picFileList.get(i))) {
                        } else {
                            String uploadPath = picFileList.get(i);
                            // A video thumbnail stands for its video: upload the video file instead
                            if (uploadPath.indexOf("Thumbnail") != -1 && uploadPath.indexOf(".jpg") != -1) {
                                // replace affects every occurrence, e.g. "/pics/Thumbnail_1.jpg"
                                // becomes "/pics/Video_1.mp4".
                                uploadPath = uploadPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                            }
                            Fastdfs mFastdfs = new Fastdfs();
                            mFastdfs.upload(uploadPath, type, context, new Fastdfs.onUploadFinishLisener() {
                                @Override
                                public void onUploadFinish(boolean bl, String serverPath) {
                                    // Failed uploads are left out, so list_img can be shorter than
                                    // picFileList and does not keep positions aligned with it.
                                    if (bl) {
                                        list_img.add(serverPath);
                                    }
                                }
                            });
                        }

                    }
                    after.linkImgUrl(list_img);
                } else {
                    after.linkImgUrl(null);
                }
            }
        }).start();
    }

    /**
     * Skipped when the screen is already closing, since a dialog cannot attach to a finishing
     * activity. An empty message falls back to the default IMEI text.
     */
    private void showNoMatchIMEIDialog(String message) {
        if (context == null || ((BaseActivity) context).isFinishing()) {
            return;
        }
        if(StringUtils.isEmpty(message)){
            message = getString(R.string.imei_nomatch_msg);
        }
        new AlertDialog.Builder(this.context)
                .setTitle(context.getString(R.string.memo))
                .setPositiveButton(
                        R.string.next,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing opens the web app for IMEI errors and closes this
                                // screen; cancelling closes it too, so both choices leave.
                                Intent intent = new Intent(
                                        BaseActivity.this,
                                        WebAppActivity.class);
                                intent.putExtra("appid",
                                        OnLocService.IMEI_ERROR_WEBAPPID);
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).setMessage(message).show();
    }

    /**
     * One confirm button that closes the screen, so a missing account always ends it.
     */
    private void showNoOpenAccountDialog(String message) {
        if (context == null || ((BaseActivity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this.context)
                .setTitle(context.getString(R.string.memo))
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        dialog.dismiss();
                    }
                }).setMessage(StringUtil.repNull(message)).show();
    }

    /**
     * These three may be called from worker threads; the dialogs and toast are built later on the
     * handler's thread.
     */
    public void showNoMatchIMEI(String msg) {
        mBaseHandler.obtainMessage(MESSAGE_NOMATCH_IMEI, StringUtil.repNull(msg)).sendToTarget();
    }

    public void showNoOpenAccount(String msg) {
        mBaseHandler.obtainMessage(MESSAGE_NOACCOUNT, StringUtil.repNull(msg)).sendToTarget();
    }

    public void showNoNet(String msg) {
        mBaseHandler.obtainMessage(MESSAGE_NONET, StringUtil.repNull(msg)).sendToTarget();
    }

    /**
     * An available active network restarts location on the running service. OnLocService is
     * started whenever the application exists, and if mobile or Wi-Fi is connected a background
     * thread runs dealBatchLocation to send stored location batches.
     */
    protected void handleNetworkStausChange(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        if (netWorkInfo != null && netWorkInfo.isAvailable()) {
            if (OnLocService.mDemoService != null) {
                OnLocService.mDemoService.startLocation();
            }
        }
        if (MyApplication.getInstance() != null) {
            AppUtil.startOnLocService(MyApplication.getInstance());
        }
        NetworkInfoHelper networkInfoHelper = new NetworkInfoHelper(context);
        boolean mobileNetStatus = networkInfoHelper.isMobileConnected();
        boolean wifiNetStatus = networkInfoHelper.isWifiConnected();
        Log.d(AppConfig.logTag, "网络状态读数[mobileNetStatus:" + mobileNetStatus
                + ";wifiNetStatus:" + wifiNetStatus + ";]");
        if (mobileNetStatus || wifiNetStatus) {
            Log.d(AppConfig.logTag, "网络可用，即将补传定位数据...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    new BusiDealService(MyApplication.getInstance())
                            .dealBatchLocation();

                }
            }).start();
        }
    }
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * Request codes for subclasses; only REFRESH_CODE is handled in onActivityResult here.
     */
    public static final int CAMERA_RESULT_CODE = 1001;
    public static final int GALLERY_RESULT_CODE = 1002;
    public static final int CORP_PHOTO_CODE = 2002;

    public static final int REFRESH_CODE = 1003;

    /**
     * Built in onCreate, so showProgressDialog and hideProgressDialog work from the first subclass
     * hook onward.
     */
    public LoadingDialog progressDialog;

    /**
     * Lollipop and later lay content out behind a transparent status bar; KitKat only sets the
     * translucent-status flag, and older versions get nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Each direct ViewGroup child of the content frame fits system windows, so its content is
     * padded clear of the status bar; plain Views are left alone.
     */
    private static void setRootView(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = rootView.getChildCount();
        for (int index = 0;index < count;index++) {
            View abstractView = rootView.getChildAt(index);
            if (abstractView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) abstractView;
                viewGroup.setFitsSystemWindows(true);
                viewGroup.setClipToPadding(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plain finish with no custom transition; the hardware back key normally goes through
        // onKeyDown instead.
        finish();
    }

    @Override
    public void onClick(View v) {

    }
    
    public void showProgressDialog(int resId, boolean bol) {
        // Does nothing if the dialog is already showing, so a second call does not replace the
        // visible message. bol sets whether the user can cancel it.
        if (progressDialog !=null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(bol);
            progressDialog.setMessage(resId);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Centered short toast with zero offsets; the int overload resolves a string resource first.
     */
    public void toastToMessage(String msg) {
        ToastUtils.makeText(this, msg, Gravity.CENTER, Toast.LENGTH_SHORT,
                0, 0).show();
    }

    public void toastToMessage(int msg) {
        ToastUtils.makeText(this, getString(msg), Gravity.CENTER, Toast.LENGTH_SHORT,
                0, 0).show();
    }

    /**
     * Cancel listener for the w_getMobileState dialog; doing nothing here means cancelling never
     * aborts the running query.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
