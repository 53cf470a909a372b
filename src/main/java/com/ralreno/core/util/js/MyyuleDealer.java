/*
 * Holds one process-wide MyyuleDealer whose concrete class is chosen at runtime. getInstance(path)
 * loads the class named by path through reflection and keeps the object; other code then reaches
 * it through getInstance() until clear() drops it. The base methods do nothing and return null, so
 * the loaded subclass supplies the behaviour, using the Context stored through setContext.
 */
package com.ralreno.core.util.js;

import android.content.Context;

import org.json.JSONObject;

import unnamed.Logger;

/**
 * 自定义MyyuleDealer
 */
public class MyyuleDealer {
    private static MyyuleDealer instance;
    protected Context mContext;

    /**
     * Only the first successful call loads a class; later calls return that instance and ignore
     * their path until clear().
     */
    public static synchronized MyyuleDealer getInstance(String MyyuleDealerImplPackagePath) {
        if (instance == null) {
            try {
                // newInstance needs a public no-argument constructor. A missing class, a failing
                // constructor or a class that is not a MyyuleDealer is caught and logged, so
                // instance stays null and null is returned.
                instance = (MyyuleDealer) Class.forName(MyyuleDealerImplPackagePath).newInstance();
            } catch (Exception e) {
                Logger.log("TAG", "异常类型：" + e.toString());
                e.printStackTrace();
            }
        }

        return instance;

    }

    /**
     * Returns null until a path-taking call has loaded an instance.
     */
    public static synchronized MyyuleDealer getInstance() {
        return instance;
    }

    public static boolean isInit() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    public static void clear() {
        instance = null;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public JSONObject lastMusic() {
        return null;
    }

    public JSONObject nextMusic() {
        return null;
    }

    public JSONObject openChat(String uid) {
        return null;
    }

    public void openMap(String loc) {
    }

    public void openPhotoAlbum(String arg) {
    }

    public JSONObject openPlayer(String status) {
        return null;
    }

    public JSONObject playMusic(String playlist) {
        return null;
    }

    public JSONObject playVideo(String playlistid) {
        return null;
    }

    public JSONObject startMusic() {
        return null;
    }

    public JSONObject stopMusic() {
        return null;
    }

    public JSONObject share(String program) {
        return null;
    }

    public JSONObject addPlayList(String playlist) {
        return null;
    }

    public JSONObject getPlayerStatus() {
        return null;
    }

    public void toLogin() {
    }

    public JSONObject getMyyuleUserInfo() {
        return null;
    }

}
