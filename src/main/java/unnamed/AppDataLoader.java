/*
 * Fills seven public lists of app-center data (ads, the user's apps, recent apps, recommendations,
 * app classes, apps per class and service classes) from a fixed offline set, a per-user local
 * cache or the server. Every public load method checks offline mode first. Otherwise a stored
 * "yyyy-MM-dd HH:mm:ss" timestamp decides whether cached rows are shown and whether a refresh
 * follows once more than 24 hours have passed. Server fetches run on new threads, refill the
 * shared list, rewrite the cache through cacheDao and then call the matching Listener method.
 * initCache must run before any non-offline load, because every cache path dereferences cacheDao.
 * A local broadcast with the action "ONCON_MYSERVICE_CHANGEED" rebuilds myApps from the cache, and
 * edits to the user's apps are posted by an AsyncTask that reports back to the hosting
 * BaseActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the listener for one local broadcast action, so a matching
 * unregisterReceiver call is needed when the owner is torn down.
 */
public class AppDataLoader extends AppCenterBase implements
        OnNotiReceiver.NotiListener {
    /**
     * Per-user cache store; it stays null until initCache runs, and every cache read, write and
     * timestamp lookup below goes through it.
     */
    private ServiceDao cacheDao;
    /**
     * Public and optional; every notification checks it for null first. Callbacks raised by the
     * fetch threads arrive on those worker threads, not on the thread that called the load method.
     */
    public Listener listener;

    /**
     * Each callback fires after its list has been refilled. The boolean is false only when certain
     * fetches get a reply whose code or status is not "0"; every cache and offline path passes
     * true.
     */
    public interface Listener {
        void onAdsLoaded(boolean reloaded);

        void onMyAppsLoaded(boolean reloaded);

        void onRecentAppsLoaded(boolean reloaded);

        void onRecommendLoaded(boolean reloaded);

        void onAppClassesLoaded(boolean reloaded);

        void onClassAppsLoaded(boolean reloaded);

        void onServiceClassesLoaded(boolean reloaded);
    }

    /**
     * These lists are public and are read and written from the caller's thread and from fetch
     * threads without a lock. All but recommendApps are cleared and refilled in place.
     * fetchRecommendApps instead assigns recommendApps a new list object.
     */
    public ArrayList<AppAdData> adList = new ArrayList<AppAdData>();
    public ArrayList<PersonAppData> myApps = new ArrayList<PersonAppData>();
    public ArrayList<PersonAppData> classAppItems = new ArrayList<PersonAppData>();
    public ArrayList<PersonAppData> recentApps = new ArrayList<PersonAppData>();
    public ArrayList<AppsRecommendData> recommendApps = new ArrayList<AppsRecommendData>();
    public ArrayList<AppClassData> serviceClasses = new ArrayList<AppClassData>();
    public ArrayList<AppClassData> appClasses = new ArrayList<AppClassData>();

    /**
     * Receiver whose finishNoti callback is this loader; the constructor registers it and
     * unregisterReceiver removes it.
     */
    private OnNotiReceiver notiReceiver = new OnNotiReceiver();

    /**
     * Registers with the local broadcast helper rather than system-wide, so only broadcasts sent
     * inside this app with this exact action reach finishNoti.
     */
    public AppDataLoader(Context context) {
        super(context);
        notiReceiver.setNotiListener("ONCON_MYSERVICE_CHANGEED", this);
        AppUtil.registerLocalReceiver(context, notiReceiver, new IntentFilter("ONCON_MYSERVICE_CHANGEED"));
    }

    /**
     * Ignores every other action. On a match it rebuilds myApps synchronously from the cache and
     * reports it as loaded, so cacheDao must already exist when that broadcast arrives.
     */
    @Override
    public void finishNoti(String action) {
        if ("ONCON_MYSERVICE_CHANGEED".equals(action)) {
            refreshMyApps();
            if (null != listener) {
                listener.onMyAppsLoaded(true);
            }
        }
    }

    @Override
    public void initCache() {
        // The cache is bound to the username current at call time; after an account switch
        // initCache has to be called again or reads and writes go to the previous user's store.
        cacheDao = new ServiceDao(AccountData.getInstance().getUsername());
    }

    @Override
    public void unregisterReceiver() {
        // Undoes the registration made in the constructor.
        AppUtil.unregisterLocalReceiver(context, notiReceiver);
    }

    /**
     * With reloadData false, a cache timestamp decides between cache and server. For example, a
     * timestamp 23 hours old gives 82,800,000 ms, so the cached ads are shown. One 25 hours old
     * gives 90,000,000 ms, which is over the limit, so fetchAds runs. Unlike the other loaders, a
     * stale cache is not shown before the fetch.
     */
    public void loadAds(boolean reloadData) {
        // Offline mode bypasses the cache and network entirely and always reports success.
        if (OfflineData.offlineMode) {
            adList.clear();
            adList.addAll(OfflineData.getOfflineAds());
            if (null != listener) {
                listener.onAdsLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchAds();
        } else {
            // An empty or missing timestamp means nothing has been cached for this user, so the
            // server is asked directly.
            String adUpdTime = cacheDao.getServiceAdUpdTime();
            if (StringUtils.isEmpty(adUpdTime)){
                fetchAds();
            } else {
                if (!StringUtils.isEmpty(adUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;
                    // A new formatter is made on each call because SimpleDateFormat is not
                    // thread-safe, and these methods share state with worker threads.
                    SimpleDateFormat dfs = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(adUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis()
                            - commitTime.getTime();

                    // 86,400,000 ms is 24 hours. The comparison is strict, so data exactly 24
                    // hours old still counts as fresh.
                    if (duringTime > 86400000l) {// milliseconds
                        fetchAds();
                    } else {
                        // Fresh cache path: the list is replaced from cacheDao and the listener is
                        // told synchronously on the calling thread.
                        adList.clear();
                        adList.addAll(cacheDao.getServiceAds());
                        if (null != listener) {
                            listener.onAdsLoaded(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * In-flight flag for fetchAds; volatile so the reset in the worker's finally is seen by the
     * next thread that checks it.
     */
    private volatile boolean adLoading = false;

    /**
     * Does nothing at all, not even a listener call, when LogTags.syncEnabled is false. A caller
     * then waits for an onAdsLoaded that never comes.
     */
    private void fetchAds() {
        if (LogTags.syncEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked and set inside the worker thread, so only calls that
                    // start after a running fetch has set it are dropped; it is reset in the
                    // outer finally only by the run that set it.
                    synchronized (AppDataLoader.this) {
                        if (adLoading) {
                            return;
                        }
                        adLoading = true;
                    }
                    try {
                        AppCenterApi manager = new AppCenterApi(context);
                        // The enterprise code comes from the app preferences at fetch time, so a
                        // change of enterprise affects the next fetch.
                        ApiResult result = manager.getAdvertisements(MyApplication.getInstance().appPreferences.getEnterCode(), "100");
                        // The ad reply is judged by getStatus, while most other fetches here check
                        // getCode.
                        if ("0".equals(result.getStatus())) {
                            try {
                                // An empty or null payload leaves adList and the cache untouched,
                                // but the finally below still reports true, so the UI redraws the
                                // existing ads.
                                if (result.getData() != null
                                        && ((ArrayList<AppAdData>) result.getData()).size() > 0) {
                                    adList.clear();
                                    adList.addAll((ArrayList<AppAdData>) result.getData());

                                    // The old rows are cleared before the new ones are saved, so
                                    // the cache mirrors adList instead of accumulating duplicates
                                    // across fetches.
                                    cacheDao.clearServiceAds();
                                    for (AppAdData adData : adList) {
                                        cacheDao.saveServiceAd(adData);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logError(LogTags.logTag,
                                        e.getMessage(), e);
                            } finally {
                                // Runs whether or not caching threw, so a cache write failure
                                // still shows the freshly fetched ads.
                                if (null != listener) {
                                    listener.onAdsLoaded(true);
                                }
                            }
                        } else {
                            // A non-"0" status is the only case that reports false. The return
                            // still passes through the outer finally, which clears adLoading.
                            if (null != listener) {
                                listener.onAdsLoaded(false);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Logger.logError(LogTags.logTag,
                                e.getMessage(), e);
                    } finally {
                        adLoading = false;
                    }
                }
            }).start();
        }
    }
    /**
     * In-flight flag for fetchServiceClasses, checked and set under the same monitor as the other
     * fetch flags.
     */
    private volatile boolean serviceClassesLoading = false;
    /**
     * Unlike fetchAds, this fetch has no LogTags gate. It always starts a thread, and only an
     * already running fetch makes it return early.
     */
    private void fetchServiceClasses(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AppDataLoader.this) {
                    if (serviceClassesLoading) {
                        return;
                    }
                    serviceClassesLoading = true;
                }
                try {
                    AppCenterApi manager = new AppCenterApi(context);
                    // The reply's payload is treated as a list of AppClassData and checked with
                    // getCode.
                    ApiResult result = manager.getMainpageRecommendApps();
                    if ("0".equals(result.getCode())) {
                        try {
                            if (result.getData() != null
                                    && ((ArrayList<AppClassData>) result.getData()).size() > 0) {
                                serviceClasses.clear();
                                serviceClasses.addAll((ArrayList<AppClassData>) result.getData());

                                // Saved under the current enterprise code and employee id.
                                // loadServiceClasses reads the cache back with the same pair, so a
                                // change to either value makes the cached set invisible.
                                cacheDao.saveMainServiceData(MyApplication.getInstance().appPreferences.getEnterCode(),
                                        MyApplication.getInstance().appPreferences.getEmpId(), serviceClasses);
                            }
                        } catch (Exception e) {
                            Logger.logError(LogTags.logTag, e.getMessage(), e);
                        } finally {
                            if (null != listener) {
                                listener.onServiceClassesLoaded(true);
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.onServiceClassesLoaded(false);
                        }
                    }

                    // The timestamp is written after both the success and the non-"0" branch, so
                    // even a refused request restarts the 24-hour window. An exception thrown
                    // earlier skips this write.
                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    MyApplication.getInstance().appPreferences.setMainServiceUpdTime(dfs.format(calendar.getTime()));
                } catch (Exception e) {
                    Logger.logError(LogTags.logTag, e.getMessage(), e);
                } finally {
                    serviceClassesLoading = false;
                }
            }
        }).start();
    }


    /**
     * Never contacts the server itself. With reloadData, or with no stored timestamp, it only runs
     * clearCaches and raises no listener callback. With a timestamp it shows the cached apps first
     * and then clears caches if they are older than 24 hours.
     */
    public void loadMyApps(boolean reloadData) {
        if (OfflineData.offlineMode) {
            myApps.clear();
            myApps.addAll(OfflineData.getOfflineApps());
            if (null != listener) {
                listener.onMyAppsLoaded(true);
            }
            return;
        }
        if (reloadData) {
            // No callback is raised here; the listener hears about myApps only through the other
            // branch or through the change broadcast.
            clearCaches();
        } else {
            String myAppsUpdTime = MyApplication.getInstance().appPreferences.getMyServiceUpdTime();
            if (StringUtils.isEmpty(myAppsUpdTime)) {
                clearCaches();
            } else {
                if (!StringUtils.isEmpty(myAppsUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;
                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(myAppsUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis() - commitTime.getTime();
                    // Cached apps are shown before the age check, so the UI always gets something
                    // even when the cache is about to be cleared.
                    refreshMyApps();
                    if (null != listener) {
                        listener.onMyAppsLoaded(true);
                    }
                    // Stale data is not refetched here; clearCaches wipes account-level caches and
                    // leaves repopulation to whatever follows.
                    if (duringTime > 86400000l) {// milliseconds
                        clearCaches();
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this instance, the same monitor the fetch threads use for their flags, so a
     * clean and a flag check never interleave.
     */
    private synchronized void clearCaches() {
        AccountCleaner.clean();
    }

    /**
     * A null class id makes queryPersonApps return all of the user's cached apps. The returned
     * value is the myApps field itself, so callers that keep it see later refills.
     */
    public ArrayList<PersonAppData> refreshMyApps() {
        myApps.clear();
        List<PersonAppData> apps = queryPersonApps(null);
        // A null query result leaves myApps empty instead of failing.
        if (null != apps) {
            myApps.addAll(apps);
        }
        return myApps;
    }

    /**
     * Same decision as loadAds, except that a stale cache is shown first and the refresh then runs
     * in the background.
     */
    public void loadRecentApps(boolean reloadData) {
        // 判断离线
        if (OfflineData.offlineMode) {
            recentApps.clear();
            recentApps.addAll(OfflineData.getOfflineApps());
            if (null != listener) {
                listener.onRecentAppsLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchRecentApps();
        } else {
            // get from db.
            String recomdUpdTime = cacheDao.getRecentServicesUpdTime();
            // No cached timestamp means nothing has been stored for this user yet, so only the
            // server can fill the list.
            if (StringUtils.isEmpty(recomdUpdTime)) {
                fetchRecentApps();
            } else {
                if (!StringUtils.isEmpty(recomdUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;

                    SimpleDateFormat dfs = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(recomdUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis()
                            - commitTime.getTime();

                    // Cached rows are published before the age check, so the user sees old data at
                    // once and then gets a second onRecentAppsLoaded when the fetch completes.
                    recentApps.clear();
                    recentApps.addAll(cacheDao.getRecentServices());
                    if (null != listener) {
                        listener.onRecentAppsLoaded(true);
                    }
                    if (duringTime > 86400000l) {// milliseconds
                        fetchRecentApps();
                    }
                }
            }
        }
    }

    /**
     * In-flight flag for fetchRecentApps.
     */
    private volatile boolean recentAppsLoading = false;

    /**
     * Gated by LogTags.syncEnabled like fetchAds; when it is off, nothing runs and no callback is
     * made.
     */
    private void fetchRecentApps() {
        if (LogTags.syncEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AppDataLoader.this) {
                        if (recentAppsLoading) {
                            return;
                        }
                        recentAppsLoading = true;
                    }
                    try {

                        AppCenterApi manager = new AppCenterApi(context);
                        // The server's list of used apps replaces recentApps as a whole, with no
                        // merge against the cached entries.
                        ApiResult result = manager.getUsedApps();
                        if ("0".equals(result.getCode())) {
                            try {
                                if (result.getData() != null
                                        && ((ArrayList<PersonAppData>) result
                                        .getData()).size() > 0) {
                                    recentApps.clear();
                                    recentApps
                                            .addAll((ArrayList<PersonAppData>) result
                                                    .getData());

                                    // The whole list is handed to the cache in one call, unlike
                                    // the ad and recommendation paths, which clear and then save
                                    // row by row.
                                    cacheDao.saveRecentServices(recentApps);
                                }
                            } catch (Exception e) {
                                Logger.logError(LogTags.logTag,
                                        e.getMessage(), e);
                            } finally {
                                if (null != listener) {
                                    listener.onRecentAppsLoaded(true);
                                }
                            }
                        } else {
                            // A non-"0" code reports false; the return still lets the outer
                            // finally reset recentAppsLoading.
                            if (null != listener) {
                                listener.onRecentAppsLoaded(false);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Logger.logError(LogTags.logTag, e.getMessage(), e);
                    } finally {
                        recentAppsLoading = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Same cache, offline and stale-refresh pattern as loadRecentApps, backed by the cache's
     * recommended-services table and timestamp.
     */
    public void loadRecommendApps(boolean reloadData) {
        if (OfflineData.offlineMode) {
            if (null != recommendApps) {
                recommendApps.clear();
            }
            recommendApps.addAll(OfflineData.getOfflineRecommend());
            if (null != listener) {
                listener.onRecommendLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchRecommendApps();
        } else {
            // get from db.
            String recomdUpdTime = cacheDao.getRecommendedServicesUpdTime();
            if (StringUtils.isEmpty(recomdUpdTime)) {
                fetchRecommendApps();
            } else {
                if (!StringUtils.isEmpty(recomdUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;

                    SimpleDateFormat dfs = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(recomdUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis()
                            - commitTime.getTime();
                    // The cache is read into a local list before recommendApps is cleared, so the
                    // list is empty only for the moment between the clear and the addAll.
                    ArrayList<AppsRecommendData> datas = cacheDao.getRecommendedServices();
                    if (null != recommendApps) {
                        recommendApps.clear();
                    }
                    recommendApps.addAll(datas);
                    if (null != listener) {
                        listener.onRecommendLoaded(true);
                    }
                    // A stale cache was already shown above; this triggers a background refresh
                    // that reports through onRecommendLoaded again.
                    if (duringTime > 86400000l) {// milliseconds
                        fetchRecommendApps();
                    }
                }
            }
        }
    }

    /**
     * Has no in-flight flag and no LogTags gate, so every call starts its own thread. Both the
     * success and the refused branch report true.
     */
    private void fetchRecommendApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppCenterApi manager = new AppCenterApi(context);
                ApiResult result = manager.getRecommendApps();
                if ("0".equals(result.getCode())) {
                    try {
                        // Assigns the field the returned list object instead of copying into the
                        // existing list. Anyone holding the earlier list keeps the old contents.
                        recommendApps = (ArrayList<AppsRecommendData>) result.getData();
                        if (recommendApps != null && recommendApps.size() > 0) {
                            // save to sql
                            cacheDao.clearRecommendedServices();
                            // Rows are saved one by one after the table is cleared, matching the
                            // clear-then-save pattern in fetchAds.
                            for (AppsRecommendData tmp : recommendApps) {
                                cacheDao.saveRecommendedService(tmp);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(LogTags.logTag, e.getMessage(), e);
                    } finally {
                        if (null != listener) {
                            listener.onRecommendLoaded(true);
                        }
                    }
                } else {
                    // A refused request also reports true, so the listener cannot tell a refusal
                    // from a successful fetch.
                    if (null != listener) {
                        listener.onRecommendLoaded(true);
                    }
                }
            }
        }).start();
    }

    /**
     * The freshness timestamp comes from app preferences, and fetchServiceClasses writes it,
     * rather than from cacheDao as in the ad and class paths.
     */
    public void loadServiceClasses(boolean reloadData) {
        if (OfflineData.offlineMode) {
            if (null != serviceClasses) {
                serviceClasses.clear();
            }
            serviceClasses.addAll(OfflineData.getOfflineServiceClasses());
            if (null != listener) {
                listener.onServiceClassesLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchServiceClasses();
        } else {
            String mainServiceUpdTime = MyApplication.getInstance().appPreferences.getMainServiceUpdTime();
            if (StringUtils.isEmpty(mainServiceUpdTime)) {
                fetchServiceClasses();
            } else {
                if (!StringUtils.isEmpty(mainServiceUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;

                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(mainServiceUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis() - commitTime.getTime();

                    // Reads the classes and their apps back with the same enterprise code and
                    // employee id that fetchServiceClasses used to save them.
                    serviceClasses.clear();
                    serviceClasses.addAll(
                            cacheDao.getAppClassesWithApps(MyApplication.getInstance().appPreferences.getEnterCode(),
                                MyApplication.getInstance().appPreferences.getEmpId()));
                    if (null != listener) {
                        listener.onServiceClassesLoaded(true);
                    }
                    // The cached classes have already been shown; a refresh past 24 hours runs in
                    // the background and calls onServiceClassesLoaded again.
                    if (duringTime > 86400000l) {// milliseconds
                        fetchServiceClasses();
                    }
                }
            }
        }
    }

    /**
     * Same pattern as loadRecentApps for the class list. The first class loaded from the cache is
     * marked with isShow, as fetchAppClasses does for server data.
     */
    public void loadAppClasses(boolean reloadData) {
        if (OfflineData.offlineMode) {
            appClasses.clear();
            appClasses.addAll(OfflineData.getOfflineAppClasses());
            if (null != listener) {
                listener.onAppClassesLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchAppClasses();
        } else {
            String classUpdTime = cacheDao.getServiceClassUpdTime();
            if (StringUtils.isEmpty(classUpdTime)) {
                fetchAppClasses();
            } else {
                if (!StringUtils.isEmpty(classUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;

                    SimpleDateFormat dfs = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(classUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis()
                            - commitTime.getTime();

                    // Cleared before the cache is read. If the cache returns nothing, the listener
                    // is told about an empty list.
                    appClasses.clear();
                    ArrayList<AppClassData> datas = cacheDao.getServiceClasses();
                    if (datas != null && datas.size() > 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            AppClassData appClassData = datas.get(i);
                            // Only index 0 is set to true; every other class keeps whatever isShow
                            // value the cache gave it.
                            if (i == 0) {
                                appClassData.isShow = true;
                            }
                            appClasses.add(appClassData);
                        }
                    }
                    if (null != listener) {
                        listener.onAppClassesLoaded(true);
                    }
                    if (duringTime > 86400000l) {// milliseconds
                        fetchAppClasses();
                    }
                }
            }
        }
    }

    /**
     * In-flight flag for fetchAppClasses.
     */
    private volatile boolean appClassesLoading = false;

    /**
     * Gated by LogTags.loadEnabled rather than syncEnabled. When it runs, its finally always calls
     * onAppClassesLoaded(true), even after a refused reply or an exception.
     */
    private void fetchAppClasses() {
        if (LogTags.loadEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AppDataLoader.this) {
                        if (appClassesLoading) {
                            return;
                        }
                        appClassesLoading = true;
                    }
                    try {

                        AppCenterApi manager = new AppCenterApi(context);
                        ApiResult result = manager.getAppClasses();
                        // A non-"0" status has no else branch; the list and cache stay as they
                        // were, and the finally still reports true.
                        if ("0".equals(result.getStatus())) {
                            try {
                                if (result.getData() != null
                                        && ((ArrayList<AppClassData>) result
                                        .getData()).size() > 0) {
                                    // appClasses is cleared only once a non-empty payload is
                                    // confirmed, so a failed or empty reply never blanks the
                                    // visible classes.
                                    appClasses.clear();
                                    ArrayList<AppClassData> datas = (ArrayList<AppClassData>) result.getData();

                                    if (datas != null && datas.size() > 0) {
                                        for (int i = 0; i < datas.size(); i++) {
                                            AppClassData appClassData = datas.get(i);
                                            if (i == 0) {
                                                appClassData.isShow = true;
                                            }
                                            appClasses.add(appClassData);
                                        }
                                    }

                                    // The cache is rewritten from appClasses after the isShow
                                    // marking, so the first class is also stored with isShow true.
                                    cacheDao.clearServiceClasses();
                                    for (AppClassData tmp : appClasses) {
                                        cacheDao.saveServiceClass(tmp);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    } finally {
                        // The flag is reset before the callback, so a listener that starts another
                        // class load from the callback is not dropped as a duplicate.
                        appClassesLoading = false;
                        // The callback is wrapped separately so an exception thrown by the
                        // listener is logged here and does not escape the worker thread.
                        try {
                            if (null != listener) {
                                listener.onAppClassesLoaded(true);
                            }
                        } catch (Throwable e) {
                            Logger.logError(e);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Apps per class come from one combined cache table; freshness is tracked in app preferences
     * and written by fetchClassApps.
     */
    public void loadClassApps(boolean reloadData) {
        if (OfflineData.offlineMode) {
            classAppItems.clear();
            classAppItems.addAll(OfflineData.getOfflineApps());
            if (null != listener) {
                listener.onClassAppsLoaded(true);
            }
            return;
        }
        if (reloadData) {
            fetchClassApps();
        } else {
            String classUpdTime = MyApplication.getInstance().appPreferences.getClassAppsUpdTime();
            if (StringUtils.isEmpty(classUpdTime)) {
                fetchClassApps();
            } else {
                if (!StringUtils.isEmpty(classUpdTime)) {
                    Date commitTime = null;
                    long duringTime = 0;

                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        commitTime = dfs.parse(classUpdTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    duringTime = System.currentTimeMillis() - commitTime.getTime();

                    classAppItems.clear();
                    // Loads every cached app across all classes into a single flat list; class
                    // membership is not kept in classAppItems.
                    classAppItems.addAll(cacheDao.getAllServices());
                    if (null != listener) {
                        listener.onClassAppsLoaded(true);
                    }
                    if (duringTime > 86400000l) {// milliseconds
                        fetchClassApps();
                    }
                }
            }
        }
    }

    private volatile boolean classAppsLoading = false;

    /**
     * Depends on appClasses already being filled, since it issues one request per class currently
     * in that list. With no classes it clears the list and cache, writes a fresh timestamp and
     * reports an empty result.
     */
    private void fetchClassApps() {
        if (LogTags.loadEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AppDataLoader.this) {
                        if (classAppsLoading) {
                            return;
                        }
                        classAppsLoading = true;
                    }
                    try {

                        // The list and cache are cleared before any request. When one class's
                        // request fails or is refused, only that class's apps are missing and the
                        // others are still saved.
                        classAppItems.clear();
                        cacheDao.clearAllServices();
                        for (AppClassData appClass : appClasses) {
                            AppCenterApi manager = new AppCenterApi(context);
                            // Classes are queried one after another on this single thread, keyed
                            // by class name, so the total time grows with the number of classes.
                            ApiResult result = manager.getAllApps(appClass.name);
                            if ("0".equals(result.getCode())) {
                                try {
                                    if (result.getData() != null
                                            && ((ArrayList<PersonAppData>) result
                                            .getData()).size() > 0) {
                                        ArrayList<PersonAppData> list = (ArrayList<PersonAppData>) result.getData();
                                        classAppItems.addAll(list);
                                        for (PersonAppData app : list) {
                                            // Each app is stored under its class name with two
                                            // empty strings for the other two arguments.
                                            cacheDao.saveAllService(appClass.name, "", "", app);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logError(e);
                                }
                            }
                        }

                        // Written after the loop no matter how many per-class requests failed, so
                        // partial results still count as fresh for the next 24 hours.
                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        MyApplication.getInstance().appPreferences.setClassAppsUpdTime(dfs.format(calendar.getTime()));
                    } catch (Exception e) {
                        Logger.logError(e);
                    } finally {
                        // Reset before the callback for the same reason as in fetchAppClasses; the
                        // callback always passes true.
                        classAppsLoading = false;
                        try {
                            if (null != listener) {
                                listener.onClassAppsLoaded(true);
                            }
                        } catch (Throwable e) {
                            Logger.logError(e);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * A null or empty class id returns all of the user's cached apps; any other value filters by
     * category. The result may be null, and callers such as refreshMyApps check for that.
     */
    public List<PersonAppData> queryPersonApps(String classId){
        List<PersonAppData> personAppList =  null;
        if (StringUtils.isEmpty(classId)){
            personAppList = cacheDao.getMyServices();
        } else {
            personAppList = cacheDao.getMyServicesByCategory(classId);
        }
        return personAppList;
    }

    /**
     * Keeps only entries that change something compared with myApps. A "0" value is kept only when
     * the id is not in myApps, and any other value only when it is. For example, with myApps
     * holding app_id "a1", the map {"a1"->"1", "b2"->"0", "c3"->"1"} yields [a1,1] and [b2,0], and
     * c3 is dropped.
     */
    public void submitEdits(HashMap<String, String> modifys) {
        try {
            // An empty map shows the no-change toast and submits nothing. A null map throws here,
            // which the outer catch logs.
            if (modifys.size() == 0) {
                showToast(R.string.service_my_edit_nochange);
                return;
            } else {
                List<String[]> list = new ArrayList<String[]>();
                for (String classId : modifys.keySet()) {
                    String val = modifys.get(classId);
                    if ("0".equals(val)) {
                        if (containsAppId(myApps, classId)) {
                        } else {
                            list.add(new String[]{classId, val});
                        }
                    } else {
                        if (containsAppId(myApps, classId)) {
                            list.add(new String[]{classId, val});
                        }
                    }
                }

                // Entries may all be filtered out even when the map is not empty; the same
                // no-change toast covers that case.
                if (list.size() <= 0) {
                    showToast(R.string.service_my_edit_nochange);
                    return;
                } else {
                    // The task's result handler casts context to BaseActivity, so this loader must
                    // have been built with a BaseActivity for a submit to complete.
                    new SubmitTask().execute(list);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * Posts the filtered edit pairs off the main thread and handles the reply on the main thread
     * through handleSubmitResult.
     */
    class SubmitTask extends AsyncTask<List<String[]>, Integer, ApiResult> {

        @Override
        protected ApiResult doInBackground(List<String[]>... params) {
            return submitInBackground(params);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleSubmitResult(response);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressValue(values);
        }

        /**
         * Only the first list argument is sent. Any Throwable is logged and turned into a null
         * result, which handleSubmitResult treats as a failure.
         */
        protected ApiResult submitInBackground(List<String[]>... params) {
            ApiResult response = null;
            try {
                AppCenterApi apiManager = new AppCenterApi(context);
                response = apiManager.reportInstallOptions(params[0]);
            } catch (Throwable e) {
                Logger.logError(e);
            }
            return response;
        }

        /**
         * Progress updates are accepted but nothing is done with them.
         */
        protected void onProgressValue(Integer... values) {

        }

        /**
         * Hides the activity's progress dialog in every case. A "0" code, compared ignoring case,
         * clears the account caches and finishes the activity; a null result or any other code
         * shows the fail toast and leaves the activity open.
         */
        protected void handleSubmitResult(ApiResult response) {
            ((BaseActivity) context).hideProgressDialog();
            if (response == null) {
                ((BaseActivity) context).toastToMessage(R.string.fail);
            } else {
                if ("0".equalsIgnoreCase(response.getCode())) {
                    AccountCleaner.clean();
                    ((BaseActivity) context).finish();
                } else {
                    ((BaseActivity) context).toastToMessage(R.string.fail);
                }
            }
        }
    }

    /**
     * Does nothing when app is null or has no app_type. Otherwise it opens the app with a member
     * record built from the bound phone number and the current enterprise, then reports the usage
     * on a separate thread.
     */
    public static void reportAppUsage(final Context context, final PersonAppData app) {
        if (app == null || TextUtils.isEmpty(app.app_type)) {
            return;
        }
        AppCenterManager manager = new AppCenterManager(context);
        // The app is opened as the user's member of the current enterprise before usage is reported.
        MemberData member = new MemberData();
        member.mobile = AccountData.getInstance().getBindphonenumber();
        // nullToEmpty keeps the stored enterprise code and employee id from reaching the member
        // lookup or openApp as null.
        member.enter_code = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
        member.empid = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpId());
        // Looked up by enterprise code and phone number in the current user's member store. When
        // there is no match, name and enterid are simply left unset.
        MemberData found = new MemberHelper(AccountData.getInstance().getUsername()).findMem(member.enter_code, member.mobile);
        if (found != null) {
            member.name = found.name;
            member.enterid = found.enterid;
        }
        manager.openApp(app, member);

        // The usage report is sent in the background after openApp returns; its failures are only
        // logged and never reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the current date-time, formatted with "-" and ":" separators, together
                    // with the app id.
                    new AppCenterApi(context).reportAppUse(DateUtils.currentFullDateTime("-", ":"), app.app_id);
                } catch (Throwable e) {
                    Logger.logError(e);
                    Logger.logDebug(LogTags.logTag, e.toString());
                }
            }
        }).start();
    }


    /**
     * Does nothing without a data object or a page URL; otherwise it opens the URL in the in-app
     * web view under the "url" extra.
     */
    public static void openRecommendPage(Context context, AppsRecommendData data) {
        if (data == null || TextUtils.isEmpty(data.webpageurl)) {
            return;
        }
        Intent in = new Intent(context, WebViewActivity.class);
        in.putExtra("url", data.webpageurl);
        context.startActivity(in);
    }

    /**
     * Ignores a null map and an empty key or value, so the map only ever holds non-empty pairs.
     */
    public static void putIfNotEmpty(HashMap<String, String> map, String classId, String val) {
        if (map == null || TextUtils.isEmpty(classId) || TextUtils.isEmpty(val)) {
            return;
        }
        map.put(classId, val);
    }

    /**
     * Matches on app_id only and skips entries whose id is empty. A null element in the list
     * throws, which is logged, and the method then returns false.
     */
    public static boolean containsApp(List<PersonAppData> list, PersonAppData app) {
        try {
            if (list == null || app == null || TextUtils.isEmpty(app.app_id)) {
                return false;
            }
            for (PersonAppData tmp : list) {
                if (TextUtils.isEmpty(tmp.app_id)) {
                    continue;
                }
                if (tmp.app_id.equals(app.app_id)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Same search as containsApp, but with a bare id. submitEdits uses it to check its keys
     * against myApps.
     */
    public static boolean containsAppId(List<PersonAppData> list, String appId) {
        try {
            if (list == null || TextUtils.isEmpty(appId)) {
                return false;
            }
            for (PersonAppData tmp : list) {
                if (TextUtils.isEmpty(tmp.app_id)) {
                    continue;
                }
                if (tmp.app_id.equals(appId)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }

}
