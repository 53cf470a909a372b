/*
 * Shows a tab page in a web view, set up from a skin button passed in the fragment arguments: the
 * tab either opens a link with account parameters added or launches a web app by id. Setup is
 * lazy: initTab runs once, the first time the view exists and the tab is visible, and later
 * visibility or resume only reloads when the skin button asks for it. App sync, web view and local
 * broadcast callbacks are registered in onCreate, removed in onDestroy, and turned into TabHandler
 * messages that clear web data, re-apply the skin config or reload the page.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.lang.ref.WeakReference;

/**
 * 以WebView承载内容的Tab页
 */
public class WebTabFragment extends SkinnedTitleFragment implements WebAppSync.Listener, DataCallback, WebViewListener, OnNotiReceiver.NotiListener {
    /**
     * Set by bindViews during initTab, so it stays null until the tab has first been shown.
     */
    public MyWebView webView;
    OnNotiReceiver notiReceiver;
    /**
     * Anchor for the scan popup; its children are removed in onDestroy.
     */
    private LinearLayout topLayout;

    private AppCenterManager urlLoader;
    private AppCenterMenuPopup popupMenu;
    private View rootView;
    private Activity activity;

    private String tabUrl;
    private String title;

    /**
     * Set once initTab has run, after which becoming visible reloads instead of setting up again.
     */
    private boolean loaded = false;
    /**
     * True once rootView is inflated; loadWhenVisible needs it together with visibleToUser.
     */
    private boolean viewCreated = false;
    protected boolean visibleToUser;

    /**
     * Messages run on the looper of the thread that created the fragment, so callbacks from other
     * threads do their web view work there.
     */
    private TabHandler handler = new TabHandler(this);

    class TabHandler extends Handler {
        WeakReference<WebTabFragment> ref;

        TabHandler(WebTabFragment instance) {
            ref = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            WebTabFragment fragment = ref.get();
            switch (msg.what) {
                // Logout deletes the web view databases and clears history and cache; any failure
                // is printed and ignored.
                case LogOut:
                    try {
                        fragment.getContext().deleteDatabase("webview.db");
                        fragment.getContext().deleteDatabase("webviewCache.db");
                        fragment.webView.webView.clearHistory();
                        fragment.webView.webView.clearCache(true);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                    break;
                // Runs loadSkinConfig again, which loads the tab's link or web app anew, then ends
                // any pull-to-refresh in progress.
                case LoadWhenVisible:
                    //需要reload
                    fragment.loadSkinConfig();
                    if (fragment.webView != null && fragment.webView.pullRefreshView != null) {
                        fragment.webView.pullRefreshView.onRefreshComplete();
                    }
                    break;
                // Reloads the current page without rebuilding its URL.
                case ForceLoad:
                    //需要reload
                    if (fragment.webView != null) {
                        fragment.webView.webView.reload();
                    }
                    break;
            }
        }
    }

    ;

    public WebTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Each registration here must match a removal in onDestroy that uses the same key.
        MyApplication.getInstance().addListener("LISTENER_SYNC_WEB_APP", this);
        MyApplication.getInstance().addListener("LISTENER_WEBVIEW", this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_MYENTER_CHANGEED");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
        // Local broadcasts with this action reach finishNoti, which queues a skin reload.
        AppUtil.registerLocalReceiver(activity, notiReceiver, intentFilter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView is reused when the view is created again; it is first detached from its
        // old parent, because a view that already has a parent cannot be added to another.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_tab_web, container, false);
            viewCreated = true;
        }
        // Resize mode shrinks the window when the soft keyboard opens instead of panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    /**
     * 设置是否显示到用户
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible runs the lazy load; becoming hidden calls the onTabHidden hook, which
        // does nothing here.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            dismissPopup();
        } else {
            visibleToUser = false;
            onTabHidden();  //切换了  hide;
        }
    }

    protected void dismissPopup() {
        this.loadWhenVisible();
    }

    /**
     * 初始化视图、标题点击事件及皮肤配置.
     */
    private void initTab() {
        // Views must be bound and urlLoader created before loadSkinConfig, which sets the title
        // text, loads into webView and may open a web app through urlLoader.
        bindViews(rootView);
        urlLoader = new AppCenterManager(getActivity());
        this.bindTitleClicks();
        this.loadSkinConfig();
    }

