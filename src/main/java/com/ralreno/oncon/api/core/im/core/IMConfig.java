/*
 * Holds the IM app key and the push-service IDs read from the application's manifest meta-data,
 * shared through one lazily created instance. The loadConfig method fills each string field from
 * its own meta-data key and logs each value it reads. Static flags and two small enums hold
 * further settings as fixed string codes for the rest of the IM code.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import unnamed.AppConfig2;
import unnamed.Logger;

public class IMConfig {

    public String APPKEY         = "";
    // 小米推送appid
    public String XIAOMI_APPID   = "";
    // 小米推送appkey
    public String XIAOMI_APPKEY  = "";
    // 华为推送appid
    public String HUAWEI_APPID   = "";
    
    public String ONCON_APPID    = "";
    
    private static IMConfig  instance;
    
    public static boolean USE_SSL               = true;
    // 是否只处理推送消息
    public static boolean ONLY_DEAL_PUSH_MSG    = false;
    
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IMConfig getInstance() {
        if (instance == null) {
            instance = new IMConfig();
        }
        return instance;
    }
    
    /**
     * Fails fast with a RuntimeException when the package info cannot be found or the manifest has
     * no meta-data. Each key is then read in its own try block, so an error on one key leaves that
     * field at its prior value and reading goes on. A missing key makes getString return null,
     * which replaces the empty default. It returns true whenever it does not throw.
     */
    boolean loadConfig(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("conf", e.getMessage());
            throw new RuntimeException("找不到ApplicationInfo");
        }
        Bundle metaData = appInfo.metaData;
        // metaData is null when the application node declares no meta-data entries at all.
        if (metaData == null) {
            throw new RuntimeException("请确认meta属性写在清单文件里的application节点以内");
        }
        // im appkey
        try {
            this.APPKEY             = metaData.getString("ONCONIM_APPKEY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(AppConfig2.logTag, "ONCONIM_APPKEY:" + this.APPKEY);
        // 小米appid
        try {
            this.XIAOMI_APPID       = metaData.getString("xiaomi_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(AppConfig2.logTag, "XIAOMI_APPID:" + this.XIAOMI_APPID);
        // 小米appkey
        try {
            this.XIAOMI_APPKEY      = metaData.getString("xiaomi_appkey");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(AppConfig2.logTag, "XIAOMI_APPKEY:" + this.XIAOMI_APPKEY);
        
        // 华为appid
        try {
            this.HUAWEI_APPID       = metaData.getString("huawei_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(AppConfig2.logTag, "HUAWEI_APPID:" + this.HUAWEI_APPID);
        
        // oncon_appid
        try {
            this.ONCON_APPID        = metaData.getString("oncon_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(AppConfig2.logTag, "ONCON_APPID:" + this.ONCON_APPID);
        
        return true;
    }
    
    /**
     * Maps the server environment to the code sent for it: PRODUCT gives "0" and DEBUG gives "1".
     */
    public enum Sandbox {
        PRODUCT("0"),
        DEBUG("1");

        private String value;

        private Sandbox(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * Codes are reversed from a boolean reading: OPEN is "0" and CLOSE is "1".
     */
    public enum Ntfyopen {
        OPEN("0"), // 打开通知开关
        CLOSE("1"); // 关闭通知开关

        private String value;

        private Ntfyopen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
}
