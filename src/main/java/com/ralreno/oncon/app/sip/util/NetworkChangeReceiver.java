package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.NetworkInfoHelper;

/**
 * Hears connectivity changes and tells every registered listener the network type now active:
 * ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1), or -1 without a network. Screens add
 * themselves to listeners while they are open.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

    public interface NetworkChangeListener extends NetworkListener {
    }

    public interface OnNetworkChangeListener {
        void onNetworkChange(int networkType);
    }

    /** NetworkListener and OnNetworkChangeListener instances. */
    public static final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int type = NetworkInfoHelper.getActiveNetworkType(context);
        for (Object listener : listeners) {
            if (listener instanceof NetworkListener) {
                ((NetworkListener) listener).onNetworkChanged(type);
            }
            if (listener instanceof OnNetworkChangeListener) {
                ((OnNetworkChangeListener) listener).onNetworkChange(type);
            }
        }
    }
}
