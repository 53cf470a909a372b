// Stand-in for Huawei's HMS Agent (com.huawei.android.hms.agent.HMSAgent): Huawei mobile services
// are not on this machine, so connect and every push call report an error code and hand out no
// token.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import unnamed.HmsConnectHandler;
import unnamed.HmsDeleteTokenHandler;
import unnamed.HmsEnableReceiveHandler;
import unnamed.HmsGetTokenHandler;

public final class HMSAgent {

    /** Result code when Huawei mobile services are not installed. */
    public static final int RESULT_HMS_UNAVAILABLE = 907135000;
    public static final int RESULT_NOT_INIT = -1000;

    private static Application sApplication;

    public static boolean init(Application application) {
        sApplication = application;
        return application != null;
    }

    public static void connect(Activity activity, HmsConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(sApplication == null ? RESULT_NOT_INIT : RESULT_HMS_UNAVAILABLE);
        }
    }

    public static final class Push {
        public static void getToken(HmsGetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(sApplication == null ? RESULT_NOT_INIT : RESULT_HMS_UNAVAILABLE);
            }
        }

        public static void deleteToken(String token, HmsDeleteTokenHandler handler) {
            if (handler != null) {
                handler.onResult(sApplication == null ? RESULT_NOT_INIT : RESULT_HMS_UNAVAILABLE);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable, HmsEnableReceiveHandler handler) {
            if (handler != null) {
                handler.onResult(sApplication == null ? RESULT_NOT_INIT : RESULT_HMS_UNAVAILABLE);
            }
        }
    }
}
