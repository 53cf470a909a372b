package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;

import com.ralreno.oncon.api.core.im.network.NetInterface;

/**
 * Common base of the IM managers: each keeps the application context it was initialised with
 * (OnconIMCore.init) and an HTTP interface to the IM server.
 */
public abstract class BaseManager {

    protected Context mContext;

    protected NetInterface mNetInterface = new NetInterface();

    public void init(Context context) {
        // The application context outlives the activity that may have started the IM core.
        this.mContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }
}
