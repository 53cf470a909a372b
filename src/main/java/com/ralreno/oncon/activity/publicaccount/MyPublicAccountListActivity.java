/*
 * Shows the user's followed public accounts as horizontally swiped pages of grid icons, with a "no
 * data" view when the list is empty. On creation the activity asks the manager for a sync and
 * queues a first redraw; each later sync callback posts the same message, and the weak-reference
 * handler calls refreshPages on the main thread. refreshPages reads every stored account, rebuilds
 * one grid page per page of accounts and binds an adapter only to the visible page. Other pages
 * get adapters when the scroll layout reports a page change, and the arrow and number indicator
 * follows screen changes.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.ScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.PublicAccountGridAdapter;
import unnamed.PublicAccountListener;
import unnamed.PublicAccountManager;
import unnamed.ServiceResult;

/**
 * Listens for touches on each grid page, for account sync results from the application-wide
 * listener registry, and for page and screen changes from the scroll layout.
 */
public class MyPublicAccountListActivity extends BaseActivity implements
        android.view.View.OnTouchListener, PublicAccountListener,
        ScrollLayout.ScreenListener, ScrollLayout.PageChangeListener {

    private ScrollLayout scrollLayout;
    private ImageView leftIndicator;
    private ImageView rightIndicator;
    private TextView centerIndicator;
    private TextView noDataView;
    private RelativeLayout indicatorLayout;
    /**
     * Number of grid pages in the last rebuild; the indicator uses it to decide which arrows and
     * numbers to show.
     */
    private int pageCount;
    private int currentPage;

    private PublicAccountManager accountManager;
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds every adapter created since the last rebuild, so a touch on any page can reset all of
     * them; refreshPages clears it.
     */
    ArrayList<PublicAccountGridAdapter> adapters = new ArrayList<PublicAccountGridAdapter>();
    ArrayList<PublicAccountData> accounts = new ArrayList<PublicAccountData>(); // 数据源
    /**
     * Holds one grid per page, indexed by screen number; onPageChanged indexes into it with the
     * screen the layout reports.
     */
    ArrayList<PublicAccountGridView> gridViews = new ArrayList<PublicAccountGridView>();
    PublicAccountGridView currentGrid;

    /**
     * The views must exist before listeners are attached to the scroll layout, and the manager
     * must exist before the sync, so these calls keep this order.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManager();
        initLayout();
        initViews();
        registerListeners();
        // a list never synced, or synced over a day ago, is fetched; the listener redraws it
        accountManager.syncIfStale(false, false);
        // Draws from whatever is stored locally right away, without waiting for the sync to
        // finish.
        handler.sendEmptyMessage(1);

    }

    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key as registerListeners, so the application stops calling back into this
        // finished activity.
        MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
    }

    public void initLayout() {
        setContentView(R.layout.public_account_list);
    }

    public void initManager() {
        accountManager = new PublicAccountManager(this);
    }

    public void initViews() {
        scrollLayout = (ScrollLayout) findViewById(R.id.scrolayout);
        leftIndicator = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_left);
        rightIndicator = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_right);
        centerIndicator = (TextView) findViewById(R.id.scrolllayout_pageno_indicator_center);
        noDataView = (TextView) findViewById(R.id.no_data);
        indicatorLayout = (RelativeLayout) findViewById(R.id.scrolllayout_pageno_indicator);
    }

    public void registerListeners() {
        scrollLayout.setPageListener(this);
        scrollLayout.setPageDataListener(this);
        MyApplication.getInstance().addListener(
                "LISTENER_PUBLIC_ACCOUNT_SYN", this);
    }

    /**
     * A null or empty result shows only the no-data text and returns before any page is built.
     */
    public void refreshPages() {
        accounts = accountManager.findAllAccounts();
        if (accounts == null || accounts.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        noDataView.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);
        // This grid is built only to read the page size for the page count; it is not added to the
        // layout.
        currentGrid = new PublicAccountGridView(this);// 当前页
        // Ceiling division: 10 accounts with a page size of 8 gives 10 / 8 = 1 plus 1 for the
        // remainder of 2, so 2 pages.
        pageCount = accounts.size()
                / currentGrid.pageSize
                + (accounts.size() % currentGrid.pageSize > 0 ? 1 : 0);
        if (currentGrid != null) {
            // Old pages are dropped, together with their adapters and grid list entries below, so
            // the new grids start with no adapter.
            scrollLayout.removeAllViews();
        }
        adapters.clear();
        gridViews.clear();
        // 根据页码生成图标列表
        for (int i = 0; i < pageCount; i++) {
            currentGrid = new PublicAccountGridView(this);// 当前页
            currentGrid.setOnTouchListener(this);
            gridViews.add(currentGrid);
            scrollLayout.addView(currentGrid);
        }
        // Clamps the current screen to the last page when the list has shrunk: if the layout was
        // on screen 3 and there are now 2 pages, page 1 is bound and the layout moves to screen 1.
        bindGridAdapter(
                scrollLayout.getCurScreen() >= pageCount - 1 ? pageCount - 1
                        : scrollLayout.getCurScreen(),
                gridViews.get(scrollLayout.getCurScreen() >= pageCount - 1 ? pageCount - 1 : scrollLayout.getCurScreen()));
        if (scrollLayout.getCurScreen() >= pageCount - 1) {
            scrollLayout.setToScreen(pageCount - 1);
        }
        updatePageIndicator(scrollLayout.getCurScreen());
    }

    /**
     * A grid that already has an adapter gets the same adapter set again so it redraws. Otherwise
     * a progress dialog is shown and a new adapter for pageIndex is built from the full account
     * list and the grid's item size. Both branches post their work back to the UI thread from a
     * new thread.
     */
    private void bindGridAdapter(final int pageIndex,
            final PublicAccountGridView gridView) {
        if (gridView.getAdapter() != null) {
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            gridView.setAdapter(gridView.getAdapter());
                        }
                    });
                }
            }).start();
        } else {
            // The dialog is skipped once the activity is finishing; the hide call below still
            // runs.
            if (!isFinishing())
                showProgressDialog(R.string.wait, false);
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            PublicAccountGridAdapter adapter = new PublicAccountGridAdapter(
                                    MyPublicAccountListActivity.this, accounts, pageIndex, gridView.itemWidth,
                                    gridView.itemHeight);
                            adapters.add(adapter);
                            gridView.setAdapter(adapter);
                            hideProgressDialog();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_PUBLIC_ACCOUNT_BACK, null, null);
            finish();
        } else if (id == R.id.common_title_TV_right) {
            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_PUBLIC_ACCOUNT_ADD, null, null);
            Intent intent = new Intent(this, PublicAccountListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onScreenChanged(View v, int curScreen) {
        // Only the indicator changes here; binding an adapter to the new page happens in
        // onPageChanged.
        if (v.getId() == R.id.scrolayout) {
            updatePageIndicator(curScreen);
        }
    }

    @Override
    public void onPageChanged(View v, int curScreen) {
        if (v.getId() == R.id.scrolayout) {
            bindGridAdapter(curScreen, gridViews.get(curScreen));
        }
    }

    /**
     * Records the current page and updates the arrows: with 3 pages and screen 0 the number shows
     * "1", the left arrow is hidden and the right one shown; with a single page the number is
     * hidden as well.
     */
    private void updatePageIndicator(int curScreen) {
        currentPage = curScreen;
        // 中间显示的数字
        if (pageCount <= 1) {
            centerIndicator.setVisibility(View.GONE);
        } else {
            centerIndicator.setVisibility(View.VISIBLE);
        }
        centerIndicator.setText((currentPage + 1) + "");
        // 控制箭头是否显示
        if (currentPage + 1 == 1) {
            leftIndicator.setVisibility(View.GONE);
        } else {
            leftIndicator.setVisibility(View.VISIBLE);
        }
        if (currentPage + 1 == pageCount) {
            rightIndicator.setVisibility(View.GONE);
        } else {
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sync results, errors and single-account loads each post message 1, so the list is redrawn on
     * the handler's thread after any of them.
     */
    @Override
    public void onDataLoaded(ServiceResult result) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String message) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onWarning(String warning) {

    }

    @Override
    public void onAccountLoaded(PublicAccountData publicAccountData) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (adapters != null && adapters.size() > 0) {
            for (PublicAccountGridAdapter adapter : adapters) {
                adapter.resetState();
            }
        }
        return false;
    }

    /**
     * Holds the activity weakly, so queued redraw messages do not keep a destroyed activity alive.
     */
    static class ActivityHandler extends Handler {
        WeakReference<MyPublicAccountListActivity> activityRef;

        ActivityHandler(MyPublicAccountListActivity activity) {
            activityRef = new WeakReference<MyPublicAccountListActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPublicAccountListActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    // The weak reference is checked, so a message that arrives after the activity
                    // has been collected is dropped.
                    if (activity != null) {
                        activity.refreshPages();
                    }
                    break;
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Sends this screen's page constant to the analytics agent each time the screen comes back
        // to the foreground.
        AnalyticsAgent.setAppVersion(AppConstants.PAGE_MY_PUBLIC_ACCOUNT);
    }

}
