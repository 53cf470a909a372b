package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notes when the screen goes off or the user leaves with the home key, so that the gesture lock
 * (AppUtil.checkGestureLock) is asked for when the app is shown again.
 */
public class ScreenOrHomeReceiver extends BroadcastReceiver {

    /** No screen-off or home action since the last unlock. */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SCREEN_OFF = 1;
    public static final int ACTION_HOME = 2;

    /** The last action seen; the lock is skipped while it equals expectedAction. */
    public static int currentAction = ACTION_NONE;
    public static int expectedAction = ACTION_NONE;

    /** When set, the lock is skipped only within AppConfig2.timeoutMillis of the last unlock. */
    public static boolean checkTimeout = false;

    /** Cleared by a screen that leaves the app on purpose (to draw a pattern); the next action is then not counted. */
    public static boolean needLock = true;

    private static ScreenOrHomeReceiver registered;

    public static synchronized void register(Context context) {
        if (registered != null) {
            return;
        }
        registered = new ScreenOrHomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Only the system sends these, so other apps need no access.
            context.getApplicationContext().registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(registered, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int seen;
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            seen = ACTION_SCREEN_OFF;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && "homekey".equals(intent.getStringExtra("reason"))) {
            seen = ACTION_HOME;
        } else {
            return;
        }
        if (!needLock) {
            needLock = true;
            return;
        }
        currentAction = seen;
        checkTimeout = true;
    }
}
