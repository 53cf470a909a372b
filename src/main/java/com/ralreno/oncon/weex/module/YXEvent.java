/*
 * Opens other screens on request from Weex pages: a web view with an optional hidden title bar,
 * another Weex page by bundle path, or an app entry resolved for the logged-in member. Each method
 * starts the next screen directly and returns nothing to the page. Failures are therefore either
 * printed or passed to the bridge.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCenterManager;
import unnamed.JsonUtils;
import unnamed.WeexManagerImpl;
import unnamed.LogTags;

public class YXEvent extends WXModule {
    /**
     *
     * @param jreq 入参
     *             hideTitle 是否隐藏标题栏
     *             url 跳转地址
     */
    @JSMethod(uiThread = false)
    public void openWebUrl(String jreq) {

        try {
            Intent intent = new Intent(mWXSDKInstance.p(), WebViewActivity.class);
            Bundle bundle = new Bundle();

            String hideTitle = "";
            String url = "";
            // Both hideTitle and url default to empty strings when absent, so WebViewActivity
            // always receives both extras.
            JSONObject jlinkInfo = JsonUtils.parseJsonObject(jreq);
            if(jlinkInfo.has("hideTitle")) {
                hideTitle = jlinkInfo.getString("hideTitle");
            }
            if(jlinkInfo.has("url")) {
                url = jlinkInfo.getString("url");
            }
            bundle.putString("hideTitle", hideTitle);
            bundle.putString("url", url);
            intent.putExtras(bundle);

            // Both LogTags flags are cleared before the web view starts, so it opens with them set
            // to false.
            LogTags.webOnlyMode = false;
            LogTags.webActive = false;
            mWXSDKInstance.p().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void openWeexUrl(String param) {
        Log.e("TAG", "打开跳转到新的weex的链接" + param);
                // The parameter goes through unchanged as the "path" extra of WeexViewActivity,
                // with no empty check.
                String bundleUrl =param;
                Intent intent = new Intent(mWXSDKInstance.p(), WeexViewActivity.class);
                intent.putExtra("path", bundleUrl);
                mWXSDKInstance.p().startActivity(intent);
    }

    /**
     * This method alone is registered with uiThread = true.
     */
    @JSMethod(uiThread = true)
    public void openApp(String jreq) {
        WeexManagerImpl.logLongMessage(jreq, "req");

        PersonAppData personAppData = new PersonAppData();
        // The request JSON fills a PersonAppData. The member record is looked up next.
        personAppData.parseFromJsonString(jreq);

        // The member lookup is scoped to the logged-in username and keyed by the stored enter code
        // and the bound phone number. The app then opens from the application's top activity
        // rather than from the Weex page.
        MemberData memberData = new MemberHelper(AccountData.getInstance().getUsername())
                .findMem(MyApplication.getInstance().appPreferences.getEnterCode(),
                AccountData.getInstance().getBindphonenumber());

        new AppCenterManager(MyApplication.getInstance().appController.getTopActivity())
                .openApp(personAppData, memberData);
    }
}
