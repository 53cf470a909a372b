/*
 * Shows apps as tabs in a ViewPager, one scrolling list per class read from the local app
 * database, or a single tab of one developer's apps when the intent's loadMode is non-zero.
 * pageViews, pageAdapters and pageData are parallel lists indexed like appClasses, and pageOffsets
 * maps each tab's name to the next page number to request. First load, pull-to-refresh and
 * load-more send their requests off the main thread and post the results to messageHandler. That
 * handler replaces or appends the tab's rows on the main thread and sets its footer. A package
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the rows'
 * install flags current, and so does the result returned from the detail screen.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AsyncRequester;
import unnamed.ClassPagerAdapter;
import unnamed.AppCenterManager;
import unnamed.UserAccountManager;
import unnamed.ListViewHelper;
import unnamed.LogTags;
import unnamed.OnconServiceClient;
import unnamed.PersonAppAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 把应用分类显示
 */

public class MoreAppByClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ElasticScrollView.RefreshListener {
    /**
     * Page size sent with every request and compared with each response. A response of exactly
     * this many rows means more may follow and leaves load-more open; fewer rows close it.
     */
    private int pageSize = 10;
    //当前查询方式
    private int queryMode = 0;
    //缓存每个分类当前的页码
    private HashMap<String, Integer> pageOffsets;
    //缓存分类信息
    private ArrayList<AppClassData> appClasses;
    /**
     * initPages fills the views, adapters and row lists together, one of each per class, so index
     * i in all three and in appClasses refers to the same tab.
     */
    private ArrayList<View> pageViews;
    private ArrayList<PersonAppAdapter> pageAdapters;
    /**
     * Each inner list is the same object handed to that tab's adapter, so the show and append
     * steps change it in place and then call notifyDataSetChanged.
     */
    private ArrayList<ArrayList<PersonAppData>> pageData;

    private ViewPager viewPager;
    private ClassPagerAdapter pagerAdapter;

    private UserAccountManager appListLoader;
    private Thread refreshThread;
    private Thread loadMoreThread;
    private AppCenterManager appCenterManager;

    /**
     * Local store of classes and apps, opened for the current account's username. The app-list
     * reads and writes in this class happen only when queryMode is 0.
     */
    AllAppHelper appDao;

    /**
     * Collections are built here rather than in onCreate, so they already exist when initPages
     * fills them.
     */
    public MoreAppByClassActivity() {
        pageOffsets = new HashMap<String, Integer>();
        appClasses = new ArrayList<AppClassData>();
        pageViews = new ArrayList<View>();
        pageAdapters = new ArrayList<PersonAppAdapter>();
        pageData = new ArrayList<ArrayList<PersonAppData>>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appListLoader = new UserAccountManager(this);
        // Used by the show and append steps to read the installed packages and match rows against
        // them.
        appCenterManager = new AppCenterManager(this);

        appDao = new AllAppHelper(AccountData.getInstance().getUsername());
        // loadMode 1 (the app detail's developer row): the apps of the developer "name"
        queryMode = getIntent().getIntExtra("loadMode", 0);

        // The layout must be set before initPages, which looks up the pager and indicator by id.
        // queryMode must already be read, because initPages chooses its tabs by it.
        this.setContentLayout();

        initPages();

        registerPackageReceiver();

        // Loads the first tab directly, since the indicator's listener only reacts to later page
        // changes. Calling loadPage again for a tab that has already started does nothing.
        selectPage(0);
    }

    private void setContentLayout() {
        setContentView(R.layout.activity_test_view_pager_byclass);
    }

