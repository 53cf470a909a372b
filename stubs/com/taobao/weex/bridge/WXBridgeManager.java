// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: carries module answers back to the pages. Without a JS engine the answers are kept per page
// instance and callback id, the last one of each, and logged.
package com.taobao.weex.bridge;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WXBridgeManager {
    private static final WXBridgeManager instance = new WXBridgeManager();
    private final Map<String, Map<String, Object>> answers = new HashMap<>();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public synchronized void callback(String instanceId, String callbackId, Object data) {
        Map<String, Object> byCallback = answers.get(instanceId);
        if (byCallback == null) {
            byCallback = new HashMap<>();
            answers.put(instanceId, byCallback);
        }
        byCallback.put(callbackId, data);
        Log.d("WXBridgeManager", "callback " + instanceId + "/" + callbackId + ": " + data);
    }

    /** The last answer given to a page's callback, or null. */
    public synchronized Object getAnswer(String instanceId, String callbackId) {
        Map<String, Object> byCallback = answers.get(instanceId);
        return byCallback == null ? null : byCallback.get(callbackId);
    }
}
