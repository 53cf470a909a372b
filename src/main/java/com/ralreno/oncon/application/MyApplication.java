/*
 * Sets up process-wide state, SDKs, services and the app locale when the app process starts.
 * onCreate stores the instance for getInstance first, so later steps and other classes can reach
 * appPreferences, appController and the static fields. It then reads manifest meta-data into the
 * static class-name fields, applies the language, and starts a background thread for crash
 * handling, skin and contact observing, and device info. After that it starts the service and a
 * periodic job and registers a call-state listener. attachBaseContext wraps the context in a
 * locale before onCreate runs, and onConfigurationChanged reacts when the system locale no longer
 * matches the stored one.
 */
package com.ralreno.oncon.application;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.LocalContactContentObserver;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.oncon.service.MyService;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppConfig2;
import unnamed.CrashHandler;
import unnamed.DeviceInfo;
import unnamed.LanguageMode;
import unnamed.Logger;
import unnamed.AppDataHelper;
import unnamed.ContextHelper;
import unnamed.ImManager;
import unnamed.AppController;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.LocaleUtil;
import unnamed.MapLocator;
import unnamed.MapSdkHelper;
import unnamed.LogTags;
import unnamed.MusicServiceHolder;
import unnamed.PreferenceStore;
import unnamed.WeexManager;
import unnamed.SdkInitializer;
import unnamed.SkinManager;

public class MyApplication extends Application {

    /**
     * Assigned at the start of onCreate, so getInstance returns null before then; the static
     * face-map getters depend on it being set.
     */
    private static MyApplication instance = null;

    public PreferenceStore appPreferences;

    public AppController appController;

    public boolean isInitialized = false;

    public long startTime = 0;

    /**
     * Holds appPreferences.isAutoLogin() as read in onCreate. When
     * AppConfig2.serviceNeedsAutoLogin is set, the service is started only if this is true.
     */
    public boolean isFirstLaunch;

    public static boolean isDebugMode = false;

    public static boolean isNightMode = false;

    public static boolean isForeground = false;

    public static boolean isTbsEnabled = true;

    /** True while a new version of the app is downloading (UpdateManager). */
    public static boolean isLogEnabled = false;
    /** The screen the local picture preview hands its selection back to (the friend-circle post screen). */
    public static String schoolClassName = "com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity";

    public static String launchParam = "";

    /**
     * Both maps start empty and are filled on first use by getFaceIdToName and getFaceIdToDesc, so
     * read them through those getters.
     */
    public static HashMap<String, String> faceIdToName = new HashMap<String, String>();
    public static HashMap<String, String> faceIdToDesc = new HashMap<String, String>();

    /**
     * Filled in onCreate from manifest meta-data. Each stays "" until then, and becomes null if
     * its key is missing from the meta-data.
     */
    public static String loginClassName = "";
    public static String register2ClassName = "";
    public static String worknoLoginClassName = "";
    public static String register3ClassName = "";
    public static String myyuleSchoolClassName = "";
    public static String findpwd2ClassName = "";
    public static String findpwdAndRegisterClassName = "";
    public static String thirdPartyLoginActivityName = "";

    /**
     * Kept as fields so the call-state listener registered in initPhoneStateListener stays
     * referenced for the life of the application.
     */
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    /**
     * Created in onCreate, so addListener, removeListener and getListeners must not run before it.
     * Lists are raw and accept any object, and the same listener can be added twice.
     */
    public HashMap<String, ArrayList> listenerMap;

