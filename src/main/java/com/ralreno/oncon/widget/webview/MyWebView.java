/*
 * A LinearLayout that wraps a pull-to-refresh web view with a progress bar and two failure panels.
 * It drives page loading, pull-to-refresh modes, fullscreen video and the title bar icons through
 * listeners set on the WebViewUI and the WebChromeHelper. Load errors are posted to
 * messageHandler, which swaps the web content for one of the panels; network changes, the retry
 * button and back presses swap it back. Back handling steps through a copy of the history and
 * finishes the host Activity according to AppConfig2. File chooser results reach
 * handleActivityResult, which answers the callbacks held in webChromeHelper and then clears them.
 */
package com.ralreno.oncon.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshWebView;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.CacheCleaner;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;
import unnamed.QuitDialog;
import unnamed.ScanResultSender;
import unnamed.StringUtils;
import unnamed.WebChromeHelper;

/**
 * Registers itself in NetworkChangeReceiver's static listener list when it is built, and leaves
 * that list only in clearWebData. Several methods cast getContext() to Activity, so the view must
 * be inflated with an Activity context.
 */
public class MyWebView extends LinearLayout implements NetworkChangeReceiver.NetworkChangeListener {
    private View rootView;
    public WebViewUI webView;
    public PullToRefreshWebView pullRefreshView;
    public ProgressBar progressBar;
    public CustomWebTitleView customTitleView;
    private TitleView titleView;
    /**
     * This value is copied into the web view and its Jsapi only inside setmCustomWebTitleV, so it
     * must be set before that call to have any effect.
     */
    public boolean alwaysShowRight = false;
    public WebChromeHelper webChromeHelper;

    public static int sViewCount = 0;

    /**
     * The empty layout is shown for a load error while some network is connected, and the error
     * layout when none is. The retry button, a back press and a network change hide both again.
     */
    private RelativeLayout networkEmptyLayout, networkErrorLayout;

    private NetworkInfoHelper networkChecker;

    /**
     * Holds the elapsedRealtime of the last "press again to quit" toast. Because it starts at 0,
     * the first back press on the root page always shows the toast, as long as the device has been
     * up for more than 3000 ms.
     */
    private long mExitTime = 0;

