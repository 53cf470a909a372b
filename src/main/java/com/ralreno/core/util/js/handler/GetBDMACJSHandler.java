/*
 * Answers a Bluetooth address request asynchronously. deal registers a listener first, then opens
 * GetBDMACActivity, and returns without replying.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBDMACJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        GetBDMACActivity.setJsHandlerListener(new JSHandlerListener() {
            @Override
            public void dealed(JSONObject result) {
                try {
                    // If sending the result throws, a plain status 0 reply is attempted instead; a
                    // failure there is only printed.
                    returnRes(result);
                } catch (Exception e){
                    try {
                        returnFailRes();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        GetBDMACActivity.start((Activity) webView.getContext());
    }

}