    /**
     * 视图已创建且对用户可见时执行.
     * <p>首次只初始化一次, 之后按皮肤按钮配置决定是否reload webview</p>
     */
    protected void loadWhenVisible() {
        // Both flags are needed because the visibility hint can arrive before onCreateView;
        // onResume calls this again, so whichever event comes last starts setup. The first visible
        // call runs initTab; later ones reload only when needRefresh is true.
        if (viewCreated && visibleToUser) {
            if (loaded) {
                if (webView != null &&
                        skinButton != null && skinButton.needRefresh) {
                    webView.webView.reload();
                }
            } else {
                this.initTab();
                loaded = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Teardown failures are logged, and the flags below are reset either way.
            if (webView != null) {
                webView.clearWebData();
            }
            MyApplication.getInstance().removeListener("LISTENER_SYNC_WEB_APP", this);
            MyApplication.getInstance().removeListener("LISTENER_WEBVIEW", this);
            AppUtil.unregisterLocalReceiver(activity, notiReceiver);
            if (topLayout != null) {
                topLayout.removeAllViews();
            }
        } catch (Throwable tr) {
            Logger.e(AppConfig2.logTag, tr.getMessage(), tr);
        }
        loaded = false;
        viewCreated = false;
    }

    public void bindViews(View rootView) {
        titleView = (CustomWebTitleView) rootView.findViewById(R.id.title);
        // AppConfig2 flags decide whether the title shows, whether pull-to-refresh starts from the
        // top or is off, and whether the NFC icon goes on the title's right.
        if (!AppConfig2.showTitle) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        webView = (MyWebView) rootView.findViewById(R.id.tab_webview);
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        webView.alwaysShowRight = true;
        webView.setmCustomWebTitleV(titleView);
        if (AppConfig2.refreshMode == AppConfig2.RefreshMode.ALL_PAGE_REFRESH) {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            webView.pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (AppConfig2.nfcEnabled) {
            titleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        }
        webView.pullRefreshView.getMode().name();
    }

    public void loadSkinConfig() {
        try {
            // Any exception in this block is printed and swallowed, leaving whatever was already
            // set in place.
            skinConfig = (SkinConfig) SerializableFileStore.loadObject(SkinLoader.SKIN_DIR, MyApplication.getInstance());
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Without arguments or this skin button, nothing is loaded.
                skinButton = (SkinButtonBean) bundle.get("skinparserbuttonbean");
                if (skinButton != null) {
                    title = skinButton.title;
                    // The title field only decides visibility; the text shown is looked up through
                    // the resource name in titleResName.
                    if (!StringUtils.isEmpty(title)) {
                        titleView.centerTextView.setVisibility(View.VISIBLE);
                        String viewIdTitle = ResourceLookup.getStringByName(activity, skinButton.titleResName);
                        titleView.centerTextView.setText(viewIdTitle);
                    }
                    if (PageActionTypes.LINK_TYPE.equals(skinButton.type)) {
                        tabUrl = skinButton.url;
                        if (!StringUtils.isEmpty(tabUrl)) {
                            // 拼接参数后加载链接;
                            String entrId = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
                            MemberHelper memberDB = new MemberHelper(AccountData.getInstance().getUsername());
                            MemberData memberData = memberDB.findMem(entrId,
                                    AccountData.getInstance().getBindphonenumber());
                            if (memberData != null) {
                                String bizObject = skinButton.bizObject;
                                if (!TextUtils.isEmpty(bizObject)) {
                                    tabUrl = ScanResultSender.buildUrl(tabUrl, bizObject, getActivity(),
                                            "", memberData.enterid);
                                } else {
                                    tabUrl = ScanResultSender.buildUrl(tabUrl, "", getActivity(),
                                            "", memberData.enterid);
                                }
                                ScanResultSender.loadUrl(webView, tabUrl);
                            } else {
                                tabUrl = ScanResultSender.buildUrl(tabUrl, "",
                                        getActivity(), "", "");
                                ScanResultSender.loadUrl(webView, tabUrl);
                            }
                        }
                    } else if (PageActionTypes.WEBAPP_TYPE.equals(skinButton.type)) {
                        // 加载传过来的一个应用;
                        String webapp = skinButton.webapp;
                        if (!TextUtils.isEmpty(webapp)) {
                            // Web app tabs open the given app id in the web view through
                            // urlLoader.
                            urlLoader.openAppById(getActivity(), webView.webView, webapp);
                        }
                    }
                    String c = skinButton.skinPage;
                    // The skin page named by the button is applied after loading, whatever the
                    // type.
                    applySkinPage(skinConfig, c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindTitleClicks() {
        // All six title areas send their clicks to this fragment's onClick.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLLeft).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLCenter).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Center_Txt).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.loadWhenVisible();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The far-right slot opens the scan menu when NFC is on; otherwise it calls
        // onSkinButtonClick with its own type, like the other two right slots.
        if (id == R.id.yxTitle_Right_LL_RLRight) {
            if (AppConfig2.nfcEnabled) {
                showScanMenu();
            } else {
                onSkinButtonClick(PageActionTypes.TYPE_3);
            }
        } else if (id == R.id.yxTitle_Right_LL_RLLeft) {
            onSkinButtonClick(PageActionTypes.TYPE_1);
        } else if (id == R.id.yxTitle_Right_LL_RLCenter) {
            onSkinButtonClick(PageActionTypes.TYPE_2);
        } else if (id == R.id.yxTitle_Left_LL_RL) {
            // The left icon goes back one page; the left text goes back again and again until no
            // history remains.
            webView.handleBackPress();
        } else if (id == R.id.yxTitle_Left_LL_TV) {
            while (webView.canGoBack())
                webView.handleBackPress();
        } else if (id == R.id.yxTitle_Center_Txt) {
            // Tapping the title starts a pull refresh unless AppConfig2 turns this off.
            if (!AppConfig2.disableTitleRefresh) {
                webView.pullRefreshView.setRefreshing();
            }
        }
    }

    private void showScanMenu() {
        // The popup is created once and reused, but its listener is replaced on every call.
        if (popupMenu == null) {
            popupMenu = new AppCenterMenuPopup(getActivity());
        }
        popupMenu.setOnMenuItemClickListener(new AppCenterMenuPopup.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int id) {
                // Scan logs an analytics event before opening the capture screen; chip opens the
                // NFC mall page in a web view activity with its localized title. Both close the
                // popup.
                if (id == R.id.scan_TV) {
                    AnalyticsAgent.logEventCode(MyApplication.getInstance(),
                            AppConstants.EVENT_SCAN, null, null);
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                    popupMenu.dismiss();
                } else if (id == R.id.chip_TV) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", AppConfig2.nfcMallUrl);
                    Logger.d(AppConfig2.logTag, "url: ===== " + AppConfig2.nfcMallUrl);
                    intent.putExtra("title", getActivity().getResources().getString(R.string.nfc_title));
                    getActivity().startActivity(intent);
                    popupMenu.dismiss();
                }

            }
        });
        // Shows the popup anchored to topLayout, or hides it if it is already showing.
        popupMenu.togglePopup(topLayout);
    }

    @Override
    public void finishNoti(String intent) {
        super.finishNoti(intent);
        // Only the enterprise-change notice queues a reload; other notices reach only the
        // superclass.
        if ("ONCON_MYENTER_CHANGEED".equals(intent)) {
            handler.sendEmptyMessage(LoadWhenVisible);
        }
    }

    protected void onTabHidden() {
        //离开TAB
    }

    @Override
    public void onSyncStart() {
        // Sync start, sync stop and onDataLoaded all queue the same skin reload, so each event
        // loads the tab again.
        handler.sendEmptyMessage(LoadWhenVisible);
    }

    @Override
    public void onSyncStop() {
        handler.sendEmptyMessage(LoadWhenVisible);
    }

    @Override
    public void onLogoutAndExit() {
        // Logout-and-exit clears web data, while a plain logout only reloads the current page.
        handler.sendEmptyMessage(LogOut);
    }

    @Override
    public void onLogOut() {
        handler.sendEmptyMessage(ForceLoad);
    }

    @Override
    public void onDataLoaded(ServiceResult serviceResult) {
        handler.sendEmptyMessage(LoadWhenVisible);
    }

    /**
     * Message codes for TabHandler; they only need to differ from each other.
     */
    private static final int LogOut = 1001;
    private static final int LoadWhenVisible = 1002;
    private static final int ForceLoad = 1003;
}
