/*
 * Shows the app centre page for the current company. It is either a grid of the user's apps with
 * badges and category headers, or, when no usable company is set, a web store page in an embedded
 * web view. Grid data is reloaded from the server on pull-to-refresh or when its stored update
 * time is over a day old, and otherwise comes from local data. Worker threads, sync services,
 * local broadcasts and listener callbacks report back through two handlers, which run
 * reloadAppData, refreshAppGrid, loadCompanyInfo or refreshAppClassView. onCreateView builds
 * everything once, and dismissPopup registers the receivers and listeners that onDestroy removes;
 * package add and remove broadcasts trigger a rescan of installed packages for the grid.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.activity.enterprise.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.MyAppSticklyGridHeadersView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ScriptBridge, whose sendTaggedMessage, sendMessage and close change badge data and
 * redraw, and DataCallback, whose onDataLoaded reacts to company sync results; the collections
 * below are handed to the grid adapter and refilled in place.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCentreFragment extends SkinnedTitleFragment implements AdapterView.OnItemClickListener, ScriptBridge, DataCallback {
    // Inflated once and kept across view recreation, so all fields bound from it stay valid for
    // the fragment's lifetime.
    private View rootView;

    private FragmentBaseActivity activity;
    // Source of categories, badge data, grouped apps and installed packages used by reloadAppData
    // and fetchInstalledPackages.
    private AppCenterManager appDataLoader;
    // Local store keyed by the current username, holding app classes and their update time; read
    // by loadAppClasses and written by fetchAppClassesFromServer.
    private AllAppHelper allAppHelper;
    // Local company list; its size decides in loadCompanyInfo whether the company switcher bar is
    // shown.
    private CompanyListHelper companyListHelper;

    private MyWebView webView;
    private PullToRefreshScrollView refreshView;
    private LinearLayout appClassLayout, topLayout, webLayout;
    private MyAppSticklyGridHeadersView appGridView;
    private AppCentreGridAdapter gridAdapter;
    private TextView orgNameView;

    // Set from preferences in loadCompanyInfo with null turned into an empty string; the id "9999"
    // counts as no usable company unless AppConfig2.ALLOW_DEFAULT_COMPANY is set.
    private String companyId;
    private String ownerId;
    // Flat list of grid items; second-level groups are replaced by their apps in reloadAppData.
    private List<Object> myApps = new ArrayList<Object>();
    private ArrayList<PersonAppCategoryData> appCategories = new ArrayList<PersonAppCategoryData>();
    // Badge data keyed by app id, rebuilt in reloadAppData and changed by the ScriptBridge
    // methods.
    private HashMap<String, PersonAppNotiData> notiMap = new HashMap<String, PersonAppNotiData>();
    private ArrayList<AppClassData> appClasses = new ArrayList<AppClassData>();
    private ArrayList<AppAdData> appAds = new ArrayList<AppAdData>();
    // Installed packages, refilled on the handler's thread after each background scan.
    private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();

    // Set on resume and when unhidden; cleared on pause, when hidden and just before a silent
    // reload in refreshAppInfo.
    private boolean visible = false;
    // Set by a user pull so that onDataLoaded turns the next successful company sync into a full
    // refresh; cleared once it does.
    private boolean refreshing = false;
    private OnNotiReceiver myAppReceiver, myEnterReceiver, myCompanyReceiver, notiDialogReceiver;
    private AppCenterMenuPopup scanMenu;
    // Runs UI work by message code: 1 business audit result, 3 missing-company toast, 4
    // reloadAppData, 7 end of pull animation, 8 loadCompanyInfo(true), 9 refreshAppGrid.
    private UiHandler uiHandler = new UiHandler(this);
    // Handles 1 to refresh the class entry, 2 and 3 to reload the app list, and 6 and 7 to rescan
    // packages after an install or removal.
    private PackageHandler packageHandler = new PackageHandler();
    private boolean dataLoaded = false;
    private String companyName;
    // Current package scan; fetchInstalledPackages starts a new one only when this is null or
    // terminated.
    private Thread packageThread;
    // Checked by fetchAppClassesFromServer before requesting; reset in the worker's finally block.
    private boolean syncing = false;
    private BroadcastReceiver packageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so on later calls the kept view is detached from its
        // old container before being returned; setup runs only on the first call.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            // bindViews must come first, since loadCompanyInfo, dismissPopup and setupPage all use
            // the views it looks up.
            rootView = inflater.inflate(R.layout.activity_new_app_centre, container, false);
            activity = (FragmentBaseActivity) getActivity();
            appDataLoader = new AppCenterManager(activity);
            allAppHelper = new AllAppHelper(AccountData.getInstance().getUsername());
            companyListHelper = new CompanyListHelper(AccountData.getInstance().getUsername());
            bindViews(rootView);
            loadCompanyInfo(false);
            dismissPopup();
            setupPage();
        }
        // Checked on every call, so a host started with the needBack extra shows a back icon on
        // the left.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("needBack", false)) {
            titleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }
        return rootView;
    }

    // Looks up the views, wires pull-to-refresh and sets the right title button from config;
    // called once from onCreateView.
    public void bindViews(View webRootView) {
        titleView = webRootView.findViewById(R.id.title);
        topLayout = webRootView.findViewById(R.id.topLayout);
        refreshView = webRootView.findViewById(R.id.pull_refresh_scrollview);

        webLayout = webRootView.findViewById(R.id.appcenter_webLayout);
        webView = webRootView.findViewById(R.id.webview);
        orgNameView = webRootView.findViewById(R.id.appcentre_org_name);
        appClassLayout = webRootView.findViewById(R.id.app_class_layout);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Marks the pull so onDataLoaded follows a successful company sync with
                // loadCompanyInfo(true); the pull animation ends through message 7.
                refreshing = true;
                CompanyListSync.startSync();
            }
        });

        appGridView = webRootView.findViewById(R.id.myapp);

        // The NFC icon is used only when NFC is enabled, and in that case onClick opens the scan
        // menu instead of going straight to the scanner.
        if (AppConfig2.SHOW_TITLE_RIGHT) {
            titleView.setRightViewOfRightLLVisible(true);
            if (AppConfig2.NFC_ENABLED)
                titleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        } else {
            titleView.setRightViewOfRightLLVisible(false);
        }

        // Set correct theme for title view
        applyTitleSkin();
        applyTitleTheme(webRootView);
    }

    // Paints the company bar with the current skin resources, then, only inside
    // FragmentMainActivity, registers the same attributes with its data binder so later skin
    // switches repaint the bar and its text.
    private void applyTitleTheme(View webRootView) {
        webRootView.findViewById(R.id.appcentre_org_name_layout).setBackground(SkinManager.getInstance().getDrawable(R.drawable.common_title_bg));
        orgNameView.setTextColor(SkinManager.getInstance().getColor(R.color.title_center_text_color));
        // Observe theme change
        if(getActivity() instanceof FragmentMainActivity) {
            DataBinder binder = ((FragmentMainActivity) getContext()).dataBinder;
            List<SkinAttr> skinAttrs = new ArrayList<>();
            skinAttrs.add(new SkinAttr("background", R.drawable.common_title_bg));
            binder.addSkinAttrs(getContext(), webRootView.findViewById(R.id.appcentre_org_name_layout), skinAttrs);
            skinAttrs = new ArrayList<>();
            skinAttrs.add(new SkinAttr("textColor", R.color.title_center_text_color));
            binder.addSkinAttrs(getContext(), orgNameView, skinAttrs);
        }
    }

    @Override
    public void onDataLoaded(ServiceResult result) {
        // A code other than "0" only ends the pull animation; with "0", a null or empty company
        // list shows the missing-company toast, and a non-empty one triggers a full refresh only
        // after a user pull.
        if (result != null && "0".equals(result.getCode())) {
            ArrayList<CompanyData> companyDatas = (ArrayList<CompanyData>) result
                    .getData();
            if (companyDatas == null || companyDatas.size() <= 0) {
                uiHandler.sendEmptyMessage(3);
            } else {
                if (refreshing) {
                    uiHandler.sendEmptyMessage(8);
                    refreshing = false;
                }
            }
        }
        // Sent for every result, whatever its code, so the pull indicator does not stay spinning.
        uiHandler.sendEmptyMessage(7);
    }

    // Reads company id, employee id and name from preferences, sets up the company switcher bar,
    // then refreshes apps and classes; isRefresh true skips the update-time checks and goes to the
    // server.
    public void loadCompanyInfo(boolean isRefresh) {
        companyId = StringUtil.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
        ownerId = StringUtil.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpId());
        companyName = StringUtil.nullToEmpty(MyApplication.getInstance().appPreferences.getCompanyName());

        // A company counts only when its name is set and its id is not "9999" or the default is
        // allowed; for example, name "Sales" with id "9999" and the flag off takes the no-company
        // branch.
        if (!StringUtil.isEmpty(companyName) && (!"9999".equals(companyId) || AppConfig2.ALLOW_DEFAULT_COMPANY)) {
            // 有单位
            ArrayList<CompanyData> data = companyListHelper.findAll();

            // A null list leaves the bar as it was; an empty list shows it with the company name,
            // the same as two or more entries.
            if (data != null) {
                if (data.size() == 1) {
                    // 只有一个单位，隐藏切换单位的提示
                    rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.VISIBLE);
                    orgNameView.setText(companyName);
                }
            }
        } else {
            // 没有单位
            rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.VISIBLE);
            // The bar stays visible and clickable, so the user can still open the company chooser
            // from here.
            orgNameView.setText(getResources().getString(R.string.company_null));
        }
        refreshAll(isRefresh);
    }

    // Starts three separate refreshes, app data, app classes and MoreFuncSync, each with the same
    // isRefresh flag.
    private void refreshAll(boolean isRefresh) {
        refreshAppInfo(isRefresh);
        
        loadAppClasses(isRefresh);
        MoreFuncSync.startSync(isRefresh);
        
    }

    // The popup is created once and reused; its listener is replaced on each call, and togglePopup
    // anchored at topLayout opens or closes it.
    private void showScanMenu() {
        if (scanMenu == null) {
            scanMenu = new AppCenterMenuPopup(getActivity());
        }
        scanMenu.setOnMenuItemClickListener(new AppCenterMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Logs the same scan event as the direct scan path in onClick, then opens the
                // barcode scanner and closes the menu.
                if (id == R.id.scan_TV) {
                    AnalyticsAgent.logEventCode(
                            MyApplication.getInstance(),
                            AppConstants.EVENT_SCAN,
                            null, null);
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    startActivity(intent);
                    scanMenu.dismiss();
                } else if (id == R.id.chip_TV) {
                    // Opens the configured NFC page in a web view screen with a localized title.
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("url",AppConfig2.NFC_URL);
                    Logger.d(AppConfig2.LOG_TAG, "url: ===== "+AppConfig2.NFC_URL);
                    intent.putExtra("title", getActivity().getResources().getString(R.string.nfc_title));
                    getActivity().startActivity(intent);
                    scanMenu.dismiss();
                }
            }
        });
        scanMenu.togglePopup(topLayout);
    }

    // Synchronized with refreshAppGrid. It clears and refills the field collections rather than
    // replacing them, so the objects handed to the adapter at creation stay the ones in use, and
    // then redraws the grid.
    private synchronized void reloadAppData() {
        this.companyName = StringUtil.nullToEmpty(MyApplication.getInstance().appPreferences.getCompanyName());
        appCategories.clear();
        appCategories.addAll(appDataLoader.getCategories());
        notiMap.clear();
        notiMap.putAll(appDataLoader.getAppNotis());
        myApps.clear();
        // The grid shows apps only: the apps of a second-level group stand in its place.
        for (Object item : appDataLoader.getAppsGrouped(
                MyApplication.getInstance().appPreferences.getEnterCode(),
                MyApplication.getInstance().appPreferences.getEmpId(), null)) {
            // For grouped items [A, G{B, C}, D] the grid list becomes [A, B, C, D]; only one level
            // of groups is expanded.
            if (item instanceof PersonAppGroupData) {
                myApps.addAll(((PersonAppGroupData) item).subApps);
            } else {
                myApps.add(item);
            }
        }
        refreshAppGrid();
    }

    // The first call builds the adapter over the shared collections and installs its click and
    // long-click listeners; later calls only reload user info and notify. In both cases the grid
    // height is then computed from its content.
    @SuppressWarnings("unchecked")
    private synchronized void refreshAppGrid() {
        if (gridAdapter == null) {
            gridAdapter = new AppCentreGridAdapter(getActivity(),
                    myApps, appCategories, notiMap, installedPackages);
            // On a successful delete, loadCompanyInfo(false) reruns the whole refresh under the
            // usual update-time rules.
            gridAdapter.callback = new AppCentreGridAdapter.DeleteAppCallback() {

                @Override
                public void onResult(boolean isSeccess) {
                    if (isSeccess) {
                        loadCompanyInfo(false);
                        showToast(R.string.delete_app_seccess);
                    } else {
                        showToast(R.string.delete_app_fail);
                    }
                }
            };
            gridAdapter.loadUserInfo();
            appGridView.setAdapter(gridAdapter);
            appGridView.setOnItemClickListener(gridAdapter.itemClickListener);
            appGridView.setOnItemLongClickListener(gridAdapter
                    .itemLongClickListener);
        } else {
            gridAdapter.loadUserInfo();
            gridAdapter.notifyDataSetChanged();
        }
        ViewGroup.LayoutParams params = appGridView.getLayoutParams();

        // Pages times item height plus one title row per category; e.g. 3 pages at 90 px and 2
        // categories at 30 px give 270 + 60 = 330 px.
        params.height = gridAdapter.getPageCount()
                * getActivity().getResources().getDimensionPixelSize(
                        R.dimen.appcenter_item_height)
                + appCategories
                        .size()
                * getActivity().getResources().getDimensionPixelSize(
                        R.dimen.appcenter_item_title_height);
        appGridView.setLayoutParams(params);
    }

    // Registers four local broadcast receivers that each forward their action to finishNoti, click
    // handlers for the title and toolbar views, a system package receiver and two application
    // listeners; onDestroy removes the receivers and listeners.
    public void dismissPopup() {
        myAppReceiver = new OnNotiReceiver();
        myAppReceiver.setListener("ONCON_MYAPP_CHANGEED", this);
        IntentFilter filter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        AppUtil.registerLocalReceiver(activity, myAppReceiver, filter);

        myEnterReceiver = new OnNotiReceiver();
        myEnterReceiver.setListener("ONCON_MYENTER_CHANGEED", this);
        IntentFilter filter3 = new IntentFilter("ONCON_MYENTER_CHANGEED");
        AppUtil.registerLocalReceiver(activity, myEnterReceiver, filter3);

        myCompanyReceiver = new OnNotiReceiver();
        myCompanyReceiver.setListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter filter2 = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        AppUtil.registerLocalReceiver(activity, myCompanyReceiver, filter2);

        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver.setListener("ONCON_NOTI_DIALOG", this);
        IntentFilter filter4 = new IntentFilter("ONCON_NOTI_DIALOG");
        AppUtil.registerLocalReceiver(activity, notiDialogReceiver, filter4);

        // Every view below routes to onClick, which dispatches on the view id.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(
                this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(
                this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight)
                .setOnClickListener(this);
        rootView.findViewById(R.id.appcentre_org_name_layout)
                .setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);
        rootView.findViewById(R.id.add_app).setOnClickListener(this);
        rootView.findViewById(R.id.app_add).setOnClickListener(this);
        rootView.findViewById(R.id.app_manage).setOnClickListener(this);

        // 监听package安装和卸载事件
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_PACKAGE_ADDED
                String name = intent.getDataString().substring(8);
                // The data string has the form "package:name", so substring(8) drops the
                // eight-character prefix; e.g. "package:com.example.app" yields "com.example.app".
                // Both actions end in fetchInstalledPackages through packageHandler.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    packageHandler.obtainMessage(6, name).sendToTarget();
                }

                // ACTION_PACKAGE_REMOVED
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    packageHandler.obtainMessage(7, name).sendToTarget();
                }
            }
        };
        // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
        // match them; this receiver is registered on the activity, not locally.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, packageFilter);

        // This fragment is registered as the listener for company-list sync and app notification
        // events; both are removed in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
    }

    @Override
    public void onDestroy() {
        // All teardown runs in one try block, so a failure in any step skips the remaining steps
        // and is only printed.
        try {
            super.onDestroy();
            if (myAppReceiver != null)
                AppUtil.unregisterLocalReceiver(activity, myAppReceiver);
            if (myEnterReceiver != null)
                AppUtil.unregisterLocalReceiver(activity, myEnterReceiver);
            if (myCompanyReceiver != null)
                AppUtil.unregisterLocalReceiver(activity, myCompanyReceiver);
            if (notiDialogReceiver != null)
                AppUtil.unregisterLocalReceiver(activity, notiDialogReceiver);

            MyApplication.getInstance().removeListener(
                    "LISTENER_APP_NOTI", this);
            MyApplication.getInstance().removeListener(
                    "LISTENER_SYNC_COMPANYLIST", this);
            if (packageReceiver != null) {
                getActivity().unregisterReceiver(packageReceiver);
            }
            topLayout.removeAllViews();
            webView.clearWebData();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        if ("ONCON_MYAPP_CHANGEED".equals(action)) {
            loadCompanyInfo(false);
            dismissLoadingDialog();
        }
        if ("ONCON_MYENTER_CHANGEED".equals(action)) {
            setupPage();
            uiHandler.sendEmptyMessage(8);
        }
        if ("ONCON_NOTI_DIALOG".equals(action)) {
            if (gridAdapter != null)
                gridAdapter.loadUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first; add_app has no action here.
        super.onClick(v);
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppConfig2.NFC_ENABLED) {
                AnalyticsAgent.logEventCode(
                        MyApplication.getInstance(),
                        AppConstants.EVENT_SCAN,
                        null, null);
                startActivity(new Intent(activity, CaptureActivity.class));
                return;
            }
            showScanMenu();
        } else if (v.getId() == R.id.appcentre_org_name_layout) {
            AnalyticsAgent.logEventCode(
                    MyApplication.getInstance(),
                    AppConstants.EVENT_CHOOSE_ORG,
                    null, null);
            startActivity(new Intent(activity,
                    ChooseOrganizationActivity.class));
        } else if (v.getId() == R.id.add_app) {

        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            // While the web store is showing, the left button steps back in the web view;
            // otherwise it closes the host activity.
            if (webLayout.getVisibility() == View.VISIBLE) {
                webView.handleBackPress();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.yxTitle_Left_LL_TV) {
            // The title text rewinds the web history one step at a time down to its first page; on
            // the native grid it does nothing.
            if (webLayout.getVisibility() == View.VISIBLE) {
                // 判断是否返回到webview最初页面
                while (webView.canGoBack()) {
                    webView.handleBackPress();
                }
            }
        } else if (v.getId() == R.id.app_add) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", AppConfig2.ADD_APP_URL);
            startActivity(intent);
        } else if (v.getId() == R.id.app_manage) {
            startActivity(new Intent(activity, MoreAppByClassActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the app centre page and logs its event for analytics.
        visible = true;
        AnalyticsAgent.setAppVersion(AppConstants.APP_CENTRE_PAGE);
        AnalyticsAgent.logEventCode(
                MyApplication.getInstance(),
                AppConstants.EVENT_APP_CENTRE,
                null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    // Chooses between the native grid and the web store using the stored enter code, with the same
    // "9999" rule as loadCompanyInfo.
    private void setupPage() {
        if (!StringUtil.isEmpty(MyApplication.getInstance().appPreferences.getEnterCode()) &&
                (!"9999".equals(MyApplication.getInstance().appPreferences.getEnterCode())
                        || AppConfig2.ALLOW_DEFAULT_COMPANY)) {
            refreshView.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            // A string resource named appstore overrides the default title when it exists.
            String name = ResourceLookup.getStringByName(activity, "appstore");
            String titleName = TextUtils.isEmpty(name) ? getString(R.string.appstore) : name;
            titleView.setYxTitleCenterTxt(titleName);
            titleView.setLeftViewImgOfLeftLLVisible(false);

        } else {
            // Web mode: the store URL carries the member's enter id when a member is found by
            // companyId and the bound phone number, otherwise an empty id.
            refreshView.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            MemberHelper memberHelper = new MemberHelper(
                    AccountData.getInstance().getUsername());
            MemberData memberData = memberHelper.findMem(companyId,
                    AccountData.getInstance().getBindphonenumber());
            if (memberData != null) {
                String url = ScanResultSender.buildUrl(AppConfig2.APP_STORE_URL, "YOUR_APP_KEY",
                        getActivity(),
                        "", memberData.enterid);
                ScanResultSender.loadUrl(webView, url);
            } else {
                String url = ScanResultSender.buildUrl(AppConfig2.APP_STORE_URL, "YOUR_APP_KEY",
                        getActivity(),
                        "", "");
                ScanResultSender.loadUrl(webView,url);
            }

            // From here the web view drives the title view, with its right button always shown.
            titleView.setLeftViewImgOfLeftLLVisible(true);
            webView.alwaysShowRight = true;
            webView.setmCustomWebTitleV(titleView);
        }
    }

    @Override
    public void sendTaggedMessage(String appId, String message) {
        PersonAppNotiData notiData = PersonAppNotiData.parse(appId, message);
        if (notiMap.containsKey(appId)) {
            if (notiMap.get(appId).num == notiData.num)
                return;
        }
        notiMap.put(appId, notiData);
        uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void sendMessage(String appId) {
        if (notiMap.containsKey(appId)) {
            notiMap.remove(appId);
            uiHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void close() {
        uiHandler.sendEmptyMessage(4);
    }

    // Holds the fragment weakly; cases 1, 3 and 4 reach it through that reference, while 7, 8 and
    // 9 use the enclosing instance directly.
    class UiHandler extends Handler {
        WeakReference<AppCentreFragment> activityRef;

        UiHandler(AppCentreFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            AppCentreFragment activity = activityRef.get();
            switch (message.what) {
                case 3:
                    activity.activity.showToast(R.string.inexistent_company);
                    break;
                case 4:
                    activity.reloadAppData();
                    break;
                case 7:
                    refreshView.onRefreshComplete();
                    break;
                case 8:
                    loadCompanyInfo(true);
                    break;
                case 1: {
                    // With code "0" and audit "2", flag "1" records the business as opened, and
                    // flag "0" opens the business opening screen only for an admin (isadmin "1");
                    // JSON errors are logged.
                    ServiceResult sr = (ServiceResult) message.obj;
                    try {
                        if ("0".equals(sr.getCode())) {
                            JSONObject obj = (JSONObject) sr.getData();
                            if (obj != null) {
                                if (obj.has("audit") && "2".equals(obj.getString("audit"))) {
                                    if (obj.has("flag")) {
                                        if ("1".equals(obj.getString("flag"))) {
                                            MyApplication.getInstance().appPreferences.setBusiOpened(true);
                                        } else if ("0".equals(obj.getString("flag"))) {
                                            if (obj.has("isadmin") && "1".equals(obj.getString("isadmin"))) {
                                                // 开通
                                                activity.activity.startActivity(new Intent(activity.activity, EnterpriseBusiOpenActivity.class));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(AppConfig2.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                }
                case 9:
                    refreshAppGrid();
                    break;
            }
        }
    }

    // A forced refresh always loads from the server. Otherwise the company's update time decides:
    // none loads with a dialog, older than a day shows stored data and syncs silently, and newer
    // shows stored data only. An empty time for company "9999" with the default disallowed does
    // nothing.
    private void refreshAppInfo(boolean isRefresh) {
        if (isRefresh) {
            loadAppsNow(true);
        } else {
            String updateTime = MyApplication.getInstance().appPreferences.getAppUpdateTime(companyId);
            if (StringUtil.isEmpty(updateTime) && (!"9999".equals(companyId) || AppConfig2.ALLOW_DEFAULT_COMPANY)) {
                loadAppsNow(true);
            } else if (!StringUtil.isEmpty(updateTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(updateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 24 * 60 * 60 * 1000 = 86,400,000 ms; a time stored 25 hours ago gives about
                // 90,000,000 ms and counts as stale.
                long mss = System.currentTimeMillis() - date.getTime();
                if (mss > 24 * 60 * 60 * 1000) {
                    uiHandler.sendEmptyMessage(4);
                    fetchInstalledPackages();
                    // Cleared before the silent sync; loadAppsNow(false) shows no dialog.
                    visible = false;
                    loadAppsNow(false);
                } else {
                    checkPermissionAndShowClasses();
                    uiHandler.sendEmptyMessage(4);
                    fetchInstalledPackages();
                }
            }
        }
    }
    
    // Shows the dialog only when asked and the fragment is visible to the user, then starts the
    // app data sync and the class permission check; the dialog is closed in finishNoti on
    // ONCON_MYAPP_CHANGEED.
    private synchronized void loadAppsNow(boolean showLoading) {
        if (showLoading && getUserVisibleHint()) {
            showLoadingDialog(R.string.wait, true);
        }
        AppDataSync.startSync();
        checkPermissionAndShowClasses();
    }
    
    // Same daily rule as refreshAppInfo but using the class update time in the local store: empty
    // or older than a day fetches from the server, otherwise the stored classes are shown at once.
    public void loadAppClasses(boolean isRefresh) {
    	if (isRefresh) {
    		fetchAppClassesFromServer();
    	} else {
    		String updateTime = allAppHelper.findAppClassUpdateTime();
            if (StringUtil.isEmpty(updateTime)) {
            	fetchAppClassesFromServer();
            } else if (!StringUtil.isEmpty(updateTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(updateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Same 86,400,000 ms threshold as refreshAppInfo.
                long mss = System.currentTimeMillis() - date.getTime();
                if (mss > 24 * 60 * 60 * 1000) {
                	fetchAppClassesFromServer();
                } else {
                	appClasses.clear();
                    appClasses.addAll(allAppHelper.findAppClass());
                    refreshAppClassView();
                }
            }
    	}
    }

    // Only when app classes are enabled, a worker thread fetches the list; with code "0", a
    // non-empty result replaces appClasses and each class is saved locally, while an empty result
    // keeps the old list.
    private void fetchAppClassesFromServer() {
        if (AppConfig2.APP_CLASS_ENABLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A call made while the flag is set returns without requesting.
                        if (!syncing) {
                            syncing = true;
                            OnconServiceClient serviceClient = new OnconServiceClient(activity);
                            ServiceResult result = serviceClient.getAppClassList();
                            if ("0".equals(result.getCode())) {
                                try {
                                    if (result.getData() != null
                                            && ((ArrayList<AppClassData>) result.getData()).size() > 0) {
                                        appClasses.clear();
                                        appClasses.addAll(((ArrayList<AppClassData>) result.getData()));
                                        for (AppClassData data : appClasses) {
                                            allAppHelper.addAppClass(data);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(AppConfig2.LOG_TAG, e.getMessage(), e);
                                } finally {
                                    // Sent even when handling the result throws, so the class
                                    // entry is refreshed on the handler's thread from whatever
                                    // appClasses holds.
                                    if (packageHandler != null)
                                        packageHandler.obtainMessage(1).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(AppConfig2.LOG_TAG, e.getMessage(), e);
                    } finally {
                        // Reset even after an exception, so a failed fetch does not block later
                        // ones.
                        syncing = false;
                    }
                }
            }).start();
        }
    }
    
    // The browse-by-class entry is offered once the app classes are known.
    private void refreshAppClassView() {
        View entry = rootView.findViewById(R.id.app_manage);
        if (entry != null) { // a layout of the fragment without the entry
            entry.setVisibility(appClasses.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    // Target of packageHandler messages 2 and 3.
    private void refreshAppList() {
        reloadAppData();
    }
    
    // Starts a scan only when none is running; a request made during a scan is dropped.
    private void fetchInstalledPackages() {
        if (packageThread == null
                || packageThread.getState() == Thread.State.TERMINATED) {
            packageThread = new Thread() {
                public void run() {
                    try {
                        // Collected into a local list first, so the shared list is only changed on
                        // the handler's thread.
                        final List<PackageInfo> packages = new ArrayList<PackageInfo>(appDataLoader.getInstalledPackages2());
                        // The scan runs off the UI thread; the shared list is refilled and, with
                        // message 9, the grid redrawn back on it.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                installedPackages.clear();
                                installedPackages.addAll(packages);
                            }
                        });
                        // Queued on the same handler after the post above, so the list is refilled
                        // before refreshAppGrid runs.
                        uiHandler.sendEmptyMessage(9);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            packageThread.start();
        }
    }

    // Created without a looper argument, so it runs on the looper of the thread that constructs
    // the fragment.
    class PackageHandler extends Handler {
        private PackageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    refreshAppClassView();
                    break;
                }
                case 2: {
                    refreshAppList();
                    break;
                }
                case 3: {
                    refreshAppList();
                    break;
                }
                case 6:
                case 7:
                    fetchInstalledPackages();
                    break;
            }
        }

    }

    // The class layout is hidden first and shown only when the server grants permission, so a
    // disabled check or any failure leaves it hidden.
    private void checkPermissionAndShowClasses() {
    	if (rootView != null && rootView.findViewById(R.id.app_class_layout) != null)
    		rootView.findViewById(R.id.app_class_layout).setVisibility(View.GONE);
    	
        if (AppConfig2.CHECK_APP_CLASS_PERMISSION) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        ApiClient apiClient = new ApiClient(getActivity());
                        // Asks for order rights for this app's package name and the current enter
                        // code, off the UI thread.
                        final ServiceResult result = apiClient.queryAppOrderRight(getActivity().getPackageName(),MyApplication.getInstance().appPreferences.getEnterCode());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Only the string "true" under permissioned shows the layout;
                                    // parsing errors are ignored.
                                    if ("0".equals(result.getCode())) {
                                        JSONObject object = (JSONObject) result.getData();
                                        if (object.has("permissioned") && !object.isNull("permissioned")
                                                && "true".equals(object.getString("permissioned"))) {
                                            rootView.findViewById(R.id.app_class_layout).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }catch (Exception e){}

                            }
                        });

                    } catch (Throwable e) {
                        Logger.d(AppConfig2.LOG_TAG , e.getMessage());
                    }
                }
            }.start();
        }
    }
}
