/*
 * Drives a login screen that takes either a mobile number or a work number plus a password and
 * logs in through UserAccountManager. Depending on the result, it moves on to the main page,
 * registration or a mobile-binding screen. Typed input, saved accounts, experience accounts,
 * credentials in the launch intent and third-party OAuth results all end in validateAndLogin or
 * doLogin, which fill the shared AccountData singleton and call login on the presenter. Results
 * come back in onLogined, which turns the result code into a message for LoginHandler so the
 * follow-up runs on the handler's thread. Entering the app does service start-up and sync on a
 * worker thread before opening the main page. initPresenter needs to run before initListeners and
 * loadAccounts, and initViews before initListeners, because those read the presenter, adapter and
 * view fields set up earlier.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AccountDataStruct;
import com.ralreno.oncon.data.ExperienceAccountData;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.SyncContactChangeService;
import com.ralreno.oncon.widget.EditableSpinner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsAgent;
import unnamed.CryptoUtil;
import unnamed.AppConstants;
import unnamed.AppConfig2;
import unnamed.BytesCodec;
import unnamed.StringUtils;
import unnamed.CachePaths;
import unnamed.ImUtils;
import unnamed.AppUtil;
import unnamed.UserAccountManager;
import unnamed.AppCenterBase;
import unnamed.ServiceResult;
import unnamed.AsyncRequester;
import unnamed.MobileApiClient;
import unnamed.Dispatcher;
import unnamed.ExperienceAccountDialog;

public class BaseLoginActivity extends BaseActivity implements
        UserAccountManager.LoginCallback, UMAuthListener {
    /**
     * Message codes handled by LoginHandler. onLogined chooses among MSG_ENTER_MAIN, MSG_REGISTER,
     * MSG_FILL_MOBILE, MSG_LOGIN_RES_NULL and MSG_LOGIN_FAIL. MSG_EXIT comes from the back-key
     * dialog, MSG_SYNC_COMPLETE from startSyncAndEnter and MSG_FILL_USERNAME_PASSWORD from
     * onResume.
     */
    public static final int MSG_LOGIN_FAIL = 1;
    public static final int MSG_ENTER_MAIN = 3;
    public static final int MSG_REGISTER = 5;
    public static final int MSG_FILL_MOBILE = 6;
    public static final int MSG_EXIT = 7;
    public static final int MSG_SHARE = 8;
    public static final int MSG_LOGIN_RES_NULL = 9;
    public static final int MSG_SYNC_COMPLETE = 13; //同步完成
    public static final int MSG_FILL_USERNAME_PASSWORD = 14;

    String clientType = "android";
    /**
     * Built in initPresenter as a UserAccountManager, and the rest of the class casts it back to
     * that type, so assigning any other AppCenterBase makes those casts throw ClassCastException.
     */
    public AppCenterBase presenter;
    /**
     * Refreshed from AccountData.getInstance() by loadAccounts, doLogin and validateAndLogin;
     * onKeyDown and the checkThirdPartyAccount callback read whatever was last stored here.
     */
    protected AccountData accountData;

    protected RelativeLayout rootLayout;
    private LinearLayout phoneLayout;
    private LinearLayout workNumLayout;

    /**
     * View fields bound in initViews. Several are optional in the layout and stay null when
     * missing, which is why later code null-checks experienceButton, findPasswordButton,
     * registerButton, thirdPartyButton and countryCodeView.
     */
    protected EditableSpinner usernameSpinner;
    protected TextView countryCodeView;
    protected EditText passwordEdit;
    protected TextView workNameEdit;
    protected TextView loginButton;
    protected TextView loginTextView;
    protected TextView thirdPartyButton;
    protected TextView experienceButton;
    protected TextView registerButton;
    protected TextView findPasswordButton;
    protected CheckBox showPasswordCheckBox;

    /**
     * True while the mobile-number form is shown, false for the work-number form. It decides which
     * field the login click reads, which prompt validateAndLogin shows and whether the stored
     * login type is "0" or "1".
     */
    boolean isPhoneMode = true;
    /**
     * Filled by loadAccounts with the usernames of saved accounts whose login type is empty or
     * "0", and shown as the drop-down of usernameSpinner.
     */
    ArrayAdapter accountAdapter;
    List<AccountDataStruct> accountList;

    /**
     * Created on the first tap of the experience button and reused afterwards, so its item
     * listener is attached only once.
     */
    private ExperienceAccountDialog experienceDialog;
    private ImageView passwordDelView;
    private ImageView workNameDelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An update check is requested here only when the server address is not fetched
        // dynamically; the argument 1 is passed through to Dispatcher.checkUpdate unchanged.
        if (!AppConfig2.fetchServerAddress) {
            Dispatcher.getInstance().checkUpdate(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume logs a page event plus a resume code; onPause logs the matching pause code.
        AnalyticsAgent.logEvent(AppConstants.LOGIN_PAGE);
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.LOGIN_PAGE_RESUME, null, null);
        // Posting instead of calling fillFromIntent directly makes it run after onResume returns.
        // It runs on each resume, so credentials still in the intent trigger login again whenever
        // the page returns to the foreground.
        handler.sendEmptyMessage(MSG_FILL_USERNAME_PASSWORD);
    }

    /**
     * Auto-login path. Only when the current intent carries both a non-empty username and password
     * are they written into the fields. performClick then fires the login button's click handling
     * just as a tap would.
     */
    public void fillFromIntent() {
        if (getIntent() == null) {
            return;
        }
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
            usernameSpinner.setValue(username);
            passwordEdit.setText(password);
            // 自动登录
            loginButton.performClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that Android calls after onNewIntent,
        // through fillFromIntent, and later copyExtrasFromIntent read the new extras instead of
        // those from the first launch.
        setIntent(intent);
    }

    /**
     * Needs to run before initListeners and loadAccounts. Both cast presenter to
     * UserAccountManager, and loadAccounts fills accountAdapter, which is null until this runs.
     */
    public void initPresenter() {
        presenter = new UserAccountManager(this);
        accountAdapter = new ArrayAdapter(this,
                R.layout.editable_spinner_listitem);
    }

    /**
     * Binds views and sets up the form for the configured default mode. Each optional widget block
     * sits in its own try that swallows Throwable, so a view missing from a layout, or of another
     * type, only disables that widget while the rest of setup continues.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        workNumLayout = (LinearLayout) findViewById(R.id.workNumLayout);
        // phoneLayout has to exist in the layout, whereas workNumLayout may be absent, hence the
        // null checks on workNumLayout alone.
        if (AppConfig2.phoneLoginDefault) {
            phoneLayout.setVisibility(View.VISIBLE);
            if (workNumLayout != null) {
                workNumLayout.setVisibility(View.GONE);
            }
            isPhoneMode = true;
        } else {
            phoneLayout.setVisibility(View.GONE);
            if (workNumLayout != null) {
                workNumLayout.setVisibility(View.VISIBLE);
            }
            isPhoneMode = false;
        }
        loginButton = (TextView) findViewById(R.id.login_TV_Btn_login);
        // The country picker is optional. When it is absent, countryCodeView stays null and both
        // validateAndLogin and the register branch of onClick fall back to fixed or configured
        // codes.
        if (findViewById(R.id.coutryTV) != null) {
            countryCodeView = (TextView) findViewById(R.id.coutryTV);
        }
        usernameSpinner = (EditableSpinner) findViewById(R.id.login_ES_username);
        passwordEdit = (EditText) findViewById(R.id.login_ET_password);
        workNameEdit = (TextView) findViewById(R.id.login_workName);
        loginTextView = (TextView) findViewById(R.id.login_TV_Btn_login);
        try {
            experienceButton = (TextView) findViewById(R.id.login_Btn_experience);
            if (experienceButton != null) {
                // The experience button is shown only when the configuration enables experience
                // login; its label is built from a format string with the app name.
                if (AppConfig2.showExperienceLogin) {
                    experienceButton.setVisibility(View.VISIBLE);
                    experienceButton.setText(getString(R.string.please_choise_capacity, getString(R.string.app_name)));
                } else {
                    experienceButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }

        try {
            findPasswordButton = (TextView) findViewById(R.id.login_TV_Btn_findpwd);
            if (findPasswordButton != null) {
                // Visibility of the find-password and register buttons comes from stored app
                // preferences rather than from static configuration.
                if (MyApplication.getInstance().appPreferences.isShowFindPwd()) {
                    findPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    findPasswordButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }
        try {
            registerButton = (TextView) findViewById(R.id.login_Btn_register);
            if (registerButton != null) {
                if (MyApplication.getInstance().appPreferences.isShowReg()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    registerButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }
        try {
            thirdPartyButton = (TextView) findViewById(R.id.login_TV_Btn_thirdparty);
            // The switch button is labelled with the mode it switches to: in phone mode it offers
            // work-number login, and the other way round. The listener in initListeners keeps the
            // label in step with isPhoneMode.
            if (isPhoneMode) {
                thirdPartyButton.setText(this.getString(R.string.work_number_login));
            } else {
                thirdPartyButton.setText(this.getString(R.string.mobile_login));
            }
            if (thirdPartyButton != null) {
                // The switch button appears only when the configuration enables it; when hidden,
                // the form stays in its default mode.
                if (AppConfig2.showLoginSwitch) {
                    thirdPartyButton.setVisibility(View.VISIBLE);
                } else {
                    thirdPartyButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }
        try {
            passwordDelView = (ImageView) findViewById(R.id.login_ET_password_del);
            // Shows the password clear icon only while the field holds at least one character;
            // tapping the icon empties the field in onClick.
            passwordEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (passwordDelView != null) {
                        if (StringUtils.length(s.toString()) > 0) {
                            passwordDelView.setVisibility(View.VISIBLE);
                        } else {
                            passwordDelView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // The same show-when-non-empty rule applies to the work-number clear icon.
            workNameDelView = (ImageView) findViewById(R.id.login_workName_del);
            workNameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (workNameDelView != null) {
                        if (StringUtils.length(s.toString()) > 0) {
                            workNameDelView.setVisibility(View.VISIBLE);
                        } else {
                            workNameDelView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Throwable e) {
        }
        try {
            showPasswordCheckBox = (CheckBox) findViewById(R.id.show_hide_pwd);
            showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // HideReturnsTransformationMethod shows the password as plain text, while
                    // PasswordTransformationMethod masks every character.
                    if (isChecked) {
                        // 显示密码
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    } else {
                        // 隐藏密码
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                }
            });
        } catch (Throwable e) {
        }

        if (findPasswordButton != null) {
            if (MyApplication.getInstance().appPreferences.isShowFindPwd()) {
                findPasswordButton.setVisibility(View.VISIBLE);
            } else {
                findPasswordButton.setVisibility(View.GONE);
            }
        }
        if (registerButton != null) {
            if (MyApplication.getInstance().appPreferences.isShowReg()) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs in with credentials that are already known, as after a third-party lookup. Both values
     * are trimmed and sent unencrypted with an empty mode string, unlike validateAndLogin, which
     * may encrypt first. A null account or password throws NullPointerException at trim. 30 * 1000
     * gives 30000, the same value validateAndLogin passes.
     */
    public void doLogin(String account, String password) {
        accountData = AccountData.getInstance();
        accountData.setUsername(account.trim());
        accountData.setPassword(password.trim());
        ((UserAccountManager) presenter).login(accountData, true,
                30 * 1000, "");
    }

    /**
     * Asks the server which account is bound to the third-party uid for the given login type. The
     * codes, set in onComplete, are SINA "0", TENCENT "1", QQ "5" and WEIXIN "6". The callback
     * either opens registration or logs in with the returned credentials.
     */
    public void checkThirdPartyAccount(final String loginType, String uid) {

        new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            public void finish(ServiceResult result) {
                String account = null;
                String password = null;
                JSONObject jObject = (JSONObject) result.getData();
                if (jObject != null) {
                    try {
                        // Scans every entry of the "list" array. Each entry whose "opt" is "2"
                        // supplies the account name, while the password comes from the top-level
                        // "pwd" field, so with several matches the last wins. For example,
                        // {"pwd":"p","list":[{"opt":"1"},{"opt":"2","account":"a"}]} gives account
                        // a with password p. A missing key throws JSONException, which is logged
                        // and keeps what was found before it.
                        JSONArray list = jObject.getJSONArray("list");
                        if (jObject.getJSONArray("list") != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject job = (JSONObject) list.get(i);
                                if ("2".equals(job.getString("opt"))) {
                                    password = jObject.getString("pwd");
                                    account = job.getString("account");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No bound account, including a null result or a parse error before any match,
                // sends the user to registration with the third_party flag. Otherwise login starts
                // only when a password was also found.
                if (account == null) {
                    // 此处跳转到注册页面
                    Intent intent = new Intent(BaseLoginActivity.this,
                            RegisterActivity2.class);
                    intent.putExtra("third_party", true);
                    startActivity(intent);
                } else {
                    accountData.setUsername(account);
                    if (password != null) {
                        accountData.setPassword(password);
                        doLogin(account, password);
                    }
                }
            }
        }).fetchStatus(loginType, uid);
    }

    /**
     * Registers this activity as the login callback, so onLogined receives every result. initViews
     * needs to have run first because the listeners below read the button fields.
     */
    public void initListeners() {
        ((UserAccountManager) presenter).setLoginCallback((UserAccountManager.LoginCallback) this);
        if (experienceButton != null) {
            experienceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (experienceDialog == null) {
                        experienceDialog = new ExperienceAccountDialog(BaseLoginActivity.this);
                        experienceDialog.setListener(new ExperienceAccountDialog.ItemClickListener() {
                            @Override
                            public void onItemSelected(int position) {
                                ArrayList<ExperienceAccountData> datas = experienceDialog.getExperienceList();
                                String accountName =
                                        datas.get(position).accountName;
                                String accountPassword =
                                        datas.get(position).accountPassword;
                                validateAndLogin(accountName, accountPassword);
                                experienceDialog.dismiss();
                            }
                        });
                    }
                    experienceDialog.toggle(findViewById(R.id.root));
                }
            });
        }
        if (thirdPartyButton != null) {
            thirdPartyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With API version "2.0", the button opens a separate activity whose class is
                    // looked up by name at runtime, and a missing class is only logged. Otherwise
                    // it flips between the two forms in place, changing the label, both layouts
                    // and isPhoneMode together.
                    if("2.0".equals(MobileApiClient.currentVersion)){
                        try {
                            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.SWITCH_LOGIN_CLICK, null, null);
                            Intent intent = new Intent(BaseLoginActivity.this, Class.forName(MyApplication.thirdPartyLoginActivityName));
                            startActivity(intent);

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else {
                        if (isPhoneMode) {
                            thirdPartyButton.setText(BaseLoginActivity.this.getString(R.string.mobile_login));
                            if(workNumLayout != null){
                                workNumLayout.setVisibility(View.VISIBLE);
                            }
                            phoneLayout.setVisibility(View.GONE);
                            isPhoneMode = false;
                        } else {
                            thirdPartyButton.setText(BaseLoginActivity.this.getString(R.string.work_number_login));
                            if (workNumLayout != null) {
                                workNumLayout.setVisibility(View.GONE);
                            }
                            phoneLayout.setVisibility(View.VISIBLE);
                            isPhoneMode = true;
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3018 is the request code onClick uses when starting CountryCodeActivity. Only a
        // RESULT_OK reply carrying key_country_code updates the displayed code and logs the
        // choice.
        if (requestCode == 3018 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("key_country_code")) {
                countryCodeView.setText(bundle.getString("key_country_code"));
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.COUNTRY_CODE_SELECTED, null, bundle.getString("key_country_code"));
            }
        }
    }

    /**
     * 填充账号下拉框
     */
    public void loadAccounts() {
        // The stored national number is turned back into display form by replacing each "00" with
        // "+", the reverse of validateAndLogin: for example "0044" shows as "+44". The configured
        // default is used only when no AccountData instance exists.
        accountData = AccountData.getInstance();
        if (accountData != null) {
            if (countryCodeView != null) {
                countryCodeView.setText(accountData.getNationalNumber().replace("00", "+"));
            }
        } else {
            if (countryCodeView != null) {
                countryCodeView.setText(AppConfig2.defaultCountryCode);
            }
        }

        // Only accounts with an empty or "0" login type appear in the drop-down, which is the type
        // validateAndLogin sets in phone mode. Work-number accounts ("1") and other types are left
        // out.
        accountList = ((UserAccountManager) presenter).getSavedAccounts();
        // Clearing first keeps repeated calls, for example on each screen setup, from adding the
        // same usernames twice.
        accountAdapter.clear();
        if (accountList != null && accountList.size() > 0) {
            for (AccountDataStruct accountData : accountList) {
                String loginType = accountData.getLoginType();
                if (TextUtils.isEmpty(loginType) || loginType.equals("0")) {
                    accountAdapter.add(accountData.getUsername());
                }
            }
        }
        accountAdapter.notifyDataSetChanged();
        usernameSpinner.setAdapter(accountAdapter);
        // When the launch intent has a username but an empty password, validateAndLogin is called
        // with them. Its password check then shows the enter-password prompt instead of logging
        // in.
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        if (!TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            validateAndLogin(username, password);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the presenter made in initPresenter; the null check covers an activity
        // destroyed before initPresenter ran.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.LOGIN_PAGE_PAUSE, null, null);
    }

    /**
     * Post-login start-up. The progress dialog is shown on the calling thread, then a worker
     * thread stops and restarts services, syncs groups and contacts, opens the main page and
     * finishes this activity. The dialog is hidden through MSG_SYNC_COMPLETE, so that view call
     * goes through the handler rather than the worker.
     */
    protected void startSyncAndEnter() {
        AppUtil.refreshSettings();

        showProgressDialog(R.string.prepare_data, false);
        new Thread(new Runnable() {
            public void run() {
                AppUtil.stopMyService(BaseLoginActivity.this);
                AppUtil.ensureImLogin();

                AppUtil.syncGroups();

                AppUtil.startBackgroundTask();

                try {
                    // The personal-contact sync flag is stored per user under username +
                    // "_sync_personalcontact"; for user u1 the key is "u1_sync_personalcontact".
                    // Exceptions here are logged so the later steps still run.
                    if (MyApplication.getInstance().appPreferences.getBoolean(AccountData
                            .getInstance().getUsername()
                            + "_" + "sync_personalcontact")) {
                        AppUtil.syncPersonalContacts();
                    }
                    startService(new Intent(MyApplication.getInstance(),
                            NewRecommendAttentionService.class));
                    startService(new Intent(MyApplication.getInstance(), SyncContactChangeService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chooses the contact sync service. With a bound phone number and a last time of
                // "0", the plain service starts. With a bound phone number and any other last
                // time, the alert variant starts with both flags false. With no bound phone
                // number, neither starts. Exceptions are swallowed so the main page still opens.
                try {
                    if (!StringUtils.isEmpty(AccountData.getInstance()
                            .getBindphonenumber())
                            && "0".equals(AccountData.getInstance()
                                    .getLasttime())) {
                        AppUtil.startSynService();
                    } else {
                        if (!StringUtils.isEmpty(AccountData.getInstance()
                                .getBindphonenumber())) {
                            AppUtil.startSynServiceWithAlerts(false, false);
                        }
                    }
                } catch (Exception e) {
                }

                // Open main page
                Intent mainIntent = AppUtil.createMainIntent(BaseLoginActivity.this);
                // Forwards menu_tag, encryptInfo and currUrl from the login intent so the main
                // page receives the same launch parameters.
                copyExtrasFromIntent(mainIntent);
                startActivity(mainIntent);
                try {
                    // MSG_SYNC_COMPLETE makes LoginHandler hide the progress dialog; finish is
                    // called from the worker thread after the main activity has been started.
                    handler.obtainMessage(MSG_SYNC_COMPLETE).sendToTarget();
                    finish();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Used when the login result code is "7". The typed work name and the raw password text go to
     * FillMobileActivity, and this screen finishes.
     */
    private void gotoFillMobile() {
        Intent intentReg = new Intent(BaseLoginActivity.this,
                FillMobileActivity.class);
        intentReg.putExtra("workName", workNameEdit.getText().toString());
        intentReg.putExtra("password", passwordEdit.getText().toString());
        startActivity(intentReg);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: a current account with login type "2" goes straight to the main page, and any
        // other type asks for confirmation, which on confirm sends MSG_EXIT. Every key, back
        // included, returns false and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("2".equals(accountData.getLoginType())) {
                enterMain();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.exit)
                        .setMessage(R.string.quit_loginless_message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Message msg = Message.obtain();
                                msg.what = MSG_EXIT;
                                handler.sendMessage(msg);
                            }
                        }
                        )
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                        ).show();
            }
        }
        return false;
    }

    /*
     * 用来异步发送Message，避免阻塞UI
     */
    static class LoginHandler extends Handler {
        WeakReference<BaseLoginActivity> activityRef;

        LoginHandler(BaseLoginActivity activity) {
            activityRef = new WeakReference<BaseLoginActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final BaseLoginActivity activity = activityRef.get();
            switch (msg.what) {
            case MSG_LOGIN_FAIL: // 登录失败
                // A failure text passed from onLogined is shown as given. Without one, a generic
                // toast is built by joining the login and fail strings with a space.
                String text = (String) msg.obj;
                if (StringUtils.isEmpty(text)) {
                    activity.toastToMessage(activity.getString(R.string.login)
                            + " " + activity.getString(R.string.fail));
                } else {
                    activity.toastToMessage(text);
                }
                break;
            case MSG_ENTER_MAIN: // 成功登陆
            // A successful login ("0") and the register result ("-1") both continue into
            // startSyncAndEnter.
            case MSG_REGISTER:
                activity.startSyncAndEnter();
                break;
            case MSG_FILL_MOBILE:
                activity.gotoFillMobile();
                break;
            case MSG_EXIT:
                // Exit runs teardown on a worker thread. The finally block hides the dialog and
                // sends the local "com.exit.app" broadcast even when a teardown step threw, so the
                // exit still goes ahead.
                try {
                    activity.showProgressDialog(R.string.exiting, false);
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtil.stopBackgroundServices();
                                        // The current account is cleared only when one was set;
                                        // teardown then moves on to the IM connection,
                                        // notifications and the database in that order.
                                        if (activity.accountData != null) {
                                            activity.accountData.clearCurrAcc();
                                        }
                                        AppUtil.refreshImConnection();
                                        AppUtil.cancelNotifications();
                                        AppUtil.closeDatabase();
                                    } catch (Exception e) {
                                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                                    } finally {
                                        activity.hideProgressDialog();
                                        Intent it = new Intent();
                                        it.setAction("com.exit.app");
                                        AppUtil.sendLocalBroadcastWithContext(activity, it);
                                    }
                                }
                            }
                    ).start();
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
                break;
            case MSG_SHARE:
                // msg.obj has to be a ShareAction or the cast throws. Only a successful share
                // gives feedback; errors, cancels and starts are ignored. mShareAPI is reached
                // without an activity instance, so it is a static member.
                ShareAction action = (ShareAction) msg.obj;
                mShareAPI.doShare(activity, action, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        activity.toastToMessage(R.string.success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }
                });
                break;
            case MSG_LOGIN_RES_NULL:
                activity.toastToMessage(R.string.login_res_null);
                break;
            case MSG_SYNC_COMPLETE:
                activity.hideProgressDialog();
                break;
            case MSG_FILL_USERNAME_PASSWORD:
                activity.fillFromIntent();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Initialised during activity construction, which Android does on the main thread, so this
     * handler uses the main looper.
     */
    LoginHandler handler = new LoginHandler(this);

    /**
     * Result callback from UserAccountManager. "0" maps to MSG_ENTER_MAIN, "-1" to MSG_REGISTER,
     * "7" to MSG_FILL_MOBILE and "unknown" to MSG_LOGIN_RES_NULL. Anything else, null included,
     * maps to MSG_LOGIN_FAIL with msg as the toast text. Sending through the handler moves the
     * follow-up from the callback's thread onto the main thread.
     */
    @Override
    public void onLogined(String loginType, String msg, AccountData accountData) {
        Message message = Message.obtain();
        if ("0".equals(loginType)) {
            message.what = MSG_ENTER_MAIN;
        } else if ("-1".equals(loginType)) {
            message.what = MSG_REGISTER;
        } else if ("7".equals(loginType)) {
            message.what = MSG_FILL_MOBILE;
        } else if("unknown".equals(loginType)){
            message.what = MSG_LOGIN_RES_NULL;
        } else {
            message.what = MSG_LOGIN_FAIL;
            message.obj = msg;
        }
        handler.sendMessage(message);
    }

    /**
     * Opens the main page without the start-up work of startSyncAndEnter, forwards the same launch
     * extras, then closes the login screen.
     */
    protected void enterMain() {
        Intent intent = AppUtil.createMainIntent(this);
        copyExtrasFromIntent(intent);
        startActivity(intent);

        try {
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * 将启动参数传递给主界面
     */
    private void copyExtrasFromIntent(Intent intent) {
        // Only extras present on the login intent are copied, each read as a string; absent ones
        // stay unset on the target intent.
        if (getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag", getIntent().getStringExtra("menu_tag"));
        }
        if (getIntent().hasExtra("encryptInfo")) {
            intent.putExtra("encryptInfo", getIntent().getStringExtra("encryptInfo"));
        }
        if (getIntent().hasExtra("currUrl")) {
            intent.putExtra("currUrl", getIntent().getStringExtra("currUrl"));
        }
    }

    /**
     * The target activity's class name comes from AppUtil and is loaded by reflection. onClick
     * passes accountType "1" for password recovery and "0" for registration. An unknown class is
     * only logged, so the tap has no visible effect.
     */
    private void openAccountPage(String accountType) {
        String className = AppUtil.getSecondActivityName();
        try {
            Intent intent = new Intent(BaseLoginActivity.this,
                    Class.forName(className));
            intent.putExtra("type", accountType);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // OAuth result from the socialize library. Each platform gets its own login type code
        // (SINA "0", TENCENT "1", QQ "5", WEIXIN "6"), and its uid is saved to preferences and
        // then looked up on the server through checkThirdPartyAccount. A missing or empty uid, and
        // any other platform, leads to no action.
        if (platform == SHARE_MEDIA.SINA) {

            if (data != null &&
                    !TextUtils.isEmpty(data.get("uid"))) {
                CachePaths.thirdPartyLoginType = "0";
                MobclickAgent.onEvent(this, "login_type_sina");
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.SINA_LOGIN, null, null);
                // The uid is stored through a preference setter specific to each platform before
                // the server lookup starts.
                MyApplication.getInstance().appPreferences.setWeiboSinaId(data.get("uid"));
                checkThirdPartyAccount("0", data.get("uid"));
                onShareMediaAuthorized(platform);
            }
        } else if (platform == SHARE_MEDIA.TENCENT) {

            if (data != null &&
                    !TextUtils.isEmpty(data.get("uid"))) {
                CachePaths.thirdPartyLoginType = "1";
                MobclickAgent.onEvent(this, "login_type_qq");
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.TENCENT_LOGIN, null, null);
                MyApplication.getInstance().appPreferences.setWeiboTecentId(data.get("uid"));
                checkThirdPartyAccount("1",
                        data.get("uid"));
                onShareMediaAuthorized(platform);
            }
        } else if (platform == SHARE_MEDIA.QQ) {

            if (data != null &&
                    !TextUtils.isEmpty(data.get("uid"))) {
                CachePaths.thirdPartyLoginType = "5";
                MobclickAgent.onEvent(this, "login_type_qq");
                MyApplication.getInstance().appPreferences.setQqId(data.get("uid"));
                checkThirdPartyAccount("5", data.get("uid"));
            }
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            if (data != null &&
                    !TextUtils.isEmpty(data.get("uid"))) {
                CachePaths.thirdPartyLoginType = "6";
                MobclickAgent.onEvent(this, "login_type_wechat");
                MyApplication.getInstance().appPreferences.setWechatId(data.get("uid"));
                checkThirdPartyAccount("6",
                        data.get("uid"));
            }
        }
    }

    @Override
    public void onCheckContactsed(String toStatus, String canPet, String toId, String fromId) {

    }

    private void onShareMediaAuthorized(final SHARE_MEDIA platform) {

    }

    /**
     * Shows the throwable's message as a toast; the platform and the int argument are not used.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        toastToMessage(throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    @Override
    public void onClick(View v) {
        // Click handling for the whole screen, after the superclass's own handling. The
        // third-party icons require network access before OAuth starts with this activity as
        // listener, so results arrive in onComplete, onError or onCancel.
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.sinaIV) {
            if (ImUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                CachePaths.thirdPartyLoginType = "0";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.SINA, BaseLoginActivity.this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        }else if(id == R.id.qqIV) {
            if (ImUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                CachePaths.thirdPartyLoginType = "5";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.QQ, BaseLoginActivity.this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        }else if(id == R.id.wechatIV) {
            if (ImUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                CachePaths.thirdPartyLoginType = "6";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.WEIXIN, BaseLoginActivity.this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        }else if(id == R.id.coutryTV) {
            Intent intent3 = new Intent(BaseLoginActivity.this, CountryCodeActivity.class);
            // Request code 3018 is matched in onActivityResult to read the chosen country code.
            startActivityForResult(intent3, 3018);
        }
        else if(id == R.id.login_TV_Btn_findpwd) {
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.FIND_PASSWORD_CLICK, null, null);
                if (AppConfig2.useAccountPage) {
                    openAccountPage("1");
                } else {
                    // 现在进入忘记密码页面
                    Intent intent = new Intent(BaseLoginActivity.this, FindPasswordActivity.class);
                    startActivity(intent);
                }
            }
        else if(id == R.id.login_TV_Btn_login) {
                // With dynamic server address fetching on, login is refused unless the app's
                // package name equals the one given or the address fetch succeeded. Any exception
                // in this check is swallowed and login goes ahead.
                if (AppConfig2.fetchServerAddress) {
                    try {
                        if (!"com.ralreno.rhtx".equals(AppUtil.getPackageNameOrEmpty(BaseLoginActivity.this))
                                && !MyApplication.getInstance().appPreferences.isNetUrlGetSuccess()) {
                            toastToMessage(R.string.get_server_address_fail);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // Phone mode reads the spinner value and work-number mode the work name field;
                // both use the same password field.
                if (isPhoneMode) {
                    validateAndLogin(usernameSpinner.getValue(),
                            passwordEdit.getText().toString());
                } else {
                    validateAndLogin(workNameEdit.getText().toString(),
                            passwordEdit.getText().toString());
                }

            }
        else if(id == R.id.login_Btn_register) {
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER_CLICK, null, null);
                MobclickAgent.onEvent(BaseLoginActivity.this, "oncon_register_click");
                // 注册
                if (AppConfig2.useAccountPage) {
                    openAccountPage("0");
                } else {
                    // 跳转到注册页面：验证码发往账号栏中的手机号
                    if (StringUtils.isEmpty(usernameSpinner.getValue())) {
                        toastToMessage(getString(R.string.please_enter) + getString(R.string.username_or_mobile));
                        return;
                    }
                    Intent intentReg = new Intent(BaseLoginActivity.this, RegisterActivity2.class);
                    intentReg.putExtra("coutryCode", countryCodeView == null ? AppConfig2.defaultCountryCode
                            : countryCodeView.getText().toString());
                    intentReg.putExtra("mobile", usernameSpinner.getValue().trim());
                    startActivity(intentReg);
                }
            }
        else if(id == R.id.login_ET_password_del) {
                // Emptying the field would also hide the icon through its TextWatcher; the icon is
                // hidden directly here as well.
                passwordEdit.setText("");
                passwordDelView.setVisibility(View.GONE);
            }
        else if(id == R.id.login_workName_del) {
                workNameEdit.setText("");
                workNameDelView.setVisibility(View.GONE);
            }

    }
    // 数据验证并登录
    protected void validateAndLogin(String username, String password) {
        // Validates input, fills the AccountData singleton and starts login. A null, empty or
        // whitespace-only username or password shows a prompt naming the missing field and stops;
        // the username prompt depends on the mode.
        AnalyticsAgent.logImportant(this.getApplicationContext(), AppConstants.LOGIN_CLICK,
                null);
        if (StringUtils.isEmpty(username)
                || username.trim().length() == 0) {
            if (isPhoneMode) {
                toastToMessage(getString(R.string.please_enter)
                        + getString(R.string.username_or_mobile));
            } else {
                toastToMessage(getString(R.string.please_enter)
                        + getString(R.string.work_number));
            }
        } else if (StringUtils.isEmpty(password)
                || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter)
                    + getString(R.string.password));
        } else {
            accountData = AccountData.getInstance();
            accountData.clearCurrAcc();
            // Phone mode stores login type "0" with the name as username. Work-number mode stores
            // "1" with the name as work name, which is what loadAccounts later filters on.
            if (isPhoneMode) {
                accountData.setLoginType("0");
                accountData.setUsername(username);
            } else {
                accountData.setLoginType("1");
                accountData.setWorkName(username);
            }
            // 密码加密
            try {
                // The UTF-8 bytes of the password are hashed and stored as hex. Each of the two
                // branches below then overwrites this value with the encrypted or plain password
                // before login is called.
                accountData
                        .setPassword(BytesCodec.toHex(BytesCodec.hash(password
                                .getBytes("UTF-8"))));

                // The national number is the displayed country code with "+" replaced by "00":
                // "+44" becomes "0044". Text without a leading "+" leaves it null. "0086" is used
                // when there is no picker, and in every work-number login.
                if (isPhoneMode) {
                    if (null != countryCodeView) {
                        String countryText = countryCodeView.getText()
                                .toString();
                        String nationalNumber = null;
                        if (countryText.startsWith("+")) {
                            nationalNumber = countryText.replace("+", "00");
                        }
                        accountData.setNationalNumber(nationalNumber);
                    } else {
                        accountData.setNationalNumber("0086");
                    }
                } else {
                    accountData.setNationalNumber("0086");
                }

            } catch (UnsupportedEncodingException e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            // 密码AES加密后Base64编码
            if (AppConfig2.passwordEncryptEnabled && AppConfig2.aesPasswordEnabled) {
                byte[] encryptType2 = CryptoUtil.encrypt(
                        password,
                        AppConfig2.passwordKey, "");
                String encryptType2Base64 = new String(
                        android.util.Base64.encode(encryptType2,
                                Base64.NO_WRAP));
                accountData.setPassword(encryptType2Base64);
                ((UserAccountManager) presenter)
                        .login(accountData, true,
                                30 * 1000, "aesbase64");
            } else {
                accountData.setPassword(password);
                ((UserAccountManager) presenter)
                        .login(accountData, true,
                                30 * 1000, "");
            }
        }
    }

}
