/*
 * Turns every change reported to this observer into a local broadcast with action
 * ONCON_FRIEND_CHANGED. The Handler passed to the constructor decides which thread onChange runs
 * on.
 */
package com.ralreno.oncon.data.db;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AppUtil;

public class LocalContactContentObserver extends ContentObserver {



    public LocalContactContentObserver(Handler handler) {
        super(handler);

    }

    /**
     * selfChange is ignored, so changes made by the app itself also trigger the broadcast.
     */
    @Override
    public void onChange(boolean selfChange) {
        Intent intent=new Intent("ONCON_FRIEND_CHANGED");
        AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
    }



}
