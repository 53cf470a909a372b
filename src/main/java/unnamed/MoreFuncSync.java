/*
 * Refreshes the stored list of extra message functions for a user on one background thread.
 * syncMoreFuncs opens the per-user helper into the shared helper field and decides whether to
 * fetch. fetchMoreFuncs then uses that field, so it must only run after syncMoreFuncs has set it.
 * Unless the sync is forced, a fetch happens only when no update time is stored or the stored one
 * is older than AppConfig2.dayMillis.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MsgMoreFuncHelper;

import java.util.ArrayList;

public class MoreFuncSync {

    private static Thread syncThread;
    private static final Object syncLock = new Object();
    /**
     * Shared by syncMoreFuncs and fetchMoreFuncs, and reassigned on each sync.
     */
    private static MsgMoreFuncHelper helper ;

    public static void startSync() {
        // Both short forms pass an empty operator phone.
        startSync(AccountData.getInstance().getUsername(), MyApplication.getInstance().appPreferences.getSessionKey(), "", false);
    }

    public static void startSync(final boolean forced) {
        startSync(AccountData.getInstance().getUsername(), MyApplication.getInstance().appPreferences.getSessionKey(), "", forced);
    }

    public static void startSync(final String username, final String sessionKey, final String operPhone, final boolean forced) {
        try {
            if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
            synchronized (syncLock) {
                if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
                syncThread = new Thread(){
                    @Override
                    public void run() {
                        syncMoreFuncs(username, sessionKey, operPhone, forced);
                    }
                };
                syncThread.start();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void syncMoreFuncs(String username, String sessionKey, String operPhone, boolean forced) {
        try {
            helper = new MsgMoreFuncHelper(username);
            if (forced) {
                fetchMoreFuncs(username, operPhone, sessionKey);
            } else {
                String lastUpdTime = helper.findLastUpdTime();
                if (!TextUtils.isEmpty(lastUpdTime)) {
                    // The stored time is read as epoch milliseconds; text that is not a number
                    // throws, is logged, and no fetch happens. Example: with dayMillis set to one
                    // day, a time 25 hours old triggers a fetch and one 23 hours old does not.
                    Long lastCacheTime = Long.parseLong(lastUpdTime);
                    if (System.currentTimeMillis() - lastCacheTime > AppConfig2.dayMillis) {
                        fetchMoreFuncs(username, operPhone, sessionKey);
                    }
                } else {
                    fetchMoreFuncs(username, operPhone, sessionKey);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void fetchMoreFuncs(String username, String operPhone, String sessionId) {
        // The enable flag is checked only here, after the stored time was read, so a disabled sync
        // still opens the helper.
        if (!AppConfig2.syncMoreFuncsEnabled) { return; }
        OnconServiceClient onconServiceClient = new OnconServiceClient(MyApplication.getInstance());
        ServiceResult response = onconServiceClient.getMoreFuncList(sessionId, operPhone);
        if (response != null && !TextUtils.isEmpty(response.getCode()) && "0".equals(response.getCode())) {
            ArrayList appDatas = (ArrayList) response.getData();
            // Existing rows are deleted only on a "0" response and then replaced by the new list;
            // any other response keeps the old rows.
            helper.delAllApp();
            helper.addApp(appDatas);
        }
    }
}
