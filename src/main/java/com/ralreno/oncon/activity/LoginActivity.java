/*
 * Login screen built on BaseLoginActivity that sets itself up in a fixed order: optional
 * registration with the app controller, layout, presenter, views, saved accounts, then listeners.
 * On top of the base listeners, it adds a watcher that shows or hides the username clear button.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.UMAuthListener;

import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.StringUtils;

public class LoginActivity extends BaseLoginActivity implements UserAccountManager.LoginCallback, UMAuthListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration with the app controller happens only when the configuration flag is on.
        if(AppConfig2.registerLoginActivity)
            MyApplication.getInstance().appController.register(LoginActivity.class);

        // Views are initialised after the layout and before the accounts load; listeners come
        // last, so the username field already exists.
        initContentView(R.layout.login);
        initPresenter();
        initViews();
        loadAccounts();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        usernameSpinner.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Because this runs before the edit, s is the old text: the first character typed
                // into an empty field leaves the button hidden until the next change.
                if (StringUtils.getLength(s.toString()) > 0) {
                    usernameSpinner.clearButton.setVisibility(View.VISIBLE);
                } else {
                    usernameSpinner.clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
