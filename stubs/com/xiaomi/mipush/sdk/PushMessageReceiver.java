// Stand-in for the Xiaomi push receiver (com.xiaomi.mipush.sdk.PushMessageReceiver): MiPush is not
// on this machine. It turns the push broadcasts into the callbacks the app overrides (messages and
// command results); nothing sends them here.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MiPushCommandMessage;
import unnamed.MiPushMessage;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_MESSAGE_ARRIVED.equals(action)) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(intent.getStringExtra("content"));
            message.setTopic(intent.getStringExtra("topic"));
            message.setAlias(intent.getStringExtra("alias"));
            message.setUserAccount(intent.getStringExtra("user_account"));
            message.setNotified(intent.getBooleanExtra("notified", false));
            if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, message);
            } else if (message.isNotified()) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        } else if (ACTION_ERROR.equals(action)) {
            MiPushCommandMessage message = new MiPushCommandMessage();
            message.setCommand(intent.getStringExtra("command"));
            message.setResultCode(intent.getLongExtra("result_code", -1));
            message.setReason(intent.getStringExtra("reason"));
            String[] args = intent.getStringArrayExtra("arguments");
            message.setCommandArguments(args == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(args)));
            onCommandResult(context, message);
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
