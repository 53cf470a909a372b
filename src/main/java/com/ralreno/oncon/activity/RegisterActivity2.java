/*
 * Drives the verification-code step of registration, password recovery and mobile change. After
 * loadIntentData, the screen either requests a code at once through saveAccountAndLogin or, when
 * isFind is set, starts the countdown directly. Requests and countdown ticks run off the UI thread
 * and post messages to handler2: what 10 carries the ServiceResult of a code request, and what
 * 10000 carries the seconds left in arg1. While seconds remain, the handler shows a waiting text.
 * At zero it shows the resend link, whose NoLineURLSpan click requests a new code and so starts
 * the cycle again.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import java.lang.ref.WeakReference;

import unnamed.AccountFetchContract;
import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.MobileAccountRequester;
import unnamed.RegisterContract;
import unnamed.ServiceResult;

public class RegisterActivity2 extends BaseRegisterActivity2 implements
        RegisterContract.LoginCallback {

    /**
     * Created with the activity as a field, so it exists before onCreate runs and before any
     * thread can post to it.
     */
    protected RegisterActivity2Handler handler2 = new RegisterActivity2Handler(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPresenter();

        initContentView(R.layout.register2);

        initViews();

        loadIntentData();

        attachView();
    }

    @Override
    public void initContentView(int layoutResID) {
        super.initContentView(layoutResID);
    }

    @Override
    public void initViews() {
        super.initViews();

        extraLayout = (LinearLayout) findViewById(R.id.userpwd_LL);
        passwordEdit = (EditText) findViewById(R.id.pwd_ET);
        extraView = findViewById(R.id.line2);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void loadIntentData() {

        super.loadIntentData();

        // The extra password row, its divider and the safety memo only appear when changing the
        // bound mobile number.
        if (isChangeMobile) {
            extraLayout.setVisibility(View.VISIBLE);
            extraView.setVisibility(View.VISIBLE);
            safeMemoView.setVisibility(View.VISIBLE);
        } else {
            extraLayout.setVisibility(View.GONE);
            extraView.setVisibility(View.GONE);
            safeMemoView.setVisibility(View.GONE);
        }

        // The code goes out as the screen opens (the find-password screen sent it already); the
        // 60-second countdown starts once it is sent.
        if (isFind) {
            new Thread(new CountdownTask()).start();
        } else {
            saveAccountAndLogin();
        }
        submitVerifyCode();
    }

    /**
     * Builds the resend prompt as plain text followed by a clickable link: the resend label is
     * appended as a span, and LinkMovementMethod is set so taps reach NoLineURLSpan.onClick.
     */
    protected void submitVerifyCode() {

        resendView.setVisibility(View.VISIBLE);
        resendView.setText(getString(R.string.resend_text));
        SpannableString resendSpannableString = new SpannableString(
                getString(R.string.resend));
        // The span covers the whole resend label.
        resendSpannableString.setSpan(new NoLineURLSpan(
                        getString(R.string.resend)), 0, getString(R.string.resend)
                        .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resendView.append(resendSpannableString);

        resendView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so tapping the link shows no highlight
        // box.
        resendView.setHighlightColor(0);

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
     * Asks the server to send a code to the number. The callback only forwards the ServiceResult
     * as message 10, leaving all view changes to the handler.
     */
    private void saveAccountAndLogin() {
        MobileAccountRequester requester = new MobileAccountRequester(this,
                new AccountFetchContract.AccountFetchCallback() {

                    @Override
                    public void onResult(ServiceResult serviceResult) {
                        handler2.obtainMessage(10, serviceResult)
                                .sendToTarget();
                    }
                });

        String mobileWay = "";

        // Numbers under "0086" are sent without the prefix; any other code is glued in front, e.g.
        // "0044" and "123456" become "0044123456".
        if (countryCode.equals("0086")) {
            mobileWay = mobile;
        } else {
            mobileWay = countryCode + mobile;
        }

        requester.sendVerifyCode(mobileWay);

    }

    /**
     * Posts 61 ticks one second apart, counting from 60 down to 0 inclusive; the last tick, with
     * arg1 equal to 0, is what brings up the resend link.
     */
    class CountdownTask implements Runnable {

        @Override
        public void run() {
            for (int i = 60; i >= 0; i--) {
                handler2.obtainMessage(10000, i, 0).sendToTarget();
                // An interrupt only cuts the current wait short; the loop keeps running to 0.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // we do not care
                }
            }
        }
    }

    /**
     * Handler that keeps only a weak reference to the activity.
     */
    public static class RegisterActivity2Handler extends BaseRegisterActivity2.LoginMessageHandler {

        WeakReference<RegisterActivity2> activityRef2;

        RegisterActivity2Handler(RegisterActivity2 activity) {
            super(activity);
            this.activityRef2 = new WeakReference<RegisterActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The base handler sees every message first; this class only adds the 10000 and 10
            // cases.
            super.handleMessage(msg);

            try {

                // If the activity has been collected, get() gives null, and the exception from
                // using it is caught and logged at the bottom.
                final RegisterActivity2 activity = activityRef2.get();

                if (msg.what == 10000) {

                    // While seconds remain, the resend link and the one-key layout stay hidden;
                    // for example, arg1 of 42 fills receive_sms_about_time with 42.
                    if (msg.arg1 > 0) {
                        activity.resendMemoView.setText(activity.getString(
                                R.string.receive_sms_about_time, msg.arg1));
                        activity.resendMemoView.setVisibility(View.VISIBLE);
                        activity.resendView.setVisibility(View.GONE);
                        activity.oneKeyLayout.setVisibility(View.GONE);
                    } else {

                        AnalyticsAgent.logEventCode(activity, AppConstants.REGISTER_RESEND_SHOWN,
                                null, null);

                        // Both branches give the same result: the countdown text is hidden and the
                        // resend link is shown.
                        if (activity.isChangeMobile || activity.isFind) {
                            activity.resendMemoView.setVisibility(View.GONE);
                            activity.resendView.setVisibility(View.VISIBLE);
                            activity.oneKeyLayout.setVisibility(View.GONE);
                        } else {
                            activity.resendMemoView.setVisibility(View.GONE);
                            activity.resendView.setVisibility(View.VISIBLE);
                            activity.oneKeyLayout.setVisibility(View.GONE);
                        }

                    }
                } else if (msg.what == 10) {

                    // Only the code "0" counts as a sent code and starts a fresh CountdownTask;
                    // any other code shows the server's description as a toast.
                    ServiceResult serviceResult = (ServiceResult) msg.obj;
                    String result = serviceResult.getCode();

                    if ("0".equals(result)) {

                        new Thread(activity.new CountdownTask()).start();

                    } else {
                        activity.toastToMessage(serviceResult.getDescription());
                    }

                }
            } catch (Exception e) {
                AnalyticsAgent.logException(activityRef2.get(), e);
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }

        }

    }

    /**
     * The link is drawn in the reg1_agreement colour with no underline. A tap first checks the
     * view tag: a non-null tag is cleared and that tap is swallowed. Otherwise a non-empty url
     * requests another code.
     */
    class NoLineURLSpan extends URLSpan {

        String url = "";

        public NoLineURLSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.reg1_agreement));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            try {
                if (widget.getTag() != null) {
                    widget.setTag(null);
                    return;
                }

                // url holds the resend label passed in submitVerifyCode; an empty label makes the
                // tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    saveAccountAndLogin();
                }
            } catch (Throwable e) {
                // Any throwable from the request is only logged, so a failed tap leaves the link
                // in place.
                Log.d(AppConfig2.logTag, e.getMessage(), e);
            }

        }
    }

}