    /**
     * Every constructor calls super and then initView, so each inflation path ends up with the
     * same wiring.
     */
    public MyWebView(Context context) {
        super(context);
        initView();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(21)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates widget_mywebview into this view and looks up its children. It then connects the
     * dialog, the chrome helper and the WebViewUI listeners. The click listeners read webView and
     * pullRefreshView only when clicked, so it does not matter that those fields are assigned
     * further down in this method.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.widget_mywebview, this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbar);
        networkChecker = new NetworkInfoHelper(getContext());
        // From here on the receiver's broadcasts call onNetworkChanged. The view stays in the
        // static list until clearWebData removes it.
        NetworkChangeReceiver.listeners.add(this);
        networkEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.network_Empty_Layout);
        networkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.network_Error_Layout);
        TextView openNetworkSetting = (TextView) rootView.findViewById(R.id.open_Network_Setting);
        TextView refreshWeexPage = (TextView) rootView.findViewById(R.id.refresh_Weex_Page);
        openNetworkSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen, not the general network settings.
                getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        refreshWeexPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the page and shows the web content again. The title view is then hidden
                // unless it is fixed, which undoes the title change that messageHandler makes when
                // it shows an error panel.
                webView.reload();
                networkErrorLayout.setVisibility(View.GONE);
                networkEmptyLayout.setVisibility(View.GONE);
                pullRefreshView.setVisibility(View.VISIBLE);
                if (!AppConfig2.titleViewFixed) {
                    if (null != titleView && titleView.getVisibility() == View.VISIBLE)
                        titleView.setVisibility(View.GONE);
                }
            }
        });
        // The dialog text depends on AppConfig2.showQuitDialogExtraView: with the extra view the
        // dialog_message string is used, otherwise confirm_to_quit.
        quitDialog = new QuitDialog(getContext());
        if (AppConfig2.showQuitDialogExtraView) {
            quitDialog.setExtraViewVisibility(VISIBLE);
            quitDialog.setMessage(R.string.dialog_message);
        } else {
            quitDialog.setExtraViewVisibility(GONE);
            quitDialog.setMessage(R.string.confirm_to_quit);
        }
        quitDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // handleBackPress shows this dialog only when the web view cannot go back, so
                // goBack(true) here normally finishes the Activity.
                goBack(true);

            }
        });

        quitDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        pullRefreshView = (PullToRefreshWebView) rootView.findViewById(R.id.wv_pull_refresh_scrollview);
        // The WebViewUI is the refreshable child of the pull-to-refresh container, not a
        // separately inflated view. The chrome helper receives the progress bar so it can report
        // loading progress.
        webView = (WebViewUI) pullRefreshView.getRefreshableView();
        webChromeHelper = new WebChromeHelper(getContext(), webView, progressBar);

        // For Video
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.widget_mywebview_loading_video, null);
        // The chrome helper gets the normal content layout, the video container and a loading
        // view, which it uses when the page requests fullscreen video.
        webChromeHelper.setNonVideoLayout(nonVideoLayout);
        webChromeHelper.setVideoLayout(videoLayout);
        webChromeHelper.setLoadingView(loadingView);
        webChromeHelper.setFullscreenListener(new WebChromeHelper.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean into) {
                // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and, from API
                // 14, the low-profile system UI. Leaving it clears both flags and restores visible
                // system UI. The window attributes are read, changed and written back so that
                // other flags keep their values.
                if (into) {
                    WindowManager.LayoutParams attrs = ((Activity)getContext()).getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity)getContext()).getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else {
                    final WindowManager.LayoutParams attrs = ((Activity)getContext()).getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity)getContext()).getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(webChromeHelper);

        webView.errorListener = new WebViewUI.OnReceivedErrorListener() {
            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                // Both callbacks stop loading and post the same message, so the panel switch
                // happens inside messageHandler. They also end the refresh animation, which would
                // otherwise stay visible after a failed pull-to-refresh.
                view.stopLoading();
                Message message = messageHandler.obtainMessage();
                message.what = MESSAGE_WHAT_SHOW_ERROR_PAGE_THROUGH_HTTP_ERROR;
                messageHandler.sendMessage(message);
                pullRefreshView.onRefreshComplete();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest,
                          WebResourceResponse webResourceResponse) {
                view.stopLoading();
                Message message = messageHandler.obtainMessage();
                message.what = MESSAGE_WHAT_SHOW_ERROR_PAGE_THROUGH_HTTP_ERROR;
                messageHandler.sendMessage(message);
                pullRefreshView.onRefreshComplete();
            }
        };

        webView.pageStartedListener = new WebViewUI.OnPageStartedListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page with an empty URL turns pull-to-refresh off while it loads.
                if (TextUtils.isEmpty(url)) {
                    pullRefreshView
                            .setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        };

        webView.pageFinishedListener = new WebViewUI.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When history allows going back, the back and home icons are shown. Refreshing is
                // disabled for MAIN_PAGE_REFRESH and DISABLE_ALL_REFRESH, so under
                // MAIN_PAGE_REFRESH only the root page can be pulled. On the root page the icons
                // are hidden and MAIN_PAGE_REFRESH enables PULL_FROM_START. Any other refresh mode
                // leaves the current mode unchanged in both branches.
                if (view.canGoBack() == true) {
                    if (customTitleView != null) {
                        customTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
                        customTitleView.setLeftViewTVOfLeftLLImg(R.drawable.ic_web_home);
                    }

                    if (TextUtils.isEmpty(url)) {
                        pullRefreshView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    } else if (AppConfig2.refreshMode == AppConfig2.RefreshMode.MAIN_PAGE_REFRESH
                            || AppConfig2.refreshMode == AppConfig2.RefreshMode.DISABLE_ALL_REFRESH) {
                        pullRefreshView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    if (customTitleView != null) {
                        customTitleView.setLeftViewImgOfLeftLLVisible(false);
                        customTitleView.setLeftViewTVOfLeftLLVisible(false);
                    }
                    if (TextUtils.isEmpty(url)) {
                        pullRefreshView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    } else if (AppConfig2.refreshMode == AppConfig2.RefreshMode.MAIN_PAGE_REFRESH) {
                        pullRefreshView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else if (AppConfig2.refreshMode == AppConfig2.RefreshMode.DISABLE_ALL_REFRESH) {
                        pullRefreshView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }
        };

        webView.loadFinishedListener = new WebViewUI.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                // Ends the pull-to-refresh animation once loading completes.
                pullRefreshView.onRefreshComplete();
            }
        };
    }

    /**
     * Request 1001 and request 1002 both answer a pending file chooser callback held by
     * webChromeHelper; all other request codes are ignored. Each callback is set to null after it
     * has been answered, so a later result cannot answer it a second time. Before Lollipop the
     * single-Uri uploadMessage is used; from Lollipop on, the Uri-array uploadMessages is used.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (null == webChromeHelper.uploadMessage) {
                    return;
                }
                // A canceled result or an intent without data yields null here.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

                // An OK result that carries no intent is taken to be a camera capture saved at
                // cameraFilePath. The file is used only if it exists, and a media scan broadcast
                // is sent for it.
                if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(webChromeHelper.cameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                webChromeHelper.uploadMessage.onReceiveValue(result);
                webChromeHelper.uploadMessage = null;
            } else {
                handleLollipopFileResult(requestCode, resultCode, data);
            }

        } else if (requestCode == 1002) {
            // Returns at once when neither kind of callback is pending.
            if (null == webChromeHelper.uploadMessage && null == webChromeHelper.uploadMessages) {
                return;
            }
            Uri results = null;

            if (data != null && resultCode == Activity.RESULT_OK) {
                results = data.getData();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (webChromeHelper.uploadMessage != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        webChromeHelper.uploadMessage.onReceiveValue(results);
                        webChromeHelper.uploadMessage = null;
                    } else {
                        // On cancel the single-Uri callback gets Uri.EMPTY instead of null.
                        webChromeHelper.uploadMessage.onReceiveValue(Uri.EMPTY);
                        webChromeHelper.uploadMessage = null;
                    }
                }

                return;
            }

            if (webChromeHelper.uploadMessages != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // Delivers a one-element array on OK and an empty array on cancel.
                    webChromeHelper.uploadMessages.onReceiveValue(new Uri[]{results});
                    webChromeHelper.uploadMessages = null;
                } else {
                    webChromeHelper.uploadMessages.onReceiveValue(new Uri[]{});
                    webChromeHelper.uploadMessages = null;
                }

            }
        }
    }

    /**
     * Handles only request 1001. Canceling passes null to the callback. An OK result without an
     * intent yields the camera file Uri, without checking that the file exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleLollipopFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (null == webChromeHelper.uploadMessages) {
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    File cameraFile = new File(webChromeHelper.cameraFilePath);
                    results = new Uri[]{Uri.fromFile(cameraFile)};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    // When several items are picked, the ClipData gives one Uri per item; for
                    // example, three picked files give an array of length 3. A non-null data
                    // string then replaces that array with a single parsed Uri.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            webChromeHelper.uploadMessages.onReceiveValue(results);
            webChromeHelper.uploadMessages = null;
        }
    }

    public boolean canGoBack() {
        // 此处不考虑跨域与重定向问题
        return webView.canGoBack();
    }

    /**
     * Uses a copied back/forward list, so every index below refers to the history as it was before
     * moving. If the index is 2 or more and the current URL equals the previous entry,
     * ScanResultSender.findBackStep picks the target. A result equal to cidx means there is
     * nowhere earlier to go: the Activity may finish and entry 0 supplies the title. Otherwise the
     * view moves back idx2goBackTo + 1 entries.
     */
    public void goBack(boolean finishActivityIfCanNotGoBackAnyMore) {
        try {
            if (webView.canGoBack()) {
                WebBackForwardList wbfl = webView.copyBackForwardList();
                int cidx = wbfl.getCurrentIndex();
                System.out.println("cidx======" + cidx);
                int returnedIdx = -1;
                if (cidx >= 2) {
                    String currUrl = wbfl.getCurrentItem().getUrl();
                    if (currUrl.equals(wbfl.getItemAtIndex(cidx - 1)
                            .getUrl())) {
                        System.out.println("wbfl.getCurrentItem().getUrl()" + wbfl.getCurrentItem().getUrl());
                        System.out.println("wbfl.getItemAtIndex(cidx - 1).getUrl())" + wbfl.getItemAtIndex(cidx - 1).getUrl());
                        int idx2goBackTo = ScanResultSender.findBackStep(cidx, wbfl);
                        if (idx2goBackTo == cidx) {
                            if (finishActivityIfCanNotGoBackAnyMore) {
                                ((Activity) getContext()).finish();
                            }
                            returnedIdx = 0;
                        } else {
                            webView.goBackOrForward(-(idx2goBackTo + 1));
                            returnedIdx = cidx - idx2goBackTo;
                        }
                    } else {
                        // With distinct URLs it moves back one entry, and the title comes from the
                        // previous entry. For example, at cidx 3 the title is read from index 2.
                        webView.goBack();
                        returnedIdx = cidx - 1;
                    }
                } else {// cidx<=1
                    webView.goBack();
                    returnedIdx = cidx - 1;
                }
                // Title updates are driven by returnedIdx; both the custom title and the plain
                // title view receive the stored title of that history entry.
                if (returnedIdx >= 0) {
                    WebHistoryItem whi = wbfl.getItemAtIndex(returnedIdx);
                    if (customTitleView != null) {
                        customTitleView.centerTextView.setVisibility(View.VISIBLE);
                        customTitleView.centerTextView.setText(StringUtils.toDisplayText(whi.getTitle()));
                    }

                    if (titleView != null) {
                        titleView.setTitle(StringUtils.toDisplayText(whi.getTitle()));
                    }

                }
            } else if (finishActivityIfCanNotGoBackAnyMore) {
                ((Activity) getContext()).finish();
            }
        } catch (Throwable t) {
            // Logging has its own try block, so a failure while logging still lets the Activity
            // finish when asked to.
            try {
                Logger.logError(AppConfig2.logTag, t.getMessage(), t);
            } catch (Throwable tTemp1) {
                tTemp1.printStackTrace();
            }
            if (finishActivityIfCanNotGoBackAnyMore) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Calls yxAndroidBackBtnClick in the page. Below KitKat it uses a javascript: URL; from KitKat
     * on it uses evaluateJavascript with no result callback, so any return value is discarded.
     */
    public void notifyBackButtonClick() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:yxAndroidBackBtnClick()");
        } else {
            webView.evaluateJavascript("javascript:yxAndroidBackBtnClick()", null);
        }
    }

    /**
     * AppConfig2.finishAction decides how leaving the root page is confirmed. FINISH_WITH_NOTHING
     * finishes at once, FINISH_WITH_DIALOG shows the quit dialog unless it is already showing, and
     * FINISH_WITH_TOAST needs a second press. With backFinishEnabled false, goBack(false) never
     * finishes the Activity.
     */
    public void handleBackPress() {
        try {
            if (AppConfig2.backFinishEnabled) {
                if (AppConfig2.finishAction == AppConfig2.FinishAction.FINISH_WITH_NOTHING) {
                    goBack(true);
                } else if (AppConfig2.finishAction == AppConfig2.FinishAction.FINISH_WITH_DIALOG) {
                    if (webView.canGoBack() == true) {
                        goBack(true);
                    } else if (!quitDialog.isShowing()) {
                        quitDialog.show();
                    }
                } else if (AppConfig2.finishAction == AppConfig2.FinishAction.FINISH_WITH_TOAST) {
                    if (webView.canGoBack() == true) {
                        goBack(true);
                    } else {
                        // A toast press at 10000 ms stores 10000. A press at 12000 ms gives 2000,
                        // which is within 3000, so the Activity finishes. A press at 14500 ms
                        // instead gives 4500 and shows the toast again.
                        long time = SystemClock.elapsedRealtime() - mExitTime;
                        if (time > 3000) {
                            Toast.makeText(((Activity) getContext()),
                                    R.string.click_again_quit,
                                    Toast.LENGTH_LONG).show();
                            mExitTime = SystemClock.elapsedRealtime();

                        } else if (time <= 3000) {
                            goBack(true);
                        }
                    }
                }
            } else {
                goBack(false);
            }
            // Runs after every branch, even when only the dialog or the toast was shown, so any
            // error panel always gives way to the web content.
            networkEmptyLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            pullRefreshView.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    /**
     * The app id is stored on the web view's Jsapi object.
     */
    public void setAppid(String appId) {
        webView.getJsapi().mAppId = appId;
    }

    public boolean hasHomePage() {
        // True only when the Jsapi reports a non-empty home page URL. loadHomePage passes that URL
        // through without checking it.
        if (!TextUtils.isEmpty(webView.getJsapi().getHomePage())) {
            return true;
        }
        return false;
    }

    public void loadHomePage() {
        ScanResultSender.loadUrl(webView, webView.getJsapi().getHomePage());
    }

    /**
     * Same test as hasHomePage, applied to the Jsapi help URL.
     */
    public boolean hasHelpUrl() {
        if (!TextUtils.isEmpty(webView.getJsapi().getHelpUrl())) {
            return true;
        }
        return false;
    }

    public void loadHelpPage() {
        ScanResultSender.loadUrl(webView, webView.getJsapi().getHelpUrl());
    }

    public String getCurrUrl() {
        // Returns the URL tracked in the WebViewUI field, not the value of WebView.getUrl.
        return webView.currentUrl;
    }

    /**
     * Shares one TitleView with the chrome helper and the Jsapi. messageHandler and the retry
     * button also toggle its visibility.
     */
    public void setTitleV(TitleView titleView) {

        this.titleView = titleView;
        webChromeHelper.titleView = titleView;
        webView.getJsapi().setmTitleView(titleView);
    }

    /**
     * Shares the custom title view with the chrome helper and the Jsapi, and pushes the current
     * alwaysShowRight value to both the web view and the Jsapi.
     */
    public void setmCustomWebTitleV(CustomWebTitleView customWebTitleView) {
        this.customTitleView = customWebTitleView;
        webChromeHelper.customTitleView = customWebTitleView;
        webView.getJsapi().setmCustomWebTitleView(customWebTitleView);
        webView.rightAlwaysShown = alwaysShowRight;
        webView.getJsapi().rightAlwaysShown = alwaysShowRight;
    }

    @RequiresApi
    public void resumeWebView() {
        // Forwards the host's lifecycle to the web view. Pausing and resuming are up to the
        // caller.
        webView.onResume();
    }

    @RequiresApi
    public void pauseWebView() {
        webView.onPause();
    }

    // 清空H5的WebView缓存
    public void clearWebData() {
        // Unless keepWebCache is set, it deletes the two WebView databases and then empties this
        // layout, clears history and cache, and loads about:blank. Each group sits in its own try
        // block, so a failed database delete does not skip the web view cleanup.
        if (!AppConfig2.keepWebCache) {
            try {

                getContext().deleteDatabase("webview.db");
                getContext().deleteDatabase("webviewCache.db");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // When cookies are cleared, the cookie string held in AppConfig2 is reset to "" and the
        // web caches are cleared through the application context.
        if (AppConfig2.clearCookiesOnExit) {
            CacheCleaner.clearCookies();
            AppConfig2.cachedCookie = "";
            CacheCleaner.clearWebCaches(MyApplication.getInstance());
        }
        // Removed from the listener list in every case, so after this call network changes no
        // longer reload this view.
        NetworkChangeReceiver.listeners.remove(this);
    }

    public void refreshWebView() {
        // Delegates to WebViewUI.refreshPage.
        webView.refreshPage();
    }

    /**
     * Built and given its texts and buttons in initView, and shown by handleBackPress.
     */
    QuitDialog quitDialog;

    /**
     * The only message code that messageHandler acts on; any other code is ignored.
     */
    protected static final int MESSAGE_WHAT_SHOW_ERROR_PAGE_THROUGH_HTTP_ERROR = 3016;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view. Field
     * initializers run before the constructor body, so the handler already exists when initView
     * sets up the error listeners that post to it.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_WHAT_SHOW_ERROR_PAGE_THROUGH_HTTP_ERROR:
                        // 需要展示error页面
                        pullRefreshView.setVisibility(GONE);

                        // NetworkInfoHelper decides which panel appears: the empty layout if any
                        // network is connected, the error layout if not. The title view is shown
                        // again unless it is fixed, so the error panel gets a title bar.
                        if (networkChecker.isAnyNetworkConnected()) {
                            networkEmptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            networkErrorLayout.setVisibility(View.VISIBLE);
                        }
                        if (!AppConfig2.titleViewFixed) {
                            if (null != titleView && titleView.getVisibility() == View.GONE)
                                titleView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                Logger.logError(AppConfig2.logTag, t.getMessage(), t);
            }
        }
    };

    /**
     * Any change, including a switch to no network, hides both panels and reloads. netType is not
     * read.
     */
    @Override
    public void onNetworkChanged(int netType) {
        networkEmptyLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.VISIBLE);
        webView.reload();
    }

}
