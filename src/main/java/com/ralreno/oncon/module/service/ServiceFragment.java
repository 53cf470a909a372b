/*
 * Shows the service screen: a collapsible header with a three-entry shortcut row, a grid of up to
 * seven personal apps plus a "more" cell, a district spinner, and a list of ads and service
 * classes. onCreateView inflates the layout once and reuses it on later calls. On that first call,
 * initRecyclerView links scrolling between the list and the header, initDataLoader registers a
 * local broadcast receiver and a loader listener, and refresh starts the loads. The loader
 * callbacks copy results into adData, personApps and appClasses and post message codes to
 * FragmentHandler, which notifies the adapter or rebuilds the grid. initDataLoader must run before
 * refresh, because loadData uses dataLoader.
 */
package com.ralreno.oncon.module.service;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.widget.APHeaderView;
import com.ralreno.oncon.module.service.widget.APSnapView;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.AppDataLoader;
import unnamed.AppUtil;
import unnamed.ServiceItemDecoration;
import unnamed.Logger;
import unnamed.NoOpClickListener;
import unnamed.SkinnedTitleFragment;

public class ServiceFragment extends SkinnedTitleFragment
{
    /**
     * Inflated once and kept across view recreations; non-null means the views, listeners and
     * loader are already set up.
     */
    private View rootView;
    private Activity activity;
    /**
     * Registered in initDataLoader for the "ONCON_MYSERVICE_CHANGEED" action and unregistered in
     * onDestroy.
     */
    private OnNotiReceiver notiReceiver;

    /**
     * The bound view fields are null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.alipay_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.alipay_srl)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.alipay_header)
    APHeaderView mHeaderView;
    @BindView(R.id.alipay_snap)
    APSnapView mSnapView;
    @BindView(R.id.snap)
    LinearLayout snapView;
    @BindView(R.id.grid_menu)
    GridLayout gridMenuView;
    @BindView(R.id.district)
    Spinner district;
    @BindView(R.id.snap_scan)
    ImageView snapScan;
    @BindView(R.id.snap_order)
    ImageView snapOrder;
    @BindView(R.id.snap_wallet)
    ImageView snapWallet;

    /**
     * Built in initRecyclerView over adData and appClasses; FragmentHandler calls
     * notifyDataSetChanged on it after those lists change.
     */
    ServiceAdapter adapter;
    ArrayList<AppAdData> adData = new ArrayList<>();
    /**
     * Holds at most maxGridItems entries, refilled from the loader in onMyAppsLoaded.
     */
    ArrayList<PersonAppData> personApps = new ArrayList<>();
    ArrayList<AppClassData> appClasses = new ArrayList<>();
    /**
     * The cells currently in gridMenuView, rebuilt by refreshGridMenu with the "more" cell last.
     */
    ArrayList<ServiceGridmenuItemView> gridItems = new ArrayList<>();
    /**
     * Cap on personal apps; with the "more" cell the grid holds up to 8 cells, which is two rows
     * of four.
     */
    int maxGridItems = 7;

    AppDataLoader dataLoader;

    /**
     * Message codes: 1 means ads or classes loaded and 2 means the ad load failed, and both
     * refresh the adapter; 3 rebuilds the grid menu.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    /**
     * Reloaded from R.array.service_district on every loadData call.
     */
    String[] districts;
    ArrayAdapter<String> districtAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    @RequiresApi
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the kept rootView may still be attached to the old container; it is
        // detached first, because a view with a parent cannot be added to another one.
        if(rootView != null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else {
            // Order matters: views are bound before initRecyclerView uses them, and dataLoader is
            // created before refresh(false) starts loading without forcing a reload.
            rootView = inflater.inflate(R.layout.fragment_service, container, false);
            ButterKnife.bind(this, rootView);
            initRecyclerView(rootView);
            initDataLoader();
            refresh(false);
        }

        return rootView;
    }

