/*
 * Runs the screen for editing the user's own app list: a draggable four-column grid of chosen apps
 * at the top, and below it a scrolling list with one app grid per class and two copies of a class
 * tab strip, one scrolling in the list and one pinned above it. Data arrives in a chain of loader
 * callbacks turned into handler messages: classes load first, their arrival requests the class
 * apps, and those trigger a rebuild of the grids, while the user's apps load on their own. The
 * drag adapter and every class grid adapter share the same myApps list and appParams map, and
 * EditListener refreshes all of them after any change. Scroll events pick which tab strip is
 * visible and, while the pinned one shows, which class is highlighted. Tab taps scroll the list to
 * that class's grid, and the finish button sends appParams to the loader.
 */
package com.ralreno.oncon.module.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter;
import com.ralreno.oncon.module.service.widget.DragGridView.DragRecyclerView;
import com.ralreno.oncon.module.service.widget.SmoothListView.Filter.HeaderCategoryView;
import com.ralreno.oncon.module.service.widget.SmoothListView.SmoothListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.AppDataLoader;
import unnamed.AppGridView;
import unnamed.DensityUtil;
import unnamed.DragItemTouchListener;
import unnamed.DragTouchHelper;
import unnamed.GridSpacingDecoration;
import unnamed.Logger;
import unnamed.AppClassGridAdapter;

public class EditMyAppActivity extends BaseActivity implements SmoothListView.SmoothListViewListener {

    @BindView(R.id.fake_status_bar) View fake_status_bar;
    @BindView(R.id.listView) SmoothListView smoothListView;
    @BindView(R.id.real_classView) RecyclerView realClassView;
    @BindView(R.id.drag) DragRecyclerView dragView;


    private AppDataLoader appDataLoader;
    ////////
    private View stickyChild;
    private int stickyTop;
    private int headerTop = 0;
    private int headerHeight = 0;
    /**
     * Distance in dp that the sticky child's top must exceed for the in-list tab strip to stay
     * visible; with 1, the pinned strip takes over once that top is 1 dp or less.
     */
    private int stickThreshold = 1; //粘性距离判定阈值
    /**
     * List position of the child whose top decides the switch between strips; initClassAdapters
     * resets it to the header count minus one, which is the last header view.
     */
    private int stickyIndex = 4;
    /**
     * Tracks whether the list has stopped scrolling; onScroll uses it to skip work once the list
     * has settled past the header.
     */
    private boolean scrollIdle = true;
    /**
     * True while the pinned strip realClassView is visible; scroll-driven class highlighting only
     * runs then.
     */
    private boolean realClassShown = false;
    /**
     * Set when an in-list tab is tapped so the scroll it starts does not immediately re-pick the
     * class; cleared when scrolling goes idle or once the pinned strip appears.
     */
    private boolean headerClickPending = false;
    /**
     * 是否由原分类点击引起的滚动,不再检测是否需要切换分类
     */
    private boolean realClickPending = false;
    private int lastIndex = -1;


    /**
     * Chosen apps in display order. The drag adapter and every class grid adapter hold this same
     * instance, so it is refilled with clear and addAll rather than replaced.
     */
    private List<PersonAppData> myApps = new ArrayList<>();


    ServiceClassAdapter realClassAdapter;
    ServiceClassAdapter headerClassAdapter;
    /**
     * Class list shared by both tab adapters; the isShow flag marks the selected class, and index
     * i matches the list row at header count plus i.
     */
    private ArrayList<AppClassData> appClasses = new ArrayList<>();
    private DragTouchHelper dragHelper;
    ArrayList<AppClassGridAdapter> adapters = new ArrayList<>();
    ArrayList<AppGridView> gridViews = new ArrayList<>();

    HeaderCategoryView headerCategoryView;

    DragAdapter dragAdapter;
    View headerSpacer;
    View footerView;


