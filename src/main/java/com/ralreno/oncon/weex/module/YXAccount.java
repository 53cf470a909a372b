/*
 * Weex module that exposes the logged-in account and this app's package details to JS. The getters
 * return their value directly. The callback methods deliver a JsonObject or JsonArray. getUserInfo
 * and getAppInfo turn failures into empty results rather than throwing. The contact picker runs on
 * the UI thread and answers only through its listener.
 */
package com.ralreno.oncon.weex.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.core.util.js.SelectContacts;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.Logger;
import unnamed.StringUtils;

public class YXAccount extends WXModule {
    /**
     * 获取用户手机
     * @return
     */
    @JSMethod(uiThread=false)
    public String getUserMobile() {
        // Runs off the UI thread and returns the bound phone number from AccountData directly to
        // the JS caller.
        return AccountData.getInstance().getBindphonenumber();
    }

    /**
     * 获取用户名
     * @return
     */
    @JSMethod(uiThread=false)
    public String getUserName() {
        return AccountData.getInstance().getUsername();
    }

    /**
     * 选择联系人
     * @param callback
     */
    @JSMethod(uiThread=true)
    public void showSelectContactsView(final JSCallback callback) {
        try {
            // The listener fires the JS callback only when the result is non-empty and parses to
            // an object with a "data" key, passing that array. An empty result or one without
            // "data" leaves the callback uncalled. SelectContacts.clear() sits outside the inner
            // try, so it runs even when parsing fails.
            SelectContacts.getInstance(mWXSDKInstance.p(), new SelectContacts.SelectContactsListener() {
                @Override
                public void selectContacts(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JsonObject jsonObject = JsonUtil.parseObject(result);
                            if (jsonObject != null && jsonObject.containsKey("data")) {
                                callback.invoke(jsonObject.getJsonArray("data"));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(AppConfig2.logTag, e.getMessage(), e);
                    }
                    SelectContacts.clear();
                }
            }).selectContacts();
        } catch (Throwable e) {
            // A failure while starting the picker is only printed; the JS callback is not invoked.
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void getUserInfo(JSCallback callback) {
        // Gathers mobile, userName, enterId, imei and userUUID into one object. Any throwable
        // while building it sends an empty JsonObject instead, so the caller always gets exactly
        // one callback.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("mobile", AccountData.getInstance().getBindphonenumber());
            jsonObject.put("userName", AccountData.getInstance().getUsername());
            jsonObject.put("enterId", MyApplication.getInstance().appPreferences.getEnterCode());
            jsonObject.put("imei", DeviceInfo.getImei(mWXSDKInstance.p()));
            // The UUID is passed through StringUtils.encode before it is sent, not sent raw.
            jsonObject.put("userUUID", StringUtils.encode(AccountData.getInstance().getOnconUuid()));
            callback.invoke(jsonObject);
        } catch (Throwable e) {
            callback.invoke(new JsonObject());
        }
    }

    /**
     * 获取当前App参数
     * @return
     */
    @JSMethod(uiThread=false)
    public JsonObject getAppInfo() {
        JsonObject jsonObject = new JsonObject();

        // When mWXSDKInstance.p() returns null, the four keys are still present, each as an empty
        // string, so JS can read them without checking.
        if (mWXSDKInstance.p() == null) {
            jsonObject.put("appId", "");
            jsonObject.put("appName", "");
            jsonObject.put("appVersion", "");
            jsonObject.put("appDevVersion", "");
            return jsonObject;
        }

        // 异常处理
        try {
            PackageManager packageManager = mWXSDKInstance.p().getPackageManager();
            String packageName = mWXSDKInstance.p().getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // appName is resolved from the label resource id. appVersion is the numeric
            // versionCode as text, for example 42 becomes "42". appDevVersion is the versionName
            // string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = mWXSDKInstance.p().getResources().getString(labelRes);
            String appVersion = String.valueOf(packageInfo.versionCode);
            String appDevVersion = packageInfo.versionName;

            jsonObject.put("appId", packageName);
            jsonObject.put("appName", appName);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("appDevVersion", appDevVersion);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the same four keys are filled with empty strings,
            // matching the null case above.
            e.printStackTrace();
            Logger.log("TAG", e.toString());

            jsonObject.put("appId", "");
            jsonObject.put("appName", "");
            jsonObject.put("appVersion", "");
            jsonObject.put("appDevVersion", "");
        }
        return jsonObject;
    }
}
