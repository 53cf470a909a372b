/*
 * Finishes a login by collecting a mobile number; the work name and password arrive as intent
 * extras. It fills the shared AccountData and hands it to UserAccountManager. On success it syncs
 * data on a worker thread and then opens the main screen. onCreate creates the presenter before
 * attachPresenter sets this activity as its callback, so that order must hold. onLogined only
 * posts a message, and LoginHandler turns codes 1 and 2 into syncDataAndEnter, 3 into a toast and
 * 4 into hiding the progress dialog.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.BytesCodec;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * 描述：填写手机号
 */
public class FillMobileActivity extends BaseActivity implements UserAccountManager.LoginCallback {
	public AppCenterBase presenter;
	EditText mobileEditText;
	TextView countryCodeView;

	protected AccountData accountData;
	/**
	 * Created while the activity is constructed, so it is bound to that thread; messages from
	 * onLogined and from the sync thread are handled there.
	 */
	private LoginHandler handler = new LoginHandler(this);

	static class LoginHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep a finished activity reachable.
		 */
		WeakReference<FillMobileActivity> activityRef;

		LoginHandler(FillMobileActivity activity) {
			this.activityRef = new WeakReference<FillMobileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FillMobileActivity activity = activityRef.get();
			switch (msg.what) {
			case 1: {
				// 登录成功
				activity.syncDataAndEnter();
				break;
			}
			case 2: {
				activity.syncDataAndEnter();
				break;
			}
			// msg.obj carries the message passed to onLogined; when it is empty, the login and
			// fail strings joined by a space are shown instead.
			case 3: {
				// 登录失败
				String message = (String) msg.obj;
				if (StringUtils.isEmpty(message)) {
					message = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
				}
				activity.toastToMessage(message);
				break;
			}
			case 4:
				activity.hideProgressDialog();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPresenter();
		initLayout();
		initViews();
		initExtras();
		attachPresenter();
	}

	public void initLayout() {
		setContentView(R.layout.activity_fill_mobile);
	}

	public void initExtras() {

	}

	public void initPresenter() {
		presenter = new UserAccountManager(this);
	}

	public void initViews() {
		mobileEditText = findViewById(R.id.mobile_ET);
		countryCodeView = findViewById(R.id.coutry_TV);
	}

	/**
	 * The cast means this only works while initPresenter creates a UserAccountManager; without
	 * this call the manager has no callback to report the login result to.
	 */
	public void attachPresenter() {
		((UserAccountManager) presenter).setCallback(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3018 must match the request code used when onClick opens CountryCodeActivity; the shown
		// code is replaced only when the result carries key_country_code.
		if (requestCode == 3018 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("key_country_code")) {
				countryCodeView.setText(bundle.getString("key_country_code"));
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.common_title_TV_left) {
			finish();
		} else if (viewId == R.id.next) {
			// Work name and password come from the launching intent; only the mobile number is
			// typed on this screen, and it is not validated here.
			if (getIntent() != null) {
				String workName = getIntent().getStringExtra("workName");
				String psw = getIntent().getStringExtra("password");
				String mobile = mobileEditText.getText().toString();
				doLogin(workName, psw, mobile);
			}
		} else if (viewId == R.id.coutry_TV) {
			Intent intent = new Intent(FillMobileActivity.this, CountryCodeActivity.class);
			startActivityForResult(intent, 3018);
		}
	}

	private void doLogin(String workName, String psw, String mobile) {
		AnalyticsAgent.logImportant(this.getApplicationContext(), AppConstants.EVENT_LOGIN, null);
		// A value made only of spaces fails the trim check just like null or empty, so "   " is
		// rejected with the same prompt.
		if (StringUtils.isEmpty(workName) || workName.trim().length() == 0) {
			toastToMessage(getString(R.string.please_enter) + getString(R.string.work_number));
			return;
		}
		if (StringUtils.isEmpty(psw) || psw.trim().length() == 0) {
			toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
			return;
		}
		// clearCurrAcc runs before the setters, so no field from a previously stored account leaks
		// into this login.
		accountData = AccountData.getInstance();
		accountData.clearCurrAcc();
		accountData.setLoginType("1");
		accountData.setWorkName(workName);
		accountData.setUsername(mobile);// 手机号
		try {
			accountData.setPassword(BytesCodec.asString(BytesCodec.encode(psw.getBytes("UTF-8"))));
			// Any plus becomes 00, so a picked "+86" is stored as "0086".
			accountData.setNationalNumber(countryCodeView.getText().toString().trim().replace("+", "00"));// 国家代码
		} catch (UnsupportedEncodingException e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		accountData.setPassword(psw);
		((UserAccountManager) presenter).login(accountData, true, 30000, "");// 登录
	}

	/**
	 * Maps the string code to a handler message: "0" gives 1, "-1" gives 2, and any other code,
	 * including null, gives 3 with the message attached.
	 */
	@Override
	public void onLogined(String errorCode, String message, AccountData accountData) {
		Message msg = Message.obtain();
		if ("0".equals(errorCode)) {
			msg.what = 1;
		} else if ("-1".equals(errorCode)) {
			msg.what = 2;
		} else {
			msg.what = 3;
			msg.obj = message;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Shows a non-cancelable progress dialog, then runs the steps on a new thread in order: stop
	 * service, IM login, group sync, background task, optional contact sync and sync service.
	 * Exceptions in the two guarded blocks are swallowed, so the main screen still opens.
	 */
	private void syncDataAndEnter() {
		AppUtil.refreshSettings();
		showProgressDialog(R.string.prepare_data, false);
		new Thread(new Runnable() {
			public void run() {
				AppUtil.stopMyService(FillMobileActivity.this);
				AppUtil.ensureImLogin();
				AppUtil.syncGroups();
				AppUtil.startBackgroundTask();
				try {
					// The preference key is the current username plus "_sync_personalcontact", so
					// the choice is kept per account.
					if (MyApplication
							.getInstance()
							.appPreferences
							.getBoolean(AccountData.getInstance().getUsername() + "_sync_personalcontact")) {
						AppUtil.syncPersonalContacts();
					}
					Intent intent = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
					startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// A bound phone number with lasttime "0" starts the plain sync. A bound number
					// with any other lasttime uses the alerts variant with both flags false. No
					// bound number starts neither.
					if (!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())
							&& "0".equals(AccountData.getInstance().getLasttime())) {
						AppUtil.startSynService();
					} else if (!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
						AppUtil.startSynServiceWithAlerts(false, false);
					}

				} catch (Exception e) {

				}
				Intent intent = AppUtil.createMainIntent(FillMobileActivity.this);
				startActivity(intent);
				try {
					// Message 4 hides the progress dialog on the handler's thread before this
					// activity finishes.
					handler.obtainMessage(4).sendToTarget();
					finish();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.setAppVersion(AppConstants.APP_VERSION);
		AnalyticsAgent.logEventCode(this.getApplicationContext(), AppConstants.EVENT_PAGE_RESUME, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.logEventCode(this.getApplicationContext(), AppConstants.EVENT_PAGE_PAUSE, null, null);
	}

	@Override
	public void onCheckContactsed(String contactsNum, String contactsEnterpriseNum, String contactsAllNum,
			String contactsModifyTime) {

	}
}
