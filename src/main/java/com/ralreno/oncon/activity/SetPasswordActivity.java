/*
 * Shows a form with a new-password field and a confirmation field. Tapping the title bar's right
 * button passes the account's stored current password and both typed values to a
 * UserAccountManager presenter created at startup, and the left button closes the screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppCenterBase;
import unnamed.UserAccountManager;

public class SetPasswordActivity extends BaseActivity{
    public AppCenterBase presenter;

    EditText newPwdEdit;

    EditText confirmPwdEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the layout and views, so it already exists when onClick
        // can first fire.
        initPresenter();
        initLayout();
        initViews();
        initData();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.setpwd);
    }

    public void initPresenter() {
        presenter = new UserAccountManager(this);
    }

    public void initViews() {
        newPwdEdit = (EditText) findViewById(R.id.newpwd_ET);
        confirmPwdEdit = (EditText) findViewById(R.id.confirmpwd_ET);
    }

    /**
     * The right button casts the presenter to UserAccountManager, so presenter must stay that type even
     * though the field is declared as AppCenterBase.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Nothing is validated here: the right button passes the current password from AccountData
        // and the raw text of both fields directly to changePassword.
        if (viewId == R.id.common_title_TV_left) {
            finish();
        } else if (viewId == R.id.common_title_TV_right) {
            // 点击确定
            ((UserAccountManager)presenter).changePassword(AccountData.getInstance()
                    .getPassword(), newPwdEdit.getText().toString(), confirmPwdEdit.getText().toString());

        }
    }

    public void initData() {
    }

    public void initListeners() {
    }

}
