/*
 * Answers connectivity questions for an Android app and gathers the device's local address
 * details. The instance methods share one ConnectivityManager, which is looked up from the stored
 * Context the first time it is needed. The static methods fetch their managers on every call, some
 * from a passed Context and some from the application instance. getLocalIpInfo fills a LocalIpInfo
 * in two passes. The first walks the network interfaces for addresses and prefix lengths. The
 * second parses getprop output for DNS, gateway and, on Wi-Fi, a netmask that can overwrite the
 * one found in the first pass.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ralreno.oncon.application.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkInfoHelper {
    /**
     * Cached manager for the instance checks. It stays null until one of them resolves it, and it
     * is looked up again on later calls while getSystemService still returns null.
     */
    private ConnectivityManager connectivityManager;

    private Context context;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * check whether any network is connected
     */
    public boolean isAnyNetworkConnected() {
        if (null == connectivityManager)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connectivityManager) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            // Returns on the first network whose state is exactly CONNECTED, so a network that is
            // still connecting does not count. With an empty array the loop is skipped and the
            // result is false.
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Same as isMobileConnected. */
    public boolean checkMobileNetStatus() {
        return isMobileConnected();
    }

    /**
     * Checks only the TYPE_MOBILE entry. It gives false when the manager or that entry is missing,
     * or when the state is anything other than CONNECTED.
     */
    public boolean isMobileConnected() {
        if (null == connectivityManager)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean mobileNetworkConnected = false;

        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkInfo) {
                State state = networkInfo.getState();
                if (State.CONNECTED == state) {
                    mobileNetworkConnected = true;
                }
            }
        }
        return mobileNetworkConnected;
    }

    /**
     * Same test as isMobileConnected, applied to the TYPE_WIFI entry.
     */
    public boolean isWifiConnected() {
        if (null == connectivityManager)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiNetworkConnected = false;

        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != networkInfo) {
                State state = networkInfo.getState();
                if (State.CONNECTED == state) {
                    wifiNetworkConnected = true;
                }
            }
        }
        return wifiNetworkConnected;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false. Only the active network is consulted, and the test is
        // isAvailable rather than a CONNECTED state, so an available active network counts even
        // before it is connected.
        if (context != null) {
            // get connectManager
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo(); // 获得网络连接信息
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获得网络类型
     */
    public static String getNetworkTypeName() {
        // Stays empty when there is no active network, or when the active network is neither Wi-Fi
        // nor mobile.
        String result = "";
        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo(); // 获得网络连接信息
        if (null != info) {
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                result = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // CDMA, GPRS and EDGE subtypes map to "2G" and LTE maps to "4G". Every other
                // mobile subtype, unknown ones included, falls through to "3G".
                if ((TelephonyManager.NETWORK_TYPE_CDMA == info.getSubtype())
                        || (TelephonyManager.NETWORK_TYPE_GPRS == info.getSubtype())
                        || (TelephonyManager.NETWORK_TYPE_EDGE == info.getSubtype())) {
                    result = "2G";
                } else if (TelephonyManager.NETWORK_TYPE_LTE == info.getSubtype()) {
                    result = "4G";
                } else {
                    result = "3G";
                }
            }
        }
        return result;
    }

    /**
     * 获取WIFI是否可用 是否启用
     */
    public static boolean isWifiEnabled() {
        // Looks up the Wi-Fi service by its literal name "wifi" on the application context. The
        // result says whether the radio is switched on, not whether it is connected.
        return ((WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService("wifi"))
                .isWifiEnabled();
    }

    public static LocalIpInfo getLocalIpInfo() {
        LocalIpInfo ipInfo = new LocalIpInfo();
        // Runs before the property pass, so a netmask read from the properties replaces the one
        // taken from the interface.
        collectInterfaceAddresses(ipInfo);
        readDnsAndGateway(ipInfo);
        return ipInfo;
    }

    private static void collectInterfaceAddresses(LocalIpInfo ipInfo) {
        try {
            // Catching Throwable means a failure partway through the walk keeps whatever fields
            // were already filled.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                readInterfaceAddress(ni, ipInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void readDnsAndGateway(LocalIpInfo ipInfo) {
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            String line;

            while ((line = input.readLine()) != null) {
                if (line.startsWith("[net.dns1]")) {
                    ipInfo.dns1 = line.replace("[net.dns1]: [", "").replace("]", "");
                }
                if (line.startsWith("[net.dns2]")) {
                    ipInfo.dns2 = line.replace("[net.dns2]: [", "").replace("]", "");
                }
                // Evaluated again for every line. While Wi-Fi is enabled, gateway and mask come
                // from the wlan0 DHCP keys; otherwise the gateway comes from the rmnet0 key and
                // the netmask is left as the interface pass set it.
                if (isWifiEnabled()) {
                    if (line.startsWith("[dhcp.wlan0.gateway]")) {
                        ipInfo.gateway = line.replace("[dhcp.wlan0.gateway]: [", "").replace("]", "");
                    }
                    if (line.startsWith("[dhcp.wlan0.mask]")) {
                        ipInfo.netmask = line.replace("[dhcp.wlan0.mask]: [", "").replace("]", "");
                    }
                } else {
                    if (line.startsWith("[net.rmnet0.gw]")) {
                        ipInfo.gateway = line.replace("[net.rmnet0.gw]: [", "").replace("]", "");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Considers only interfaces whose names start with wlan, rmnet or tun. wlan and rmnet write
     * the same primary fields, so whichever matching interface is enumerated later wins; tun goes
     * to its own fields.
     */
    private static void readInterfaceAddress(NetworkInterface ni, LocalIpInfo ipInfo) {
        try {
            if (ni.getName().startsWith("wlan") || ni.getName().startsWith("rmnet") || ni.getName().startsWith("tun")) {
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    InetAddress addr = ia.getAddress();
                    if (!addr.isLoopbackAddress()) {
                        String address = addr.getHostAddress();
                        // indexOf returns -1 for an address without a colon, so dotted IPv4 text
                        // takes this branch and IPv6 text, which contains colons, takes the else
                        // branch.
                        if (address.indexOf(":") <= 0) {
                            String netmask = prefixToNetmask(ia.getNetworkPrefixLength());
                            if (ni.getName().startsWith("wlan")) {
                                ipInfo.netmask = netmask;
                                ipInfo.ipv4Address = address;
                            }
                            if (ni.getName().startsWith("rmnet")) {
                                ipInfo.netmask = netmask;
                                ipInfo.ipv4Address = address;
                            }
                            if (ni.getName().startsWith("tun")) {
                                ipInfo.tunNetmask = netmask;
                                ipInfo.tunIpv4Address = address;
                            }
                        } else {
                            if (ni.getName().startsWith("wlan")) {
                                ipInfo.ipv6Address = address;
                                // The prefix length is stored as decimal text, for example 64
                                // becomes "64".
                                ipInfo.ipv6Prefix = ia.getNetworkPrefixLength() + "";
                            }
                            if (ni.getName().startsWith("rmnet")) {
                                ipInfo.ipv6Address = address;
                                ipInfo.ipv6Prefix = ia.getNetworkPrefixLength() + "";
                            }
                            if (ni.getName().startsWith("tun")) {
                                ipInfo.tunIpv6Address = address;
                                ipInfo.tunIpv6Prefix = ia.getNetworkPrefixLength() + "";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String prefixToNetmask(int prefix) {
        // All ones shifted left by the host-bit count. For prefix 24 the shift is 8, giving
        // 0xFFFFFF00.
        int mask = 0xffffffff << (32 - prefix);
        int value = mask;

        int[] b = new int[4];

        for (int i = 0; i < b.length; i++) {
            // Fills the octets from the last to the first: i = 0 takes the lowest byte into b[3].
            // For 0xFFFFFF00 this gives {255, 255, 255, 0}.
            b[(b.length - 1) - i] = (value >> (8 * i)) & 0xff;
        }

        String mark = "" + b[0];

        for (int i = 1; i < b.length; i++) {
            mark += "." + b[i];
        }

        return mark;

    }

    public static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity
                .getActiveNetworkInfo();
        // Returns the Wi-Fi or mobile type constant only for a connected active network. No
        // network, a disconnected one, or any other type gives -1.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

}
