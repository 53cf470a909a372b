/*
 * Keeps the home screen's ad and topic lists in memory, filling them from the local AdDatabase
 * cache or from AdApiClient on background threads and reporting through DataListener. A load with
 * isNew false reuses the cache while the stored refresh time is under one day old; otherwise a
 * network request replaces the list, rewrites the cache and stores the current time. initCache
 * must run before any path that reads or writes the cache, since cache stays null until then.
 * Enter and language change broadcasts force a reload of both lists.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTestData;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeAdsManager extends AppCenterBase implements OnNotiReceiver.NotiListener {
    /**
     * Sent as pageSize in each topic request, which always asks for page "0".
     */
    public static int pageSize = 3;

    /**
     * Callbacks from requestAds and requestTopics run on their worker threads, so a listener that
     * touches views has to move to the UI thread itself.
     */
    public DataListener listener;
    public ArrayList<EpAdM> ads = new ArrayList<>();
    public ArrayList<EpTopicM> topics = new ArrayList<EpTopicM>();
    private AdDatabase cache;

    /**
     * Lets only one ad request run at a time; it is tested and set together under the instance
     * lock.
     */
    private volatile boolean loading = false;

    private OnNotiReceiver notiReceiver = new OnNotiReceiver();

    public HomeAdsManager(Context context) {
        super(context);

        // The receiver's listener keys and the IntentFilter actions differ: the filter also carries
        // the service action, which no listener waits on. The enter and language actions sit in
        // both.
        notiReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
        notiReceiver.addListener("ONCON_LANGUAGE_CHANGEED", this);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ONCON_MYSERVICE_CHANGEED");
        mFilter.addAction("ONCON_MYENTER_CHANGEED");
        mFilter.addAction("ONCON_LANGUAGE_CHANGEED");
        AppUtil.registerLocalReceiver(context, notiReceiver, mFilter);
    }

    @Override
    public void finishNoti(String action) {

        // Both lists are refetched regardless of their last refresh time.
        if ("ONCON_MYENTER_CHANGEED".equals(action) || "ONCON_LANGUAGE_CHANGEED".equals(action)) {
            loadAds(true);
            loadTopics(true);
        }
    }

    @Override
    public void initCache() {
        // The cache is bound to the account's username at the time of this call.
        cache = new AdDatabase(AccountData.getInstance().getUsername());
    }

    @Override
    public void unregisterReceiver() {
        AppUtil.unregisterLocalReceiver(context, notiReceiver);
    }

    public interface DataListener {
        void onAdsLoaded(boolean succ);

        void onTopicsLoaded(boolean succ);
    }

    /**
     * In test mode ads come from EpTestData and success is reported without network or cache.
     * Otherwise isNew true always requests, and isNew false requests only when no refresh time is
     * stored or the stored one is more than a day old.
     */
    public void loadAds(boolean isNew) {

        if (EpTestData.DEBUG) {
            ads.clear();
            ads.addAll(EpTestData.getAds());

            if (listener != null) {
                listener.onAdsLoaded(true);
            }

            return;
        }

        if (isNew) {
            requestAds();
        } else {
            String last = MyApplication.getInstance().appPreferences.getFreshEpAdTime();

            if (StringUtils.isEmpty(last)) {
                requestAds();
            } else {
                if (!StringUtils.isEmpty(last)) {
                    // Must match the pattern requestAds uses when storing the time.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date lastDate = null;

                    try {
                        lastDate = format.parse(last);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    // Example: stored time 10:00 yesterday and now 10:01 give a delta of
                    // 86,460,000 ms, above the 86,400,000 ms limit, so a request is made; at 09:59
                    // the cached ads are used.
                    long delta = System.currentTimeMillis() - lastDate.getTime();

                    // cached ads are reused for one day
                    if (delta > 86400000L) {
                        requestAds();
                    } else {
                        ads.clear();
                        ads.addAll(cache.queryAds());

                        if (listener != null) {
                            listener.onAdsLoaded(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing, and calls no listener, when ads are disabled in AppConfig2.
     */
    private void requestAds() {
        if (AppConfig2.adsEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean started = false;
                    try {
                        // A call that finds the flag set returns with no listener callback and
                        // leaves the flag to the run that set it.
                        synchronized (HomeAdsManager.this) {
                            // Only the run that turns the flag from false to true does the work
                            // and clears it at the end.
                            started = !loading;
                            loading = true;
                        }
                        if (started) {

                            ServiceResult serviceResult = new AdApiClient(context).queryAds();

                            // "0" is the success code; any other code, including the "1"
                            // AdApiClient sets for an empty or unusable reply, reports false.
                            if ("0".equals(serviceResult.getCode())) {
                                try {
                                    if (serviceResult.getData() != null && ((ArrayList<EpAdM>) serviceResult.getData()).size() > 0) {
                                        ads.clear();
                                        ads.addAll(((ArrayList<EpAdM>) serviceResult.getData()));
                                        cache.replaceAds(ads);
                                    } else {
                                        // A success reply without ads clears both the in-memory
                                        // list and the cached table.
                                        ads.clear();
                                        cache.replaceAds(ads);
                                    }

                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    // The time is stored only after a success, so a failed request
                                    // leaves the previous refresh time in place.
                                    MyApplication.getInstance().appPreferences.setFreshEpAdTime(format.format(Calendar.getInstance().getTime()));
                                } catch (Exception e) {
                                    Logger.logError(AppConfig2.logTag, e.getMessage(), e);
                                } finally {
                                    // Reached even when copying or caching throws, so the listener
                                    // still gets true in that case.
                                    if (listener != null) {
                                        listener.onAdsLoaded(true);
                                    }
                                }


                            } else {
                                if (listener != null) {
                                    listener.onAdsLoaded(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(AppConfig2.logTag, e.getMessage(), e);
                    } finally {
                        if (started) {
                            loading = false;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike loadAds, a non-forced load with a stored time always shows cached topics first and
     * reports success, then requests fresh ones in the background when that time is more than a
     * day old, so the listener can be called twice for one load.
     */
    public void loadTopics(boolean isNew) {

        if (EpTestData.DEBUG) {
            if (topics != null) {
                topics.clear();
            }

            topics.addAll(EpTestData.getTopics());

            if (listener != null) {
                listener.onTopicsLoaded(true);
            }

            return;
        }

        if (isNew) {
            requestTopics();
        } else {
            String topicsLastLoad = MyApplication.getInstance().appPreferences.getFreshEpTopicTime();

            if (StringUtils.isEmpty(topicsLastLoad)) {
                requestTopics();
            } else {
                if (!StringUtils.isEmpty(topicsLastLoad)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date lastDate = null;

                    try {
                        lastDate = format.parse(topicsLastLoad);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    long delta = System.currentTimeMillis() - lastDate.getTime();

                    ArrayList<EpTopicM> tmp = cache.queryTopics();

                    if (topics != null) {
                        topics.clear();
                    }

                    topics.addAll(tmp);

                    if (listener != null) {
                        listener.onTopicsLoaded(true);
                    }

                    // cached topics are shown first and refreshed after one day
                    if (delta > 86400000L) {
                        requestTopics();
                    }


                }
            }
        }
    }

    /**
     * Has no adsEnabled check and no loading flag, so overlapping calls each post their own
     * request. The listener receives true in every case, even for a non-"0" code.
     */
    private void requestTopics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult serviceResult = new AdApiClient(context).queryTopics("", "0", pageSize);

                if ("0".equals(serviceResult.getCode())) {
                    try {
                        // Assigns a new list object to topics instead of filling the old one, so a
                        // reference to the earlier list held elsewhere keeps the old contents.
                        topics = ((ArrayList<EpTopicM>) serviceResult.getData());

                        if (topics != null && topics.size() > 0) {
                            cache.replaceTopics(topics);
                        } else {
                            topics = new ArrayList<EpTopicM>();
                            cache.replaceTopics(topics);
                        }

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        MyApplication.getInstance().appPreferences.setFreshEpTopicTime(format.format(Calendar.getInstance().getTime()));
                    } catch (Exception e) {
                        Logger.logError(AppConfig2.logTag, e.getMessage(), e);
                    } finally {
                        if (listener != null) {
                            listener.onTopicsLoaded(true);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onTopicsLoaded(true);
                    }
                }
            }
        }).start();
    }


    /**
     * Type 1 opens the URL in WebViewActivity; type 2 opens it as a Weex page after initialising
     * WeexManager with the application. A null ad, an empty URL or any other type does nothing.
     */
    public static void openAd(Context context, EpAdM adM) {
        if (adM == null || StringUtils.isEmpty(adM.adUrl)) return;

        switch (adM.adType) {
            case 1: {
                Intent intent2 = new Intent(context, WebViewActivity.class);
                intent2.putExtra("url", adM.adUrl);
                context.startActivity(intent2);
            }

            break;

            case 2: {
                WeexManager.getInstance().init(MyApplication.getInstance());
                WeexManager.getInstance().openWeexPage(adM.adUrl);
            }

            break;
        }
    }


    /**
     * Every topic URL opens in WebViewActivity, with no type check.
     */
    public static void openTopic(Context context, EpTopicM topicM) {
        if (topicM == null || StringUtils.isEmpty(topicM.topicUrl)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", topicM.topicUrl);
        context.startActivity(intent);
    }

}
