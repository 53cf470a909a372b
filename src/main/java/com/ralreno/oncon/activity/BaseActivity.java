package com.ralreno.oncon.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.update.UpdateServiceReceiver;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.AppStatusService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.StatusBarHelper;
import unnamed.ToastUtils;

/**
 * 普通界面的公共父类：状态栏、进度框、提示、键盘、全屏等待层、退出广播和应用内通知的公共处理。
 */
public class BaseActivity extends cn.feng.skin.manager.base.BaseActivity
        implements View.OnClickListener, OnNotiReceiver.NotiListener {

    /** Measured by the first screen that starts; widgets size themselves from it. */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /** Shared share/login helper, bound to the latest screen that was created. */
    public static UMShareAPI mShareAPI;

    public static final int LOC_PERMISSION_REQUEST = 0x1F01;

    public LoadingDialog progressDialog;

    /** Set before setContentView to get dark status bar icons on a light title. */
    public boolean isLightMode = false;

    /** Set before setContentView for a full-screen screen with no status bar (image viewers). */
    public boolean isHideStatusBar = false;

    private boolean contentSet = false;
    private PopupWindow waitPopup;
    private final Handler baseHandler = new Handler(Looper.getMainLooper());

    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            Logger.debug(AppConfig2.logTag, "oauth removed: " + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.debug(AppConfig2.logTag, "oauth remove failed: " + platform);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    private UpdateServiceReceiver updateReceiver;

    // "com.exit.app" is sent when the user leaves the app; every open screen closes.
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.exit.app".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareAPI = UMShareAPI.get(this);
        progressDialog = new LoadingDialog(this);
        if (screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        AppUtil.registerLocalReceiver(this, exitReceiver, new IntentFilter("com.exit.app"));
        MyApplication.getInstance().appController.addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        prepareWindow();
        super.setContentView(layoutResID);
        contentSet = true;
        bindClickableViews(getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        prepareWindow();
        super.setContentView(view);
        contentSet = true;
        bindClickableViews(view);
    }

    /**
     * Sets the layout; clickable views of the layout that have no listener of their own report to
     * onClick, so a screen only needs to handle the ids there.
     */
    public void initContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    private void prepareWindow() {
        // Window features can only be requested before the first content is added.
        if (!contentSet) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setupStatusBar();
        }
    }

    protected void setupStatusBar() {
        if (isHideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (AppConfig2.translucentStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (isLightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(flags);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                getWindow().setAttributes(params);
            }
        } else {
            StatusBarHelper.applyColor(this, getResources().getColor(R.color.status_color), AppConfig2.bufferSize);
            if (isLightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void bindClickableViews(View view) {
        if (view == null || view instanceof AdapterView) {
            return;
        }
        if (view.getId() != View.NO_ID && view.isClickable() && !view.hasOnClickListeners()) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClickableViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // what the update check broadcasts shows on the screen in front
        updateReceiver = new UpdateServiceReceiver(this);
        AppUtil.registerLocalReceiver(this, updateReceiver, new IntentFilter("com.ralreno.rhtx.action.APPUPDATE"));
        MobclickAgent.onResume(this);
        // the lock guards a logged-in account: a screen shown after its log-out (login) is not locked
        if (MyApplication.getInstance().appPreferences.isLogined()) {
            AppUtil.checkGestureLock(this, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.unregisterLocalReceiver(this, updateReceiver);
        MobclickAgent.onPause(this);
        // Starts watching whether the app went to the background.
        if (AppConfig2.checkAppStatus && !AppStatusService.isRunning()) {
            startService(new Intent(this, AppStatusService.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share and third-party login results come back through the calling screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a permission asked for through DeviceInfo.requestPermissions: its caller hears the answer
        unnamed.DeviceInfo.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        dismissWaitPopup();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppUtil.unregisterLocalReceiver(this, exitReceiver);
        MyApplication.getInstance().appController.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called by an OnNotiReceiver this screen registered with; screens override it to refresh.
     */
    @Override
    public void finishNoti(String noti) {
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            baseHandler.post(task);
        }
    }

    /**
     * Shows the loading dialog with the given text. A call while it is showing is ignored. Safe
     * from any thread.
     */
    public void showProgressDialog(final int resId, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || progressDialog == null || progressDialog.isShowing()) {
                    return;
                }
                try {
                    progressDialog.setCancelable(cancelable);
                    progressDialog.setMessage(resId);
                    progressDialog.show();
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        });
    }

    public void toastToMessage(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeToast(BaseActivity.this, msg == null ? "" : msg, Gravity.CENTER, 0, 0,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toastToMessage(int resId) {
        toastToMessage(getString(resId));
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        final String text = message == null ? "" : message;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeToast(MyApplication.getInstance(), text, Gravity.CENTER, 0, 0,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Status text from background work (streaming, connections); an empty text shows nothing.
     */
    public void showMessage(String msg) {
        if (msg != null && msg.length() > 0) {
            toastToMessage(msg);
        }
    }

    public void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Covers the screen with the waiting layer, anchored on the view with the given id, until
     * stopPro. Safe from any thread; only one layer is shown at a time.
     */
    public void startPro(final int anchorId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || (waitPopup != null && waitPopup.isShowing())) {
                    return;
                }
                View anchor = findViewById(anchorId);
                if (anchor == null) {
                    anchor = getWindow().getDecorView();
                }
                View layer = LayoutInflater.from(BaseActivity.this).inflate(R.layout.popupwindow, null);
                waitPopup = new PopupWindow(layer, screenWidth, screenHeight);
                try {
                    waitPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                    waitPopup.update();
                } catch (Exception e) {
                    dismissWaitPopup();
                }
            }
        });
    }

    /**
     * Closes the waiting layer after the given delay in milliseconds.
     */
    public void stopPro(long delayMillis) {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWaitPopup();
            }
        }, delayMillis);
    }

    private void dismissWaitPopup() {
        if (waitPopup != null && waitPopup.isShowing()) {
            try {
                waitPopup.dismiss();
            } catch (Exception e) {
                // the window may already be gone with the screen
            }
        }
        waitPopup = null;
    }

    /**
     * Asks for the location permissions the screen's map and sign-in need, if not yet granted.
     * True when nothing was asked (they are granted); else the answer comes to
     * onRequestPermissionsResult with LOC_PERMISSION_REQUEST.
     */
    public boolean requestLocPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ArrayList<String> missing = new ArrayList<String>();
        for (String perm : perms) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[missing.size()]), LOC_PERMISSION_REQUEST);
        }
        return missing.isEmpty();
    }

    /**
     * The app's current language as "language_COUNTRY", for example "zh_CN"; sent as the
     * Accept-Language of requests.
     */
    public static String getLang() {
        Locale locale = null;
        if (MyApplication.getInstance() != null) {
            locale = MyApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry()
                : locale.getLanguage();
    }

    /**
     * The language code the server interfaces take: "zh_CN" for Chinese, "en_US" otherwise.
     */
    public String getLangforInterface() {
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null && "zh".equalsIgnoreCase(locale.getLanguage())) {
            return "zh_CN";
        }
        return "en_US";
    }

    /**
     * Drops the Weibo (Sina and Tencent) authorizations, on logout.
     */
    public void removeWeiboAuthors() {
        UMShareAPI api = UMShareAPI.get(this);
        if (api.isAuthorize(this, SHARE_MEDIA.SINA)) {
            api.deleteOauth(this, SHARE_MEDIA.SINA, authListener);
        }
        if (api.isAuthorize(this, SHARE_MEDIA.TENCENT)) {
            api.deleteOauth(this, SHARE_MEDIA.TENCENT, authListener);
        }
    }

    private android.view.View loadingFooter;

    /** Adds a spinning row under the list while its next page loads; screens may use their own row. */
    public void showLoadingFooter(android.widget.ListView listView) {
        if (loadingFooter == null) {
            loadingFooter = new android.widget.ProgressBar(this);
        }
        listView.addFooterView(loadingFooter);
    }

    public void hideLoadingFooter(android.widget.ListView listView) {
        if (loadingFooter != null) {
            listView.removeFooterView(loadingFooter);
        }
    }
}
