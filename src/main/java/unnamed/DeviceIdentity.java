/*
 * Reads the phone's IMEI, subscriber ID and Wi-Fi MAC once, in the constructor of a lazily created
 * singleton, and normalises them: the IMEI becomes 15 digits, the IMSI 15 characters, and both
 * fall back to fifteen zeros, while the MAC falls back to all-zero octets. Only the context passed
 * to the first getInstance call is used. Static helpers build an 8-character key from these
 * values, classify the active network and read the locale, each returning a default on failure.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceIdentity {

    public String mac;
    private String imei;
    private String imsi;
    private static DeviceIdentity instance;
    
    public static DeviceIdentity getInstance(Context context){
    	if(instance == null){
    		instance = new DeviceIdentity(context);
    	}
    	return instance;
    }
    
    private DeviceIdentity(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			// An exception at any step skips the remaining reads; the finally block and the
			// getters then supply zero defaults.
			setImei(tm.getDeviceId());
			imsi = tm.getSubscriberId();
			if (imsi != null) {
				// Pads with zeros or truncates to exactly 15 characters, e.g. 12345 becomes
				// 123450000000000.
				imsi = (imsi + ZERO_15).substring(0, 15);
			}
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (TextUtils.isEmpty(mac)) {
				mac = "00:00:00:00:00:00";
			}
		}
	}

    public final String getImsi() {
        // An empty or missing value is replaced by fifteen zeros and kept, so later calls return
        // it directly.
        if (TextUtils.isEmpty(imsi)) {
        	imsi = ZERO_15;
        }
        return imsi;
    }

    public final String getImei() {
        if (TextUtils.isEmpty(imei)) {
        	imei = ZERO_15;
        }
        return imei;
    }
    
    private void setImei(String imei){
		if (imei != null) {
			byte[] iby = imei.getBytes();
			for (int i = 0; i < iby.length; i++) {
				// Bytes outside ASCII '0'..'9' become '0' before padding, e.g. A1234 gives
				// 012340000000000.
				if (iby[i] < 48 || iby[i] > 57) {
					iby[i] = 48;
				}
			}
			imei = (new String(iby) + ZERO_15).substring(0, 15);
		}
		this.imei = imei;
    }

    public static NetworkType getNetworkType(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                return NetworkType.fromSubtype(networkInfo.getSubtype());
            }
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                return NetworkType.WIFI;
            }
            return NetworkType.NONE;
        } catch (Exception e) {
            return NetworkType.NONE;
        }
    }
    
    public static String getDeviceKey(Context context) {
		DeviceIdentity deviceInfo = DeviceIdentity.getInstance(context);
		String key = deviceInfo.getImei() + "|";
		String imsi = deviceInfo.getImsi();
		key += TextUtils.isEmpty(imsi) ? ZERO_15 : imsi;
		// getImei always returns 15 characters, so the key is the IMEI's first 8 characters, e.g.
		// 356938035643809 yields 35693803.
		return key.substring(0, 8);
	}
    
    public static String getLocale(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getResources().getConfiguration().locale.toString();
        } catch (Throwable e) {
            // ignore
            return "";
        }
    }
    
    private static final String ZERO_15 = "000000000000000";
}
