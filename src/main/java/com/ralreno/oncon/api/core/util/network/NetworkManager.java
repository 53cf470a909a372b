/*
 * Listens for phone-state and connectivity broadcasts and, once the IM core is initialised and a
 * user is logged in, wakes the connection heartbeat so the connection reacts promptly. When
 * connectivity is lost it also reports status 1 through the connection manager after the wakeup.
 */
package com.ralreno.oncon.api.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import unnamed.Logger;

/**
 *  监听网络变化状态
 */
public class NetworkManager extends BroadcastReceiver {

    public static final String TAG = "NetworkManager";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both guards must pass before anything else runs; a broadcast that arrives before init or
        // with an empty username is dropped without even the closing action log.
        if (!OnconIMCore.getInstance().hasInit()) {
            return;
        }
        if (TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            //未登录
            return;
        }

        // Any phone-state transition wakes the heartbeat; the state extra is read only for the log
        // line.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {//电话状态变化
            String newMobileState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Logger.debug(Constants.LOG_TAG, "IMNetworkManager the phone state change........." + newMobileState);
            ConnectionManager.getInstance().wakeupHeartBeat();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkStatusCheck.isNetworkConnected(context)) {
                Logger.debug(Constants.LOG_TAG, "IMNetworkManager the network is turn on.........");
                ConnectionManager.getInstance().wakeupHeartBeat();
            } else {
                Logger.debug(Constants.LOG_TAG, "IMNetworkManager the network is cut off.........");
                ConnectionManager.getInstance().wakeupHeartBeat();
                // Only the disconnected branch notifies a status change, and it does so after the
                // heartbeat wakeup; the connected branch relies on the wakeup alone.
                ConnectionManager.getInstance().notifyStatusChanged(1);
            }
        }

        // Reached for every action once both guards pass, including actions that match neither
        // branch.
        Logger.debug(Constants.LOG_TAG, "IMNetworkManager action:" + intent.getAction());
    }
}
