/*
 * Weex module that lets JS open the album, camera and file picker, and view a list of images or
 * videos. Each picker call passes a result callback to WeexIFBridge.getInstance and then asks the
 * bridge to show its view. The JsonObject later given to onResult is forwarded to JS, and
 * WeexIFBridge.reset() is called after it. Errors raised before the bridge call are answered with
 * {"status":"0"}. viewIPicFile answers {"status":"1"} once the viewer has started.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;

import com.ralreno.oncon.activity.ImageVideoShowActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.WeexIFBridge;
import unnamed.WeexManagerImpl;

public class YXAlbum extends WXModule {
    /**
     * 打开相册
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void showAlbumView(String json, final JSCallback callback){
        try {
            WeexManagerImpl.logLongMessage(json, "showAlbumView:req");

            JsonObject jsonObject = JsonUtil.parseObject(json);
            // Missing keys become "" and are passed to the bridge as strings; they are not
            // validated here.
            String maxNum = jsonObject.containsKey("maxNum") ? jsonObject.getString("maxNum") : "";
            String isSupportVideo = jsonObject.containsKey("isSupportVideo") ? jsonObject.getString("isSupportVideo") : "";

            // onResult invokes the JS callback before calling reset, so the result is delivered
            // before the bridge state is cleared.
            WeexIFBridge.getInstance(mWXSDKInstance.p(), new WeexIFBridge.JsonResultCallback() {

                @Override
                public void onResult(JsonObject object) {
                    WeexManagerImpl.logLongMessage(object.toJSONString(), "showAlbumView:res");
                    callback.invoke(object);

                    WeexIFBridge.reset();
                }
            }).showAlbumView(maxNum, isSupportVideo);
        } catch (Exception e) {
            // A parse failure or an exception from the bridge call gives JS the status "0" object.
            callback.invoke(genFailRes());
        }
    }

    /**
     * 打开摄像头
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void showCameraView(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);
            String mediaType = jsonObject.containsKey("type") ? jsonObject.getString("type") : "";
            String videoMaxTime = jsonObject.containsKey("videoMaxTime") ? jsonObject.getString("videoMaxTime") : "";

            WeexIFBridge.getInstance(mWXSDKInstance.p(), new WeexIFBridge.JsonResultCallback() {

                @Override
                public void onResult(JsonObject object) {
                    callback.invoke(object);

                    WeexIFBridge.reset();
                }
            }).showCameraView(mediaType, videoMaxTime);
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }


    /**
     * 打开文件选择
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void showSelectFileView(String json,final JSCallback callback){
        try {
            WeexIFBridge.getInstance(mWXSDKInstance.p(), new WeexIFBridge.JsonResultCallback() {

                @Override
                public void onResult(JsonObject object) {
                    callback.invoke(object);

                    WeexIFBridge.reset();
                }
            }).showSelectFileView();
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * 查看图片
     * @param json
     * @param callback
     */
    @JSMethod(uiThread=false)
    public void viewIPicFile(String json,final JSCallback callback){
        try {
            JsonObject jsonObject = JsonUtil.parseObject(json);

            // JS sends a 1-based index, so "index": 3 opens the item at position 2; a missing
            // index starts at 0.
            int currentIndex = jsonObject.containsKey("index") ? jsonObject.getInteger("index") - 1 : 0;
            // A missing "list" makes the loop throw, which lands in the catch and answers status
            // "0".
            final JsonArray items = jsonObject.getJsonArray("list");

            final List<String[]> urlList = new ArrayList<String[]>();
            for (int i=0; i<items.size(); i++) {
                JsonObject imageItem = items.getJsonObject(i);
                // Each entry becomes a {url, type} string pair in list order.
                urlList.add(new String[]{imageItem.getString("url"), imageItem.getString("type")});
            }
            Intent it = new Intent(mWXSDKInstance.p(), ImageVideoShowActivity.class);
            it.putExtra("index", currentIndex);
            // Passed as Serializable so the whole list fits in one intent extra; the viewer reads
            // it with "index".
            it.putExtra("list", (Serializable)urlList);
            mWXSDKInstance.p().startActivity(it);

            // Success is reported as soon as the viewer is launched, not when it closes.
            callback.invoke(genSuccessRes());
        } catch (Exception e) {
            callback.invoke(genFailRes());
        }
    }

    /**
     * A JsonException from put is only printed, so the caller still gets an object, possibly
     * without "status".
     */
    private JsonObject genFailRes() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JsonObject genSuccessRes() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
