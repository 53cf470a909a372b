/*
 * Hosts the home screen: a pull-to-refresh RecyclerView backed by HomeAdapter, plus a title bar
 * whose right button opens a popup menu. The fragment owns the ad, app and topic lists and gives
 * the same list objects to the adapter. Two loaders refill those lists in their callbacks and post
 * a message to a handler, which tells the adapter to redraw and stops the refresh spinner. The
 * root view is built once and reused on later onCreateView calls, and the loaders must exist
 * before any load or onDestroy runs.
 */
package com.ralreno.oncon.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.MoreActivity;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.AppDataLoader;
import unnamed.HomeAdsManager;
import unnamed.HomeItemDecoration;
import unnamed.SkinnedTitleFragment;
import unnamed.HomePopupMenu;

/**
 * 首页fragment
 */

public class HomeFragment extends SkinnedTitleFragment {
    @BindView(R.id.alipay_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.alipay_srl)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.fake_status_bar)
    View fake_status_bar;

    HomeAdapter adapter;
    AppDataLoader appLoader;
    HomeAdsManager contentLoader;

    private Activity activity;
    private View rootView;

    /**
     * These lists are shared with the adapter by reference. The callbacks clear and refill these
     * same objects rather than replacing them, which is what lets notifyDataSetChanged show the
     * new data.
     */
    ArrayList<EpAdM> adList = new ArrayList<>();
    ArrayList<PersonAppData> appList = new ArrayList<>();
    ArrayList<EpTopicM> topicList = new ArrayList<>();

    HomePopupMenu rightMenu;

    /**
     * Caps how many of the user's apps reach the grid. With the extra "more" cell, 7 apps make 8
     * cells, exactly two rows of four.
     */
    int maxApps = 7;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loaders are created in onCreateView, so this relies on the view having been created
        // at least once.
        appLoader.unregisterReceiver();
        contentLoader.unregisterReceiver();
    }

    @RequiresApi
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // On a later call, the cached view is detached from its previous parent before being
        // returned, since a view can have only one parent. Binding, setup and the first load run
        // only the first time.
        if (rootView != null) {
            ViewGroup oldParent = (ViewGroup) rootView.getParent();
            if (oldParent != null) {
                oldParent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, parent, false);
            ButterKnife.bind(this, rootView);
            initViews(rootView);
            // Creates the loaders and their listeners. It must come before refresh, which calls
            // those loaders.
            dismissPopup();
            refresh(false);
        }
        return rootView;
    }

    @RequiresApi
    private void initViews(View rootView) {
        titleView = (CustomWebTitleView) rootView.findViewById(R.id.title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter(activity, adList, appList, topicList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new HomeItemDecoration());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Pull-to-refresh reloads all three sources in background mode. The handler turns the
        // spinner off when a load reports back.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                contentLoader.loadAds(true);
                appLoader.loadMyApps(true);
                contentLoader.loadTopics(true);
            }
        });

        rightMenu = new HomePopupMenu(activity);
        // the title's "+" opens the menu (scan, wallet, add contact)
        titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
        // Clicks on the title's right area are routed to this fragment's onClick.
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);

        applyTitleSkin();
    }

    private void dismissPopup() {
        appLoader = new AppDataLoader(activity);
        appLoader.listener = new AppDataLoader.Listener() {
            @Override
            public void onAppClassesLoaded(boolean result) {

            }

            @Override
            public void onRecentAppsLoaded(boolean result) {

            }

            @Override
            public void onRecommendLoaded(boolean result) {

            }

            @Override
            public void onMyAppsLoaded(boolean result) {
                // On failure the old list is kept, but a message is still sent so the spinner
                // stops.
                if (result) {
                    appList.clear();
                    // Copies at most maxApps entries, in loader order.
                    for (int i=0; i<appLoader.myApps.size() && i<maxApps; i++) {
                        appList.add(appLoader.myApps.get(i));
                    }
                }
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onAdsLoaded(boolean result) {

            }

            @Override
            public void onClassAppsLoaded(boolean result) {

            }

            @Override
            public void onServiceClassesLoaded(boolean result) {

            }
        };

        contentLoader = new HomeAdsManager(activity);
        contentLoader.listener = new HomeAdsManager.DataListener() {
            @Override
            public void onAdsLoaded(boolean result) {
                if (result) {
                    adList.clear();
                    for (int i=0; i<contentLoader.ads.size(); i++) {
                        adList.add(contentLoader.ads.get(i));
                    }
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onTopicsLoaded(boolean result) {
                if (result) {
                    topicList.clear();
                    for (int i=0; i<contentLoader.topics.size(); i++) {
                        topicList.add(contentLoader.topics.get(i));
                    }
                }
                handler.sendEmptyMessage(2);
            }
        };
    }

    /**
     * 数据更新监听器
     */
    class FragmentHandler extends Handler {
        /**
         * Holds the fragment only weakly. The handler is built with the no-argument Handler
         * constructor, so it runs on the looper of the thread that creates the fragment.
         */
        WeakReference<HomeFragment> fragmentRef;

        FragmentHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // Codes 1, 2 and 3 come from the ads, topics and apps callbacks. All three fall
                // through to the same list refresh and spinner stop, so whichever load reports
                // first ends the spinner.
                case 1:

                case 2:
                case 3:
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    }

    private FragmentHandler handler = new FragmentHandler(this);

    /**
     * force is passed on as the background flag of each load.
     */
    public void refresh(boolean force) {
        loadData(force);
    }

    private void loadData(boolean isInBackground) {
        // Starts the ads, apps and topics loads. Each reports back through the listeners set in
        // dismissPopup.
        contentLoader.loadAds(isInBackground);

        appLoader.loadMyApps(isInBackground);

        contentLoader.loadTopics(isInBackground);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (rightMenu != null) {
                rightMenu.show(v);
            }
        }
    }

    /**
     * Logs a home click event and opens the barcode capture screen.
     */
    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgent.onEvent(MyApplication.getInstance(), AppConstants.HOME_CLICK_EVENT, null, null);
            Intent intent = new Intent(activity, CaptureActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Logs the same event and opens MoreActivity.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgent.onEvent(MyApplication.getInstance(), AppConstants.HOME_CLICK_EVENT, null, null);
            Intent intent = new Intent(activity, MoreActivity.class);
            startActivity(intent);
        }
    };

}