    /**
     * Builds one ElasticScrollView and adapter per class and tags each view with the class name,
     * so refresh, load-more and clicks can find their tab through findPageIndex. It then hands the
     * views, titles and logo URLs to the pager adapter.
     */
    private void initPages() {
        if (queryMode != 0) { // one page, named for the developer, whose name is the query
            AppClassData developer = new AppClassData();
            developer.name = getIntent().getStringExtra("name");
            appClasses.add(developer);
        } else
        appClasses.addAll(appDao.findAppClass());
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> icons = new ArrayList<String>();
        for (AppClassData classData : appClasses) {
            ElasticScrollView listView = new ElasticScrollView(this);
            listView.setonRefreshListener(this);
            listView.setOnItemClickListener(this);
            // The class name is the only link from a view back to its tab. Tabs with equal names
            // resolve to the first one and share one pageOffsets entry.
            listView.setTag(R.id.tag_code, classData.name);

            ArrayList<PersonAppData> data = new ArrayList<PersonAppData>();
            PersonAppAdapter adapter;
            adapter = new PersonAppAdapter(this, data);
            listView.setAdapter(adapter);

            titles.add(classData.name);
            icons.add(classData.logourl);
            pageData.add(data);
            pageAdapters.add(adapter);
            pageViews.add(listView);
        }

        pagerAdapter = new ClassPagerAdapter(pageViews, titles, icons);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        // Keeps up to two tabs on each side of the current one attached to the pager.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator mIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Package add and remove broadcasts carry a "package:" data URI, so the filter needs the
     * package scheme or the broadcasts would not match.
     */
    private void registerPackageReceiver() {
        IntentFilter filters = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filters.addAction("android.intent.action.PACKAGE_REMOVED");
        filters.addDataScheme("package");
        registerReceiver(packageReceiver, filters);
    }

    /**
     * Every tab selection goes through loadPage, which only starts a request the first time a tab
     * is shown. Later visits keep the rows already loaded.
     */
    public void selectPage(int index) {
        loadPage(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(packageReceiver);
    }

    @Override
    public void onRefresh(View view) {
        // Pull-to-refresh from a list: its tag gives the class name, and the refresh runs on a
        // plain thread without a progress indicator.
        String classCode = (String) view.getTag(R.id.tag_code);
        int index = this.findPageIndex(classCode);
        refreshPage(index, false);
    }

    @Override
    public void onLoadMore(View view) {
        // Load-more from a list finds its tab the same way as refresh, by the class name in the
        // view's tag.
        String classCode = (String) view.getTag(R.id.tag_code);
        int index = this.findPageIndex(classCode);
        loadMorePage(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row index comes from the row view's tag_position tag, not from the position
            // argument. Any failure here, such as a missing tag or an index out of range, is
            // printed and the click is ignored.
            int index = (Integer) view.getTag(R.id.tag_position);
            String classCode = (String) parent.getTag(R.id.tag_code);
            int pageIndex = findPageIndex(classCode);

            Intent intent = new Intent(this, MoreAppDetailActivity.class);
            intent.putExtra("data", pageData.get(pageIndex).get(index));
            // Request code 10001 is matched in onActivityResult, which reads back the app and its
            // earlier install status.
            startActivityForResult(intent, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && data != null) {
            // data is null when the detail screen closes without setting a result, and then
            // nothing is updated.
            PersonAppData appData = (PersonAppData) data.getExtras().get("data");
            // updateInstallStatus compares the two statuses itself and does nothing when they are
            // equal.
            this.updateInstallStatus(appData, data.getStringExtra("oldInstallStatus"));
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();

        // The left title button closes the screen. The right one posts message 8 with true, which
        // refreshes the visible tab through AsyncRequester with a progress indicator.
        if(id==R.id.common_title_TV_left){

            finish();

        }else if(id==R.id.common_title_TV_right){

            // 8: 刷新当前页
            messageHandler.obtainMessage(8,true).sendToTarget();
        }

    }

    /*
     * 加载网络数据.
     */
    private void loadPage(final int pageIndex) {
        // For an index outside appClasses, message 4 is posted with arg1 left at 0, so tab 0's
        // header and footer are reset instead.
        final String[] info = buildPageParams(pageIndex);
        if (null == info) {
            messageHandler.obtainMessage(4).sendToTarget();
            return;
        }
        // If the tab's name already has an offset entry, the tab was loaded before, so selecting
        // it again starts nothing. No code in this class removes an entry once it is set.
        if (pageOffsets.get(info[0]) != null) {
            return;
        }

        // Offset 0 asks for the first page. Storing it before the thread starts marks the tab as
        // started, so a second quick selection returns at the check above.
        pageOffsets.put(info[0], 0);

        final ElasticScrollView listView = (ElasticScrollView) pageViews.get(pageIndex);
        listView.setFootState(4);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // In class mode the cached rows are shown first and the network list then replaces
                // them. A non-empty cache therefore produces two message 3 posts for one load.
                if (queryMode == 0) {
                    // Reads up to pageSize cached rows for the class at the current offset.
                    // Arguments 1 to 3 are the class name, "1" and an empty string from
                    // buildPageParams.
                    ArrayList<PersonAppData> _itemDatas = appDao.findAllApp(pageOffsets.get(info[0]), pageSize, info[1], info[2], info[3]);

                    if (null != _itemDatas && _itemDatas.size() > 0) {
                        messageHandler.obtainMessage(3, pageIndex, 0, _itemDatas).sendToTarget();
                    }
                    OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                    ServiceResult serviceResult = serviceClient.getAppList(MyApplication.getInstance().appPreferences.getEnterCode(),
                            MyApplication.getInstance().appPreferences.getEmpId(), AccountData.getInstance().getBindphonenumber(),
                            info[1], info[2], info[3], pageOffsets.get(info[0]), pageSize);

                    // Result code "0" is success. Any other code, a null list or a failed cast
                    // ends in message 4, which resets the tab's header and footer.
                    if ("0".equals(serviceResult.getCode())) {
                        try {
                            ArrayList<PersonAppData> _responseData = (ArrayList<PersonAppData>) serviceResult.getData();

                            if (null != _responseData) {
                                for (PersonAppData item : _responseData) {
                                    // Fresh rows are added to the cache without clearing it first;
                                    // only refreshPage deletes a class's cached rows.
                                    appDao.addApp(info[1], info[2], info[3], item);
                                }
                                messageHandler.obtainMessage(3, pageIndex, 0, _responseData).sendToTarget();
                            } else {
                                messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                            }
                        } catch (Exception e) {
                            Log.e(LogTags.logTag, e.getMessage(), e);
                            messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                    }
                } else {
                    // Developer mode skips the cache and asks for the developer's apps by name
                    // (info[0]). An exception after a successful code is only logged here.
                    OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                    ServiceResult serviceResult = serviceClient.queryDeveloperApps(MyApplication.getInstance().appPreferences.getEnterCode(),
                            info[0], AccountData.getInstance().getBindphonenumber(), pageOffsets.get(info[0]), pageSize);
                    if ("0".equals(serviceResult.getCode())) {
                        try {
                            ArrayList<PersonAppData> _responseData = (ArrayList<PersonAppData>) serviceResult
                                    .getData();
                            messageHandler.obtainMessage(3, pageIndex, 0,
                                    _responseData).sendToTarget();
                        } catch (Exception e) {
                            Log.e(LogTags.logTag, e.getMessage(), e);
                        }
                    } else {
                        messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Resets the tab's offset to 0 and always requests the first page again, whether or not the
     * tab was loaded before. aSync true uses AsyncRequester with a progress indicator (the title
     * button); false runs on a new thread (pull-to-refresh).
     */
    private void refreshPage(final int pageIndex, boolean aSync) {
        //先重置到第一页
        final String[] info = buildPageParams(pageIndex);
        if (null == info) {
            messageHandler.obtainMessage(4).sendToTarget();
            return;
        }
        // Because the offset is reset before the request, load-more after a refresh continues from
        // the new first page, not from where the old list stopped.
        pageOffsets.put(info[0], 0);

        if (aSync) {
            try {
                if(queryMode == 0){
                    AsyncRequester requester = new AsyncRequester(MoreAppByClassActivity.this, new AsyncRequester.FinishCallback() {
                        @Override
                        public void finish(ServiceResult result) {
                            if ("0".equals(result.getCode())) {
                                try {
                                    final List _responseData = (List) result.getData();

                                    if (null != _responseData) {
                                        // On success the class's cached rows are deleted and
                                        // replaced by this response, so the cache then holds just
                                        // the latest first page. A null list leaves the cache
                                        // untouched and posts message 4.
                                        appDao.delApp(info[1], info[2], info[3]);

                                        for (PersonAppData item : ((List<PersonAppData>) _responseData)) {
                                            appDao.addApp(info[1], info[2], info[3], item);
                                        }
                                        messageHandler.obtainMessage(3, pageIndex, 0, _responseData).sendToTarget();
                                    } else {
                                        messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    Log.e(LogTags.logTag, e.getMessage(), e);
                                    messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                                }
                            } else {
                                messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                            }
                        }
                    });
                    requester.setShowProgress(true);
                    // Sends the same arguments as the threaded path. The finish callback above
                    // posts message 3 or 4 to messageHandler in the same way.
                    requester.submitSearch(MyApplication.getInstance().appPreferences.getEnterCode(), MyApplication.getInstance().appPreferences.getEmpId(),
                            AccountData.getInstance().getBindphonenumber(),info[1], info[2], info[3], pageOffsets.get(info[0]), pageSize);
                }else{
                    AsyncRequester requester = new AsyncRequester(MoreAppByClassActivity.this, new AsyncRequester.FinishCallback() {
                        @Override
                        public void finish(ServiceResult result) {
                            if ("0".equals(result.getCode())) {
                                try {
                                    ArrayList<PersonAppData> _responseData = (ArrayList<PersonAppData>) result
                                            .getData();
                                    messageHandler.obtainMessage(3, pageIndex, 0,
                                            _responseData).sendToTarget();
                                } catch (Exception e) {
                                    Log.e(LogTags.logTag, e.getMessage(), e);
                                }
                            } else {
                                messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                            }
                        }
                    });
                    requester.setShowProgress(true);
                    requester.queryPage(MyApplication.getInstance().appPreferences.getEnterCode(), info[0],
                            AccountData.getInstance().getBindphonenumber(), pageOffsets.get(info[0]), pageSize);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else {
            //新建一个线程取值
            refreshThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if(queryMode == 0){
                        OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                        ServiceResult result = serviceClient.getAppList(MyApplication.getInstance().appPreferences.getEnterCode(),
                                MyApplication.getInstance().appPreferences.getEmpId(), AccountData.getInstance().getBindphonenumber(),info[1], info[2], info[3], pageOffsets.get(info[0]), pageSize);
                        if ("0".equals(result.getCode())) {
                            try {
                                List _responseData = (List) result.getData();

                                if (null != _responseData) {
                                    // Same delete-then-add rewrite of the cache as the
                                    // AsyncRequester path.
                                    appDao.delApp(info[1], info[2], info[3]);

                                    for (PersonAppData item : ((List<PersonAppData>) _responseData)) {
                                        appDao.addApp(info[1], info[2], info[3], item);
                                    }
                                    messageHandler.obtainMessage(3, pageIndex, 0, _responseData).sendToTarget();
                                } else {
                                    messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                                }
                            } catch (Exception e) {
                                Log.e(LogTags.logTag, e.getMessage(), e);
                                messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                            }
                        } else {
                            messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                        }
                    }else{
                        OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                        ServiceResult serviceResult = serviceClient.queryDeveloperApps(MyApplication.getInstance().appPreferences.getEnterCode(),
                                info[0], AccountData.getInstance().getBindphonenumber(), pageOffsets.get(info[0]), pageSize);
                        if ("0".equals(serviceResult.getCode())) {
                            try {
                                ArrayList<PersonAppData> _responseData = (ArrayList<PersonAppData>) serviceResult
                                        .getData();
                                messageHandler.obtainMessage(3, pageIndex, 0,
                                        _responseData).sendToTarget();
                            } catch (Exception e) {
                                Log.e(LogTags.logTag, e.getMessage(), e);
                            }
                        } else {
                            messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                        }
                    }

                }
            });

            refreshThread.start();
        }
    }

    /**
     * Requests the next page for a tab and posts message 5, which appends rows instead of
     * replacing them. Like refreshPage, it does not check whether the tab was loaded before.
     */
    private void loadMorePage(final int pageIndex) {
        final String[] info = buildPageParams(pageIndex);
        if (null == info) {
            messageHandler.obtainMessage(4).sendToTarget();
            return;
        }

        // In both modes the request runs on a new thread.
        if (queryMode == 0) {
            //新建一个线程取值
            loadMoreThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                    // The page requested is the stored offset, or 1 when the offset is 0. After a
                    // full first page of 10 rows, showPageData sets the offset to 1, so this asks
                    // for 1, and a full reply raises it to 2 in appendPageData. If the first page
                    // was short, the offset stays 0 and this still asks for 1.
                    ServiceResult result = serviceClient.getAppList(MyApplication.getInstance().appPreferences.getEnterCode(), MyApplication.getInstance().appPreferences.getEmpId(), AccountData.getInstance().getBindphonenumber(),
                            info[1], info[2], info[3],((pageOffsets.get(info[0]) == 0) ? (pageOffsets.get(info[0])) + 1
                                    : pageOffsets.get(info[0])), pageSize);

                    if ("0".equals(result.getCode())) {
                        try {
                            List<PersonAppData> _responseData = (List<PersonAppData>) result.getData();

                            // Rows are cached only when the list is non-null, but message 5 is
                            // posted either way.
                            if (null != _responseData) {
                                for (PersonAppData item : _responseData) {
                                    appDao.addApp(info[1], info[2], info[3], item);
                                }
                            }
                            messageHandler.obtainMessage(5, pageIndex, 0, _responseData).sendToTarget();
                        } catch (Exception e) {
                            Log.e(LogTags.logTag, e.getMessage(), e);
                        }
                    } else {
                        messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                    }
                }
            });

            loadMoreThread.start();

        } else {
            loadMoreThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    OnconServiceClient serviceClient = new OnconServiceClient(MoreAppByClassActivity.this);
                    // Developer mode sends the stored offset as it is, without the 0-to-1 step of
                    // class mode.
                    ServiceResult serviceResult = serviceClient.queryDeveloperApps(MyApplication.getInstance().appPreferences.getEnterCode(),
                            info[0], AccountData.getInstance().getBindphonenumber(), pageOffsets.get(info[0]), pageSize);
                    if ("0".equals(serviceResult.getCode())) {
                        try {
                            ArrayList<PersonAppData> _responseData = (ArrayList<PersonAppData>) serviceResult.getData();
                            messageHandler.obtainMessage(5, pageIndex, 0, _responseData)
                                    .sendToTarget();
                        } catch (Exception e) {
                            Log.e(LogTags.logTag, e.getMessage(), e);
                        }
                    } else {
                        messageHandler.obtainMessage(4, pageIndex, 0).sendToTarget();
                    }
                }
            });

            loadMoreThread.start();
        }
    }

    /**
     * Copies the install_status returned by the detail screen onto the loaded rows with the same
     * app_id. The break leaves only the inner loop, so every tab is searched. pageIndex ends at
     * the last tab with a match, and only that tab's adapter is notified and its list resized.
     * Nothing happens when the status is unchanged or no row matches.
     */
    public void updateInstallStatus(PersonAppData itemData, String oldInstallStatus) {
        if (!oldInstallStatus.equals(itemData.install_status)) {
            boolean update = false;
            int pageIndex = 0;
            for (int i = 0; i < pageData.size(); i++) {
                for (PersonAppData item : pageData.get(i)) {
                    if (item.app_id.equals(itemData.app_id)) {
                        item.install_status = itemData.install_status;
                        update = true;
                        pageIndex = i;
                        break;
                    }
                }
            }

            if (update) {
                pageAdapters.get(pageIndex).notifyDataSetChanged();
                // In this class, ListViewHelper.resizeListView is called on a tab's inner list
                // after each change to its rows.
                ListViewHelper.resizeListView(((ElasticScrollView) pageViews.get(pageIndex)).listView);
            }
        }
    }

    /**
     * Called for messages 6 and 7 with the package name from the broadcast. It sets localInstalled
     * to add on each native row whose load URL names that package, but as above only the last
     * matching tab is redrawn.
     */
    public void updateLocalInstallStatus(String packageName, boolean add) {
        boolean update = false;
        int pageIndex = 0;
        for (int i = 0; i < pageData.size(); i++) {
            for (PersonAppData item : pageData.get(i)) {
                // The type check here ignores case, while showPageData and appendPageData match
                // "native" exactly.
                if ("native".equalsIgnoreCase(item.app_type)) {
                    String loadurl = item.app_load_url;
                    if (!StringUtils.isEmpty(loadurl)) {
                        String[] _tmp = loadurl.split("//");
                        // A load URL without "//" (a plain class name) names no package here.
                        if (_tmp.length > 1 && !StringUtils.isEmpty(_tmp[1])) {
                            if (packageName.equals(_tmp[1].split("/")[0])) {
                                item.localInstalled = add;
                                update = true;
                                pageIndex = i;
                            }
                        }
                    }
                }
            }
        }

        if (update) {
            pageAdapters.get(pageIndex).notifyDataSetChanged();
            ListViewHelper.resizeListView(((ElasticScrollView) pageViews.get(pageIndex)).listView);
        }
    }

    /**
     * 用于获得分类信息, 在需要加载新分类时调用.
     *
     * @return 字符串数组, 包括4个成员：(1)分类代码,(2)分类代码,(3)"1",(4)空串; 下标超出分类范围时返回null。
     */
    private String[] buildPageParams(int pageIndex) {
        String[] params = null;

        // Slot 0 is the key into pageOffsets and, in developer mode, the developer name sent to
        // the server. Slots 1 to 3 are passed as the class arguments to the local store and to
        // getAppList.
        if (pageIndex > -1 && pageIndex < appClasses.size()) {
            String categoryCode = appClasses.get(pageIndex).name;
            params = new String[4];
            params[0] = categoryCode;
            params[1] = categoryCode;
            params[2] = "1";
            params[3] = "";
        }

        return params;
    }

    /**
     * Returns the index of the first class with this name, or 0 when none matches. A null
     * classCode throws NullPointerException.
     */
    private int findPageIndex(String classCode) {
        int pageIndex = 0;
        for (int i = 0; i < appClasses.size(); i++) {
            AppClassData classData = appClasses.get(i);
            if (classCode.equals(classData.name)) {
                pageIndex = i;
                break;
            }
        }
        return pageIndex;
    }

    /**
     * Handles message 3. It replaces the tab's rows with itemDatas and marks native apps found
     * among the installed packages as locally installed. It then redraws and sets the footer and
     * offset from the row count.
     */
    private void showPageData(int pageIndex, ArrayList<PersonAppData> itemDatas) {
        try {
            // The installed-package list is read once per call and used for every row.
            List<PackageInfo> installed = appCenterManager.getInstalledPackages2();

            String[] params = buildPageParams(pageIndex);
            if (null == params) {
                messageHandler.obtainMessage(4).sendToTarget();
                return;
            }

            // Clearing and refilling the same list object keeps the adapter bound to it.
            pageData.get(pageIndex).clear();
            pageData.get(pageIndex).addAll(itemDatas);

            for (PersonAppData item : itemDatas) {
                if ("native".equals(item.app_type)) {
                    String loadurl = item.app_load_url;
                    if (!StringUtils.isEmpty(loadurl)) {
                        String[] _tmp = loadurl.split("//");
                        if (_tmp.length > 1 && !StringUtils.isEmpty(_tmp[1])) {
                            String packageName = _tmp[1].split("/")[0];
                            if (!StringUtils.isEmpty(packageName)) {
                                if (appCenterManager.findPackageInfo(item, installed) != null) {
                                    // Only true is written here; rows whose package is not found
                                    // keep the value they arrived with.
                                    item.localInstalled = true;
                                }
                            }
                        }
                    }
                }
            }

            pageAdapters.get(pageIndex).notifyDataSetChanged();

            ListViewHelper.resizeListView(((ElasticScrollView) pageViews.get(pageIndex)).listView);

            // Example with pageSize 10: 0 rows close the footer; exactly 10 rows set the offset to
            // 1 and keep load-more open; 7 rows close the footer. Only the full-page case changes
            // the offset, so otherwise it stays at 0 as set by loadPage or refreshPage. The header
            // is reset in every case.
            if (pageData.get(pageIndex).size() == 0) {
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(true);
            } else if (pageData.get(pageIndex).size() == pageSize) {
                pageOffsets.put(params[0], 1);
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(false);
            } else {
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(true);
            }
            ((ElasticScrollView) pageViews.get(pageIndex)).resetHead();
        } catch (Exception e) {
            Log.e(LogTags.logTag, e.getMessage(), e);
        }
    }

    /**
     * Handles message 5. It adds itemDatas after the existing rows, runs the same
     * installed-package check on the new rows only, redraws, and then updates the footer.
     */
    private void appendPageData(int pageIndex, ArrayList<PersonAppData> itemDatas) {
        try {
            List<PackageInfo> installed = appCenterManager.getInstalledPackages2();

            // __info is used only to key the offset update below.
            String[] __info = buildPageParams(pageIndex);
            // A null list makes addAll throw, and the catch below logs it, leaving the rows
            // unchanged.
            pageData.get(pageIndex).addAll(itemDatas);

            for (PersonAppData item : itemDatas) {
                if ("native".equals(item.app_type)) {
                    String loadurl = item.app_load_url;
                    if (!StringUtils.isEmpty(loadurl)) {
                        String[] _tmp = loadurl.split("//");
                        if (_tmp.length > 1 && !StringUtils.isEmpty(_tmp[1])) {
                            String packageName = _tmp[1].split("/")[0];
                            if (!StringUtils.isEmpty(packageName)) {
                                if (appCenterManager.findPackageInfo(item, installed) != null) {
                                    item.localInstalled = true;
                                }
                            }
                        }
                    }
                }
            }

            pageAdapters.get(pageIndex).notifyDataSetChanged();

            ListViewHelper.resizeListView(((ElasticScrollView) pageViews.get(pageIndex)).listView);

            // An empty page shows the no-data toast and closes the footer. A full page of 10 rows
            // adds one to the stored offset, e.g. 1 to 2. A short page closes the footer without
            // changing the offset.
            if (itemDatas.size() == 0) {
                toastToMessage(R.string.moreapp_no_data);
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(true);
            } else if (itemDatas.size() == pageSize) {
                pageOffsets.put(__info[0], pageOffsets.get(__info[0]) + 1);
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(false);
            } else {
                ((ElasticScrollView) pageViews.get(pageIndex)).setFootFinished(true);
            }
        } catch (Exception e) {
            Log.e(LogTags.logTag, e.getMessage(), e);
        }
    }

    /**
     * Passes the package name of each add or remove broadcast to messageHandler as message 6 or 7.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 去掉 "package:" 前缀
            String packageName = intent.getDataString().substring(8);
            // For example, "package:a.b.c" becomes "a.b.c", because "package:" is 8 characters
            // long.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                messageHandler.obtainMessage(6, packageName).sendToTarget();
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                messageHandler.obtainMessage(7, packageName).sendToTarget();
            }
        }
    };

    /**
     * Created with the activity on the main thread, so every message handled below runs there and
     * may touch the views and lists.
     */
    private MessageHandler messageHandler = new MessageHandler();

    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For codes 3 to 5, arg1 carries the tab index. obj carries the row list for 3 and 5,
            // the package name for 6 and 7, and the async flag for 8.
            switch (msg.what) {
                // 请求成功，替换当前页数据
                case 3:
                    showPageData(msg.arg1, (ArrayList<PersonAppData>) msg.obj);
                    break;
                // 请求失败
                case 4:
                    // A failure keeps the current rows, ends the header's refresh state and leaves
                    // load-more open.
                    try {
                        ((ElasticScrollView) pageViews.get(msg.arg1)).resetHead();
                        ((ElasticScrollView) pageViews.get(msg.arg1)).setFootFinished(false);
                    } catch (Exception e) {
                        Log.e(LogTags.logTag, e.getMessage(), e);
                    }
                    break;
                // 加载更多成功，追加数据
                case 5:
                    appendPageData(msg.arg1, (ArrayList<PersonAppData>) msg.obj);
                    break;
                // 应用已安装
                case 6:
                    try {
                        updateLocalInstallStatus((String) msg.obj, true);
                    } catch (Exception e) {
                        Log.e(LogTags.logTag, e.getMessage(), e);
                    }
                    break;
                // 应用已卸载
                case 7:
                    try {
                        updateLocalInstallStatus((String) msg.obj, false);
                    } catch (Exception e) {
                        Log.e(LogTags.logTag, e.getMessage(), e);
                    }
                    break;
                // 刷新当前页
                case 8:
                    // onClick posts this with true, which selects the AsyncRequester path with its
                    // progress indicator.
                    boolean aSync=(Boolean)msg.obj;
                    // Refreshes the tab that is visible now, not necessarily the one whose request
                    // started the action.
                    int index=viewPager.getCurrentItem();
                    refreshPage(index,aSync);


                    break;
                default:
                    break;
            }
        }

        ;
    }

    ;
}
