/*
 * Shows one chosen contact's recorded positions for a single day on a map, with a contact strip, a
 * day picker and a first-run guide. initViews reads the cached mobile numbers and the cached
 * organization to build the contact list, and restores the last-selected contact. onMapReady
 * builds the cluster manager and triggers the first query. positionLogQuery fetches the day's log
 * on a background thread into positionLog and posts to UIHandler, which on the main thread adds
 * markers, draws the track and fits the zoom. The isMapReady and isLoading flags gate every query,
 * so none starts before the map exists or while another is running.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorio.calendarview.widget.CalendarView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig2;
import unnamed.SerializableFileStore;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.SelectionManager;
import unnamed.MapCluster;
import unnamed.MapClusterManager;
import unnamed.GuideTour;
import unnamed.GuideOverlay;
import unnamed.GuidePointer;
import unnamed.GuideSequence;
import unnamed.GuideToolTip;

/**
 * desc: 轨迹查询activity
 */
public class TraceQryActivity extends BaseActivity implements CustomMapView.OnMapReadyListener {

    public final static int REQ = 30000;
    /**
     * Result code given to setResult whenever the screen is left through the back key or the
     * title's left button.
     */
    public final static int RES = 30001;
    private final static int TIME_INTERVAL = 500;
    private final static double DISTANCE = 0.00002;
    private static final int MESSAGE_END_LOADING_ANIM = 1;
    private static final int MESSAGE_QRY_FAIL = 2;
    private static final int MESSAGE_QRY_NO_DATA = 3;
    private static final int MESSAGE_QRY_LOG = 5;

    /**
     * Shared static list that initViews empties each time the screen is built.
     */
    public static List<MemberData> contacts = new ArrayList<>();

    public ArrayList<String> keys;

    CustomMapView mMapView;
    LocInfoMenu locMenu;

    TitleView titleView;
    LinearLayout timeLL;
    View calendarId;
    TextView selectDay;
    TextView lastDay;
    TextView nextDay;
    CalendarView calendarView;

    private AnimationDrawable animationDrawable;

    /**
     * Created with this activity, so the background query thread can post its outcome back to the
     * main thread through it.
     */
    UIHandler mUIHandler = new UIHandler(this);

    private boolean isLoading = false;

    /**
     * Index into locInfos of the contact being shown; it goes with every setLocInfo call so the
     * menu marks that row.
     */
    private int selectedInfoIdx = 0;

    /**
     * Contact whose track is queried; while it is null, positionLogQuery returns without a
     * request.
     */
    private LocInfo toLocInfo;
    /**
     * Holds one entry per number in toMobiles, in the same order, so a list position maps straight
     * to a contact.
     */
    private List<LocInfo> locInfos = new ArrayList<>();
    private List<String> toMobiles = new ArrayList<>();
    /**
     * Written by the query thread and read on the main thread by UIHandler and by the trace-list
     * result in onActivityResult.
     */
    private List<LocInfo> positionLog = new ArrayList<>();

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * screen in memory.
     */
    static class UIHandler extends Handler {

        WeakReference<TraceQryActivity> mActivity;

