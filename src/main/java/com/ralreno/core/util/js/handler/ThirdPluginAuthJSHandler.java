package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCenterManager;

/**
 * 第三方插件鉴权: a third-party plugin page asks whether its app (params appid) is one the user
 * has in the app center. Answers status "1" with authorized "1" when the app is installed, "0"
 * when it is listed but not installed; an unknown app fails.
 */
public class ThirdPluginAuthJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject params = req.optJSONObject("params");
        String appId = params == null ? "" : params.optString("appid");
        if (TextUtils.isEmpty(appId)) {
            returnFailRes("req params appid is empty");
            return;
        }
        PersonAppData app = new AppCenterManager(webView.getContext()).findApp2(appId);
        if (app == null) {
            returnFailRes("app not exists");
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", "1");
        result.put("authorized", "1".equals(app.install_status) ? "1" : "0");
        result.put("transact_key", app.app_transact_key == null ? "" : app.app_transact_key);
        returnRes(result);
    }
}
