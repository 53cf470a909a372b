/*
 * JS-facing store for cached items, backed by a CacheDataHelper created for the current username,
 * so each account sees only its own data. Records are scoped by this app's package name and an
 * "fncode". Each record is identified by an "itemid" and carries content, attachment and a status.
 * Across the methods, an itemstatus of "0" means "any status", and any other value filters on that
 * status. Every reply carries "status": "0" for failure, "1" for success and "2" when a save hits
 * an existing itemid. Every parsing or database error is caught and answered with "0".
 */
package com.ralreno.oncon.weex.module;

import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.data.db.CacheDataHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.WeexManagerImpl;

public class YXCacheData extends WXModule {
    /**
     * 保存数据
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void saveLCacheitemForParams(String json, final JSCallback callback){
        try {
            WeexManagerImpl.logLongMessage(json, "saveLCacheitemForParams:req");

            JsonObject jsonObject = JsonUtil.parseObject(json);
            String fncode = jsonObject.getString("fncode");
            String itemid = jsonObject.getString("itemid");
            String content = jsonObject.getString("content");
            String attachment = jsonObject.getString("attachment");

            // A fresh helper per call picks up whichever account is logged in at that moment.
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            // The existence check goes by itemid alone, so an itemid already saved under another
            // fncode also blocks this save. An existing item is never overwritten and is answered
            // with "2".
            if (cacheDataHelper.findByItemId(itemid) == null) {
                cacheDataHelper.addData(mWXSDKInstance.p().getPackageName(), fncode, itemid, content, attachment);
                callback.invoke(genSuccessRes());
            } else {
                JsonObject jsonObject1 = new JsonObject();
                try {
                    jsonObject1.put("status", "2");
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                callback.invoke(jsonObject1);
            }
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 查询缓存数据
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void selectLCacheListForParams(String json,final JSCallback callback){
        try {
            WeexManagerImpl.logLongMessage(json, "selectLCacheListForParams:req");

            JsonObject jsonObject = JsonUtil.parseObject(json);

            String fncode = jsonObject.getString("fncode");
            JsonArray itemstatuslist = jsonObject.getJsonArray("itemstatuslist");
            // itemseq arrives 1-based and is shifted to 0-based. For example itemseq 1 with
            // itemnum 20 passes 0 and 20 to findAllDataByLimit.
            int itemseq = jsonObject.getInteger("itemseq") -1;
            int itemnum = jsonObject.getInteger("itemnum");

            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            JsonArray dataJsonArray = new JsonArray();
            // Each listed status runs its own query and the results are appended. Listing "0"
            // together with a specific status can therefore return the same item twice.
            for (int j=0;j < itemstatuslist.size();j++) {
                String itemstatus = itemstatuslist.getString(j);
                HashMap<String, CacheInfoData> allData = null;
                if ("0".equals(itemstatus)) {
                    allData = cacheDataHelper.findAllDataByLimit(mWXSDKInstance.p().getPackageName(), fncode, itemseq, itemnum);
                } else {
                    allData = cacheDataHelper.findAllDataByLimit(mWXSDKInstance.p().getPackageName(), fncode, itemstatus, itemseq, itemnum);
                }
                // Results come from a HashMap, so itemlist order follows hash order, not the
                // stored or sequence order.
                Iterator<String> it = allData.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    CacheInfoData cacheInfoData = allData.get(key);
                    // Null entries are skipped rather than written as empty objects.
                    if (cacheInfoData == null) continue;
                    JsonObject dataJsonObject = new JsonObject();
                    dataJsonObject.put("itemid", cacheInfoData.itemid);
                    dataJsonObject.put("content", cacheInfoData.content);
                    dataJsonObject.put("attachment", cacheInfoData.attachment);
                    dataJsonObject.put("itemstatus", cacheInfoData.status);
                    dataJsonArray.add(dataJsonObject);
                }
            }
            JsonObject resDataJsonObject = new JsonObject();
            resDataJsonObject.put("status", "1");// 0：失败，1：成功，2：已存在
            // Counts the items actually returned across all status queries. With several statuses
            // this can exceed the requested itemnum.
            resDataJsonObject.put("itemnum", dataJsonArray.size());
            resDataJsonObject.put("itemlist", dataJsonArray);
            callback.invoke(resDataJsonObject);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 查询缓存列表
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void selectLCacheindexForParams(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            String fncode = jsonObject.getString("fncode");
            JsonArray itemstatuslist = jsonObject.getJsonArray("itemstatuslist");

            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            JsonArray dataJsonArray = new JsonArray();
            for (int j=0;j < itemstatuslist.size();j++) {
                String itemstatus = itemstatuslist.getString(j);
                HashMap<String, CacheInfoData> allData = null;
                if ("0".equals(itemstatus)) {
                    // Same status rules as selectLCacheListForParams, but without paging, and only
                    // the map keys are returned.
                    allData = cacheDataHelper.findAllData(mWXSDKInstance.p().getPackageName(), fncode);
                } else {
                    allData = cacheDataHelper.findAllData(mWXSDKInstance.p().getPackageName(), fncode, itemstatus);
                }
                Iterator<String> it = allData.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys are item ids; empty ones are left out of itemlist.
                    if (TextUtils.isEmpty(key)) continue;
                    dataJsonArray.add(key);
                }
            }
            JsonObject resDataJsonObject = new JsonObject();
            resDataJsonObject.put("status", "1");// 0：失败，1：成功，2：已存在
            resDataJsonObject.put("itemlist", dataJsonArray);
            callback.invoke(resDataJsonObject);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 查询缓存数据列表
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void selectLCachedefForParams(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            String fncode = jsonObject.getString("fncode");
            JsonArray itemidlist = jsonObject.getJsonArray("itemidlist");

            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            JsonArray itemlist = new JsonArray();
            // Loads every record for the fncode once and then picks out the requested ids. The
            // output follows itemidlist order, and unknown ids are skipped.
            HashMap<String, CacheInfoData> hashMap = cacheDataHelper.findAllData(mWXSDKInstance.p().getPackageName(), fncode);
            for(int i=0; i<itemidlist.size() ;i++) {
                // A non-string entry in itemidlist fails this cast, and the whole request answers
                // status "0".
                String itemid = (String) itemidlist.get(i);
                CacheInfoData cacheInfoData = hashMap.get(itemid);
                if (cacheInfoData == null) continue;
                JsonObject itemJsonObject = new JsonObject();
                itemJsonObject.put("itemid", cacheInfoData.itemid);
                itemJsonObject.put("content", cacheInfoData.content);
                itemJsonObject.put("attachment", cacheInfoData.attachment);
                itemJsonObject.put("itemstatus", cacheInfoData.status);
                itemlist.add(itemJsonObject);
            }
            JsonObject resDataJsonObject = new JsonObject();
            resDataJsonObject.put("status", "1");// 0：失败，1：成功，2：已存在
            resDataJsonObject.put("itemlist", itemlist);
            callback.invoke(resDataJsonObject);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 删除数据
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void deleteLCacheForParams(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            String fncode = jsonObject.getString("fncode");
            JsonArray itemstatuslist = jsonObject.getJsonArray("itemstatuslist");
            String itemid = jsonObject.getString("itemid");

            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());

            // Without an itemid, deletion goes by each listed status. "0" removes every item under
            // the fncode one at a time, and other values delete by status. With an itemid, only
            // that item is deleted and itemstatuslist is ignored.
            if (TextUtils.isEmpty(itemid)) {
                for (int index = 0; index < itemstatuslist.size(); index++) {
                    String itemstatus = itemstatuslist.getString(index);
                    if ("0".equals(itemstatus)) {
                        for (String key : cacheDataHelper.findAllData(mWXSDKInstance.p().getPackageName(), fncode).keySet()) {
                            cacheDataHelper.deleteByItemId(mWXSDKInstance.p().getPackageName(), fncode, key);
                        }
                    } else {
                        cacheDataHelper.deleteByItemStatus(mWXSDKInstance.p().getPackageName(), fncode, itemstatus);
                    }
                }
            } else {
                cacheDataHelper.deleteByItemId(mWXSDKInstance.p().getPackageName(), fncode, itemid);
            }
            // Success is reported even when nothing matched and nothing was deleted.
            callback.invoke(genSuccessRes());
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * If put throws JsonException it is only printed, and an object without "status" is returned.
     */
    private JsonObject genSuccessRes() {
        JsonObject jsonObject1 = new JsonObject();
        try {
            jsonObject1.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject1;
    }

    private JsonObject genFailRes() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
