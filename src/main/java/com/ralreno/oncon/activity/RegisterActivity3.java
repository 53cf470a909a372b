/*
 * Runs the profile step of registration as a chain of asynchronous calls joined by handler3
 * messages. Tapping next with a non-empty nickname calls finishToMain, which sends mobile and
 * nickname to AsyncRequester.verifyAccount. Status "0" stores the nickname and posts message 6,
 * which makes the handler call submitPassword. Any other status posts message 1, which toasts that
 * the nickname exists. submitPassword checks the two password fields locally, then sends them with
 * setUserInfo. Code "0" updates the saved password and posts message 2, which calls
 * registerAccount.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.AccountHelper;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import unnamed.AccountFetchContract;
import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.AsyncRequester;
import unnamed.MobileAccountRequester;
import unnamed.RegisterContract;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class RegisterActivity3 extends BaseRegisterActivity3 implements
        RegisterContract.LoginCallback {

    /**
     * Made at field initialisation so requester callbacks can post to it as soon as any request is
     * started.
     */
    protected RegisterActivity3Handler handler3 = new RegisterActivity3Handler(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPresenter();

        initContentView(R.layout.register3);

        initViews();

        readIntentExtras();

        setupListeners();

    }

    @Override
    public void initContentView(int layoutResID) {
        super.initContentView(layoutResID);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.next) {

            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER_INFO_NEXT, null, null);

            String nickName = nicknameEdit.getText().toString().trim();

            // The nickname is trimmed first, so one made only of spaces counts as empty and gets
            // the hint toast.
            if (StringUtils
                    .isEmpty(nickName)) {
                toastToMessage(getString(R.string.my_modifynick_hint));
            } else {

                MobclickAgent.onEvent(this, "oncon_register_additionalinfo");

                finishToMain();
            }

        }
    }

    private void finishToMain() {

        final String nickname = nicknameEdit.getText().toString().trim();

        AsyncRequester requester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {

            @Override
            public void finish(ServiceResult serviceResult) {
                // Success here is read from getStatus, while the password step below reads
                // getCode; both compare against "0".
                String result = serviceResult.getStatus();
                if ("0".equals(result)) {
                    // The nickname is saved under the current username's NickNameHelper, keyed by
                    // mobile, before the password step runs.
                    new NickNameHelper(AccountData.getInstance().getUsername()).add(mobile, nickname);
                    handler3.obtainMessage(6, nickname)
                            .sendToTarget();
                } else {
                    handler3.sendEmptyMessage(1);
                }
            }
        });
        requester.verifyAccount(mobile, nickname);
    }

    /**
     * Runs only from the handler after message 6, so the nickname reaching setUserInfo is the one
     * the server already accepted.
     */
    private void submitPassword(final String nickName) {

        final String password = passwordEdit.getText().toString().trim();
        String repeat = confirmPasswordEdit.getText().toString()
                .trim();

        // Passwords must be 6 to 20 long, as counted by StringUtils.getLength, and must match the
        // confirmation; each failure shows a toast and sends nothing.
        if (StringUtils.getLength(password) < 6) {
            toastToMessage(getString(R.string.newpwd)
                    + getString(
                    R.string.str_length_not_less_than, "6"));
        } else if (StringUtils
                .getLength(password) > 20) {
            toastToMessage(getString(R.string.newpwd)
                    + getString(
                    R.string.str_length_not_more_than, "20"));
        } else if (!password.equals(repeat)) {
            toastToMessage(getString(R.string.do_not_match));
        } else {

            MobileAccountRequester requester = new MobileAccountRequester(
                    this, new AccountFetchContract.AccountFetchCallback() {

                @Override
                public void onResult(ServiceResult serviceResult) {
                    // A code other than "0" posts nothing, so registerAccount is not reached and
                    // the user stays on this screen.
                    String result = serviceResult.getCode();
                    if ("0".equals(result)) {
                        //更新AccountHelper，密码
                        new AccountHelper().updatePassword(password, AccountData.getInstance()
                                .getUsername(), StringUtils.normalizePhone(AccountData.getInstance()
                                .getBindphonenumber()));
                        //更新AccountData
                        AccountData.getInstance().setPassword(password);
                        // Marks app preferences as not updated once the new password is in both
                        // AccountHelper and AccountData.
                        MyApplication.getInstance().appPreferences.setUpdated(false);
                        handler3.sendEmptyMessage(2);
                    }
                }
            });
            // Both the password and its repeat are sent, even though they have already been
            // checked for equality.
            requester.setUserInfo(mobile, nickName, password, repeat);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handler that keeps only a weak reference to the activity.
     */
    public static class RegisterActivity3Handler extends BaseRegisterActivity3.RegisterMessageHandler {

        WeakReference<RegisterActivity3> activityRef3;

        RegisterActivity3Handler(RegisterActivity3 activity) {
            super(activity);
            this.activityRef3 = new WeakReference<RegisterActivity3>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            try {

                // A collected activity gives null here, and the exception from using it is caught
                // by the outer block and logged.
                RegisterActivity3 activity = activityRef3.get();

                // Message 2 ends the chain after the password is saved; message 6 carries the
                // accepted nickname in obj; message 1 reports a rejected nickname.
                if (msg.what == 2) {

                    activity.registerAccount();

                } else if (msg.what == 6) {

                    String nickName = (String) msg.obj;
                    activity.submitPassword(nickName);

                } else if (msg.what == 1) {
                    // A failing toast is caught and logged here, so it never reaches the outer
                    // analytics logging.
                    try {
                        activity.toastToMessage(R.string.nickname_exist);
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                }
            } catch (Exception e) {
                AnalyticsAgent.logException(activityRef3.get(), e);
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }

        }

    }

}
