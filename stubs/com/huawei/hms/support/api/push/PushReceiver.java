// Stand-in for Huawei's push receiver (com.huawei.hms.support.api.push.PushReceiver): Huawei
// mobile services are not on this machine. It turns the push broadcasts into the callbacks the app
// overrides (token, connection state, notification events); nothing sends them here.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("device_token"));
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state"));
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, extras.getBoolean("click_btn") ? Event.NOTIFICATION_CLICK_BTN : Event.NOTIFICATION_OPENED, extras);
        }
    }

    /** A new push token for this device. */
    public void onToken(Context context, String token) {
    }

    /** The push connection came up (true) or went down. */
    public void onPushState(Context context, boolean pushState) {
    }

    /** The user acted on a push notification. */
    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
