// Stand-in for Umeng common SDK (com.umeng.commonsdk.UMConfigure): the analytics start-up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean initialized;
    private static int deviceType;
    private static String pushSecret;

    public static synchronized void init(Context context, int type, String secret) {
        deviceType = type;
        pushSecret = secret;
        initialized = true;
    }
}
