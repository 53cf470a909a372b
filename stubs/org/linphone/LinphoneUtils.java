// Stand-in for linphone's org.linphone.LinphoneUtils (helpers of the SIP/VoIP engine, native code not served).
package org.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LinphoneUtils {

    private LinphoneUtils() {
    }

    /**
     * Whether a volume key is the engine's to handle; the stand-in has no audio stream of its
     * own, so the keys go on to the system's volume handling.
     */
    public static boolean onKeyVolumeAdjust(int keyCode) {
        return false;
    }

    /** The core's calls as a list; empty without a core. */
    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        if (lc == null) {
            return new ArrayList<LinphoneCall>();
        }
        return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
    }

    /** Wi-Fi, ethernet and 3G or faster mobile networks count as high bandwidth. */
    public static boolean isHightBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
