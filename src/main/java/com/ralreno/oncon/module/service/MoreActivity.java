/*
 * Shows a list whose header area holds the user's own, recent and recommended apps, and whose
 * later rows are four-column grids, one per app class. A horizontal class strip appears either
 * inside the list header or as the separate realClassView, depending on scroll position.
 * AppDataLoader does the loading and reports through its listener. Each callback posts a numbered
 * message to MainHandler, which copies the loaded lists into the header or into classData and
 * personApps. Both class adapters share classData, so each class's isShow flag drives the
 * highlight in both strips; a tap scrolls the list to that class's grid, and scrolling moves the
 * highlight to the grid in view.
 */
package com.ralreno.oncon.module.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.widget.MoreAppHeaderView;
import com.ralreno.oncon.module.service.widget.SmoothListView.Filter.HeaderCategoryView;
import com.ralreno.oncon.module.service.widget.SmoothListView.SmoothListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig2;
import unnamed.AppGridView;
import unnamed.AppDataLoader;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.AppClassGridAdapter;

public class MoreActivity extends BaseActivity implements SmoothListView.SmoothListViewListener {
    @BindView(R.id.fake_status_bar)
    View fake_status_bar;

    /**
     * Stored in dp through px2dp; once scrolling is idle and this value is negative, onScroll
     * returns before doing any other work.
     */
    private int headerTop; //头部的top值
    /**
     * Replaced in onScroll by the header view's measured height converted to dp.
     */
    private int headerHeight = 180;//dp
    /**
     * Read from the dp2 dimension resource; onScroll shows the in-header class strip only while
     * firstItemTop is greater than this value.
     */
    private int scrollThreshold = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp2);   //滑动阈值,

    @BindView(R.id.listView)
    SmoothListView smoothListView;
    /** listview的第一项 */
    private int firstItemPosition =  1;
    /**
     * Taken from the list's children on the first onScroll where it is null and kept after that;
     * its top, in dp, becomes firstItemTop.
     */
    private View firstItemView;
    private int firstItemTop;

    /**
     * Added as a list header in initViews; it receives the my, recent and recommended app lists
     * each time the loader reports them.
     */
    MoreAppHeaderView appHeaderView;
    /**
     * Its class strip is visible while the list is near the top, and realClassView is visible
     * otherwise.
     */
    HeaderCategoryView headerCategoryView;
    @BindView(R.id.real_classView)
    RecyclerView realClassView;
    /**
     * classAdapter and headerClassAdapter wrap the same classData list; a tap in either one sets a
     * different click flag before calling selectClass.
     */
    ServiceClassAdapter classAdapter;
    ServiceClassAdapter headerClassAdapter;
    AppDataLoader appDataManager;



    /**
     * Set from onScrollStateChanged, where state 0 means idle.
     */
    private boolean isScrollIdle = true;
    /**
     * True while realClassView is the visible strip; only then does onScroll sync the highlight to
     * the scroll position.
     */
    private boolean isClassListShown = false;
    /**
     * Both click flags stop syncClassSelection from overriding a tapped class while the list
     * scrolls to it; both clear when scrolling goes idle.
     */
    private boolean isHeaderClicked = false;
    private boolean isClassClicked = false;

    private int selectedIndex = -1;

    /**
     * Message 3 replaces classData in place; message 4 replaces personApps, which holds the apps
     * of every class in one list.
     */
    private ArrayList<AppClassData> classData = new ArrayList<>();
    private ArrayList<PersonAppData> personApps = new ArrayList<>();

    /**
     * These are parallel lists rebuilt by rebuildAppViews with one entry per class at the same
     * index: the grid adapter, its grid view (a list row), the class's apps and a one-item list
     * holding the class.
     */
    ArrayList<AppClassGridAdapter> appAdapters = new ArrayList<>();
    ArrayList<AppGridView> appGridViews = new ArrayList<>();
    ArrayList<ArrayList<PersonAppData>> classAppLists = new ArrayList<>();
    ArrayList<ArrayList<AppClassData>> classLists = new ArrayList<>();

    @BindView(R.id.back)
    LinearLayout backView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = true;
        setContentView(R.layout.activity_service_more);
        // Fills the @BindView fields; every later use of those views depends on this running
        // first.
        ButterKnife.bind(this);
        if (AppConfig2.showFakeStatusBar) {
            fake_status_bar.setVisibility(View.VISIBLE);
        }

        appDataManager = new AppDataLoader(this);
        // Callbacks post messages rather than touching views, so UI work runs in MainHandler. The
        // numbers 1 to 5 pick the handler branch; the service-class and ad callbacks do nothing.
        appDataManager.listener = new AppDataLoader.Listener() {

            @Override
            public void onServiceClassesLoaded(boolean loaded) {

            }

            @Override
            public void onMyAppsLoaded(boolean loaded) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onRecentAppsLoaded(boolean loaded) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onRecommendLoaded(boolean loaded) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onAppClassesLoaded(boolean loaded) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onClassAppsLoaded(boolean loaded) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onAdsLoaded(boolean loaded) {

            }
        };

        // The listener is set before initAdapters starts the first loads, so their results reach
        // the handler.
        initViews();
        initAdapters();
    }

    private void initViews() {
        backView.setOnClickListener(backClickListener);

        appHeaderView = new MoreAppHeaderView(this);
        smoothListView.addHeaderView(appHeaderView);

        View editView = findViewById(R.id.edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreActivity.this, EditMyAppActivity.class);
                startActivity(intent);
            }
        });
        headerCategoryView = new HeaderCategoryView(this);
        headerCategoryView.fillView(new Object(), smoothListView);


        realClassView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        smoothListView.setRefreshEnable(true);
        smoothListView.setLoadMoreEnable(false);
        smoothListView.setSmoothListViewListener(this);

        smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; reaching idle ends any scroll started by a tap, so
                // both click flags reset.
                isScrollIdle = scrollState == 0;

                if (isScrollIdle) {
                    isHeaderClicked = false;
                    isClassClicked = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While at rest with the header scrolled above the top, nothing is recomputed.
                if (isScrollIdle && headerTop < 0) {
                    return;
                }
                if (appHeaderView == null) {
                    appHeaderView = (MoreAppHeaderView) smoothListView.getChildAt(1);
                }

                if (appHeaderView != null) {
                    headerTop = DensityUtil.px2dp(MoreActivity.this, appHeaderView.getTop());
                    headerHeight =  DensityUtil.px2dp(MoreActivity.this, appHeaderView.getHeight());
                }

                if (firstItemView == null) {
                    // The child index is the adapter position minus the first visible position;
                    // for example, firstItemPosition 2 with firstVisibleItem 0 gives child 2.
                    firstItemView = smoothListView.getChildAt(firstItemPosition - firstVisibleItem);
                }

                if (firstItemView != null) {
                    firstItemTop = DensityUtil.px2dp(MoreActivity.this, firstItemView.getTop());
                }

                // The header strip stays while the tracked item sits more than scrollThreshold
                // below the top and the list has not scrolled past it. For example, firstItemTop
                // 10 with a threshold of 6 at firstVisibleItem 0 keeps the header strip; otherwise
                // realClassView takes over.
                if (firstItemTop > scrollThreshold && firstVisibleItem <= firstItemPosition) {
                    showHeaderCategory();
                } else {
                    showRealClassView();
                }

                // Once a header tap has scrolled far enough to show realClassView, it no longer
                // blocks syncing.
                if (isHeaderClicked && isClassListShown) {
                    isHeaderClicked = false;
                }

                // The highlight follows the scroll position only when no tap-driven scroll is in
                // progress.
                if (isClassListShown && !isClassClicked && !isHeaderClicked) {
                    syncClassSelection();
                }
            }

            @Override
            public void onSmoothScrolling(View view) {

            }
        });

        // The footer is inflated against the list for layout params but not attached, then added
        // as a footer.
        View tvEnd = LayoutInflater.from(this).inflate(R.layout.view_service_more_footer,
                smoothListView, false);
        smoothListView.addFooterView(tvEnd);

    }

    /**
     * Exactly one of the two class strips is visible at a time, and isClassListShown records which
     * one.
     */
    private void showRealClassView() {
        isClassListShown = true;
        headerCategoryView.getClassView().setVisibility(View.GONE);
        realClassView.setVisibility(View.VISIBLE);
    }

    private void showHeaderCategory() {
        isClassListShown = false;
        headerCategoryView.getClassView().setVisibility(View.VISIBLE);
        realClassView.setVisibility(View.GONE);
    }


    private void initAdapters() {
        classAdapter = new ServiceClassAdapter(this, classData);
        // A tap in realClassView sets isClassClicked, so the scroll that selectClass starts does
        // not run syncClassSelection until the list is idle.
        classAdapter.selectListener = new ServiceClassAdapter.OnClassSelectListener() {
            @Override
            public void onClassSelected(int position) {
                isClassClicked = true;
                selectClass(position);
            }
        };

        realClassView.setAdapter(classAdapter);
        realClassView.setVisibility(View.GONE);

        headerClassAdapter = new ServiceClassAdapter(this, classData);
        headerClassAdapter.selectListener = new ServiceClassAdapter.OnClassSelectListener() {
            @Override
            public void onClassSelected(int position) {
                isHeaderClicked = true;
                selectClass(position);
            }
        };
        headerCategoryView.getClassView().setAdapter(headerClassAdapter);

        // classData is still empty here, so no grids are built and the list starts with no class
        // rows.
        rebuildAppViews();


        // The first loads run with isRefreshing still false.
        appDataManager.loadAppClasses(isRefreshing);
        // firstItemPosition becomes the index of the last header view; for example, 3 header views
        // give 2.
        firstItemPosition = smoothListView.getHeaderViewsCount() - 1;
        appDataManager.loadMyApps(isRefreshing);
        // Each header list is set right after its load call with whatever the loader holds at that
        // moment, and set again when the matching message arrives.
        appHeaderView.setMyApp(appDataManager.myApps);
        //添加足迹
        appDataManager.loadRecentApps(isRefreshing);
        appHeaderView.setRecentApp(appDataManager.recentApps);
        //推荐应用
        appDataManager.loadRecommendApps(isRefreshing);
        appHeaderView.setRecommendApp(appDataManager.recommendApps);

        smoothListView.setAdapter(appListAdapter);
    }

    private MainHandler handler = new MainHandler(this);

    /**
     * Does the UI side of each loader callback. Messages: 1 recent apps, 2 recommended apps, 3
     * class list, 4 apps by class, 5 my apps.
     */
    class MainHandler extends Handler {
        WeakReference<MoreActivity> activityRef;

        MainHandler(MoreActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MoreActivity activity = activityRef.get();

            switch (msg.what) {
                case 1:
                    appHeaderView.setRecentApp(appDataManager.recentApps);
                    break;
                case 2:
                    appHeaderView.setRecommendApp(appDataManager.recommendApps);
                    break;
                case 3:
                    // The list is refilled rather than reassigned because both class adapters hold
                    // this same list object. The class-app load then starts, and its result
                    // arrives as message 4.
                    classData.clear();
                    classData.addAll(appDataManager.appClasses);
                    appDataManager.loadClassApps(isRefreshing);
                    break;
                case 4:
                    personApps.clear();
                    personApps.addAll(appDataManager.classAppItems);
                    // Grids are rebuilt only after the class apps arrive, and the refresh
                    // indicator stops here, at the end of the class chain.
                    rebuildAppViews();
                    smoothListView.stopRefresh();
                    break;
                case 5:
                    appHeaderView.setMyApp(appDataManager.myApps);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Errors from removing the receiver are logged so that teardown continues.
            appDataManager.unregisterReceiver();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Passed to every loader call; it is false for the first loads and set to true by onRefresh.
     */
    boolean isRefreshing = false;

    //下拉刷新
    @Override
    public void onRefresh() {
        // Starts the same four loads as the first load; the class apps follow through message 3,
        // and the refresh indicator stops at message 4.
        isRefreshing = true;
        //        app class
        appDataManager.loadAppClasses(isRefreshing);
        //mine app
        appDataManager.loadMyApps(isRefreshing);
        //recent app
        appDataManager.loadRecentApps(isRefreshing);
        //recommend app
        appDataManager.loadRecommendApps(isRefreshing);
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // Load-more is turned off in initViews; if this is called anyway, it only stops the
        // load-more indicator after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothListView.stopLoadMore();
            }
        }, 2000);

    }

    /**
     * Each class gets the apps whose app_class matches its name, ignoring case. For example,
     * classes A and B with apps a1(A), a2(a) and b1(C) give A two apps and B none, and b1 appears
     * in no grid.
     */
    public void rebuildAppViews() {
        appAdapters.clear();
        appGridViews.clear();
        classAppLists.clear();
        classLists.clear();

        for (int i = 0; i < classData.size(); i++) {
            AppClassData classData2 = classData.get(i);

            ArrayList<AppClassData> cls = new ArrayList<>();
            cls.add(classData2);
            classLists.add(cls);

            ArrayList<PersonAppData> apps = new ArrayList<>();

            classAppLists.add(apps);

            for (int j = 0; j < personApps.size(); j++) {
                final PersonAppData item = personApps.get(j);
                if (item.app_class.equalsIgnoreCase(classData2.name)) {
                    apps.add(item);
                }
            }

            // A class with no apps gets one blank PersonAppData tagged with its name, so its grid
            // still has an entry.
            if (apps.size() == 0) {
                PersonAppData item = new PersonAppData();
                item.app_class = classData2.name;
                apps.add(item);
            }

            // Each grid adapter receives only its own class, as a one-item list, plus an empty map
            // and an empty list.
            AppClassGridAdapter classAppAdapter = new AppClassGridAdapter(this, apps, cls, new HashMap<>(), new ArrayList<>());
            appAdapters.add(classAppAdapter);

            AppGridView gridView = new AppGridView(this);
            gridView.setAdapter(classAppAdapter);
            gridView.setNumColumns(4);
            appGridViews.add(gridView);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            if (layoutParams != null) {
                // The height is set by hand as rows times item height plus one title height; for
                // example, 3 rows of 80 px with a 40 px title give 280 px.
                layoutParams.height = classAppAdapter.getRowCount() * getResources().getDimensionPixelSize(R.dimen.appcenter_item_height)
                        + getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height);
                gridView.setLayoutParams(layoutParams);
            }
        }
        // Notifies both strips and the list adapter, whose rows are these grid views.
        classAdapter.notifyDataSetChanged();
        headerClassAdapter.notifyDataSetChanged();
        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Marks only the tapped index as shown and redraws both strips. It then jumps the list to that
     * class's grid; grid rows start after the header views, so 3 headers and index 2 give position
     * 5.
     */
    private void selectClass(int index) {
        for (int i = 0; i < classData.size(); i++) {
            if (i == index) {
                classData.get(i).isShow = true;
            } else {
                classData.get(i).isShow = false;
            }
        }
        classAdapter.notifyDataSetChanged();
        headerClassAdapter.notifyDataSetChanged();

        int position = smoothListView.getHeaderViewsCount() + index;
        smoothListView.setSelection(position);
    }

    // 根据列表滚动位置同步选中的分类
    private void syncClassSelection() {
        // -1 means no grid has matched yet.
        int ret = -1;
        try {
            for (int i = 0; i < appGridViews.size(); i++) {
                AppGridView view = appGridViews.get(i);
                int top = view.getTop();

                // A grid top of exactly 0 ends the sync without changing the highlight.
                if (top == 0) return;

                // Grid i matches when its top lies in the range (180 minus its height, 180], and
                // the first match from index 0 wins. With a height of 280, a top of -50 matches
                // and a top of -150 does not.
                if (top > 180 - (appAdapters.get(i).getRowCount() * getResources().getDimensionPixelSize(R.dimen.appcenter_item_height)
                        + getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height)) && top <= 180) {
                    ret = i;
                    break;
                }
            }

            // When nothing matches, the last class is used.
            if (ret == -1 && appGridViews.size() > 0) {
                ret = appGridViews.size() - 1;
            }

            AppClassData classData2 = classData.get(ret);

            for (int i = 0; i < classData.size(); i++) {
                // The highlight is chosen by comparing code ignoring case, so every class with an
                // equal code is highlighted.
                if (classData.get(i).code.equalsIgnoreCase(classData2.code)) {
                    classData.get(i).isShow = true;
                } else {
                    classData.get(i).isShow = false;
                }
            }
            classAdapter.notifyDataSetChanged();
            headerClassAdapter.notifyDataSetChanged();
            // Both strips scroll so that the highlighted class is in view.
            realClassView.smoothScrollToPosition(ret);
            headerCategoryView.getClassView().smoothScrollToPosition(ret);

        } catch (Throwable t) {
            // Any exception is caught and logged so that scroll handling continues.
            Logger.error(t);
        }
    }


    //返回
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Feeds the list one prebuilt grid view per class. getView ignores the recycled view and
     * returns the stored grid at that index, and getItem returns the index itself.
     */
    BaseAdapter appListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return appGridViews == null ? 0 : appGridViews.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return appGridViews.get(i);
        }
    };

}
