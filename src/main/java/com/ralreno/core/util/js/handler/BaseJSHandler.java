/*
 * Base for handlers that answer a JavaScript bridge request. init stores the view, request and
 * response, deal runs the subclass logic, and a return method puts a status JSON into the response
 * and sends it to the page by loading a javascript: URL. All handlers share this flow and write
 * into the same response object.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

public abstract class BaseJSHandler {

    WebViewUI webView;

    JSONObject req;

    JSONObject res;

    public BaseJSHandler() {
        super();
    }

    public void init(WebViewUI webViewUI, JSONObject req2, JSONObject res2) {
        this.webView = webViewUI;
        this.req = req2;
        this.res = res2;
    }

    public abstract void deal() throws JSONException;

    /**
     * Example: res gets __params {"err_msg":"{\"status\":\"0\"}"}, with the status object nested
     * as a string rather than as an object.
     */
    public void returnFailRes() throws JSONException {
        JSONObject json1 = new JSONObject();
        json1.put("status", "0");
        JSONObject json2 = new JSONObject();
        json2.put("err_msg", json1.toString());
        res.put("__params", json2);
        returnRes();
    }

    public void returnFailRes(String desc) throws JSONException {
        JSONObject json1 = new JSONObject();
        json1.put("status", "0");
        json1.put("desc", desc);
        JSONObject json2 = new JSONObject();
        json2.put("err_msg", json1.toString());
        res.put("__params", json2);
        returnRes();
    }

    public void returnRes(JSONObject json) throws JSONException {
        JSONObject json2 = new JSONObject();
        json2.put("err_msg", json.toString());
        res.put("__params", json2);
        Logger.debug(AppConfig2.LOG_TAG, "JSApi.deal.res:" + res);
        webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + res.toString() + ");");
    }

    /**
     * Sends res as it is, so __params must already be set.
     */
    public void returnRes() {
        Logger.debug(AppConfig2.LOG_TAG, "JSApi.deal.res:" + res);
        webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + res.toString() + ");");
    }

}
