/*
 * Lets a Weex script open the native share menu. showShareMenu reads title, desc, source, web_url
 * and img_url from its JSON argument, and shareWithPopWindow hands them to ShareMenuManager
 * anchored to the topLayout view.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import unnamed.ShareMenuManager;
import unnamed.JsonObject;

public class YXShare extends WXModule {
    @JSMethod(uiThread = true)
    public void showShareMenu(String json){
        JsonObject jsonObject = JsonObject.parse(json);
        // The empty check comes after parsing, so it guards only the field reads. An empty
        // argument is logged and nothing is shown.
        if(!TextUtils.isEmpty(json)){
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String source = jsonObject.getString("source");
            String web_url = jsonObject.getString("web_url");
            String img_url = jsonObject.getString("img_url");
            shareWithPopWindow(title, desc,source,web_url,img_url);
        }else {
            Log.e("TAG","showShareMenu：传入的参数为空");
        }
    }
    /**
     * 分享的入口
     */
    private void shareWithPopWindow(String title, String desc,String source,String web_url,String img_url) {
        // p() must yield an Activity here, since it is cast directly and then used for
        // findViewById.
        Activity context = (Activity)mWXSDKInstance.p();
        // Calls run in a fixed order: init, non-cancelable setting, show, then recycle.
        ShareMenuManager.init();
        ShareMenuManager.getInstance(context).setCancelable(false);
        ShareMenuManager.getInstance(context)
                .show(context.findViewById(R.id.topLayout), "", title, desc, source, "",
                        web_url, img_url, false, 18);
        ShareMenuManager.getInstance(context).recycle();
    }
}
