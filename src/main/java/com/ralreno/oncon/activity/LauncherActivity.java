package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

import com.ralreno.oncon.data.AccountData;

import unnamed.UserAccountManager;
import unnamed.AppUtil;

/**
 * 启动入口：没有登录的账号时打开登录页（清单中 login_class_name 指定的界面），已登录时登录 IM 并直接进入主界面。
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown for the moment until the next screen covers it.
        TextView splash = new TextView(this);
        splash.setText(R.string.app_name);
        splash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        splash.setTextColor(0xFF1E6FC8);
        splash.setBackgroundColor(Color.WHITE);
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);

        Intent next;
        if (TextUtils.isEmpty(AccountData.getInstance().getUsername())) {
            next = AppUtil.createLauncherIntent(this);
            if (next == null) {
                next = new Intent(this, LoginActivity.class);
            }
        } else {
            // a remembered account: its server addresses come back and the IM engine signs in
            UserAccountManager.restoreServerConfig();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.ensureImLogin();
                }
            }).start();
            // the call core (RhtxService, CallManager) starts as after a login
            AppUtil.startBackgroundTask();
            next = AppUtil.createMainIntent(this);
        }
        // A notification or link that started the app hands its extras on to the next screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        finish();
    }
}
