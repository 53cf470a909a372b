/*
 * Gives Weex pages key-value storage scoped by an app id by forwarding each request to the
 * LocalFileUtil singleton: set, get, remove, clear, count and list keys. Every method parses the
 * request JSON and reads its optional fields. It then passes them along with mWXSDKInstance.p()
 * and returns LocalFileUtil's JSON string reply to the page, parsed but otherwise untouched.
 * Missing fields become empty strings rather than errors. Any exception, including unparsable
 * request or reply text, ends in a single status "0" reply.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.LocalFileUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.JsonException;
import unnamed.JsonHelper;
import unnamed.JsonObject;

/**
 * 本地数据
 */
public class YXLocal extends WXModule {
    /**
     *
     * @param jreq 入参 appid 应用id
     *             key 保存key值
     *             value 保存value值
     */
    @JSMethod(uiThread = false)
    public void setLocalItemForParams(String jreq,
                                      JSCallback callback) {
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // appid, key and value each default to "" when absent. A request of
            // {"appid":"a1","key":"k"} therefore calls setLocalItem with value "".
            String appid = "";
            String key = "";
            String value = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            if(request.containsKey("key")) {
                key = request.getString("key");
            }
            if(request.containsKey("value")) {
                value = request.getString("value");
            }

            // The reply is whatever JSON setLocalItem returns, parsed, and this module adds no
            // fields of its own.
            JsonObject ret = JsonHelper.parseObject(
                    LocalFileUtil.getInstance().setLocalItem(mWXSDKInstance.p(), appid, key, value));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 获取本地数据
     * @param jreq 入参 appid 应用id
     *             key 保存key值
     */
    @JSMethod(uiThread = false)
    public void getLocalItemForParams(String jreq,
                                         JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // Only appid and key are read, both defaulting to "" when absent.
            String appid = "";
            String key = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            if(request.containsKey("key")) {
                key = request.getString("key");
            }

            JsonObject ret = JsonHelper.parseObject(
            LocalFileUtil.getInstance().getLocalItem(mWXSDKInstance.p(), appid, key));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void removeLocalItemForParams(String jreq,
                                      JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // appid and key default to "" as in the other methods and are passed to
            // removeLocalItem unchanged.
            String appid = "";
            String key = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            if(request.containsKey("key")) {
                key = request.getString("key");
            }

            JsonObject ret = JsonHelper.parseObject(
                    LocalFileUtil.getInstance().removeLocalItem(mWXSDKInstance.p(), appid, key));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void clearLocalStoreForParams(String jreq,
                                          JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // Only appid is read here, and an absent appid is passed on as "".
            String appid = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            JsonObject ret = JsonHelper.parseObject(
                    LocalFileUtil.getInstance().clearLocalStore(mWXSDKInstance.p(), appid));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void getLocalLengthForParams(String jreq,
                                         JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // As with clearing, only appid selects the store whose length is returned.
            String appid = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            JsonObject ret = JsonHelper.parseObject(
                    LocalFileUtil.getInstance().getLocalLength(mWXSDKInstance.p(), appid));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void getLocalAllKeysForParams(String jreq,
                                        JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // Only appid selects the store whose keys are listed.
            String appid = "";

            if(request.containsKey("appid")) {
                appid = request.getString("appid");
            }

            JsonObject ret = JsonHelper.parseObject(
                    LocalFileUtil.getInstance().getLocalAllKeys(mWXSDKInstance.p(), appid));
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 生成失败返回json
     */
    private JsonObject genFailRes() {
        JsonObject ret = new JsonObject();
        // A failing put is only logged, so the page still gets an object, possibly without a
        // status.
        try {
            ret.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
