/*
 * Hosts a web page in a MyWebView under a title bar and bridges it to native screens and services.
 * onCreate registers the activity as an application-wide listener, sets up the views, then reads
 * the launching intent's extras to build and load the start URL. Refresh, cache-clear and reload
 * requests from that listener are posted to a Handler and handled there. Results from other
 * activities are routed by request code: a share-menu background, selected photos as Base64 JSON
 * for a static photo listener, a picked location for a static location listener, or else to the
 * web view. On API 19 and above with NFC enabled in config, tag dispatch is switched on while
 * resumed and off while paused. Back presses walk web history first and then may launch a
 * follow-up screen named in the extras.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.ShareMenuManager;
import unnamed.ClipboardUtil;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.WebViewListener;
import unnamed.Logger;
import unnamed.LocationCallback;
import unnamed.ScanResultSender;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.AppUtil;

/**
 * Implements WebViewListener so the application can call onRefresh, onClearCache and
 * onLogoutAndExit on this instance once onCreate has registered it under "LISTENER_WEBVIEW".
 */
public class WebViewActivity extends BaseActivity implements WebViewListener{
    protected MyWebView webView;
    private TitleView titleView;
    /**
     * Read from the "nextActivity" extra; holds either a class name or the token "main_activity"
     * and decides what onBackPressed starts once web history is used up. Empty means the activity
     * just finishes.
     */
    private String nextActivityName;

    /**
     * These page parameters start as empty strings and are overwritten by readIntentExtras; an
     * absent extra leaves the field empty, so later isEmpty checks treat it as unset.
     */
    private String title = "";
    private String shareContent = "";
    private String shareIcon = "";
    private String manageEnterCode = "";
    private String currentUrl = "";
    private String transactKey = "";
    private String hideTitle = "";
    /**
     * Created lazily on the first showShareDialog call and reused after that.
     */
    private ShareDialog shareDialog = null;


    private LinearLayout topLayout;

    /**
     * Built by initNfc and used only by onResume and onPause; they stay null when NFC setup is
     * skipped, which is why both callers check nfcAdapter for null.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;

    /**
     * Created as a field, so it is bound to the thread that constructs the activity; it holds the
     * activity only through a weak reference.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        MyApplication.getInstance().addListener("LISTENER_WEBVIEW", this);

        initViews();
        readIntentExtras();

        // The API level check and the config flag are repeated in onResume and onPause, so
        // dispatch is enabled and disabled only when it was set up here.
        if (Build.VERSION.SDK_INT >= 19) {
            if (AppConfig2.nfcEnabled) {
                initNfc();
            }
        }

    }

    /**
     * Receives the photo-selection JSON built in onActivityResult for request code 10089.
     */
    public static interface PhotoResultListener{
        public void photoResult(JSONObject jsonObject);
    }

    /**
     * Static, so a single listener is shared by every instance and stays set until replaced; with
     * none set, the photo result is dropped.
     */
    private static PhotoResultListener photoListener;

    public static void setPhotoResultListener(PhotoResultListener l) {
        photoListener = l;
    }

    /**
     * The three listener callbacks only post message codes; MessageHandler does the work, with
     * 1002 re-reading the extras and reloading, 1001 clearing web data and 1003 reloading the
     * current page.
     */
    @Override
    public void onRefresh() {
        messageHandler.sendEmptyMessage(1002);
    }

