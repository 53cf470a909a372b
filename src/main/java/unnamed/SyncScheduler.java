/*
 * Checks in the background, at most once per calendar day unless forced, whether the homepage tab
 * should be shown, and notifies listeners when the server's answer changes. startSync keeps at
 * most one worker thread alive by re-checking the thread's state under a lock. The worker compares
 * the saved day string with today's before calling doSync. doSync queries the server, saves
 * today's day and the new "isShow" value, and calls onComplete on listeners registered under
 * "LISTENER_QUERY_HOMEPAGE_SHOW".
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncScheduler {

    /**
     * Last worker started; a new one is created only when this is null or has terminated.
     */
    private static Thread syncThread;
    private static final Object lock = new Object();

    public static void startSync() {
        startSync(false);
    }

    public static void startSync(final boolean force) {
        if (!AppConfig2.homepageQueryEnabled)
            return;
        try {
            // The outer check skips the lock while a worker is running. The inner check repeats it
            // under the lock, so two callers can't both start a thread.
            if (syncThread == null
                    || syncThread.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (syncThread == null
                            || syncThread.getState() == Thread.State.TERMINATED) {
                        syncThread = new Thread() {
                            public void run() {
                                if (force) {
                                    doSync();
                                } else {
                                    // 每天最多同步一次
                                    String lastTime = MyApplication
                                            .getInstance().appPreferences
                                            .getShowHomepageTabTime();
                                    // An empty saved day means no sync has been recorded yet, so
                                    // one runs.
                                    if (TextUtils.isEmpty(lastTime)) {
                                        doSync();
                                    } else {
                                        String curDay = DateUtils
                                                .currentDateWithSeparator("");
                                        // The saved value is the day string doSync wrote, so any
                                        // other day triggers a sync, and a second start on the
                                        // same day does not.
                                        if (!curDay.equals(lastTime))
                                            doSync();
                                    }
                                }
                            }
                        };
                        syncThread.start();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized static void doSync() {
        ServiceResult result;
        try {
            result = new MobileApiClient(MyApplication.getInstance())
                    .queryHomepage();
            if ("0".equals(result.getCode()) && result.getData() != null) {
                JSONObject json = (JSONObject) result.getData();
                // The day is saved only when the reply carries "isShow". A reply without it leaves
                // the day unmarked, so the next start retries.
                if (json.has("isShow")) {
                    // 记录同步时间
                    MyApplication
                            .getInstance()
                            .appPreferences
                            .setShowHomepageTabTime(DateUtils
                                    .currentDateWithSeparator(""));

                    String oldIsShow = MyApplication.getInstance().appPreferences.getShowHomepageTab();
                    String newIsShow = json.getString("isShow");
                    // An unchanged answer ends the sync without notifying listeners; the saved day
                    // still counts.
                    if(oldIsShow.equals(newIsShow)){
                        return ;
                    }
                    MyApplication.getInstance().appPreferences.setShowHomepageTab(newIsShow);
                    try {
                        // If no listener list is registered, addAll throws, and the inner catch
                        // logs it, so no listener runs. Each listener's own exception is logged
                        // without stopping the rest.
                        List<ActionListener> local = new ArrayList<ActionListener>();
                        local.addAll((List<ActionListener>) MyApplication
                                .getInstance().getListeners(
                                        "LISTENER_QUERY_HOMEPAGE_SHOW"));
                        for (ActionListener listener : local) {
                            if (listener != null) {
                                try {
                                    listener.onComplete();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

    }

}
