/*
 * Weex module that forwards SQL from JS to DbUtil. One method runs statements through execSQL and
 * the other reads rows through query. Both turn the optional "parameter" array into an ordered
 * list of strings, default a missing "appid" or "sql" to "", parse DbUtil's string reply as JSON
 * and pass it to the callback. Any exception, including an unparsable reply, is answered with
 * {"status":"0"}.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.DbUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class YXDB extends WXModule {
    /**
     * 执行Sql
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void executeSqlForParams(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            // A missing or empty "parameter" array produces an empty list. Otherwise each element
            // is read as a string in order, matching placeholders by position.
            JsonArray parameter = jsonObject.containsKey("parameter") ? jsonObject.getJsonArray("parameter") : null;
            List<String> parameterList = new ArrayList<>();
            if (parameter != null && parameter.size() > 0) {
                for (int i = 0; i < parameter.size(); i++) {
                    parameterList.add(parameter.getString(i));
                }
            }

            // The reply string from execSQL is parsed and handed to JS as-is, so its shape is
            // whatever DbUtil produces.
            callback.invoke(JsonUtil.parseObject(DbUtil.getInstance().execSQL(mWXSDKInstance.p(),
                    jsonObject.containsKey("appid") ? jsonObject.getString("appid") : "",
                    jsonObject.containsKey("sql") ? jsonObject.getString("sql") : "", parameterList)));
        } catch (Exception e) {
            // Covers bad input JSON, DbUtil errors and a reply that does not parse as an object.
            callback.invoke(genFailRes());
        }
    }

    /**
     * 查询Sql数据
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void executeQuerySqlForParams(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            JsonArray parameter = jsonObject.containsKey("parameter") ? jsonObject.getJsonArray("parameter") : null;
            List<String> parameterList = new ArrayList<>();
            if (parameter != null && parameter.size() > 0) {
                for (int i = 0; i < parameter.size(); i++) {
                    parameterList.add(parameter.getString(i));
                }
            }

            String appid = jsonObject.containsKey("appid") ? jsonObject.getString("appid") : "";
            String sql = jsonObject.containsKey("sql") ? jsonObject.getString("sql") : "";
            // Same handling as executeSqlForParams, but through DbUtil.query; its string result is
            // parsed and sent to JS unchanged.
            callback.invoke(JsonUtil.parseObject(DbUtil.getInstance().query(mWXSDKInstance.p(), appid, sql, parameterList)));
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 失败返回
     * @return
     */
    private JsonObject genFailRes() {
        // A JsonException from put is only printed, so the returned object may lack "status".
        JsonObject jsonObject1 = new JsonObject();
        try {
            jsonObject1.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject1;
    }
}
