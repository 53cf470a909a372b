/*
 * Looks up an app by the appid in the request params and replies with its details, or with status
 * 0 and a desc naming the first check that failed.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCenterManager;
import unnamed.StringUtils;

/**
 * 获取个人应用信息
 */
public class GetPerAppInfoJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        // Checks run in order: params, the appid key, an empty appid, then a found app. Each
        // failure replies once and returns, so no second reply is sent.
        JSONObject params = req.getJSONObject("params");
        if(params ==null){
            returnFailRes("req params not exists");
            return;
        }
        if(!params.has("appid")){
            returnFailRes("req params appid not exists");
            return;
        }
        String appId = params.getString("appid");
        if(TextUtils.isEmpty(appId)){
            returnFailRes("req params appid is empty");
            return;
        }
        PersonAppData app = new AppCenterManager(webView.getContext()).findApp2(appId);
        JSONObject result = new JSONObject();
        if(app ==null){
            returnFailRes("app not exists");
            return;
        } else {
            result.put("status", "1");
            JSONObject data = new JSONObject();
            // Missing text fields become empty strings so every key is present in appInfo, e.g. a
            // null app_size gives "size":"".
            data.put("id", StringUtils.nullToEmpty(app.app_id));
            data.put("name", StringUtils.nullToEmpty(app.app_name));
            data.put("version", StringUtils.nullToEmpty(app.app_version));
            data.put("transact_key", StringUtils.nullToEmpty(app.app_transact_key));
            data.put("param", StringUtils.nullToEmpty(app.param));
            data.put("type", StringUtils.nullToEmpty(app.app_type));
            data.put("size", StringUtils.nullToEmpty(app.app_size));
            // Local size is reported, as a string, only for offline web apps; other apps get an
            // empty string.
            if (app.isOfflineWebApp()) {
                data.put("localsize", app.getLocalSize() + "");
            } else {
                data.put("localsize", "");
            }
            data.put("version", StringUtils.nullToEmpty(app.app_version));
            data.put("localversion", app.getLocalVersion());
            result.put("appInfo", data);
        }
        returnRes(result);
    }

}
