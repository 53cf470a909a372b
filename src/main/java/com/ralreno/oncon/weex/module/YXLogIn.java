/*
 * Handles login and the gesture-lock check for a Weex login page. validateAppCredential normalizes
 * the account, encrypts the password, stores the gesture-lock choice and calls
 * AppUtil.loginWithCredentials. It replies once the asynchronous login result arrives.
 * showGestureLockView decides whether a stored pattern must be entered before going on. Both
 * methods reply with status and loginStatus from setResult and run with uiThread = true. They
 * share state through LogTags flags and MyApplication preferences.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

import unnamed.UserAccountManager;
import unnamed.CryptoUtil;
import unnamed.AppUtil;
import unnamed.GestureLockStore;
import unnamed.JsonObject;
import unnamed.LogTags;
import unnamed.Logger;

public class YXLogIn extends WXModule {
    /**
     * The application context is used to start activities and to build GestureLockStore, in place
     * of the page's own context.
     */
    private Context mContext = MyApplication.getInstance();

    @JSMethod(uiThread = true)
    public void validateAppCredential(String json, final JSCallback callback) {
        try {
            JSONObject param = new JSONObject(json);

            String phoneNumber = param.getString("account");
            // A leading "0086" is stripped, so "0086123" becomes "123". Other prefixes are kept.
            if (phoneNumber.startsWith("0086")) {
                phoneNumber = phoneNumber.substring(4);
            }
            String password =param.getString("password");
            // The password is encrypted with the key selected by LogTags.publicKeyId before it is
            // passed on. account, password, countryCode and useGesture are read with getString,
            // which throws if one is missing. The outer catch only prints, so the page gets no
            // reply in that case.
            password = CryptoUtil.encrypt(password, LogTags.publicKeyId);
            String countryCode =param.getString("countryCode");

            String useGesture = param.getString("useGesture");
            String notesid = "";
            if (param.has("notesid")) {
                notesid = param.getString("notesid");
            }

            // Only "1" turns the gesture lock on, and any other value turns it off. The lock type
            // is reset to 0 either way. All of this is written before login, so it stays even if
            // login fails.
            if ("1".equals(useGesture)) {// 使用手势
                LogTags.skipGestureLock = false;
                MyApplication.getInstance().appPreferences.setOpenHandLockModel(true);
                MyApplication.getInstance().appPreferences.setHandLockType(0);
            }else {
                LogTags.skipGestureLock = true;
                MyApplication.getInstance().appPreferences.setOpenHandLockModel(false);
                MyApplication.getInstance().appPreferences.setHandLockType(0);
            }

            final String useGesture11 = useGesture;
            final String notesid11 = notesid;
            // The current activity is captured now and used both to log in and, after the
            // asynchronous result, to enter the app.
            final Activity activity = ((MyApplication) mContext).appController.getCurrentActivity();

            AppUtil.loginWithCredentials(activity,
                    phoneNumber, password, countryCode,
                    true, new UserAccountManager.LoginCallback() {

                        @Override
                        public void onLogined(String result, String replyMessage, AccountData data) {
                            try {
                                // Results "0" and "-1" both count as success. In that case the
                                // code stores notesid if given and clears the saved gesture when
                                // LogTags.clearGestureOnLogin is set. It then loads data, enters
                                // with the gesture choice and replies status "1". Any other result
                                // is returned as loginStatus with status "0".
                                if ("0".equals(result) || "-1".equals(result)) {
                                    if (!TextUtils.isEmpty(notesid11)) {
                                        MyApplication.getInstance().appPreferences.setNotesId(notesid11);
                                    }

                                    if (LogTags.clearGestureOnLogin) {
                                        GestureLockStore lockStore = new GestureLockStore(mContext);
                                        lockStore.clear();
                                    }
                                    AppUtil.loadDataAndEnter(activity, "1".equals(useGesture11));

                                    callback.invoke(setResult("1", ""));
                                } else {
                                    callback.invoke(setResult("0", result));
                                }
                            } catch (Exception e) {
                                // Exceptions in the success handling are only logged, so the page
                                // may get no reply.
                                Logger.error(LogTags.logTag, e.getMessage(), e);
                            }
                        }


                        @Override
                        public void onCheckContactsed(String arg0, String arg1,
                                                      String arg2, String arg3) {
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void showGestureLockView(JSCallback callback) {
        try {
            GestureLockStore lockStore = new GestureLockStore(mContext);
            // Without a stored pattern there is nothing to check, so the reply is status "1" and
            // nothing else changes.
            if (TextUtils.isEmpty(lockStore.getPattern())) {
                callback.invoke(setResult("1", ""));
            } else {
                Intent intent = new Intent(mContext, LockPatternActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not from an activity. The "activity" extra names the screen to go to
                // once the pattern is entered.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("activity", "com.ralreno.oncon.activity.FragmentMainActivity");
                mContext.startActivity(intent);

                // The page is told status "0" before the login activity is closed by class name.
                // If Class.forName throws, the reply has already gone out and the catch only
                // prints.
                callback.invoke(setResult("0", ""));
                MyApplication.getInstance().appController.finishActivity(Class.forName("com.ralreno.jxceo.activity.WeexLoginActivity"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * status carries "1" or "0". loginStatus carries the login result code on failure and is empty
     * otherwise.
     */
    private JsonObject setResult(String result, String loginStatus) {
        JsonObject res = new JsonObject();
        res.put("status", result);
        res.put("loginStatus", loginStatus);
        return res;
    }
}
