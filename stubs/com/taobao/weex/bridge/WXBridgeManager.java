// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: carries module
// answers back to the pages. Without a JS engine an answer is written to the log.
package com.taobao.weex.bridge;

import android.util.Log;

public class WXBridgeManager {
    private static final WXBridgeManager instance = new WXBridgeManager();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public void callback(String instanceId, String callbackId, Object data) {
        Log.d("WXBridgeManager", "callback " + instanceId + "/" + callbackId + ": " + data);
    }
}
