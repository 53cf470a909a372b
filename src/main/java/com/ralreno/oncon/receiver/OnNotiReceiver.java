package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用内通知接收器：按广播的 action 把通知分发给登记的监听者。
 * <p>
 * The listener receives the action name; when the broadcast carries a String extra
 * {@link #EXTRA_DATA}, it receives "action|data" instead (for example
 * "ONCON_DOWNLOADING_FILE|/sdcard/a.doc|2048|512").
 */
public class OnNotiReceiver extends BroadcastReceiver {

    public static final String EXTRA_DATA = "noti_data";

    public interface NotiListener {
        void finishNoti(String noti);
    }

    private final HashMap<String, List<NotiListener>> listeners = new HashMap<String, List<NotiListener>>();

    /** Adds a listener for the action, beside those already there. */
    public void addListener(String action, NotiListener listener) {
        if (action == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<NotiListener> list = listeners.get(action);
            if (list == null) {
                list = new ArrayList<NotiListener>();
                listeners.put(action, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void addNotiListener(String action, NotiListener listener) {
        addListener(action, listener);
    }

    public void register(String action, NotiListener listener) {
        addListener(action, listener);
    }

    /** Makes the listener the only one for the action. */
    public void setListener(String action, NotiListener listener) {
        synchronized (listeners) {
            listeners.remove(action);
        }
        addListener(action, listener);
    }

    public void setNotiListener(String action, NotiListener listener) {
        setListener(action, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        List<NotiListener> targets;
        synchronized (listeners) {
            List<NotiListener> list = listeners.get(action);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<NotiListener>(list);
        }
        String data = intent.getStringExtra(EXTRA_DATA);
        String noti = data == null ? action : action + "|" + data;
        for (NotiListener listener : targets) {
            listener.finishNoti(noti);
        }
    }
}
