/*
 * Fetches the OnCon UUID on at most one background thread at a time and stores it in both
 * AccountHelper and AccountData. startUuidSync returns at once when the config flag is off or when
 * the previous sync thread has not terminated. It repeats the thread check under syncLock so that
 * two callers cannot both start a thread. Without force, a fetch only happens when the stored UUID
 * is the empty string, and every error is logged rather than thrown.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.AccountHelper;

/**
 * OnCon UUID 同步：在后台线程中获取 UUID 并保存到账户数据。
 */
public class UuidSyncManager {

    private static final Object syncLock = new Object();
    private static Thread syncThread;

    /**
     * 启动 UUID 同步线程；若同步线程仍在运行则跳过。
     *
     * @param force 是否强制刷新（即使已有 UUID）
     */
    public static void startUuidSync(final boolean force) {
        if (!AppConfig2.uuidSyncEnabled) return;
        try {
            // This quick check runs without the lock and may see a stale value; the check inside
            // the lock decides whether a thread starts.
            if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {
                // 线程已在运行，不再重复启动
                return;
            }
            synchronized (syncLock) {
                // 双重检查，防止竞态
                if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                    syncThread = new Thread() {
                        @Override
                        public void run() {
                            syncUuid(force);
                        }
                    };
                    syncThread.start();
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void syncUuid(boolean force) {
        try {
            if (!force) {
                // 未强制刷新时，若已有 UUID 则跳过
                if (!"".equals(AccountData.getInstance().getOnconUuid())) return;
                fetchAndSaveUuid();
            } else {
                fetchAndSaveUuid();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static void fetchAndSaveUuid() {
        MobileApiClient mobileApiClient = new MobileApiClient(MyApplication.getInstance());
        ServiceResult serviceResult = mobileApiClient.fetchOnconUuid();
        // Nothing is saved unless the code is "0" and data is present, so a failed request leaves
        // the old UUID in place.
        if ("0".equals(serviceResult.getCode()) && serviceResult.getData() != null) {
            // A non-string payload would throw a ClassCastException here, which syncUuid logs.
            String uuid = (String) serviceResult.getData();
            // The database is updated first and the in-memory account second, using the username
            // and bound phone number current at this moment.
            new AccountHelper().updateOnconUuid(uuid,
                    AccountData.getInstance().getUsername(),
                    AccountData.getInstance().getBindphonenumber());
            AccountData.getInstance().setOnconUuid(uuid);
        }
    }
}
