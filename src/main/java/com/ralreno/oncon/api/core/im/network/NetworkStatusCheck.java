package com.ralreno.oncon.api.core.im.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络连接状态检查
 */
public class NetworkStatusCheck {

    private final Context context;

    public NetworkStatusCheck(Context context) {
        this.context = context;
    }

    /** Whether a mobile data network is connected. */
    public boolean checkMobileNetStatus() {
        return isConnectedOfType(ConnectivityManager.TYPE_MOBILE);
    }

    /** Whether a Wi-Fi network is connected. */
    public boolean checkWifiNetStatus() {
        return isConnectedOfType(ConnectivityManager.TYPE_WIFI);
    }

    /** Whether no phone call is ringing or going on. */
    public boolean isPhoneIdle() {
        if (context == null) {
            return true;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return true;
        }
    }

    private boolean isConnectedOfType(int type) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == type;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether the active network is connected. A null context, or a context without a
     * connectivity service, counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
