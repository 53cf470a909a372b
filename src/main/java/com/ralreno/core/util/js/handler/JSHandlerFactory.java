/*
 * Maps the request's func name to a handler, initializes it with the view, request and response,
 * and returns it ready for deal. An unknown func, or a failure to load the reflectively created
 * handler, returns null, so callers must check before calling deal.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

public class JSHandlerFactory {

    public static BaseJSHandler create(WebViewUI webView, JSONObject req, JSONObject res)
            throws JSONException {
        BaseJSHandler result = null;
        // A missing func makes getString throw JSONException, which propagates to the caller.
        String func = req.getString("func");
        // Matching is exact and case-sensitive. There is no default branch, so any other name
        // leaves result null.
        switch (func) {
            case "getPerAppInfo":
                GetPerAppInfoJSHandler handler1 = new GetPerAppInfoJSHandler();
                // init must run before returning: the BaseJSHandler methods use webView, req and
                // res, which stay null otherwise.
                handler1.init(webView, req, res);
                result = handler1;
                break;
            case "getBDMAC":
                GetBDMACJSHandler handler2 = new GetBDMACJSHandler();
                handler2.init(webView, req, res);
                result = handler2;
                break;
            case "thirdPluginAuth":
                ThirdPluginAuthJSHandler handler3 = new ThirdPluginAuthJSHandler();
                handler3.init(webView, req, res);
                result = handler3;
                break;
            case "thirdPluginWO":
                ThirdPluginWOJSHandler handler4 = new ThirdPluginWOJSHandler();
                handler4.init(webView, req, res);
                result = handler4;
                break;
            case "thirdPluginBluetoothSimCardOP":
                // loaded by name, the handler class may be absent from the build
                try {
                    BaseJSHandler handler5 = (BaseJSHandler) Class
                            .forName("com.ralreno.core.util.js.handler.ThirdPluginBluetoothSimCardOPJSHandler")
                            .newInstance();
                    handler5.init(webView, req, res);
                    result = handler5;
                } catch (Throwable e) {
                    Logger.error(e);
                }
                break;
            case "changeAccount":
                ChangeAccountJSHandler handler6 = new ChangeAccountJSHandler();
                handler6.init(webView, req, res);
                result = handler6;
                break;
            case "startAppCenterPage":
                StartAppCenterPageJSHandler handler7 = new StartAppCenterPageJSHandler();
                handler7.init(webView, req, res);
                result = handler7;
                break;
        }
        return result;
    }

}
