// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). There is no analytics
// server here: events are counted in memory, and sessions and events go to the log in debug mode.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static boolean debugMode;
    private static String currentPage;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void onResume(Context context) {
        currentPage = context.getClass().getName();
        if (debugMode) {
            Log.d(TAG, "page start " + currentPage);
        }
    }

    public static synchronized void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "page end " + context.getClass().getName());
        }
        currentPage = null;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attrs) {
        Integer n = eventCounts.get(eventId);
        eventCounts.put(eventId, n == null ? 1 : n + 1);
        if (debugMode) {
            Log.d(TAG, "event " + eventId + (attrs != null ? " " + attrs : ""));
        }
    }
}
