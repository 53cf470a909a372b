package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 三方插件接入沃支付: the WO payment service is not part of this build, so a payment request is
 * always answered as not paid.
 */
public class ThirdPluginWOJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        returnFailRes("沃支付不可用");
    }
}
