/*
 * Fetches the current position for Weex pages through GetPosition and delivers it by callback,
 * renaming the locTime field to currenttime. Errors while setting up the request reply with status
 * "0".
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.GetPosition;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.JsonException;
import unnamed.JsonHelper;
import unnamed.JsonObject;

public class YXLocation extends WXModule {
    @JSMethod(uiThread = false)
    public void getCurrentPosition(String jreq, final JSCallback callback) {
        try {
            GetPosition pos = new GetPosition(mWXSDKInstance.p(),
                    new GetPosition.PositionListener() {
                        @Override
                        public void getCurrentPosition(String postion) {
                            // The position arrives as JSON text. If it contains locTime, that
                            // value is copied to currenttime and locTime removed, so
                            // {"locTime":"t"} reaches the page as {"currenttime":"t"}. Replies
                            // without locTime pass through unchanged.
                            JsonObject jpostion = JsonHelper.parseObject(postion);
                            if(jpostion.containsKey("locTime")) {
                                jpostion.put("currenttime", jpostion.getString("locTime"));
                                jpostion.remove("locTime");
                            }
                            callback.invoke(jpostion);
                        }
                    }
            );
            // The lookup starts only after the listener has been supplied through the constructor.
            pos.getCurrentPosition();
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 生成失败返回json
     */
    private JsonObject genFailRes() {
        JsonObject ret = new JsonObject();
        try {
            ret.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
