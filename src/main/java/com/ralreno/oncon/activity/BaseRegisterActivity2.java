/*
 * Drives the verification-code step of sign-up, password recovery, mobile change and third-party
 * binding, using the dialable number that loadIntentData builds from the intent. onClick sends the
 * typed code down one of four request paths, chosen by the isChangeMobile, isFind and thirdParty
 * flags. Request and login callbacks are turned into numbered Messages for LoginMessageHandler,
 * which toasts, logs in or navigates. A successful registration stores the returned password in
 * the shared AccountData and calls loginAccount, whose answer comes back through onLogined to the
 * same handler. initPresenter must run before attachView or any submit path, and initViews before
 * loadIntentData, which writes to mobileView.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.AccountFetchContract;
import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.AsyncRequester;
import unnamed.ImManager;
import unnamed.MobileAccountRequester;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class BaseRegisterActivity2 extends BaseActivity implements UserAccountManager.LoginCallback {

	/**
	 * Points at the AccountData singleton once saveAccountAndLogin has run; null before that.
	 */
	protected AccountData accountData;
	protected EditText checkCodeEdit, passwordEdit;
	protected TextView mobileView, resendView;
	protected TextView resendMemoView, safeMemoView;
	protected LinearLayout oneKeyLayout;
	protected LinearLayout extraLayout;
	protected View extraView;
	protected AlertDialog reloginDialog;

	protected String mobile;// 手机号
	protected String fullMobile;
	protected String countryCode;
	protected String countryCodePrefix;
	protected String password;
	protected String sipPassword;
	protected String imPassword;

	/**
	 * Read by the handler after login: true goes to the main screen, false opens the next
	 * registration screen; the registration and one-key paths both set it to false.
	 */
	protected boolean autoLogin = false; // 登录成功后，自动进入主页
	protected boolean registeredFlag = false;// 已注册
	protected boolean isFind = false; // 找回密码
	protected boolean isChangeMobile = false;// 更换手机号
	protected boolean thirdParty = false; // 第三方绑定
	protected boolean loginInProgress = false;

	public AppCenterBase presenter;

	/**
	 * Holds only a weak reference to this activity, so queued messages do not keep a finished
	 * activity alive.
	 */
	protected LoginMessageHandler handler = new LoginMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			isFind = getIntent().getBooleanExtra("isfind", false);
			thirdParty = getIntent().getBooleanExtra("third_party", false);
		}
		loginInProgress = false;
	}

	/**
	 * Maps message codes to UI actions on the thread whose Looper created it: 1 is login failure,
	 * 3 and 5 are login outcomes, 6 and 7 are one-key failures, 9 is the registration result, and
	 * 11 to 16 are mobile-change results. Any exception, such as a failed cast or a missing JSON
	 * field, is logged and swallowed.
	 */
	public static class LoginMessageHandler extends Handler {

		WeakReference<BaseRegisterActivity2> activityRef;

		protected LoginMessageHandler(BaseRegisterActivity2 activity) {
			activityRef = new WeakReference<BaseRegisterActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {

				BaseRegisterActivity2 activity = activityRef.get();
				String info = null;
				switch (msg.what) {
					case 1:
						info = (String) msg.obj;
						// onLogined puts the server message here; an empty one is replaced by the
						// localized "login" plus "fail" text.
						if (StringUtils.isEmpty(info)) {
							info = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
						}
						activity.toastToMessage(info);
						break;
					case 3:
						// Only case 9 sets registeredFlag, so the first-registration preference is
						// written only after a new registration, not after a recovery login.
						if (activity.registeredFlag) {
							MyApplication.getInstance().appPreferences.setFirstReg(true);
						}
						if (activity.autoLogin) {
							activity.goToMainScreen();
						} else {
							activity.openChangeMobile();
						}
						break;
					case 5:
						if (activity.autoLogin) {
							activity.goToMainScreen();
						} else {
							activity.openChangeMobile();
						}
						break;
					case 6:
						activity.toastToMessage(activity.getString(R.string.one_login_socket_exception));
						break;
					case 7:
						activity.toastToMessage(activity.getString(R.string.onekey_register_fail));
						break;
					case 9:
						ServiceResult result1 = (ServiceResult) msg.obj;
						// Codes "0" and "5" are handled the same way, except that only "0" logs
						// the important success event. Both read "password" from the data object
						// and log in with autoLogin false, so the handler later opens the next
						// registration screen.
						if ("0".equals(result1.getCode())) {
							AnalyticsAgent.logImportant(activity, AppConstants.REGISTER_SUCCESS_EVENT, null);
							JSONObject jsonData = (JSONObject) result1.getData();
							activity.password = jsonData.getString("password");
							MobclickAgent.onEvent(activity, "oncon_register_regist");
							activity.autoLogin = false;
							activity.registeredFlag = true;
							activity.saveAccountAndLogin();
						} else if ("5".equals(result1.getCode())) {
							JSONObject jsonData = (JSONObject) result1.getData();
							activity.password = jsonData.getString("password");
							MobclickAgent.onEvent(activity, "oncon_register_regist");
							activity.autoLogin = false;
							activity.registeredFlag = true;
							activity.saveAccountAndLogin();
						} else {
							activity.toastToMessage(R.string.fail);
						}
						break;

					// Mobile-change codes "01" and "02" show the server message and then the
					// dialog offering a fresh login.
					case 11:
						activity.hideProgressDialog();
						activity.toastToMessage(((ServiceResult) msg.obj).getMessage());
						activity.reloginDialog.show();
						break;
					case 12:
						activity.hideProgressDialog();
						result1 = (ServiceResult) msg.obj;
						activity.toastToMessage(R.string.fail);
						break;
					// Codes "2" through "5" from updateMobile map to these four cases, which only
					// show the server's message.
					case 13:
					case 14:
					case 15:
					case 16:
						activity.hideProgressDialog();
						activity.toastToMessage(((ServiceResult) msg.obj).getMessage());
						break;

					default:
						break;
				}

			} catch (Exception e) {
				AnalyticsAgent.logException(activityRef.get(), e);
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
		}
	}

	/**
	 * Must run before attachView, since attachView and the login paths cast presenter to
	 * UserAccountManager.
	 */
	public void initPresenter() {
		presenter = new UserAccountManager(this);
	}

	public void initViews() {
		mobileView = (TextView) findViewById(R.id.mobile_TV);
		checkCodeEdit = (EditText) findViewById(R.id.check_code_ET);
		resendView = (TextView) findViewById(R.id.resendTV);
		resendMemoView = (TextView) findViewById(R.id.resend_memo);
		oneKeyLayout = (LinearLayout) findViewById(R.id.onekey_register_ll);
		safeMemoView = (TextView) findViewById(R.id.safe_memo);
		safeMemoView.setText(getString(R.string.comfirm_user_id, getString(R.string.app_name)));
		// Its confirm button signs the user out on a worker thread and then returns to the
		// launcher screen.
		reloginDialog = new AlertDialog.Builder(this).setMessage(R.string.relogin_yx)
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						try {
							showProgressDialog(R.string.exiting, false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										AppUtil.stopBackgroundServices();
										MyApplication.getInstance().appPreferences.setLoginStatus("0");
										AppUtil.refreshImConnection();
										AppUtil.cancelNotifications();
										AccountData.getInstance().clearCurrAcc();
										AccountData.getInstance().clearLastAcc();
										ImManager.destroy();
										removeWeiboAuthors();
									} catch (Exception e) {
										Log.e(AppConfig2.logTag, e.getMessage(), e);
									} finally {
										hideProgressDialog();
										Intent intent = AppUtil.createLauncherIntent(BaseRegisterActivity2.this);
										BaseRegisterActivity2.this.startActivity(intent);
									}
								}
							}).start();
						} catch (Exception e) {
							Log.e(AppConfig2.logTag, e.getMessage(), e);
						}
					}
				}).create();
	}

	public void attachView() {
		((UserAccountManager) presenter).setLoginCallback(this);
	}

	public void loadIntentData() {
		// The "coutryCode" extra must be present, since the replace call below dereferences it.
		countryCode = getIntent().getStringExtra("coutryCode");
		mobile = getIntent().getStringExtra("mobile");
		isChangeMobile = getIntent().getBooleanExtra("isChangeMobile", false);
		mobileView.setText(countryCode + " " + mobile);
		// "+86" becomes "0086", so a Chinese number stays bare; "+1" with 5550100 becomes
		// "0015550100".
		countryCodePrefix = countryCode.replace("+", "00");
		fullMobile = "0086".equals(countryCodePrefix) ? mobile : countryCodePrefix + mobile;
	}

	@Override
	public void onClick(View view) {

		super.onClick(view);
		int viewID = view.getId();

		if (viewID == R.id.common_title_TV_left) {// 左侧标题栏按钮：返回
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.BACK_CLICK, null, null);
			closeActivity();
		} else if (viewID == R.id.confirm) {// 提交验证码
			AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.CONFIRM_CLICK, null, null);
			submitVerifyCode();
		} else if (viewID == R.id.resend) {

		} else if (viewID == R.id.onekey_register) {
			// Cleared before the one-key request, so later login handling in the handler takes the
			// openChangeMobile branch.
			autoLogin = false;
			((UserAccountManager) presenter).oneKeyLogin(AccountData.getInstance(), true, thirdParty,
					new OnRegisterResultListener() {
						@Override
						public void onResult(String code, String resultMessage, AccountData accountData) {
							Message m = Message.obtain();
							// Code "1" maps to the register-failure toast and "-2" to the
							// socket-error toast; any other code leaves what at 0, which the
							// handler ignores.
							if ("1".equals(code)) {
								m.what = 7;
							} else if ("-2".equals(code)) {
								m.what = 6;
								m.obj = resultMessage;
							}
							handler.sendMessage(m);
						}
					});
		}

	}

	/**
	 * An empty trimmed code only shows a toast. Otherwise the first true flag among
	 * isChangeMobile, isFind and thirdParty picks the request, and plain registration is the
	 * fallback.
	 */
	private void submitVerifyCode() {
		final String code = checkCodeEdit.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			toastToMessage(R.string.please_enter_verifycode);
		} else {
			if (isChangeMobile) {
				verifyChangeMobile(code, passwordEdit.getText().toString());
			} else if (isFind) {
				((UserAccountManager) presenter).verifyRegisterCode(countryCodePrefix + mobile, code, isFind);
			} else if (thirdParty) {
				new AsyncRequester(BaseRegisterActivity2.this, new AsyncRequester.FinishCallback() {

					@Override
					public void finish(ServiceResult srcData) {
						// Looper.prepare gives this callback's thread a message queue so the
						// toasts below can run on it; Looper.loop at the end keeps that queue
						// running.
						Looper.prepare();
						if (srcData != null) {
							String returnCode = srcData.getCode();
							if ("0".equals(returnCode)) {
								AnalyticsAgent.logEventCode(getApplicationContext(),
										AppConstants.REGISTER_SUCCESS, null, null);

								JSONObject jsonData = (JSONObject) srcData.getData();
								try {
									// Only a "0" result carrying "pwd" logs in. Codes "1" and "2"
									// show binding errors, and a null result or any other code
									// does nothing.
									if (jsonData.getString("pwd") != null) {
										password = jsonData.getString("pwd");
										saveAccountAndLogin();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if ("1".equals(returnCode)) {// 该手机号已被绑定
								toastToMessage(R.string.weibo_bind_fail);
							} else if ("2".equals(returnCode)) {
								toastToMessage(R.string.mobile_bindandupdate_2);
							}
						}
						Looper.loop();
					}
				}).queryWithUserType(fullMobile, code);
			} else {
				// The result goes unchanged into handler message 9, which checks its code there.
				new MobileAccountRequester(this, new AccountFetchContract.AccountFetchCallback() {
					@Override
					public void onResult(ServiceResult serviceResult) {
						handler.obtainMessage(9, serviceResult).sendToTarget();
					}
				}).registerMobile(fullMobile, code);
			}
		}
	}

	/**
	 * Calls updateMobile on a new thread, with the bound phone as the old number and
	 * countryCodePrefix + mobile as the new one. The progress dialog stays up until the handler
	 * hides it in cases 11 to 16.
	 */
	private void verifyChangeMobile(final String code, final String password) {
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable() {// 联网之后的操作
					@Override
					public void run() {
						ServiceResult result = new OnconServiceClient(BaseRegisterActivity2.this)
								.updateMobile(AccountData.getInstance().getBindphonenumber(), countryCodePrefix
										+ mobile, code, countryCodePrefix, password);
						// "01" and "02" both become 11, "2" to "5" become 13 to 16, and anything
						// else becomes 12.
						if ("01".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 11;
							handler.sendMessage(m);
						} else if ("02".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 11;
							handler.sendMessage(m);
						} else if ("2".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 13;
							handler.sendMessage(m);
						} else if ("3".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 14;
							handler.sendMessage(m);
						} else if ("4".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 15;
							handler.sendMessage(m);
						} else if ("5".equals(result.getCode())) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 16;
							handler.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 12;
							handler.sendMessage(m);
						}
					}
				}).start();
	}

	/**
	 * Rebuilds the current AccountData from a cleared state with login type "0", fullMobile as
	 * user name and the password from the server reply; loginAccount answers through onLogined.
	 */
	private void saveAccountAndLogin() {
		accountData = AccountData.getInstance();
		accountData.clearCurrAcc();
		accountData.setLoginType("0");
		accountData.setUsername(fullMobile);
		accountData.setPassword(password);
		accountData.setIMPassword(imPassword);
		accountData.setSIPPassword(sipPassword);
		((UserAccountManager) presenter).loginAccount(accountData, autoLogin, 30000, "", true);
	}

	/**
	 * Starts IM login and background work before opening the main screen; finishing removes this
	 * step from the back stack.
	 */
	private void goToMainScreen() {
		AppUtil.ensureImLogin();
		AppUtil.startBackgroundTask();
		startActivity(AppUtil.createMainIntent(this));
		this.finish();
	}

	/**
	 * Opens the class named by MyApplication.register3ClassName, passing fullMobile as
	 * "needChangemobile", while this activity stays open. If that class cannot be found, only a
	 * stack trace is printed.
	 */
	private void openChangeMobile() {
		try {
			Intent i = new Intent(BaseRegisterActivity2.this, Class.forName(MyApplication.register3ClassName));
			i.putExtra("needChangemobile", fullMobile);
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogined(String code, String resultMessage, AccountData accountData) {
		Message m = Message.obtain();
		if ("0".equals(code)) {
			m.what = 3;
		} else if ("-1".equals(code)) {
			m.what = 5;
		} else {
			m.what = 1;
			m.obj = resultMessage;
		}
		handler.sendMessage(m);
	}

	@Override
	public void onCheckContactsed(String status, String info, String managerversion, String contactversion) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing the back key keeps the user on this step; the title bar's left button leaves
		// through closeActivity instead.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.setAppVersion(AppConstants.PAGE_RESUME);
		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.ON_RESUME_EVENT, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.ON_PAUSE_EVENT, null, null);
	}

	/**
	 * 一键注册回调
	 */
	public interface OnRegisterResultListener {
		/**
		 * onClick acts only on code "1" and code "-2"; resultMessage is shown only for "-2".
		 */
		public void onResult(String code, String resultMessage, AccountData accountData);
	}

}
