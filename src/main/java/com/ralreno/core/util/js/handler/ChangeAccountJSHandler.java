/*
 * Handles an account change request by calling AppUtil.exitApp on the hosting Activity, then
 * replying with status 1.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;

public class ChangeAccountJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        AppUtil.exitApp((Activity) webView.getContext());
        JSONObject result = new JSONObject();
        result.put("status", "1");
        returnRes(result);
    }

}
