/*
 * Opens the app center screen when an account phone number is bound and replies with status 1, or
 * with status 0 if starting the screen throws.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开应用中心页面
 */
public class StartAppCenterPageJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject result = new JSONObject();
        // An empty bound number counts as logged out and gets the "unlogined" fail reply before
        // any activity starts.
        if(TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())){
            returnFailRes("unlogined");
            return;
        }
        try {
            Intent intent = new Intent(webView.getContext(), AppCenterNewFragmentActivity.class);
            webView.getContext().startActivity(intent);
            result.put("status", "1");
        } catch (Throwable e){
            result.put("status", "0");
        }
        returnRes(result);
    }

}
