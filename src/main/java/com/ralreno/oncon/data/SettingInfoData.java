package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * Per-account settings flags kept in the app's preferences: whether the enterprise contacts are
 * being loaded for the first time on this device.
 */
public class SettingInfoData {

    private static final String PREFS = "setting_info";
    private static SettingInfoData instance;

    public static synchronized SettingInfoData getInstance() {
        if (instance == null) {
            instance = new SettingInfoData();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String name) {
        return name + "_" + AccountData.getInstance().getUsername();
    }

    public boolean isFirstLoadContact() {
        return prefs().getBoolean(key("first_load_contact"), true);
    }

    public void setIsFirstLoadContact(boolean first) {
        prefs().edit().putBoolean(key("first_load_contact"), first).apply();
    }
}
