/*
 * Refreshes the user's app data from the server on one background thread. App categories and apps
 * are written through MyAppHelper, app classes (when enabled) through AllAppHelper, and the
 * app-group list is cached to a file by SerializableFileStore. startSync starts at most one such
 * thread at a time, and a call made while it is alive is dropped rather than queued. When the
 * steps finish, the thread sends a local broadcast so listeners can reload. The group step runs on
 * a thread of its own, so that broadcast does not wait for the group cache to be written.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.MyAppHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppDataSync {

    /**
     * Holds the last thread started; while it has not terminated, no new sync can begin.
     */
    private static Thread syncThread;
    private static final Object syncLock = new Object();

    /**
     * Takes the username and bound phone from the account, and the enter code and employee id from
     * preferences; these two are passed on as the session key and the device key.
     */
    public static void startSync() {
        startSync(AccountData.getInstance().getUsername(), AccountData.getInstance().getBindphonenumber(), MyApplication.getInstance().appPreferences.getEnterCode(), MyApplication.getInstance().appPreferences.getEmpId());
    }

    public static void startSync(final String username, final String bindPhone, final String sessionKey, final String deviceKey) {
        if (!AppConfig2.syncAppsEnabled) { return; }
        try {
            // This check runs outside the lock as a fast path. It is repeated inside the lock so
            // that two callers who both pass here cannot start two threads.
            if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
            synchronized (syncLock) {
                if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
                syncThread = new Thread(){
                    @Override
                    public void run() {
                        // The steps run in this order. The app and class steps catch their own
                        // exceptions, so a failed app fetch still lets the class and group steps
                        // run and the broadcast be sent.
                        syncApps(username, bindPhone, sessionKey, deviceKey);
                        if (AppConfig2.syncAppClassesEnabled) {
                            syncAppClasses(username);
                        }
                        syncAppGroups();
                        AppUtil.sendLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                    }
                };
                syncThread.start();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Fetches the categories with their apps and saves them for this user. It then makes sure the
     * local folder for app pictures exists and refreshes the picture cache.
     */
    private static void syncApps(String username, String bindPhone, String sessionKey, String deviceKey) {
        try {
            ApiClient apiClient = new ApiClient(MyApplication.getInstance());
            ServiceResult serviceResult = apiClient.fetchAppCategories(sessionKey, deviceKey, bindPhone);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The update time is stored before the result code is checked, so it is recorded even
            // when the server returns an error.
            MyApplication.getInstance().appPreferences.setAppUpdateTime(sessionKey, sdf.format(Calendar.getInstance().getTime()));
            String code = serviceResult.getCode();
            MyAppHelper myAppHelper = new MyAppHelper(username);
            if ("0".equals(code)) {
                ArrayList categorys = (ArrayList) serviceResult.getData();
                // The list is stored before the empty check, so an empty response still reaches
                // addCategorysAndApps; only the picture-folder work is skipped.
                myAppHelper.addCategorysAndApps(categorys, 0);
                if (categorys.size() == 0) { return; }
                String path = "";
                // at least 10 MB of free space is required
                if (DeviceInfo.isExternalStorageAvailable()) {
                    // Too little space ends the method quietly. The data are already saved; only
                    // the folder creation and the cache refresh are skipped.
                    if (StorageUtil.getExternalFreeSpace() < 10485760L) {
                        return;
                    }
                    // The resulting path is the external storage root, then the package name, then
                    // pic/app/, ending with a separator; the internal branch builds the same tail
                    // under the files directory.
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getPackageName()
                            + File.separator + "pic" + File.separator + "app" + File.separator;
                } else {
                    if (StorageUtil.getInternalFreeSpace() < 10485760L) {
                        return;
                    }
                    path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + MyApplication.getInstance().getPackageName() + File.separator
                            + "pic" + File.separator + "app" + File.separator;
                }
                File file = new File(path);
                if (!file.exists()){
                    // mkdirs also creates any missing parent folders.
                    file.mkdirs();
                }
                DeviceInfo.refreshPicCache(MyApplication.getInstance());
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * On a "0" result, every stored app class is deleted and then replaced with the server list,
     * so a null or empty list leaves the table empty. Any other code leaves the existing rows
     * untouched.
     */
    private static void syncAppClasses(String username) {
        try {
            ApiClient apiClient = new ApiClient(MyApplication.getInstance());
            ServiceResult serviceResult = apiClient.fetchClassList();
            String code = serviceResult.getCode();
            AllAppHelper allAppHelper = new AllAppHelper(username);
            if ("0".equals(code)) {
                allAppHelper.delAppClass();
                List<AppClassData> appClassList = (List<AppClassData>) serviceResult.getData();
                if (appClassList != null && appClassList.size() > 0) {
                    for (AppClassData appClassData : appClassList) {
                        allAppHelper.addAppClass(appClassData);
                    }
                }
            }
        } catch (Exception e){
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Fetches the app-group list for the normalised bound phone. On a non-null "0" result with
     * data, it stores the refresh time, the phone the list was fetched for, and the list wrapped
     * in a MoreCustomBean under MoreFragment.CACHE_KEY.
     */
    private static void syncAppGroups() {
        if (!AppConfig2.syncAppGroupsEnabled) { return; }
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient onconServiceClient = new OnconServiceClient(MyApplication.getInstance());
                ServiceResult response = onconServiceClient.getAppList(StringUtils.normalizePhone(AccountData.getInstance().getBindphonenumber()));
                if (response != null && response.getCode() != null && "0".equalsIgnoreCase(response.getCode())) {
                    ArrayList appGroupDatas = (ArrayList) response.getData();
                    if (appGroupDatas != null) {
                        MyApplication.getInstance().appPreferences.setRefreshTime(System.currentTimeMillis());
                        MyApplication.getInstance().appPreferences.setBindPhoneNumber(AccountData.getInstance().getBindphonenumber());
                        MoreCustomBean moreBean = new MoreCustomBean();
                        moreBean.moreFragmentAppGroupDatas = appGroupDatas;
                        SerializableFileStore.saveObject(moreBean, MoreFragment.CACHE_KEY, MyApplication.getInstance());
                    }
                }
            }
        }).start();
    }
}
