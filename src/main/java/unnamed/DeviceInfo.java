package unnamed;

import java.io.File;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.application.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息：设备标识、存储、网络、屏幕、权限与系统设置页。
 * <p>
 * When the phone gives no IMEI, a random UUID made on first use and kept in the preferences
 * file "device_info" stands in for it, so the id stays the same across runs.
 */
public class DeviceInfo {

    private static final String PREFS = "device_info";
    private static final String KEY_UUID = "uuid";
    private static final int PERMISSION_REQUEST = 0x5e1;

    private static Context appContext;
    private static PermissionCallback pendingCallback;
    private static String[] pendingPermissions;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        getUuid(appContext);
    }

    private static Context context() {
        return appContext != null ? appContext : MyApplication.getInstance();
    }

    // ------------------------------------------------------------------
    // 标识
    // ------------------------------------------------------------------

    /** 本机持久的 UUID */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static String getDeviceUuid(Context context) {
        return getUuid(context);
    }

    public static String getDuid(Context context) {
        return getUuid(context);
    }

    /** 由本机 UUID 得到的替代设备号 */
    public static String getFallbackId() {
        return getUuid(context()).replace("-", "");
    }

    /** 由本机 UUID 得到的 15 位数字替代 IMEI */
    public static String getFallbackImei() {
        String hex = getFallbackId();
        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < hex.length() && sb.length() < 15; i++) {
            sb.append(Character.digit(hex.charAt(i), 16) % 10);
        }
        return sb.toString();
    }

    /** 手机的 IMEI；读不到（无权限、无电话模块或全零）时为替代 IMEI */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        if (imei == null || imei.trim().length() == 0 || imei.contains("00000000")
                || imei.toLowerCase(Locale.US).contains("unknown")) {
            return getFallbackImei();
        }
        return imei;
    }

    public static String getImei() {
        return getImei(context());
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String DeviceId() {
        return getImei(context());
    }

    public static String getWlanMac(Context context) {
        return DeviceIdentity.getInstance(context).mac;
    }

    // ------------------------------------------------------------------
    // 版本与语言
    // ------------------------------------------------------------------

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getClientVersion(Context context) {
        return getAppVersion(context);
    }

    /** 系统语言，如 "zh_CN" */
    public static String getSystemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry()
                : locale.getLanguage();
    }

    // ------------------------------------------------------------------
    // 存储
    // ------------------------------------------------------------------

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return isSdCardMounted();
    }

    public static boolean hasSdCard() {
        return isSdCardMounted();
    }

    public static boolean hasExternalStorage() {
        return isSdCardMounted();
    }

    public static boolean isExternalStorageAvailable() {
        return isSdCardMounted();
    }

    /** 应用同步后删除本地保存的应用图标并清空内存中的图片，使应用图标按新地址重新加载；头像等其他图片缓存保留 */
    public static void refreshPicCache(Context context) {
        File[] icons = new File(new AppCenterManager(context).getPicDir()).listFiles();
        for (int i = 0; icons != null && i < icons.length; i++) {
            icons[i].delete();
        }
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearMemory();
            }
        });
    }

    /** 清空 Glide 的内存与磁盘缓存；磁盘部分须在后台线程调用 */
    public static void clearCache(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearMemory();
            }
        });
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(app).clearDiskCache();
        }
    }

    // ------------------------------------------------------------------
    // 网络与屏幕
    // ------------------------------------------------------------------

    /** 本机的 IPv4 地址（非回环），没有时为 "" */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return "";
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** 状态栏高度（像素） */
    public static int getTitleBarHeight(Activity activity) {
        return dimen(activity, "status_bar_height");
    }

    /** 导航栏高度（像素），没有时为 0 */
    public static int getNavigationBarHeight(Activity activity) {
        return dimen(activity, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ------------------------------------------------------------------
    // 电话与系统设置
    // ------------------------------------------------------------------

    /** 打开拨号界面并填入号码 */
    public static void callNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 定位服务设置 */
    public static void openFirstSysSetting(Context context) {
        startSetting(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** 本应用的详情（权限）设置 */
    public static void openSecondSysSetting(Context context) {
        startSetting(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** 系统设置首页 */
    public static void openThirdSysSetting(Context context) {
        startSetting(context, new Intent(Settings.ACTION_SETTINGS));
    }

    private static void startSetting(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------
    // 运行时权限
    // ------------------------------------------------------------------

    /**
     * 权限都已授予时回调 onPermissionGranted；否则向当前界面申请缺少的权限，用户的选择由
     * onPermissionsResult 交回：全部授予回调 onPermissionGranted，否则以未授予的权限回调 onDeined。
     * 没有界面可申请时直接回调 onDeined。
     */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {
        Context context = context();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return;
        }
        String[] denied = missing.toArray(new String[missing.size()]);
        Activity activity = MyApplication.getInstance().appController == null ? null
                : MyApplication.getInstance().appController.getCurrentActivity();
        if (activity != null) {
            pendingCallback = callback;
            pendingPermissions = permissions;
            ActivityCompat.requestPermissions(activity, denied, PERMISSION_REQUEST);
            return;
        }
        callback.onDeined(denied);
    }

    /** The user's answer to requestPermissions, handed on by the screen (BaseActivity). */
    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        String[] asked = pendingPermissions;
        pendingCallback = null;
        pendingPermissions = null;
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0) {
            for (String permission : asked) {
                if (ContextCompat.checkSelfPermission(context(), permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted(asked);
        } else {
            callback.onDeined(denied.toArray(new String[denied.size()]));
        }
    }

    public static void requestPermission(PermissionCallback callback, String... permissions) {
        requestPermissions(callback, permissions);
    }
}
