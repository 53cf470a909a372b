/*
 * Lets the signed-in user change their password: it shows the formatted username and, on the right
 * title button, passes the old, new and confirmation text to UserAccountManager.updatePassword.
 * When the app preference hides the old password, that row is removed, the new password row moves
 * to the top, and the password stored in AccountData is sent as the old one.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppCenterBase;
import unnamed.UserAccountManager;
import unnamed.DensityUtil;
import unnamed.StringUtils;

public class UpdPasswordActivity extends BaseActivity {

    TextView usernameView;
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    RelativeLayout oldPasswordLayout;
    RelativeLayout newPasswordLayout;

    String password;

    /**
     * Declared as AppCenterBase but created as a UserAccountManager in initUpdater, and cast back
     * to that type when the password is submitted.
     */
    public AppCenterBase updater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The updater is created before the layout and views, so it already exists when any click
        // can reach onClick.
        initUpdater();
        initLayout();

        findViews();
        initUserInfo();
        initExtras();
    }

    public void initLayout() {
        setContentView(R.layout.updpwd);
    }

    public void initUpdater() {
        updater = new UserAccountManager(this);
    }

    public void findViews() {
        usernameView = (TextView) findViewById(R.id.updpwd_TV_username_value);
        oldPasswordEdit = (EditText) findViewById(R.id.updpwd_ET_oldpwd);
        newPasswordEdit = (EditText) findViewById(R.id.updpwd_ET_newpwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.updpwd_ET_confirmpwd);
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.updpwd_RL_oldpwd);
        newPasswordLayout = (RelativeLayout) findViewById(R.id.updpwd_RL_newpwd);

    }

    public void initUserInfo() {
        usernameView.setText(StringUtils.formatUsername(AccountData.getInstance().getUsername()));

        // Without an old password field, the new password row takes the top position
        if (MyApplication.getInstance().appPreferences.isOldPasswordHidden()) {
            // The old password row is gone, so the new password row takes its place with top-row
            // styling.
            oldPasswordLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are converted from dp to pixels: 20 dp on top and 10 dp on each side.
            params.topMargin = DensityUtil.dip2px(MyApplication.getInstance(), 20);
            params.leftMargin = DensityUtil.dip2px(MyApplication.getInstance(), 10);
            params.rightMargin = params.leftMargin;
            newPasswordLayout.setBackgroundResource(R.drawable.group_settings_rename_selector_top);
            newPasswordLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:
                // The same preference is checked again here so the old password comes from the
                // stored account whenever its field was hidden.
                if (MyApplication.getInstance().appPreferences.isOldPasswordHidden()) {
                    password = AccountData.getInstance().getPassword();
                } else {
                    // Whatever the user typed is sent as is, including an empty string.
                    password = oldPasswordEdit.getText().toString();
                }
                ((UserAccountManager) updater).updatePassword(password,
                        newPasswordEdit.getText().toString(), confirmPasswordEdit.getText().toString());
                break;

            default:
                break;
        }
    }

    public void initExtras() {

    }

}