        UIHandler(TraceQryActivity activity) {
            mActivity = new WeakReference<TraceQryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            TraceQryActivity activity = mActivity.get();

            switch (msg.what) {

                case MESSAGE_END_LOADING_ANIM:
                    activity.endLoadingAnim();
                    break;

                case MESSAGE_QRY_NO_DATA:
                    activity.locMenu.setLocInfo(null, activity.selectedInfoIdx);
                    break;

                // Turns a fetched log into the map view: it adds markers, fits the zoom, draws the
                // track and shows the newest point in the menu, or shows a placeholder for an
                // empty day.
                case MESSAGE_QRY_LOG: {
                    if (activity.positionLog.size() > 0) {
                        activity.mClusterManager.setClusterEnabled(false);
                    }
                    for (int i = 0; i < activity.positionLog.size(); i++) {
                        LocInfo info = activity.positionLog.get(i);
                        // A point with a latitude or longitude of exactly 0 gets no marker, but it
                        // still goes into includeAll and setTrack below.
                        if (info.latitude != 0 && info.longitude!=0) {
                            activity.mClusterManager.addItem(info);
                        }
                    }
                    LocInfo info;
                    if(activity.positionLog.size() > 0){
                        // The last entry is taken as the one to show; for example, a log of 5
                        // points shows index 4.
                        info = activity.positionLog.get(activity.positionLog.size() - 1);
                        activity.includeAll(activity.positionLog);
                        activity.mMapView.setTrack(activity.positionLog,activity.toLocInfo);
                    }else{
                        // On an empty day the placeholder carries only the contact's id, name and
                        // number, so the menu still names whose day it is; toLocInfo is non-null
                        // here because positionLogQuery refuses to run without it.
                        info = new LocInfo();
                        info.empId = activity.toLocInfo.empId;
                        info.empName = activity.toLocInfo.empName;
                        info.empMobileNo = activity.toLocInfo.empMobileNo;
                    }
                    activity.locMenu.setLocInfo(info, activity.selectedInfoIdx);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_locqry_traceqry_activity);
    }

    @Override
    public void initAbility() {

    }

    @Override
    public void initViews() {
        contacts.clear();
        mMapView = (CustomMapView) findViewById(R.id.bmapView);

        locMenu = (LocInfoMenu) findViewById(R.id.loc_menu);
        locMenu.setType(1);
        titleView = (TitleView) findViewById(R.id.title);
        timeLL = (LinearLayout) findViewById(R.id.time_ll);

        initCalendarView();

        String key;
        // Mobile number that setToLocInfo saved under cacheKey2; it is used below to restore which
        // contact was selected last time.
        key = (String) SerializableFileStore.loadObject(AccountData.getInstance().getBindphonenumber() + LocQryActivity.cacheKey2, MyApplication.getInstance());

        // Both caches must be loaded before the loop, since it looks up each cached number in
        // LocQryActivity.org.
        readCacheKey();//读取之前保存的列表
        readContactsCache();

        if(toMobiles != null){
            // The counter keeps selectedInfoIdx in step with locInfos; for example, with cached
            // numbers A, B, C and a saved key of B, the index becomes 1. If the key matches
            // nothing, toLocInfo stays null and the index stays 0.
            int i =0;
            for (String t:toMobiles  ) {
                MemberData data = LocQryActivity.org.getMemberFromAllMembers(t);
                LocInfo in = new LocInfo();
                in.empId = data.empid;
                in.empName = data.name;
                in.empMobileNo = data.mobile;
                locInfos.add(in);

                if (key!=null && key.equals(data.mobile)){
                    selectedInfoIdx = i;
                    toLocInfo = in;
                }
                i++;
            }
        }

        locMenu.setLocInfos(locInfos);
        locMenu.setLocInfo(toLocInfo, selectedInfoIdx);

        // No query runs here; the first one waits for onMapReady.
        mMapView.setOnMapReadyListener(this);
        initGuide();
    }

    @Override
    public void setValues() {

    }

    @Override
    public void setListeners() {
        // Opening the picker is refused while a query is running.
        locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                Intent in = new Intent(TraceQryActivity.this, ContactListActivity.class);
                // Reloads LocQryActivity.org from the cache and resets the shared selection before
                // the picker opens; its answer comes back in onActivityResult under request 10000.
                readContactsCache();
                SelectionManager.getInstance().reset();
                startActivityForResult(in, 10000);
            }
        });