    /**
     * Fills the map when it is empty by pairing the i-th face_id entry with the i-th face_name
     * entry. For example, ids [a, b] and names [x, y] give {a=x, b=y}. The loop runs over the
     * names, so face_id needs at least as many entries as face_name.
     */
    public static HashMap<String, String> getFaceIdToName() {
        if (faceIdToName == null) {
            faceIdToName = new HashMap<String, String>();
        }
        if (faceIdToName.size() == 0) {
            String[] ids = MyApplication.getInstance().getResources().getStringArray(R.array.face_id);
            String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.face_name);
            for (int i = 0; i < names.length; i++) {
                faceIdToName.put(ids[i], names[i]);
            }
        }
        return faceIdToName;
    }

    /**
     * Same lazy fill as getFaceIdToName, but pairs face_id with face_desc; the loop length comes
     * from the descriptions array.
     */
    public static HashMap<String, String> getFaceIdToDesc() {
        if (faceIdToDesc == null) {
            faceIdToDesc = new HashMap<String, String>();
        }
        if (faceIdToDesc.size() == 0) {
            String[] ids = MyApplication.getInstance().getResources().getStringArray(R.array.face_id);
            String[] descs = MyApplication.getInstance().getResources().getStringArray(R.array.face_desc);
            for (int i = 0; i < descs.length; i++) {
                faceIdToDesc.put(ids[i], descs[i]);
            }
        }
        return faceIdToDesc;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Set before anything else, so the getInstance() calls later in this method, and code
        // started from here, see this object.
        instance = this;

        ImManager.registerThirdPushHandler();

        // The package name serves both as the log tag and as the package id kept in AppConfig2 and
        // LogTags.
        AppConfig2.logTag = getPackageName();
        AppConfig2.appPackageName = getPackageName();
        LogTags.appTag = getPackageName();

        SdkInitializer.init(getApplicationContext());

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // appPreferences must exist before the auto-login, take-time and language reads below. The
        // startup time is saved on every process start.
        appPreferences = new PreferenceStore(this);
        appPreferences.saveAppStartupTime();

        appController = AppController.getInstance();
        isFirstLaunch = getInstance().appPreferences.isAutoLogin();

        // The stored take time is multiplied by 1000, so a value of 30 becomes 30000 milliseconds.
        AppConfig2.secondMillis = Long.valueOf(getInstance().appPreferences.getTakeTime()) * 1000L;

        if (AppConfig2.umengEnabled) {
            // 初始化友盟统计
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        }

        // WeexManager.getInstance may return null, in which case init is skipped.
        if (AppConfig2.weexEnabled) {
            WeexManager weexManager = WeexManager.getInstance();
            if (weexManager != null) {
                weexManager.init(this);
            }
        }

        MapSdkHelper.initSdk(getApplicationContext());

        MapLocator.getInstance();

        initX5Web();

        // Created only here, after the SDK setup and before anything can register listeners.
        listenerMap = new HashMap<String, ArrayList>();

        // Each key comes from the application's manifest meta-data. The first exception ends the
        // remaining reads, leaving those fields as they were, and is not rethrown.
        try {

            loginClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("login_class_name");
            worknoLoginClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("workno_login_class_name");
            register2ClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("register2_class_name");
            register3ClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("register3_class_name");
            myyuleSchoolClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("myyule_school_class");
            findpwd2ClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("findpwd2_class_name");
            findpwdAndRegisterClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("findpwd_and_register_class_name");
            thirdPartyLoginActivityName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("third_party_login_class_name");

            // buildNumber is versionCode as text, for example 120 becomes "120".
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            AppConfig2.buildNumber = packageInfo.versionCode + "";
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (LocaleUtil.needsLanguageReset(instance)) {
            AppUtil.switchLanguage();
        }

        // Below API 24 the locale is applied here in code. From 24 on, attachBaseContext has
        // already used the saved locale, and initLanguageAbove24 runs only when the chosen
        // language is "Default".
        if (Build.VERSION.SDK_INT < 24) {
            initLanguageBelow24();
        } else {
            if (getInstance().appPreferences.getDefaultLanguage().equals("Default")) {
                initLanguageAbove24();
            }
        }

        // Work that onCreate does not wait for. One Throwable skips the rest of the block and is
        // logged rather than crashing startup. Because of this, appDataHelper and contactObserver
        // stay null until this thread has set them.
        new Thread() {
            @Override
            public void run() {
                try {

                    CrashHandler crashHandler = CrashHandler.getInstance();

                    crashHandler.install(getApplicationContext());

                    initContactObserver();

                    appDataHelper = new AppDataHelper(instance);

                    DeviceInfo.init(instance);

                    disableDnsCache();

                    MobclickAgent.setDebugMode(false);
                } catch (Throwable e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }.start();

        // Server config is restored before the service may be started below.
        UserAccountManager.restoreServerConfig();
        // With serviceNeedsAutoLogin, the service starts only when auto login is on; otherwise
        // startMyServiceIfNeeded is always called.
        if (AppConfig2.serviceNeedsAutoLogin) {
            if (isFirstLaunch) {
                AppUtil.startMyServiceIfNeeded();
            }
        } else {
            AppUtil.startMyServiceIfNeeded();
        }

        // On API 21+ and when the feature check passes, schedules job id 1 for MyJobService every
        // MyService.heartbeatIntervalMillis. Scheduling again with the same id replaces the
        // earlier job, so repeated launches keep just one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtil.isFeatureEnabled()) {

            JobScheduler jobScheduler = (JobScheduler) getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getInstance().getPackageName(), MyJobService.class.getName()))
                    .setPeriodic(MyService.heartbeatIntervalMillis);

            JobInfo info = builder.build();
            jobScheduler.schedule(info);
        }

        initPhoneStateListener();

        AppUtil.refreshSettings();
    }

    /**
     * The TBS settings map is applied before initX5Environment is called. The callback only logs
     * whether view init succeeded, and core init does nothing.
     */
    private void initX5Web() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的
                Logger.info("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", false);
        QbSdk.initTbsSettings(map);

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Creates the list for a type on first use, then appends without checking for duplicates.
     */
    public void addListener(String type, Object listener) {
        ArrayList list = listenerMap.get(type);
        if (list == null) {
            list = new ArrayList();
            listenerMap.put(type, list);
        }
        list.add(listener);
    }

    /**
     * For an unknown type this registers an empty list instead of removing anything.
     * ArrayList.remove drops only the first equal entry, and does nothing if the listener is
     * absent.
     */
    public void removeListener(String type, Object listener) {
        ArrayList list = listenerMap.get(type);
        if (list == null) {
            list = new ArrayList();
            listenerMap.put(type, list);
        } else {
            list.remove(listener);
        }
    }

    /**
     * Never returns null. The returned list is the one stored in the map, so callers that change
     * it change what later calls see.
     */
    public ArrayList getListeners(String type) {
        ArrayList list = listenerMap.get(type);
        if (list == null) {
            list = new ArrayList();
            listenerMap.put(type, list);
        }
        return list;
    }

    /**
     * Any call state other than idle, such as ringing or off-hook, pauses music if a player exists
     * and is playing. Nothing here resumes playback when the call ends. A failure is logged, and
     * the listener then stays unregistered.
     */
    public void initPhoneStateListener() {
        try {

            telephonyManager = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateListener = new PhoneStateListener() {
                @Override
                // 来电状态改变
                public void onCallStateChanged(int state, String incomingNumber) {

                    Logger.debug(AppConfig2.logTag, "music onCallStateChanged");
                    if (state != TelephonyManager.CALL_STATE_IDLE
                            && MusicServiceHolder.getInstance().musicPlayer != null
                            && MusicServiceHolder.getInstance().musicPlayer.isPlaying()) {
                        MusicServiceHolder.getInstance().musicPlayer.pause();
                    }
                }
            };

            // 监听电话状态改变
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }


    // 注册ContentObserver
    public LocalContactContentObserver contactObserver;

    /**
     * Runs on the startup thread from onCreate. The skin is initialised and applied first, then
     * phone contact rows are observed, with notifyForDescendants set to true.
     */
    private void initContactObserver() {
        SkinManager.getInstance().init(this);

        SkinManager.getInstance().applySkin();

        contactObserver = new LocalContactContentObserver(null);
        this.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
    }

    /**
     * Assigned on the startup thread in onCreate, so it may still be null just after onCreate
     * returns.
     */
    AppDataHelper appDataHelper;

    /**
     * 应用语言配置信息
     */
    public String systemLanguage;

    /** Id of the song that the music screens last started. */
    public String playingSongId;

    /** File name of the song that a chat music message last started. */
    public String unusedLabel;

    /**
     * Set in onCreate from the location system service.
     */
    public LocationManager locationManager;

    /**
     * In modifiable mode with "Default", follows the system language. If the stored system
     * language is non-empty and differs from the current one (stored A, now B), switchLanguage is
     * called, and B is then stored. An explicit language is applied as chosen, and English-only
     * mode always applies en_US.
     */
    private void initLanguageBelow24() {
        // load default configuration of app
        if (LanguageMode.languageMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE) {

            // check system locale setting
            String appSystemLocaleString = appPreferences.getSystemLanguage();

            systemLanguage = DeviceInfo.getSystemLanguage(this);
            Logger.info(AppConfig2.logTag, "systemLanguage : " + systemLanguage);

            String appLocaleString = appPreferences.getDefaultLanguage();

            if ("Default".equals(appLocaleString)) {
                AppUtil.applyLocale(this, systemLanguage, true);

                if (!TextUtils.isEmpty(appSystemLocaleString) && !appSystemLocaleString.equals(systemLanguage)) {
                    AppUtil.switchLanguage();
                }

                appPreferences.setSystemLanguage(systemLanguage);
            } else {
                AppUtil.applyLocale(this, appLocaleString, false);
            }
        } else if (LanguageMode.languageMode == LanguageMode.LanguageModeType.ENGLISH_ONLY) {
            // displays English as default
            AppUtil.applyLocale(this, "en_US", false);
        }
    }

    /**
     * Marks the locale as following the system and saves the device default language and country
     * if nothing is saved yet. It then applies the saved value, taking element 0 as the language
     * and element 1 as the country.
     */
    private void initLanguageAbove24() {
        LocaleUtil.setFollowSystem(getInstance(), true);
        if (TextUtils.isEmpty(LocaleUtil.getSavedLocale(getInstance()))) {
            LocaleUtil.saveLocale(getInstance(), Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }
        String[] languageCode = LocaleUtil.splitLocale(LocaleUtil.getSavedLocale(getInstance()));
        LocaleUtil.updateLocale(getInstance(), languageCode[0], languageCode[1]);
    }

    /**
     * Builds language_country from the new configuration, so "en" and "US" give "en_US". Nothing
     * happens when nothing is stored or the value matches. Below API 24 the change is applied on a
     * new thread. From 24 on the process exits, so the next start goes through attachBaseContext
     * with the saved locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        String appSystemLocaleString;
        if (Build.VERSION.SDK_INT < 24) {
            appSystemLocaleString = appPreferences.getSystemLanguage();
        } else {
            appSystemLocaleString = LocaleUtil.getSavedLocale(getInstance());
        }
        String newLocaleString = newConfig.locale.getLanguage() + "_" + newConfig.locale.getCountry();

        if (!TextUtils.isEmpty(appSystemLocaleString) && !appSystemLocaleString.equals(newLocaleString)) {
            if (Build.VERSION.SDK_INT < 24) {
                new Thread() {
                    @Override
                    public void run() {
                        applyLanguageChange(newConfig);
                    }
                }.start();
            } else {
                System.exit(0);
            }

        }
    }

    /**
     * Does not check the stored system language for emptiness itself, because
     * onConfigurationChanged only calls it after that check. After switchLanguage, the new locale
     * string is stored so the same change is not handled twice.
     */
    private void applyLanguageChange(Configuration newConfig) {
        if (LanguageMode.languageMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE) {
            // check app language setting
            String appLocaleString = appPreferences.getDefaultLanguage();

            if ("Default".equals(appLocaleString)) {
                String appSystemLocaleString = appPreferences.getSystemLanguage();

                String newLocaleString = newConfig.locale.getLanguage() + "_" + newConfig.locale.getCountry();
                if (!appSystemLocaleString.equals(newLocaleString)) {
                    AppUtil.switchLanguage();
                    appPreferences.setSystemLanguage(newLocaleString);
                }
            } else {
                AppUtil.applyLocale(this, appLocaleString, false);
            }
        } else if (LanguageMode.languageMode == LanguageMode.LanguageModeType.ENGLISH_ONLY) {
            // displays English as default
            AppUtil.applyLocale(this, "en_US", false);
        }
    }

    /**
     * 禁用域名缓存
     */
    private void disableDnsCache() {
        // Sets the JVM's positive and negative DNS cache times to 0 seconds, so lookups are not
        // reused. A failure to set them is printed and ignored.
        try {
            java.security.Security.setProperty("networkaddress.cache.ttl", String.valueOf(0));
            java.security.Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreate, so it works only from base and cannot use appPreferences or
     * getInstance. On API 24+ the context is wrapped with the saved locale, saving the device
     * default first when none is stored. Below 24 base is attached unchanged,
     * ContextHelper.install runs, and the locale is set later in onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (LanguageMode.languageMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE) {
                if (LocaleUtil.isLocaleUninitialized(base)) { // 如果值没初始化，初始化一下
                    LocaleUtil.saveLocale(base, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
                    String[] languageCode = LocaleUtil.splitLocale(LocaleUtil.getSavedLocale(base));
                    super.attachBaseContext(LocaleUtil.createLocaleContext(base, languageCode[0], languageCode[1]));
                } else {
                    super.attachBaseContext(LocaleUtil.createSavedLocaleContext(base));
                }
            } else if (LanguageMode.languageMode == LanguageMode.LanguageModeType.ENGLISH_ONLY) {
                // displays English as default
                String[] languageCode = LocaleUtil.splitLocale("en_US");
                super.attachBaseContext(LocaleUtil.createLocaleContext(base, languageCode[0], languageCode[1]));
            }
        } else {
            super.attachBaseContext(base);
            ContextHelper.install(base);
        }
    }
}
