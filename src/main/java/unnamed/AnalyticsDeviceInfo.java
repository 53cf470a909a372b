package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and network facts written into the analytics records (ReportSender).
 */
public class AnalyticsDeviceInfo {

    /** The mobile network type name, set by getPhoneNetworkType. */
    public static String networkType = "";

    /** The active connection ("wifi", "2g" ... "none"), set by updateNetworkName. */
    public static String networkName = "";

    public static String getAppVersionName(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The phone type (GSM, CDMA ...) as TelephonyManager gives it; also sets networkType. */
    public static int getPhoneNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            networkType = "";
            return TelephonyManager.PHONE_TYPE_NONE;
        }
        try {
            networkType = NetworkType.fromSubtype(tm.getDataNetworkType()).getLabel();
        } catch (SecurityException e) {
            networkType = "";
        }
        return tm.getPhoneType();
    }

    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && tm.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** Sets networkName from the active connection. */
    public static void updateNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkName = NetworkType.NONE.getLabel();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkName = NetworkType.WIFI.getLabel();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkName = NetworkType.fromSubtype(info.getSubtype()).getLabel();
        } else {
            networkName = NetworkType.UNKNOWN.getLabel();
        }
    }

    /** 1 when the app holds the permission, 0 otherwise. */
    public static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    public static boolean isSdCardMounted() {
        return DeviceInfo.isSdCardMounted();
    }

    /** 1 when airplane mode is on, 0 otherwise. */
    public static int isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    public static String getLocalIpAddress() {
        return DeviceInfo.getIpAddress();
    }

    /** 1 when a mock location app is allowed (developer option), 0 otherwise. */
    public static int getMockLocationSetting(Context context) {
        String app = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        return app != null && !"0".equals(app) ? 1 : 0;
    }
}