        // Tapping a contact row saves the choice through setToLocInfo, updates the menu and
        // queries that contact for the day currently shown.
        locMenu.setLocInfosItemClickListener(new LocInfosAdapter.LocInfosItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                selectedInfoIdx = position;
                setToLocInfo(locInfos.get(selectedInfoIdx));
                locMenu.setLocInfo(toLocInfo, selectedInfoIdx);
                positionLogQuery();
            }
        });

        locMenu.tracePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMapView.getMoveIdx() >= 0 && mMapView.getMoveIdx() < positionLog.size()) {
                        LocInfo locInfo = positionLog.get(mMapView.getMoveIdx());
                        if (locInfo.latitude != 0) {
                            double longitude = locInfo.longitude;
                        }
                    }
                } catch (Throwable e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
                // Toggles the map's can-move flag; when movement is turned back on, existing
                // markers are cleared first.
                if (mMapView.isCanMove()) {
                    mMapView.setCanMove(false);
                } else {//再次准备移动
                	mMapView.setCanMove(true);
                	mMapView.clearMarkers();
                }
            }
        });

        // Opens the list of the day's points with the contact's number, name and the day text; a
        // picked row returns as result 20001 carrying an "index" extra.
        locMenu.go2list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toLocInfo == null) {
                    return;
                }
                Intent in = new Intent(TraceQryActivity.this, TraceListActivity.class);
                in.putExtra("mobile", toLocInfo.empMobileNo);
                in.putExtra("name", toLocInfo.empName);
                in.putExtra("time", selectDay.getText().toString());
                startActivityForResult(in, 20000);
            }
        });
        locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TraceQryActivity.this, ContactListActivity.class);
                readContactsCache();
                SelectionManager.getInstance().reset();
                startActivityForResult(in, 10000);
            }
        });
    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the day selector opens the calendar by sliding it down from one full height
        // above and turning the arrow 180 degrees; tapping again runs closeCalendarView, which
        // reverses both.
        if (v.getId() == R.id.select_ll) {
            if (calendarView.getVisibility() == View.GONE) {
                TranslateAnimation mShowAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(500);

                mShowAction.setDuration(500);
                calendarId.startAnimation(rotateAnimation);
                calendarView.startAnimation(mShowAction);
                calendarView.setVisibility(View.VISIBLE);
            } else {
                closeCalendarView();
            }
        } else if (v.getId() == R.id.last_day) {
        } else if (v.getId() == R.id.next_day) {
        }else if(v.getId() == R.id.common_title_TV_left){
            // Leaving through the title's left button sends the same result as the back key.
            setResult(RES);
            finish();
        }else if (v.getId() == R.id.common_title_TV_right){
        }
    }

    /**
     * Binds the day controls. The day text is always written as yyyy-MM-dd, because the
     * previous/next buttons parse it back in that pattern and positionLogQuery strips its dashes
     * to yyyyMMdd.
     */
    private void initCalendarView(){
        calendarId = findViewById(R.id.calendar_id);
        selectDay = (TextView) findViewById(R.id.select_day);
        lastDay = (TextView) findViewById(R.id.last_day);
        nextDay = (TextView) findViewById(R.id.next_day);
        calendarView = (CalendarView) findViewById(R.id.calendar_view);

        //设置每一周的第一天是星期几
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setIsOverflowDateVisible(true);
        calendarView.setCurrentDay(new Date(System.currentTimeMillis()));
        calendarView.setBackButtonColor(R.color.colorAccent);
        calendarView.setNextButtonColor(R.color.colorAccent);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendarView.a(calendar);
        calendarView.setOnDateClickListener(new CalendarView.OnDateClickListener() {

            @Override
            public void onDateClick(@NonNull Date date) {
                Locale locale = Locale.getDefault();
                // Uses the same pattern the day buttons parse, so a date picked here can be
                // stepped with them afterwards.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                selectDay.setText(dateFormat.format(date));
                positionLogQuery();
                closeCalendarView();
            }
        });

        // Steps the shown day back by one and queries it again. Calendar.add rolls across month
        // and year ends, so the first day of a month moves to the last day of the month before. If
        // the text does not parse, the ParseException is caught and nothing changes.
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (calendarView.getVisibility() == View.VISIBLE) {
                        closeCalendarView();
                    }
                    Locale locale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(selectDay.getText().toString()));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    selectDay.setText(dateFormat.format(calendar.getTime()));
                    positionLogQuery();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same as the previous-day button but one day forward; the last day of a month moves to
        // the first day of the next.
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (calendarView.getVisibility() == View.VISIBLE) {
                        closeCalendarView();
                    }
                    Locale locale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(selectDay.getText().toString()));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectDay.setText(dateFormat.format(calendar.getTime()));
                    positionLogQuery();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // selectDay is only set to today when this call returns non-null; otherwise it keeps its
        // layout text, which the day buttons and the query then use as is.
        if (calendarView.a(new Date(System.currentTimeMillis())) != null){
            Locale locale = Locale.getDefault();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
            selectDay.setText(dateFormat.format(Calendar.getInstance().getTime()));

        }
    }

    /**
     * Requires the title's loading image to hold an AnimationDrawable, since the cast below fails
     * for any other drawable.
     */
    public void startLoadingAnim(){
        animationDrawable = (AnimationDrawable) titleView.loadingImage.getDrawable();
        animationDrawable.start();
        titleView.loadingImage.setVisibility(View.VISIBLE);
    }
    public void endLoadingAnim(){
        titleView.loadingImage.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable) titleView.loadingImage.getDrawable();
        animationDrawable.stop();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Contacts picked in the contact list: the lists are rebuilt, the numbers and the
        // organization are saved under cacheKey and contactsCacheKey, so readCacheKey and
        // readContactsCache see them next time, and the first contact is queried.
        if (requestCode == 10000 && resultCode == ContactListActivity.RES) {
            if (data != null) {
                if (mClusterManager != null) {
                    mClusterManager.setSelectedIndex(0);
                }
                toMobiles.clear();
                locInfos.clear();
                List<String> mobiles = (List<String>) data.getSerializableExtra("contacts");

                SerializableFileStore.saveObject((Serializable) mobiles, AccountData.getInstance().getBindphonenumber() + LocQryActivity.cacheKey, MyApplication.getInstance());
                SerializableFileStore.saveObject(LocQryActivity.org, AccountData.getInstance().getBindphonenumber() + LocQryActivity.contactsCacheKey, MyApplication.getInstance());

                if(mobiles != null && mobiles.size()>0){
                    for (String m : mobiles) {
                        toMobiles.add(m);
                        MemberData data2 = LocQryActivity.org.getMemberFromAllMembers(m);
                        LocInfo in = new LocInfo();
                        in.empId = data2.empid;
                        in.empMobileNo = data2.mobile;
                        in.empName = data2.name;
                        locInfos.add(in);
                    }
                    // The first picked contact becomes active. It is not saved through
                    // setToLocInfo, so the number stored under cacheKey2 stays as it was. An empty
                    // pick leaves toLocInfo null, so the query below does nothing.
                    toLocInfo = locInfos.get(0);
                }else{
                    toLocInfo = null;
                }
                selectedInfoIdx = 0;
                locMenu.setLocInfo(toLocInfo, selectedInfoIdx);
                locMenu.setLocInfos(locInfos);
                positionLogQuery();
            }
        }
        // A point picked in the trace list: its index, 0 if the extra is missing, selects the
        // entry in positionLog, and the map zooms to that single point.
        if(requestCode == 20000 &&  resultCode == 20001){
            if(data != null){
                int  index = data.getIntExtra("index",0);
                LocInfo selectinfo = positionLog.get(index);
                List<LocInfo> linfos = new ArrayList<>();
                linfos.add(selectinfo);
                includeAll(linfos);
            }
        }
    }

    /**
     * The calendar is set to GONE only when the slide-up animation ends, so the motion stays
     * visible. Until then the select_ll check still sees it as visible, and a further tap starts
     * another close.
     */
    private void closeCalendarView() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);

        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        RotateAnimation rotateAnimationClose = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationClose.setFillAfter(true);
        rotateAnimationClose.setDuration(500);
        calendarId.startAnimation(rotateAnimationClose);
        calendarView.startAnimation(mHiddenAction);
    }

    /**
     * Checks run in this order: a map that is not ready gives a toast, a missing contact returns
     * silently, and a running query gives a toast. Only after all three pass is the flag raised,
     * the spinner started and the old markers cleared, before the thread starts.
     */
    private void positionLogQuery(){
        if(!isMapReady){
            toastToMessage(R.string.loading_wait);
            return;
        }
        if (toLocInfo == null) {
            return;
        }
        if (isLoading) {
            toastToMessage(R.string.loading_wait);
            return;
        }

        isLoading = true;
        startLoadingAnim();
        resetMap();
        new Thread() {
            @Override
            public void run() {
                try {
                    NetInterface netI = new NetInterface(TraceQryActivity.this);
                    // The request sends the account's bound phone number, the enterprise code, the
                    // contact's mobile number and the shown day with its dashes removed.
                    NetInterfaceStatusDataStruct is = netI.positionLogQuery(AccountData.getInstance().getBindphonenumber(),
                            MyApplication.getInstance().appPreferences.getEnterCode(),toLocInfo.empMobileNo,selectDay.getText().toString().replaceAll("-",""));

                    // A success replaces positionLog and posts MESSAGE_QRY_LOG whether or not
                    // points came back, so an empty day still refreshes the menu with the
                    // placeholder. Any other status posts MESSAGE_QRY_FAIL.
                    if ("1".equals(is.getStatus())) {//successed
                        positionLog.clear();
                        List<LocInfo> infos = (List<LocInfo>) is.getObj();
                        if (infos!= null && infos.size() > 0) {
                            for (LocInfo i : infos) {
                                positionLog.add(i);
                            }
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_LOG);
                        } else {//无数据
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_LOG);
                        }
                    } else {//错误
                        mUIHandler.sendEmptyMessage(MESSAGE_QRY_FAIL);
                    }
                } catch (Throwable e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } finally {
                    // Runs after success, failure and thrown errors alike, so the flag is cleared
                    // and the spinner stopped in every case.
                    isLoading = false;
                    mUIHandler.sendEmptyMessage(MESSAGE_END_LOADING_ANIM);
                }
            }
        }.start();
    }

    /**
     * Fits the map's zoom to the given points, then reclusters the markers for that zoom.
     */
    private void includeAll(List<LocInfo> locInfos) {
        MapUtil.fitZoom(mMapView, locInfos);
        mClusterManager.cluster();
    }

    private boolean isMapReady = false;
    @Override
    public void onMapReady() {

        // The cluster manager has to exist before the flag lets a query through, because UIHandler
        // and includeAll use it.
        initMap();

        isMapReady = true;
        positionLogQuery();
    }


    @Override
    protected void onPause() {
        mMapView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.resume();
        super.onResume();
    }

    private MapClusterManager<LocInfo> mClusterManager;

    private void initMap() {
        mClusterManager = new MapClusterManager<LocInfo>(this, mMapView);

        mClusterManager.setOnClusterClickListener(new MapClusterManager.OnClusterClickListener<LocInfo>() {
            @Override
            public boolean onClusterClick(MapCluster<LocInfo> cluster) {
                // Tapping a cluster shows the cluster manager's last-selected item in the menu and
                // zooms to the points inside the cluster.
                LocInfo info = mClusterManager.getLastSelectedItem();//上一次被选中的
                locMenu.setLocInfo(info, selectedInfoIdx);
                List<LocInfo> locInfos = new ArrayList<>();
                for (LocInfo i : cluster.getItems()) {
                    locInfos.add(i);
                }
                includeAll(locInfos);

                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new MapClusterManager.OnClusterItemClickListener<LocInfo>() {
            @Override
            public boolean onClusterItemClick(LocInfo item) {
                // Tapping a single marker shows that point in the menu, keeping the current
                // contact row marked.
                locMenu.setLocInfo(item, selectedInfoIdx);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Errors from destroying the map are caught and printed, so super.onDestroy still runs.
        try {
            mMapView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Clears the markers from the previous query; the null check covers a call made before initMap
     * has run.
     */
    private void resetMap() {
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        mMapView.refresh();
    }

    /**
     * Besides switching the active contact, saves its mobile number under cacheKey2, which
     * initViews reads to restore the selection. Only the number is written; the MemberData built
     * here is not stored.
     */
    private void setToLocInfo(LocInfo toLocInfo) {
        this.toLocInfo = toLocInfo;
        MemberData data = new MemberData();
        data.empid = this.toLocInfo.empId;
        data.mobile = this.toLocInfo.empMobileNo;
        data.name = this.toLocInfo.empName;
        SerializableFileStore.saveObject(data.mobile, AccountData.getInstance().getBindphonenumber() + LocQryActivity.cacheKey2, MyApplication.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves with the same RES result as the title's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RES);
            finish();
            return true;
        }
        return false;
    }

    public GuideTour mTourGuideHandler;
    /**
     * Shows the guide until the trace-guide-shown preference is set.
     */
    private void initGuide(){
        if(MyApplication.getInstance().appPreferences.isTraceGuideShown()){
            return;
        }else{
            runOverlayListener_ContinueMethod();
        }
    }

    /**
     * Builds a two-step guide: first a tip below the day bar, then a tip above the trace controls
     * with a mirrored background. The steps move on through overlay taps. Only the second step's
     * overlay sets the trace-guide-shown preference, so closing the guide at the first step leaves
     * it to show again next time.
     */
    private void runOverlayListener_ContinueMethod() {

        Drawable mDrawable;

        mDrawable = getResources().getDrawable(R.drawable.w_bg_locqry_guide);
        Drawable mDrawableEdge = DensityUtil.flipDrawable(mDrawable);

        int paddingRightLeft = getResources().getDimensionPixelSize(R.dimen.dp200);

        final GuideOverlay floatingDaySpecialityMask = new GuideOverlay()
                .setBackgroundColor(Color.parseColor("#44000000"))
                .setStyle(GuideOverlay.Style.ROUNDED_RECTANGLE).setRoundedCornerRadius(8)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTourGuideHandler.cleanUp();
                        MyApplication.getInstance().appPreferences.setTraceGuideShown(true);

                    }
                });

        final GuideOverlay floatingDaySpecialityMask2 = new GuideOverlay()
                .setBackgroundColor(Color.parseColor("#44000000"))
                .setStyle(GuideOverlay.Style.RECTANGLE).setHolePadding(0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTourGuideHandler.cleanUp();

                    }
                });

        final GuideTour daySpeciality = GuideTour.init(this)
                .setToolTip(new GuideToolTip()
                        .setDescription(getString(R.string.trace_qry_guide_1))
                        .setGravity(Gravity.BOTTOM)
                        .setTextColor(Color.BLACK)
                        .setShadow(false)
                        .setHorizontalPadding(paddingRightLeft)
                        .setBackgroundDrawable(mDrawable)
                )
                .setOverlay(floatingDaySpecialityMask2)
                .playOn(timeLL);

        final GuideTour daySpeciality2 = GuideTour.init(this)
                .setToolTip(new GuideToolTip()
                        .setDescription(getString(R.string.trace_qry_guide_2))
                        .setGravity(Gravity.TOP)
                        .setTextColor(Color.BLACK)
                        .setShadow(false)
                        .setHorizontalPadding(paddingRightLeft)
                        .setBackgroundDrawable(mDrawableEdge)
                )
                .setOverlay(floatingDaySpecialityMask)
                .playOn(locMenu.traceLL);

        GuideSequence sequence = new GuideSequence.Builder()
                .add(daySpeciality, daySpeciality2)
                .setDefaultOverlay(new GuideOverlay()
                        .setStyle(GuideOverlay.Style.RECTANGLE)
                        .setBackgroundColor(Color.parseColor("#44000000"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    mTourGuideHandler.cleanUp();
                                }catch (Throwable e){
                                    Logger.error(AppConfig2.logTag,e.getMessage(),e);
                                }
                            }
                        })
                )
                .setDefaultPointer((GuidePointer) null)
                .setContinueMethod(GuideSequence.ContinueMethod.OVERLAY_LISTENER)
                .build();

        mTourGuideHandler = GuideTour.init(this).playInSequence(sequence);

    }
    /**
     * Loads the cached list of mobile numbers into toMobiles; if nothing is cached, toMobiles
     * stays empty and no contacts are built.
     */
    private void readCacheKey() {
        List<String> list;
        list = (List<String>) SerializableFileStore.loadObject(AccountData.getInstance().getBindphonenumber() + LocQryActivity.cacheKey, MyApplication.getInstance());
        toMobiles.clear();
        if (list != null) {
            toMobiles.addAll(list);
        }
    }
    /**
     * Loads the cached organization into LocQryActivity.org. If nothing is cached, an empty one is
     * created that carries only the enterprise code, so later member lookups never start from a
     * null org.
     */
    private void readContactsCache(){
        LocQryActivity.org = (Orgnization) SerializableFileStore.loadObject(AccountData.getInstance().getBindphonenumber() + LocQryActivity.contactsCacheKey, MyApplication.getInstance());
        if(LocQryActivity.org == null){
            LocQryActivity.org = new Orgnization();
            LocQryActivity.org.enter_code = MyApplication.getInstance().appPreferences.getEnterCode();
        }
    }
}
