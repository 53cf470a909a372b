/*
 * Downloads the companies the bound phone belongs to, replaces this user's stored company list
 * with them, records whether the user administers any of them, and notifies registered listeners.
 * startSync runs the work on a single background thread and ignores calls while that thread is
 * alive. The no-argument form forces a sync, while startSync(false) skips it when the previous
 * success is more recent than the configured interval.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;

import java.util.ArrayList;
import java.util.List;

public class CompanyListSync {

    private static Thread syncThread;
    private static final Object syncLock = new Object();

    public static void startSync() {
        startSync(true);
    }

    public static void startSync(final boolean ignoreTime) {
        if (!AppConfig2.syncCompaniesEnabled) { return; }
        try {
            if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
            synchronized (syncLock) {
                if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
                syncThread = new Thread(){
                    @Override
                    public void run() {
                        syncCompanies(ignoreTime);
                    }
                };
                syncThread.start();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void syncCompanies(boolean ignoreTime) {
        try {
            // Example: with the last success 5 minutes ago and an interval of 10 minutes, the sync
            // is skipped; at 11 minutes it runs.
            if (!ignoreTime) {
                long lastSyncTimeMillis = MyApplication.getInstance().appPreferences.getSynCompanyLastTime();
                if ((System.currentTimeMillis() - lastSyncTimeMillis) < AppConfig2.companyListSyncIntervalMillis) {
                    return;
                }
            }
            OnconServiceClient onconServiceClient = new OnconServiceClient(MyApplication.getInstance());
            ServiceResult serviceResult = onconServiceClient.getCompanyList(AccountData.getInstance().getBindphonenumber());
            // Any other code, or missing data, returns here before the table is touched, so the
            // old list is kept.
            if (!"0".equals(serviceResult.getCode()) || serviceResult.getData() == null) { return; }
            ArrayList<CompanyData> companyDatas = (ArrayList<CompanyData>) serviceResult.getData();
            CompanyListHelper companyListHelper = new CompanyListHelper(AccountData.getInstance().getUsername());
            // Old rows are deleted before the inserts, so the table mirrors the latest response.
            companyListHelper.delAll();
            boolean manage = false;
            for (int i = 0; i < companyDatas.size(); i++) {
                companyListHelper.insertCompany(companyDatas.get(i));
                // the user who manages an organisation's tree gets its admin rows
                manage |= String.valueOf(companyDatas.get(i).role).contains(CompanyData.TREE_ADMIN);
            }
            // manage ends up true if any company's role text contains TREE_ADMIN. A null role
            // becomes the text "null" through String.valueOf and so never matches unless
            // TREE_ADMIN is part of it.
            MyApplication.getInstance().appPreferences.setManageTeam(manage);
            CompanyListCache.refresh();
            try {
                List<DataCallback> callbacks = new ArrayList<DataCallback>();
                // Listeners are copied into a new list and each call has its own try, so one
                // failing callback does not stop the others.
                callbacks.addAll(MyApplication.getInstance().getListeners("LISTENER_SYNC_COMPANYLIST"));
                for (DataCallback callback : callbacks) {
                    if (callback != null) {
                        try {
                            callback.onDataLoaded(serviceResult);
                        } catch (Exception e) {
                            Logger.error(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            // This is written only after a complete run, so a failed sync leaves the old time and
            // the next timed call tries again.
            MyApplication.getInstance().appPreferences.setSynCompanyLastTime(System.currentTimeMillis());
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }
}