    /**
     * All apps from the loader; refreshGroups sorts them into per-class lists by class name.
     */
    private ArrayList<PersonAppData> classAppItems = new ArrayList<>();
    /**
     * One app list per class, kept parallel with groupClasses, adapters and gridViews so that the
     * same index refers to the same class in all four.
     */
    ArrayList<ArrayList<PersonAppData>> groupItems = new ArrayList<>();
    ArrayList<ArrayList<AppClassData>> groupClasses = new ArrayList<>();

    EditListener editListener;

    /**
     * 应用参数记录在此处
     */
    private HashMap<String, String> appParams = new HashMap<>();



    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = true;
        setContentView(R.layout.activity_service_editmy);
        ButterKnife.bind(this);
        if (AppConfig2.showFakeStatusBar) {
            fake_status_bar.setVisibility(View.VISIBLE);
        }
        // Each callback only posts a message code, so the UI work runs in handleMessage on the
        // looper of messageHandler, which is created on the thread that builds the activity.
        appDataLoader = new AppDataLoader(this);
        appDataLoader.listener = new AppDataLoader.Listener() {
            @Override
            public void onMyAppsLoaded(boolean success) {
                if (success) {
                    myApps.clear();
                    // Message 1 is sent even when loading fails, so the drag grid still refreshes
                    // with whatever myApps holds.
                    myApps.addAll(appDataLoader.myApps);
                }
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAdsLoaded(boolean success) {

            }

            @Override
            public void onRecommendLoaded(boolean success) {

            }

            @Override
            public void onServiceClassesLoaded(boolean success) {

            }

            @Override
            public void onAppClassesLoaded(boolean success) {

                // Code 3 starts the chain: the handler copies the classes and then requests the
                // apps of each class.
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onClassAppsLoaded(boolean success) {
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onRecentAppsLoaded(boolean success) {
            }
        };

        // Both callbacks do the same thing, refreshing the drag grid and every class grid, because
        // all of them render the shared myApps list.
        editListener = new EditListener() {
            @Override
            public void onDataChanged() {
                dragAdapter.notifyDataSetChanged();
                for (AppClassGridAdapter adapter : adapters) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataRemoved() {
                dragAdapter.notifyDataSetChanged();
                for (AppClassGridAdapter adapter : adapters) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // initViews must run first: it creates dragAdapter and the list header, and
        // initClassAdapters then reads the header count and starts the loads.
        initViews();
        initClassAdapters();
    }

    private void initViews() {
        // A thin spacer header at 5 px; onScroll reads its top and height.
        headerSpacer=new View(this);
        AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 5);
        headerSpacer.setLayoutParams(params);
        smoothListView.addHeaderView(headerSpacer);
        headerCategoryView = new HeaderCategoryView(this);
        headerCategoryView.attachTo(new Object(), smoothListView);
        realClassView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        smoothListView.setRefreshEnable(false);
        smoothListView.setLoadMoreEnable(false);
        smoothListView.setSmoothListViewListener(this);
        smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                //闲置状态就清除点击状态
                if (scrollIdle) {
                    headerClickPending = false;
                    realClickPending = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A negative headerTop means the spacer has scrolled above the list top; once the
                // list is idle in that state there is nothing more to switch.
                if (scrollIdle && headerTop < 0) {
                    return;
                }
                if (headerSpacer == null) {
                    headerSpacer = smoothListView.getChildAt(1);
                }
                if (headerSpacer != null) {
                    headerTop = DensityUtil.pxToDp(EditMyAppActivity.this, headerSpacer.getTop());
                    headerHeight = DensityUtil.pxToDp(EditMyAppActivity.this, headerSpacer.getHeight());
                }
                // The sticky child is looked up once and then cached. Subtracting firstVisibleItem
                // turns the list position into a visible-child index, e.g. with stickyIndex 1 and
                // first visible item 0 it uses child 1.
                if (stickyChild == null) {
                    stickyChild = smoothListView.getChildAt(stickyIndex - firstVisibleItem);
                }
                if (stickyChild != null) {
                    stickyTop = DensityUtil.pxToDp(EditMyAppActivity.this, stickyChild.getTop());
                }

                // The in-list strip shows while the sticky child is still below the threshold near
                // the top, e.g. top 3 dp at first item 0; at 1 dp or less, or once the list has
                // scrolled past it, the pinned strip shows.
                if (stickyTop > stickThreshold && (firstVisibleItem <= stickyIndex)) {
                    showHeaderCategory();
                } else {
                    showRealClassView();
                }
                //由点击引起的滚动,不再检测切换分类
                if (headerClickPending && realClassShown) {
                    headerClickPending = false;
                }
                // Highlighting follows the scroll only while the pinned strip is visible and no
                // tap-driven scroll is in progress.
                if (realClassShown && !realClickPending && !headerClickPending) {
                    syncClassSelection();
                }

            }

            @Override
            public void onSmoothScrolling(View view) {

            }

        });


        //footer
        View view = LayoutInflater.from(this).inflate(R.layout.view_service_more_footer, smoothListView, false);
        footerView = view.findViewById(R.id.footer);
        smoothListView.addFooterView(view);


        //editable area
        dragView.setLayoutManager(new GridLayoutManager(this, 4));
        dragView.addItemDecoration(new GridSpacingDecoration(0));

        dragAdapter = new DragAdapter(myApps, this, appParams);
        dragView.setAdapter(dragAdapter);
        // A removal records "1" for the app's id in appParams through putIfNotEmpty, drops the app
        // from myApps, and then refreshes every grid.
        dragView.addOnItemTouchListener(new DragItemTouchListener(dragView) {
            @Override
            public void onRemoveClick(RecyclerView.ViewHolder holder) {
                PersonAppData data = ((DragAdapter.ViewHolder) holder).appData;
                AppDataLoader.putIfNotEmpty(appParams, data.app_id, "1");
                myApps.remove(data);
                editListener.onDataRemoved();
            }
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                // The first two positions cannot be dragged. Long-press dragging is turned off, so
                // drags only start here.
                if (holder.getLayoutPosition() != 0 && holder.getLayoutPosition() != 1) {
                    dragHelper.startDrag(holder);
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate(70);
                }
            }
        });

        dragHelper = new DragTouchHelper(new DragTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    final int dragFlags = 15; //上下左右均可拖动
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = 3; //仅上下拖动
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Moves the item by a chain of adjacent swaps, e.g. moving from 2 to 5 swaps
                // (2,3), (3,4), (4,5), so the item ends at 5 and the items that were at 3 to 5
                // each shift back by one. Only the order of myApps changes; appParams is not
                // touched.
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        //往后拖动item不断往后交换
                        Collections.swap(myApps, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        //往前拖动item不断往前交换
                        Collections.swap(myApps, i, i - 1);
                    }
                }
                dragAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                //非空闲状态时高亮被拖动项
                if (actionState != 0) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
            }
        });
        dragHelper.attachToRecyclerView(dragView);
        dragView.setRightClickListener(new DragRecyclerView.RightClickListener() {});
    }

    /**
     * The two strips are mutually exclusive; this one and showHeaderCategory each hide the other.
     */
    private void showRealClassView() {
        realClassShown = true;
        headerCategoryView.getCategoryView().setVisibility(View.GONE);
        realClassView.setVisibility(View.VISIBLE);
    }

    private void showHeaderCategory() {
        realClassShown = false;
        headerCategoryView.getCategoryView().setVisibility(View.VISIBLE);
        realClassView.setVisibility(View.GONE);
    }

    /**
     * 创建顶部分类{@link #realClassView}和列表头部分类的适配器
     */
    private void initClassAdapters() {
        //real classes at top
        realClassAdapter = new ServiceClassAdapter(EditMyAppActivity.this, appClasses);
        realClassAdapter.selectedPosition = 1;
        realClassAdapter.selectListener = new ServiceClassAdapter.OnClassSelectListener() {
            @Override
            public void onClassSelected(int index) {
                // Marks the scroll started by this tap so syncClassSelection does not override the
                // tapped class until scrolling goes idle.
                realClickPending = true;
                selectClass(index);
            }
        };
        realClassView.setAdapter(realClassAdapter);
        //默认不显示
        realClassView.setVisibility(View.GONE);

        //further classes attached
        headerClassAdapter = new ServiceClassAdapter(this, appClasses);
        headerClassAdapter.selectedPosition = 2;
        headerClassAdapter.selectListener = new ServiceClassAdapter.OnClassSelectListener() {
            @Override
            public void onClassSelected(int index) {
                headerClickPending = true;
                selectClass(index);
            }
        };
        headerCategoryView.getCategoryView().setAdapter(headerClassAdapter);
        // appClasses is still empty at this point, so this builds no grids and only refreshes the
        // adapters; the real grids are built when message 4 arrives.
        refreshGroups();
        //load remote data
        appDataLoader.loadAppClasses(false);
        stickyIndex = smoothListView.getHeaderViewsCount() - 1;


        appDataLoader.loadMyApps(false);
        // The list's rows are the prebuilt grids that refreshGroups keeps in gridViews.
        smoothListView.setAdapter(groupAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cancel) {
            finish();
        } else if (view.getId() == R.id.finish) {
            // Only submits the edits; the screen stays open.
            appDataLoader.submitEdits(appParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Errors raised while unregistering are logged so that teardown still completes.
            appDataLoader.unregisterReceiver();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Refresh and load-more are turned off in initViews, so these callbacks only stop the
        // indicators.
        smoothListView.stopLoadMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothListView.stopRefresh();
            }
        }, 2000);
    }


    /**
     * 重算分组
     */
    public void refreshGroups() {
        // All four parallel lists are rebuilt from scratch. Each class in appClasses gets one grid
        // holding the apps whose app_class matches the class name, ignoring case. An app whose
        // class matches no class appears in no grid, and an app whose class matches several
        // classes appears in each of them.
        adapters.clear();
        gridViews.clear();

        groupClasses.clear();
        groupItems.clear();


        for (int i = 0; i < appClasses.size(); i++) {
            AppClassData clazz = appClasses.get(i);
            ArrayList<AppClassData> onlyClass = new ArrayList<>();
            onlyClass.add(clazz);
            groupClasses.add(onlyClass);
            ArrayList<PersonAppData> itemData = new ArrayList<>();
            groupItems.add(itemData);
            for (int j = 0; j < classAppItems.size(); j++) {
                PersonAppData app = classAppItems.get(j);
                if (app.app_class.equalsIgnoreCase(clazz.name)) {
                    itemData.add(app);
                }
            }
            // An empty class gets a placeholder app that carries only the class name, so its grid
            // still has a title.
            if (itemData.size() == 0) {//create a invalid entity for holding class title
                PersonAppData fakeApp = new PersonAppData();
                fakeApp.app_class = clazz.name;
                itemData.add(fakeApp);
            }
            AppClassGridAdapter appAdapter = new AppClassGridAdapter(EditMyAppActivity.this, itemData, onlyClass, new HashMap<>(), new ArrayList<>());
            appAdapter.editable = true;
            appAdapter.personApps = myApps;
            appAdapter.appParams = appParams;
            appAdapter.editListener = editListener;
            adapters.add(appAdapter);
            AppGridView gridView = new AppGridView(this);
            gridView.setAdapter(appAdapter);
            gridView.setNumColumns(4);
            gridViews.add(gridView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (params != null) {
                // The grid's fixed height is its row count times the item height plus one title
                // height; for example, 2 rows at 80 px each plus a 40 px title give 200 px.
                params.height = appAdapter.getRowCount() * EditMyAppActivity.this.getResources().getDimensionPixelSize(R.dimen.appcenter_item_height)
                        +EditMyAppActivity.this.getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height);
                gridView.setLayoutParams(params);
            }
        }

        realClassAdapter.notifyDataSetChanged();
        headerClassAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 分类选择
     */
    private void selectClass(int i) {
        // Single-select: only index i gets isShow true. The list then jumps to the row at header
        // count plus i, e.g. with 2 headers, class 3 is at row 5.
        for (int j = 0; j < appClasses.size(); j++) {
            if (j == i) {
                appClasses.get(j).isShow = true;
            } else {
                appClasses.get(j).isShow = false;
            }
        }
        realClassAdapter.notifyDataSetChanged();
        headerClassAdapter.notifyDataSetChanged();


        int p = smoothListView.getHeaderViewsCount() + i;

        smoothListView.setSelection(p);
    }

    private void syncClassSelection() {
        try {
            int index = -1;
            int top = 0;
            int itemsH = 0;
            int titleH = 0;
            int gridH = 0;
            int totalH = 0;
            for (int j = 0; j < gridViews.size(); j++) {
                top = gridViews.get(j).getTop();
                if (top == 0) {
                    return;
                }
                itemsH = adapters.get(j).getRowCount() * EditMyAppActivity.this.getResources().getDimensionPixelSize(R.dimen.appcenter_item_height);
                titleH = EditMyAppActivity.this.getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height);
                gridH = itemsH + titleH;
                totalH = 180 - gridH;
                if (top > totalH && top <= 180) {
                    index = j;
                    break;
                }
            }
            if (index == -1 && gridViews.size() > 0) {
                index = gridViews.size() - 1;
            }
            AppClassData appClassData = appClasses.get(index);
            for (int j = 0; j < appClasses.size(); j++) {
                // Classes are matched by code, ignoring case, so every class sharing the chosen
                // code is highlighted.
                if (appClasses.get(j).code.equalsIgnoreCase(appClassData.code)) {
                    appClasses.get(j).isShow = true;
                } else {
                    appClasses.get(j).isShow = false;
                }
            }
            realClassAdapter.notifyDataSetChanged();
            headerClassAdapter.notifyDataSetChanged();

            // Both strips scroll so that the highlighted tab is in view, whichever strip is
            // showing.
            realClassView.smoothScrollToPosition(index);
            headerCategoryView.getCategoryView().smoothScrollToPosition(index);
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }


    /**
     * Each row returns its prebuilt grid and ignores the recycled view, so row i is always the
     * grid for class i.
     */
    BaseAdapter groupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return gridViews == null ? 0 : gridViews.size();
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
            return gridViews.get(i);
        }
    };

    /** Told when an app is added to the user's apps from a class grid. */
    public interface AppAddedListener {
        void onAppAdded();
    }

    /**
     * The two refresh hooks that run after edits; an added app is handled as a data change.
     */
    public interface EditListener extends AppAddedListener {
        void onDataChanged();

        void onDataRemoved();

        /** An added app changes the data like any other edit. */
        @Override
        default void onAppAdded() {
            onDataChanged();
        }
    }

    /**
     * Created while the activity is being built, so the handler uses that thread's looper.
     */
    private ActivityHandler messageHandler = new ActivityHandler(this);

    class ActivityHandler extends Handler {
        WeakReference<EditMyAppActivity> activityRef;

        ActivityHandler(EditMyAppActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only case 1 goes through activityRef; cases 3 and 4 use the enclosing activity's
            // fields directly. Code 1 means the user's apps are loaded, 3 means the classes are
            // loaded, and 4 means the class apps are loaded.
            EditMyAppActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    activity.dragAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    appClasses.clear();
                    appClasses.addAll(appDataLoader.appClasses);
                    // Class apps are requested only after the classes are in place, so
                    // refreshGroups can group them.
                    appDataLoader.loadClassApps(false);
                    break;
                case 4:
                    classAppItems.clear();
                    classAppItems.addAll(appDataLoader.classAppItems);
                    refreshGroups();
                    break;
            }
        }
    }
}
