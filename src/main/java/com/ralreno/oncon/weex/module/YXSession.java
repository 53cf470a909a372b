/*
 * Synchronous Weex session-storage calls. Each method parses the script's JSON, reads the optional
 * appid, key and value fields with "" as the default, and forwards them with p() to the matching
 * SessionUtil operation. The string SessionUtil returns is parsed into the JsonObject handed back
 * to the script. Any exception, whether from the input or the returned string, becomes
 * {"status":"0"} from genFailRes.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.SessionUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonObjectParser;

public class YXSession extends WXModule {

    @JSMethod(uiThread = false)
    public JsonObject setSessItemForParams(String json) {

        try {
            // Missing fields default to "". For example, {"key":"k"} calls setSessionItem with
            // appid "" and value "".
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String key = "";
            if(m.containsKey("key")){
                key = m.getString("key");
            }
            String value = "";
            if(m.containsKey("value")){
                value = m.getString("value");
            }
            String str = SessionUtil.getInstance().setSessionItem(mWXSDKInstance.p(),appid,key,value);
            // The reply from SessionUtil must itself be a JSON object, or the catch turns it into
            // the fail result.
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject getSessItemForParams( String json) {

        // Reads only appid and key. Any value field in the input is ignored.
        try {
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String key = "";
            if(m.containsKey("key")){
                key = m.getString("key");
            }
            String str = SessionUtil.getInstance().getSessionItem(mWXSDKInstance.p(),appid,key);
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject removeSessItemForParams( String json) {

        try {
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String key = "";
            if(m.containsKey("key")){
                key = m.getString("key");
            }
            String str = SessionUtil.getInstance().removeSessionItem(mWXSDKInstance.p(),appid,key);
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject clearSessStoreForParams(String json) {
        // The store-wide operations below read only appid and ignore any key.
        try {
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String str = SessionUtil.getInstance().clearSessionStore(mWXSDKInstance.p(),appid);
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject getSessLengthForParams( String json) {
        try {
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String str = SessionUtil.getInstance().getSessionLength(mWXSDKInstance.p(),appid);
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject getSessAllKeysForParams( String json) {
        try {
            JsonObject m = JsonObjectParser.parse(json);
            String appid = "";
            if(m.containsKey("appid")){
                appid = m.getString("appid");
            }
            String str = SessionUtil.getInstance().getSessionAllKeys(mWXSDKInstance.p(),appid);
            return JsonObjectParser.parse(str);
        } catch (Exception e) {
            return genFailRes();
        }
    }

    /**
     * Gives every method the same failure shape, status "0".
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
