/*
 * Runs one background refresh at a time for a user's ordered apps. The refresh asks the app-center
 * API for the ordered apps, records the update time in app preferences and, when the result code
 * is "0", hands the list to ServiceDao. It then prepares a picture-cache directory when there is
 * enough free space and clears the device cache. Finally it sends the local broadcast
 * "ONCON_MYSERVICE_CHANGEED". clean and startForCurrentUser both pass the logged-in username to
 * startCacheThread. The static thread field and lock keep a second thread from starting while one
 * is still alive. Errors are logged and never reach the caller.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AccountCleaner {

    /**
     * Shared by every call. A thread whose state is anything but TERMINATED counts as running, so
     * a request made during a refresh is silently dropped rather than queued.
     */
    private static Thread cacheThread;
    private static final Object lock = new Object();

    /** Refreshes the current user's apps and picture cache, as startForCurrentUser does. */
    public static void clean() {
        startForCurrentUser();
    }

    public static void startForCurrentUser() {
        startCacheThread(AccountData.getInstance().getUsername());
    }

    public static void startCacheThread(final String username) {
        // 如果APP没有开启本功能，则直接返回
        if (!AppConfig2.enabled) {
            return;
        }
        try {
            // The outer check skips the lock on the usual path. The inner check repeats it under
            // the lock, so two callers racing here cannot both create and start a thread.
            if (cacheThread == null || cacheThread.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (cacheThread == null || cacheThread.getState() == Thread.State.TERMINATED) {
                        cacheThread = new Thread() {
                            @Override
                            public void run() {
                                checkPicCache(username);
                                // The broadcast goes out whenever checkPicCache returns, including
                                // after its early returns and logged exceptions, so listeners are
                                // told even when nothing was stored.
                                Intent intent = new Intent("ONCON_MYSERVICE_CHANGEED");
                                AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                            }
                        };
                        cacheThread.start();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag,
                    e.getMessage(), e);
        }
    }

    private static void checkPicCache(String username) {
        try {
            String currentCacheDir = null;
            // 获取常用应用
            AppCenterApi appCenterApi = new AppCenterApi(MyApplication.getInstance());
            ServiceResult serviceResult = appCenterApi.getOrderedApps();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
            // The time is written before the result code is looked at, so a request that the
            // server rejects still updates the last-update time.
            MyApplication.getInstance().appPreferences.setLastUpdateTime(sdf.format(Calendar.getInstance().getTime()));
            String resultcode = serviceResult.getCode();
            // 更新常用应用到本地
            ServiceDao serviceDao = new ServiceDao(username);
            // Only code "0" counts as success. Any other code leaves the DAO untouched and skips
            // the cache work.
            if ("0".equals(resultcode)) {
                ArrayList myApps = (ArrayList) serviceResult.getData();
                // The list reaches replaceMyServices before the size check, so an empty result is
                // still passed to the DAO before the early return.
                serviceDao.replaceMyServices(myApps, 0);
                if (myApps.size() == 0) {
                    // 没有常用应用，则直接返回
                    return;
                }
                // 图片缓存的路径
                if (DeviceInfo.isSdCardAvailable()) {
                    // SD卡可用
                    currentCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getPackageName()
                            + File.separator + "pic" + File.separator + "service" + File.separator;
                    // 检查外存空间
                    if (StorageUtil.getExternalAvailableSize() < 1024 * 1024 * 10) {
                        // 可用空间小于10M，则直接返回
                        return;
                    }
                } else {
                    // SD卡不可用，则用内存
                    currentCacheDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + MyApplication.getInstance().getPackageName()
                            + File.separator + "pic" + File.separator + "service" + File.separator;
                    // 检查内存空间
                    if (StorageUtil.getInternalAvailableSize() < 1024 * 1024 * 10) {
                        // 可用空间小于10M，则直接返回
                        return;
                    }
                }
                // currentCacheDir is the SD-card path when the card is available, else the
                // internal files path. Each branch has already returned when less than
                // 1024*1024*10 = 10,485,760 bytes are free. mkdirs also creates missing parents;
                // its result is not checked.
                File cacheDir = new File(currentCacheDir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // Reached only for a non-empty list with enough free space.
                DeviceInfo.clearCache(MyApplication.getInstance());
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag,
                    e.getMessage(), e);
        }
    }
}