    @Override
    public void onClearCache() {
        messageHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onLogoutAndExit() {
        messageHandler.sendEmptyMessage(1003);
    }

    /**
     * Static like photoListener; receives the location JSON built for request code 10090.
     */
    private static LocationCallback locationListener;

    public static void setLocationListener(LocationCallback l){
        locationListener = l;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three branches need a successful
        // result. Any other request code, or any failed result, goes to the web view.
        if (RESULT_OK == resultCode && 10003 == requestCode) {
            // Request 10003 returns an image path under "BackgroundBitmapPath"; the share menu is
            // prepared, given that background on topLayout, then applied, in that order.
            ShareMenuManager.getInstance(this).prepare(false);
            ShareMenuManager.getInstance(this).setBackground(findViewById(R.id.topLayout),
                    data.getStringExtra("BackgroundBitmapPath"));
            ShareMenuManager.getInstance(this).apply();

        } else if (resultCode == RESULT_OK && requestCode == 10089) {
            // Builds {"status":"1","images":[{"image":...,"imageType":...}]} when images were
            // chosen, or status "0" with an empty array when the list is null or empty. Example:
            // a.jpg and b.png give status "1" and two entries typed "jpg" and "png".
            List<ImageItem> selectedImages = ImageSelection.getSelectedImages();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonAry = new JSONArray();
            try {
                if (selectedImages != null && selectedImages.size() > 0) {
                    jsonObject.put("status", "1");
                    for (int i = 0; i < selectedImages.size(); i++) {
                        JSONObject jsonObj = new JSONObject();
                        ImageItem ii = selectedImages.get(i);
                        String imagePath = ii.imagePath;
                        // encodeFileToBase64 returns null for an empty path or a read error, and
                        // org.json removes a key whose value is put as null, so such an entry has
                        // no "image" key.
                        jsonObj.put("image", encodeFileToBase64(imagePath));
                        // Takes the text after the last dot of the path as the type, so "a.jpg"
                        // gives "jpg" and "a.jpeg" gives "jpeg". A path without a dot is used
                        // whole.
                        jsonObj.put("imageType", imagePath.substring(imagePath.lastIndexOf('.') + 1));
                        jsonAry.put(jsonObj);
                    }
                } else {
                    jsonObject.put("status", "0");
                }
                jsonObject.put("images", jsonAry);
            } catch (JSONException e) {
                // On a JSONException the listener still receives whatever was put before the
                // failure.
                Logger.log("", e.toString());
            }
            if (photoListener != null)
                photoListener.photoResult(jsonObject);

        } else if (resultCode == RESULT_OK && requestCode == 10090) {
            try {
                // Missing longitude or latitude become "" so both keys are always present as
                // strings; locAddrStr gets no default, so a missing address leaves that key out.
                String longitude = data.getStringExtra("longitude");
                if(longitude == null){
                    longitude = "";
                }
                String latitude = data.getStringExtra("latitude");
                if(latitude == null){
                    latitude = "";
                }
                String locAddrStr = data.getStringExtra("locAddrStr");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
                jsonObject.put("locAddrStr", locAddrStr);
                if(locationListener != null)
                    locationListener.onLocationJsResult(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        // Locks the screen to portrait unless the config allows rotation.
        if (!AppConfig2.screenRotationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webView = (MyWebView) findViewById(R.id.webview);
        titleView = (TitleView) findViewById(R.id.title);
        webView.setTitleV(titleView);

        // Pull-to-refresh is offered only in ALL_PAGE_REFRESH mode; its spinner is stopped in
        // MessageHandler case 1002.
        if (AppConfig2.refreshMode == AppConfig2.RefreshMode.ALL_PAGE_REFRESH) {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        topLayout = (LinearLayout) findViewById(R.id.topLayout);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

    }

    /**
     * Runs from onCreate and again on every refresh (1002), so a refresh rebuilds the URL from the
     * launching extras rather than from the page now shown. Everything sits in one try block, so
     * an exception at any step skips the rest, the page load included.
     */
    private void readIntentExtras() {

        try {
            nextActivityName = getIntent().hasExtra("nextActivity") ? getIntent().getStringExtra(
                    "nextActivity")
                    : "";
            title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
            shareContent = getIntent().hasExtra("share_content") ? getIntent().getStringExtra(
                    "share_content") : "";
            shareIcon = getIntent().hasExtra("share_icon") ? getIntent().getStringExtra(
                    "share_icon") : "";
            manageEnterCode = getIntent().hasExtra("manageentercode") ? getIntent().getStringExtra("manageentercode")
                    : "";

            titleView.setTitle(title);
            webView.setAppid(getIntent().hasExtra("app_id") ? getIntent().getStringExtra("app_id") : "");

            if (getIntent().getExtras() != null) {
                // The scan icon is set whenever the intent carries any extras, but the next step
                // hides the right image in every case.
                titleView.setRightImg(R.drawable.ic_scan);
            }

            titleView.setRightImgVisible(false);

            // "currUrl" takes precedence over "url"; with neither present the URL stays empty
            // before buildUrl runs.
            if (getIntent().hasExtra("currUrl")) {
                currentUrl = getIntent().getStringExtra("currUrl");
            } else {
                currentUrl = getIntent().hasExtra("url") ? getIntent().getStringExtra("url")
                        : "";
            }

            transactKey = getIntent().hasExtra("transact_key") ? getIntent().getStringExtra(
                    "transact_key") : "";

            hideTitle = getIntent().hasExtra("hideTitle") ? getIntent().getStringExtra(
                    "hideTitle") : "";

            // With web titles disabled in config the bar is always hidden; otherwise it is hidden
            // only when hideTitle is exactly "0". Example: "1", "" or an absent extra all show it.
            if (!AppConfig2.webTitleVisible) {

                titleView.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(hideTitle) || !hideTitle.equals("0")) {

                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }

            }

            // Looks up the member by the normalized stored enter code and the bound phone number,
            // in a MemberHelper scoped to the current username. A match passes its enterid to
            // buildUrl, otherwise "" is passed, and both paths load the result.
            String username = StringUtils.normalize(MyApplication.getInstance().appPreferences
                    .getEnterCode());
            MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
            MemberData sessionMem = memberHelper.findMem(username,
                    AccountData.getInstance().getBindphonenumber());

            if (sessionMem != null) {

                currentUrl = ScanResultSender.buildUrl(
                        currentUrl, transactKey, this, manageEnterCode,
                        sessionMem.enterid);

                ScanResultSender.loadUrl(webView, currentUrl);
            } else {

                currentUrl = ScanResultSender.buildUrl(
                        currentUrl, transactKey, this, manageEnterCode, "");

                ScanResultSender.loadUrl(webView, currentUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The left button goes through onBackPressed, so web history is walked first; the second
        // left button finishes at once.
        if (id == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (id == R.id.common_title_TV_left2) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // The right button opens the web view's home page when it has one, otherwise the share
            // dialog.
            if (webView.hasHomePage())
                webView.loadHomePage();
            else
                showShareDialog();
        } else if (id == R.id.common_title_TV_right2) {
            if (webView.hasHelpUrl())
                webView.loadHelpPage();
        }
    }

    /**
     * Foreground dispatch sends matching NFC intents to this activity only while it is in front,
     * so it is enabled here and disabled in onPause before super.onPause runs.
     */
    @Override
    protected void onResume() {
        // We are resumed, so enable our foreground dispatch
        if (Build.VERSION.SDK_INT >= 19) {
            if (AppConfig2.nfcEnabled) {
                if (nfcAdapter != null)
                    nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (AppConfig2.nfcEnabled) {
                if (nfcAdapter != null)
                    nfcAdapter.disableForegroundDispatch(this);
            }
        }
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @RequiresApi
    public void initNfc() {

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP lets a tag scanned while this activity is on top reach the existing instance
        // instead of stacking a new one.
        Intent intent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Matches NDEF discovery for any MIME type at the highest priority; techLists also lets
        // NfcA tags dispatch. If addDataType throws, the error is logged and the filter is used
        // without a data type.
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType("*/*");
            filter.setPriority(Integer.MAX_VALUE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Logger.logError(AppConfig2.logTag, "MalformedMimeTypeException", e);
        }
        intentFilters = new IntentFilter[]{
                filter
        };
        techLists = new String[][]{
                new String[]{
                        NfcA.class.getName()
                }
        };
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(WebViewActivity.this);

        }

        // The title is re-read from the title bar each time the dialog opens; an empty title or
        // share content falls back to the default share text, and that fallback stays in the
        // field.
        title = titleView.getCenterValue();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.extra_share_deafult_text);
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = getString(R.string.extra_share_deafult_text);
        }
        shareDialog.setOnItemClickListener(new ShareDialog.ShareDialogListener() {

            @Override
            public void onItemClick(int id) {
                if (id == R.id.shareScreen_TV) {
                    webView.refreshWebView();
                    shareDialog.dismiss();
                } else if (id == R.id.share_TV) {
                    // Sharing checks only that the current URL is non-empty, unlike copy and
                    // open-in-browser below, which also need a full Patterns.WEB_URL match.
                    if (!TextUtils.isEmpty(webView.getCurrUrl())) {
                        shareToWechat(title, shareContent, "", webView.getCurrUrl(), shareIcon);
                    } else {
                        Toast.makeText(WebViewActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }

                    shareDialog.dismiss();

                } else if (id == R.id.copy_url_TV) {
                    // The whole URL must match, not just a part of it; on a mismatch or an empty
                    // URL the url_null toast is shown and the dialog still closes.
                    Pattern p = Patterns.WEB_URL;
                    Matcher m = p.matcher(webView.getCurrUrl());
                    boolean urlMatch = m.matches();
                    if (!TextUtils.isEmpty(webView.getCurrUrl()) && urlMatch) {
                        ClipboardUtil.copy(WebViewActivity.this, webView.getCurrUrl());
                        Toast.makeText(WebViewActivity.this, getString(R.string.copy_url_success), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(WebViewActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }

                    shareDialog.dismiss();

                } else if (id == R.id.open_in_browser_TV) {
                    Pattern p = Patterns.WEB_URL;
                    Matcher m = p.matcher(webView.getCurrUrl());
                    boolean urlMatch = m.matches();
                    if (!TextUtils.isEmpty(webView.getCurrUrl()) && urlMatch) {
                        // Hands the current URL to whatever app handles ACTION_VIEW for it.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(webView.getCurrUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WebViewActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }

                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.show(topLayout);
    }

    /**
     * Follows the same prepare, share, apply sequence as the background change in
     * onActivityResult, anchored on topLayout; the title, subtitle, URL and icon come from the
     * dialog's fields and the web view.
     */
    public void shareToWechat(String title, String subtitle, String account, String url, String icon) {
        ShareMenuManager.getInstance(this).prepare(false);
        ShareMenuManager.getInstance(this).share(findViewById(R.id.topLayout), "", title, subtitle, account, "", url, icon,
                false, 18);
        ShareMenuManager.getInstance(this).apply();
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; a Throwable from any cleanup step is printed and skips the
        // steps after it.
        try {
            super.onDestroy();
            ShareMenuManager.release();
            topLayout.removeAllViews();
            webView.clearWebData();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in order: the chrome helper may consume it, then web history is
        // walked, and only then does the activity leave.
        if (webView.webChromeHelper.handleBackPressed()) {
            return;
        }
        if (webView.canGoBack()) {
            webView.handleBackPress();
        } else {
            // Once history is used up, "main_activity" goes through goToMainActivity, and the
            // GestureLockSetActivity name starts that class with "first" set to true. Any other
            // name must resolve with Class.forName, but the launcher intent from AppUtil is what
            // gets started.
            if (!TextUtils.isEmpty(nextActivityName)) {
                try {
                    if (nextActivityName.equals("main_activity")) {// 通过字段判断是否需要跳回主页
                        goToMainActivity();
                    } else {
                        Intent nextIntent = new Intent(WebViewActivity.this, Class.forName(nextActivityName));
                        if (nextActivityName.equals("com.ralreno.oncon.activity.GestureLockSetActivity")) {

                            nextIntent.putExtra("first", true);
                            copyExtrasTo(nextIntent);
                            startActivity(nextIntent);
                        } else {

                            nextIntent = AppUtil.createLauncherIntent(WebViewActivity.this);
                            copyExtrasTo(nextIntent);
                            startActivity(nextIntent);
                        }
                    }

                } catch (Exception e) {
                    // A class that cannot be loaded is only logged; nothing is started, but the
                    // activity still finishes below.
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }

            // Runs on every path once history is used up, whether or not another screen was
            // started.
            finish();
        }
    }

    private void goToMainActivity() {
        // Starts the main screen with the forwarded extras, then finishes; any exception from
        // finish is ignored.
        Intent intent = AppUtil.createMainIntent(WebViewActivity.this);
        copyExtrasTo(intent);
        startActivity(intent);

        try {
            finish();
        } catch (Exception e) {

        }

    }

    /**
     * 将文件转成base64 字符串
     *
     * @param path 文件路径
     */
    private String encodeFileToBase64(String path) {
        InputStream in = null;
        try {
            // A null or empty path returns null before any stream is opened; the finally block
            // then has nothing to close.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            in = new FileInputStream(path);
            // The buffer is sized from available() and filled by one read. NO_WRAP keeps the
            // Base64 text free of line breaks so it sits as one JSON string value.
            byte[] data = new byte[in.available()];
            in.read(data);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Forwards only these three string extras, each only when this activity's intent has it, to
     * whatever onBackPressed or goToMainActivity starts.
     */
    private void copyExtrasTo(Intent intent) {
        if (getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag",
                    getIntent().getStringExtra("menu_tag"));
        }

        if (getIntent().hasExtra("encryptInfo")) {
            intent.putExtra("encryptInfo",
                    getIntent().getStringExtra("encryptInfo"));
        }

        if (getIntent().hasExtra("video_conf_roomid")) {
            intent.putExtra("video_conf_roomid",
                    getIntent().getStringExtra("video_conf_roomid"));
        }

    }

    class MessageHandler extends Handler {
        WeakReference<WebViewActivity> activityRef;

        MessageHandler(WebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity comes from the weak reference; the codes matched below are the ones
            // posted by onRefresh, onClearCache and onLogoutAndExit.
            WebViewActivity activity = activityRef.get();
            switch (msg.what) {
                case 1002: // reload the page from the intent extras
                    activity.readIntentExtras();
                    // Stops the pull-to-refresh indicator after the reload has been started; both
                    // references are checked for null first.
                    if (activity.webView != null && activity.webView.pullRefreshView != null) {
                        activity.webView.pullRefreshView.onRefreshComplete();
                    }
                    break;
                case 1001: // clear web view databases, history and cache
                    try {
                        // Deletes the two named databases from the app's database directory, then
                        // clears history and the cache, disk files included; any Throwable is
                        // printed and the remaining steps are skipped.
                        activity.deleteDatabase("webview.db");
                        activity.deleteDatabase("webviewCache.db");
                        activity.webView.webView.clearHistory();
                        activity.webView.webView.clearCache(true);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                case 1003: // reload the current page
                    if (activity.webView != null) {
                        // Reloads the page currently shown, unlike 1002, which rebuilds the URL
                        // from the extras.
                        activity.webView.webView.reload();
                    }
                    break;

            }
        }
    }

}