    @RequiresApi
    private void initRecyclerView(View view) {
        // When scrolling up (negative dy), the list consumes what it can and passes the rest to
        // the header behavior, bounded between -scrollRange and 0. For example, with dy = -50 and
        // the list consuming -20, the header is asked for -30, and the amount it reports is added
        // to out.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int out = super.scrollVerticallyBy(dy, recycler, state);
                if (dy < 0) {
                    if (out != dy) {
                        // 只有列表没有消耗完的滚动量才传递给header
                        APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                        if (behavior != null) {
                            out += behavior.scrollHeaderBy((CoordinatorLayout)mHeaderView.getParent(),
                                        mHeaderView,
                                    dy - out,
                                    -mHeaderView.getScrollRange(),
                                    0);
                        }
                    }
                }
                return out;
            }
        };
        // Leftover header fling is applied to the list with its sign flipped. The method reports
        // -dy as consumed even without a behavior; for example, dy = 40 scrolls the list by -40
        // and returns -40.
        mHeaderView.setOnHeaderFlingUnConsumedListener(new APHeaderView.OnHeaderFlingUnConsumedListener () {
            @Override
            public int onHeaderFlingUnConsumed(APHeaderView appBar, int dx, int dy) {
                int out = 0;
                APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                int fling = dy;
                if (behavior != null) {
                    int toScrollY = -fling;
                    mRecyclerView.scrollBy(0, toScrollY);
                }
                out = -fling;
                return out;
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceAdapter(activity, adData, appClasses);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new ServiceItemDecoration());
        // Once the list goes idle, the header behavior is asked to settle the header.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null) {
                        behavior.settleHeader((CoordinatorLayout)mHeaderView.getParent(), mHeaderView);
                    }
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the server; the spinner is cleared at once.
                refresh(true);
                mRefreshLayout.setRefreshing(false);
            }
        });
        dismissPopup();
    }

    /**
     * Appends three shortcut cells (scan, order, wallet) to snapView and gives the same listeners
     * to the compact icons snapScan, snapOrder and snapWallet, so both forms act alike. It only
     * appends, so it relies on running once for each inflated rootView.
     */
    private void dismissPopup(){
        // Each cell is a third of the screen width; for example, a 1080 px screen gives 360 px
        // cells, and all three use the same params object.
        int width = FragmentBaseActivity.screenWidth / 3;
        int height = activity.getResources().getDimensionPixelSize(R.dimen.dp80);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, height);
        ServiceSnapmenuItemView scan = new ServiceSnapmenuItemView(activity);
        scan.txt.setText(R.string.service_scan);
        scan.img.setImageResource(R.drawable.ic_service_scan);
        scan.setOnClickListener(scanClickListener);
        snapView.addView(scan, params);

        ServiceSnapmenuItemView order = new ServiceSnapmenuItemView(activity);
        order.txt.setText(R.string.service_order);
        order.img.setImageResource(R.drawable.ic_service_order);
        order.setOnClickListener(orderClickListener);
        snapView.addView(order, params);

        ServiceSnapmenuItemView wallet = new ServiceSnapmenuItemView(activity);
        wallet.txt.setText(R.string.service_wallet);
        wallet.img.setImageResource(R.drawable.ic_service_wallet);
        wallet.setOnClickListener(walletClickListener);
        snapView.addView(wallet, params);

        snapScan.setOnClickListener(scanClickListener);
        snapOrder.setOnClickListener(orderClickListener);
        snapWallet.setOnClickListener(walletClickListener);

    }

    /**
     * Logs SERVICE_CLICK_EVENT and opens the barcode CaptureActivity.
     */
    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgent.logEventCode(MyApplication.getInstance(), AppConstants.SERVICE_CLICK_EVENT, null, null);
            Intent intent = new Intent(activity, CaptureActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Logs the same event code as the scan entry, then opens MoreActivity.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgent.logEventCode(MyApplication.getInstance(), AppConstants.SERVICE_CLICK_EVENT, null, null);
            Intent intent = new Intent(activity, MoreActivity.class);
            startActivity(intent);
        }
    };

    private NoOpClickListener walletAction = new NoOpClickListener();

     private View.OnClickListener walletClickListener = walletAction;

    /**
     * Rebuilds the grid from personApps plus a trailing "more" cell, four per row. With personApps
     * empty, the grid holds only the "more" cell in one row.
     */
    private void refreshGridMenu() {
        // Clearing both the list and the grid's children first keeps repeated calls from stacking
        // duplicate cells.
        gridItems.clear();
        gridMenuView.removeAllViews();
        int itemWidth = FragmentBaseActivity.screenWidth / 4;
        int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp70);
        for(PersonAppData data : personApps) {
            ServiceGridmenuItemView item = new ServiceGridmenuItemView(activity);
            item.setData(data);
            gridItems.add(item);
        }
        ServiceGridmenuItemView moreItem = new ServiceGridmenuItemView(activity);
        moreItem.setAsMore();
        gridItems.add(moreItem);

        // Rounds up to whole rows. For example, 7 apps plus "more" gives 8 cells and 8/4 + 0 = 2
        // rows, while 5 cells give 1 + 1 = 2 rows.
        int row = gridItems.size() / 4 + (gridItems.size() % 4 == 0 ? 0 : 1);
        gridMenuView.setColumnCount(4);
        gridMenuView.setRowCount(row);
        // the grid keeps its parent's kind of layout params, only its height changes
        ViewGroup.LayoutParams params = gridMenuView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The grid height is set explicitly to rows × item height, for example 2 × dp70.
        params.height = row * itemHeight;
        gridMenuView.setLayoutParams(params);

        // Cell i goes to row i/4 and column i%4; for example, i = 5 lands at row 1, column 1.
        for(int i = 0; i < gridItems.size(); i++){
            GridLayout.Spec rowSpec = GridLayout.spec(i / 4 );
            GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec );
            lp.height = itemHeight;
            lp.width = itemWidth;
            lp.setGravity(Gravity.CENTER);
            gridMenuView.addView(gridItems.get(i), lp);
        }
    }


    /**
     * Unregisters the receiver from initDataLoader; any Throwable during this teardown is logged,
     * not rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            super.onDestroy();
            if (notiReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, notiReceiver);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * Hands the fragment to notiReceiver under the action and also registers notiReceiver as a
     * local broadcast receiver for it, then creates the loader and attaches the listener.
     */
    private void initDataLoader() {
        notiReceiver = new OnNotiReceiver();
        notiReceiver.register("ONCON_MYSERVICE_CHANGEED", ServiceFragment.this);
        IntentFilter filter = new IntentFilter("ONCON_MYSERVICE_CHANGEED");
        AppUtil.registerLocalReceiver(activity, notiReceiver, filter);

        dataLoader = new AppDataLoader(activity);
        // loadData requests only ads, my apps and service classes, which are the three callbacks
        // here that act. Each copies from the loader's fields into a fragment list and posts a
        // message code.
        dataLoader.listener = new AppDataLoader.Listener() {
            @Override
            public void onAdsLoaded(boolean success) {
                // On failure the previous ads stay in adData, and code 2 still refreshes the
                // adapter.
                if(success) {
                    adData.clear();
                    adData.addAll(dataLoader.adList);
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onMyAppsLoaded(boolean success) {
                // Copies at most maxGridItems apps in the loader's order, so 10 apps keep the
                // first 7. Code 3 is sent even on failure, which rebuilds the grid from the
                // previous personApps.
                if(success) {
                    personApps.clear();
                    for(int i = 0; i < dataLoader.myApps.size() && i < maxGridItems; i++) {
                        personApps.add(dataLoader.myApps.get(i));
                    }
                }
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onRecommendLoaded(boolean success) {

            }

            @Override
            public void onServiceClassesLoaded(boolean success) {
                // Replaces appClasses with the loader's list and refreshes the adapter through
                // code 1.
                appClasses.clear();
                appClasses.addAll(dataLoader.serviceClasses);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAppClassesLoaded(boolean success) {

            }

            @Override
            public void onClassAppsLoaded(boolean success) {

            }

            @Override
            public void onRecentAppsLoaded(boolean success) {

            }
        };

    }

    /**
     * Public entry point; reload is true from pull-to-refresh and false on the first view
     * creation.
     */
    public void refresh(boolean reload) {
        loadData(reload);
    }

    /**
     * Starts the three loads, then rebuilds the district spinner's adapter on every call. The
     * spinner uses fragment_service_district_item for its closed view and the platform's simple
     * dropdown layout for its list.
     */
    private void loadData(boolean reload) {
        dataLoader.loadAds(reload);
        dataLoader.loadMyApps(reload);
        dataLoader.loadServiceClasses(reload);

        districts = MyApplication.getInstance().getResources().getStringArray(R.array.service_district);
        districtAdapter = new ArrayAdapter<String>(activity, R.layout.fragment_service_district_item, districts);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        district.setAdapter(districtAdapter);
    }

    /**
     * Maps message codes to UI updates and ignores other codes. The no-argument Handler
     * constructor ties handleMessage to the looper of the thread that constructed the fragment.
     */
    class FragmentHandler extends Handler {
        WeakReference<ServiceFragment> fragmentRef;

        FragmentHandler(ServiceFragment fragment) {
            fragmentRef = new WeakReference<ServiceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 1:
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    refreshGridMenu();
            }
        }
    }
}
