/*
 * Exposes page navigation and navigation-bar control to Weex scripts. open chooses by URL scheme:
 * a non-web URI goes to the system viewer, and anything else goes through push, which launches a
 * Weex page activity inside this package. pop and close finish pages, and pop can unwind the
 * application's activity stack down to a named Weex page through popWeexActivity. Most methods
 * first offer the raw parameter to WXSDKEngine's activity nav-bar setter and report success
 * without local work when it returns true. Results return through JSCallback objects as the MSG_*
 * strings or as a JsonObject with result and message keys. setNavBarHidden is the exception and
 * answers through WXBridgeManager by callback id.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonObjectParser;

public class YXNavigatorModule extends WXModule {
    public static final String MSG_SUCCESS = "WX_SUCCESS";
    public static final String MSG_FAILED = "WX_FAILED";
    public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";
    public static final String CALLBACK_MESSAGE = "message";
    public static final String CALLBACK_RESULT = "result";
    private static final String TAG = "Navigator";
    private static final String ACTION_NAME = "com.taobao.android.intent.action.WEEX";
    /**
     * Built once when the class loads, from the application's package name, so push only matches
     * this app's Weex category. For example, package "a.b" gives "a.b.intent.category.WEEX".
     */
    private static final String WEEX = MyApplication.getInstance().getPackageName()+".intent.category.WEEX";
    private static final String URL = "url";
    private static final String INSTANCE_ID = "instanceId";

    /**
     * Routes by scheme. A URL with a scheme other than http or https, such as "tel:123", is opened
     * with ACTION_VIEW. An http or https URL, or one with no scheme, goes to push. A null param
     * does nothing and invokes no callback.
     */
    @JSMethod(uiThread = true)
    public void open(JsonObject param,JSCallback success,JSCallback error) {
        if(param != null) {
            String url = param.getString(URL);
            JsonObject resultMap = new JsonObject();
            if(!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if(!TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme)&&!"https".equalsIgnoreCase(scheme)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mWXSDKInstance.p().startActivity(intent);
                        resultMap.put(CALLBACK_RESULT, MSG_SUCCESS);
                        // Pointing error at success makes the shared invoke below report this
                        // outcome to the success callback. If startActivity throws, error keeps
                        // its original value and receives the MSG_FAILED map.
                        error = success;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        resultMap.put(CALLBACK_RESULT, MSG_FAILED);
                        resultMap.put(CALLBACK_MESSAGE, "Open page failed.");
                    }
                }else {
                    // push gets the whole parameter object as a JSON string and answers success
                    // itself. Because error now points to success, the invoke below also hands
                    // success the resultMap, which has no entries on this path.
                    this.push(param.toJSONString(),success);
                    error = success;
                }
            }else {
                // A missing or empty url reaches the error callback with MSG_PARAM_ERR and a
                // message.
                resultMap.put(CALLBACK_RESULT, MSG_PARAM_ERR);
                resultMap.put(CALLBACK_MESSAGE, "The URL parameter is empty.");
            }
            // This is the single reporting point for every non-null param path. A null callback is
            // skipped.
            if(error != null) {
                error.invoke(resultMap);
            }
        }
    }

    /**
     * When p() yields an Activity, that activity is finished and success receives an empty
     * JsonObject. Otherwise success is replaced by error, so the error callback gets MSG_FAILED
     * with a message.
     */
    @JSMethod(uiThread = true)
    public void close(JsonObject param,JSCallback success,JSCallback error) {
        JsonObject resultMap = new JsonObject();
        if(mWXSDKInstance.p() instanceof Activity) {
            ((Activity) mWXSDKInstance.p()).finish();
        }else{
            resultMap.put(CALLBACK_RESULT, MSG_FAILED);
            resultMap.put(CALLBACK_MESSAGE, "Close page failed.");
            success = error;
        }
        if(success != null) {
            success.invoke(resultMap);
        }
    }

    @JSMethod(uiThread = true)
    public void push(String param,JSCallback callback) {
        // An empty or null param skips both the setter and local handling and reports MSG_FAILED.
        if(!TextUtils.isEmpty(param)) {
            //首先分发给原生处理，如果原生处理返回true则已经被原生处理，否则走本地处理流程
            if(WXSDKEngine.getActivityNavBarSetter() != null
                    && WXSDKEngine.getActivityNavBarSetter().a(param)) {
                if(callback != null) {
                    callback.invoke(MSG_SUCCESS);
                }
                return;
            }
            try {
                JsonObject map = JsonObjectParser.parse(param);
                String url = map.getString(URL);
                // A parsed map without a url ends quietly: no activity starts and the callback is
                // never invoked.
                if(!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    Uri.Builder uriBuilder = uri.buildUpon();
                    if(TextUtils.isEmpty(scheme)) {
                        uriBuilder.scheme("http");
                    }
                    // The intent is limited to the p() package name and the WEEX category, so only
                    // this app's matching activity can receive it. The o() value travels as the
                    // instanceId extra.
                    Intent intent = new Intent(ACTION_NAME, uriBuilder.build());
                    intent.setPackage(mWXSDKInstance.p().getPackageName());
                    intent.addCategory(WEEX);
                    intent.putExtra(INSTANCE_ID, mWXSDKInstance.o());
                    mWXSDKInstance.p().startActivity(intent);
                    if(callback != null) {
                        callback.invoke(MSG_SUCCESS);
                    }
                }
            }catch (Exception e){
                WXLogUtils.eTag(TAG,e);
                if(callback != null){
                    callback.invoke(MSG_FAILED);
                }
            }
        }else{
            if(callback != null){
                callback.invoke(MSG_FAILED);
            }
        }
    }

    /**
     * Unlike push, param may be empty or null here and is still offered to the nav-bar setter
     * first.
     */
    @JSMethod(uiThread = true)
    public void pop(String param,JSCallback callback){
        //首先分发给原生处理，如果原生处理返回true则已经被原生处理，否则走本地处理流程
        if(WXSDKEngine.getActivityNavBarSetter() != null
                && WXSDKEngine.getActivityNavBarSetter().b(param)) {
            if(callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }

        // yixinUrl stays empty when param is empty, unparseable or lacks the key. In each of those
        // cases pop falls back to finishing only the current page.
        String yixinUrl = "";
        if(!TextUtils.isEmpty(param)){
            try{
                JsonObject map = JsonObjectParser.parse(param);
                yixinUrl = map.getString("yixinUrl");
            }catch(Throwable e){
                e.printStackTrace();
            }

        }
        // When p() is not an Activity, no page is finished and the callback never fires.
        if( mWXSDKInstance.p() instanceof Activity){
            if(TextUtils.isEmpty(yixinUrl)){
                // The script is answered before finish is called, so the callback runs while this
                // page is still active.
                if(callback != null){
                    callback.invoke(MSG_SUCCESS);
                }
                ((Activity) mWXSDKInstance.p()).finish();
            }else if("root".equalsIgnoreCase(yixinUrl)){
                if(callback != null){
                    callback.invoke(MSG_SUCCESS);
                }
                MyApplication.getInstance().appController.finishActivity(WeexViewActivity.class);
            }else{
                if(callback != null){
                    callback.invoke(MSG_SUCCESS);
                }
                // Any other value is treated as a weexPath to stop at when unwinding the stack.
                popWeexActivity(yixinUrl);
            }
        }
    }

    /**
     * 设置导航条右边显示内容
     */
    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String param,JSCallback callback){
        // There is no local fallback. MSG_FAILED covers an empty param, a missing setter, or the
        // setter returning false, and an empty param never reaches the setter.
        if(!TextUtils.isEmpty(param) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().c(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }

    }

    /**
     * 清除导航条右边显示
     */
    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String param,JSCallback callback){
        // Unlike the set methods, the clear methods forward param to the setter even when it is
        // empty or null.
        if(WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().d(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * 设置导航条左边显示内容
     */
    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String param,JSCallback callback){
        // Follows the same pattern as the right item: only a non-empty param that the setter
        // accepts reports MSG_SUCCESS.
        if(!TextUtils.isEmpty(param) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().e(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * 清除导航条左边显示内容
     */
    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String param,JSCallback callback){
        // Success depends only on the f() result. An empty param is still forwarded.
        if(WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().f(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }

    }

    /**
     * 添加导航条更多菜单
     */
    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String param,JSCallback callback){
        // An empty param or a false g() result reports MSG_FAILED.
        if(!TextUtils.isEmpty(param) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().g(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * 清除导航条更多菜单
     */
    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String param,JSCallback callback){
        // Success depends only on the h() result. An empty param is still forwarded.
        if(WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().h(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * 设置导航条标题
     */
    @JSMethod(uiThread = true)
    public void setNavBarTitle(String param,JSCallback callback){
        // The title is only applied by the setter. With no setter, or an empty param, the call
        // reports MSG_FAILED.
        if(!TextUtils.isEmpty(param) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().i(param)){
            if(callback != null){
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if(callback != null){
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * 设置导航条显示隐藏
     */
    @JSMethod
    public void setNavBarHidden(String param,String callback){
        // ret stays MSG_FAILED unless the bar actually changed. The answer goes through
        // WXBridgeManager using the o() value and the callback id string, not a JSCallback.
        String ret = MSG_FAILED;
        try {
            JsonObject map = JsonObjectParser.parse(param);
            // hidden 1 hides and 0 shows. Any other number, such as 2, makes
            // changeVisibilityOfActionBar return false, so the script gets MSG_FAILED.
            int visibile = map.getInt("hidden");
            boolean flag = changeVisibilityOfActionBar(mWXSDKInstance.p(),visibile);
            if(flag){
                ret = MSG_SUCCESS;
            }
        }catch (JsonException e){
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(e));
        }
        WXBridgeManager.getInstance().callback(mWXSDKInstance.o(), callback, ret);
    }

    /**
     * 设置导航条显示隐藏
     * @param visibility 1隐藏 0显示
     */
    private boolean changeVisibilityOfActionBar(Context context,int visibility){
        // The AppCompat check comes first because an AppCompatActivity is also an Activity, but
        // its bar comes from getSupportActionBar rather than the framework getActionBar.
        if(getAppCompatActivityExists()
                && mWXSDKInstance.p() instanceof AppCompatActivity) {
            // 当activity是AppCompatActivity的实例的时候
            ActionBar actionBar = ((AppCompatActivity) mWXSDKInstance.p()).getSupportActionBar();
            // A page without a support action bar reports failure rather than silently succeeding.
            if(actionBar == null){
                return false;
            }
            switch (visibility){
                case 0:
                    actionBar.show();
                    break;
                case 1:
                    actionBar.hide();
                    break;
                default:
                    return false;
            }
            return true;
        }else if(mWXSDKInstance.p() instanceof Activity){
            // The framework ActionBar branch applies the same 0/1 rule to plain activities.
            android.app.ActionBar actionBar = ((Activity)mWXSDKInstance.p()).getActionBar();
            if(actionBar == null){
                return false;
            }
            switch (visibility){
                case 0:
                    actionBar.show();
                    break;
                case 1:
                    actionBar.hide();
                    break;
                default:
                    return false;
            }
            return true;
        }
        // Reached when p() is not an Activity at all.
        return false;
    }

    /**
     * 判断是否有app compat class
     *
     * @return 有返回true  否则返回false
     */
    private boolean getAppCompatActivityExists() {
        // Probes for the support library class by name. ClassNotFoundException turns the result to
        // false, which sends the caller to the plain Activity branch.
        boolean appCompatExists = true;
        try {
            Class.forName("android.support.v7.app.AppCompatActivity");
        } catch (ClassNotFoundException error) {
            error.printStackTrace();
            appCompatExists = false;
        }
        return appCompatExists;
    }

    /**
     * Walks a copy of the app controller's activity stack from the last entry back to the first,
     * finishing each WeexViewActivity whose weexPath differs from url, and stops at the first
     * match, ignoring case. For example, [A, W("p1"), W("p2"), W("p3")] with url "p1" finishes p3
     * and p2 and keeps p1 and A. If nothing matches, every WeexViewActivity is finished.
     */
    public void popWeexActivity(String url){
        if(MyApplication.getInstance().appController.activityStack==null) return;
        // Iterating over a copy keeps the loop independent of any removal that finishActivity
        // makes on the shared stack.
        List<Activity> actList = new ArrayList<>(MyApplication.getInstance().appController.activityStack);
        if(actList == null || actList.size() <= 0) return;
        for(int i = actList.size()-1 ;i>=0;i--){
            Activity act = actList.get(i);
            // Only the exact WeexViewActivity class counts. Other activities are neither finished
            // nor allowed to stop the walk.
            if(act != null && act.getClass().equals(WeexViewActivity.class)){
                WeexViewActivity act1 = (WeexViewActivity)act;
                if(url.equalsIgnoreCase(act1.weexPath)){
                    break;
                }
                MyApplication.getInstance().appController.finishActivity(act);
            }
        }

    }
}
