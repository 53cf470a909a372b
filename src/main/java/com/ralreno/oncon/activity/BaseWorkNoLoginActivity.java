/*
 * Logs a user in with a work number and password, then starts the background work and opens the
 * main screen. A tap on the login button runs login, which checks both fields, fills the shared
 * AccountData and asks the UserAccountManager presenter to start the login. The presenter answers
 * through onLogined, which turns the result code into a Message for LoginHandler; handleMessage
 * then either opens the main page or shows an error toast. initPresenter must run before
 * bindListeners, because bindListeners casts the presenter and registers this activity as its
 * callback.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import unnamed.StringUtils;

/**
 * Work-number login screen. Subclasses supply the layout and call initViews, initPresenter and
 * bindListeners in that order; bindListeners casts the presenter to UserAccountManager.
 */
public class BaseWorkNoLoginActivity  extends BaseActivity implements UserAccountManager.LoginCallback{

	protected View workNoLine;
	protected EditText workNoEditText;
	protected View passwordLine;
	protected EditText passwordEditText;
	protected TextView loginButton;

	/**
	 * Typed as AppCenterBase but used only as a UserAccountManager: initPresenter creates it, and
	 * login and bindListeners cast it.
	 */
	protected AppCenterBase presenter;
	protected AccountData accountData;

	 /**
	  * Keeps the activity only weakly, so a login reply that arrives after the screen is gone is
	  * dropped instead of keeping the activity alive.
	  */
	 LoginHandler handler = new LoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initViews() {
		workNoEditText = (EditText) findViewById(R.id.workno_et);
		passwordEditText = (EditText) findViewById(R.id.workno_pwd_et);
		loginButton = (TextView) findViewById(R.id.login_btn);
		workNoLine=findViewById(R.id.workno_line);
		passwordLine = findViewById(R.id.workno_pwd_line);
	}
	
	protected void initPresenter(){
		presenter = new UserAccountManager(this);
	}

	protected void bindListeners() {
		((UserAccountManager)presenter).setLoginCallback(this);
		// Switches the underline drawable between its highlighted and normal look as the field
		// gains and loses focus; the password field below does the same with its own line.
		workNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					workNoLine.setBackgroundResource(R.drawable.workno_line_h);
				} else {
					workNoLine.setBackgroundResource(R.drawable.workno_line_n);
				}
			}
		});
		
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					passwordLine.setBackgroundResource(R.drawable.workno_line_h);
				} else {
					passwordLine.setBackgroundResource(R.drawable.workno_line_n);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.login_btn) {
			login(workNoEditText.getText().toString(),
					passwordEditText.getText().toString());
		} else if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	private void login(String workno, String pwd) {
		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_WORKNO_LOGIN, null, null);
		// Checking stops at the first empty field, so at most one toast is shown. A value of
		// spaces only counts as empty because it is trimmed before its length is checked.
		if (StringUtils.isEmpty(workno)
				|| workno.trim().length() == 0) {
			toastToMessage(this.getString(R.string.please_enter)+this.getString(R.string.work_number));
			return;
		}

		if (StringUtils.isEmpty(pwd)
				|| pwd.trim().length() == 0) {
			toastToMessage(this.getString(R.string.please_enter)+this.getString(R.string.password));
			return;
		}
		// The shared account is cleared before the new values are set, so no field from an earlier
		// account carries into this login.
		accountData = AccountData.getInstance();
		accountData.clearCurrAcc();
		accountData.setLoginType("1");//工号登录
		accountData.setUsername(workno);
		try {
			accountData.setPassword(BytesCodec.encodeToString(BytesCodec
					.encode(pwd.getBytes("UTF-8"))));
			accountData.setNationalNumber("0086");
		} catch (UnsupportedEncodingException e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		accountData.setPassword(pwd);
		((UserAccountManager)presenter).startLogin(accountData,true,30000,"");

	}
	 
	@Override
	public void onLogined(String code,String message,AccountData accountData){
		// Maps the result code to a message: "0" gives what 3 and "-1" gives what 5. Any other
		// code gives what 1, with the server message as obj so the toast can show it.
		Message msg = Message.obtain();
		if ("0".equals(code)) {
			msg.what = 3;
		} else if("-1".equals(code)) {
			msg.what = 5;
		}
		else {
			msg.what = 1;
			msg.obj = message;
		}
		handler.sendMessage(msg);
	}
	


	static class LoginHandler extends Handler {
		WeakReference<BaseWorkNoLoginActivity> activityRef;
		LoginHandler(BaseWorkNoLoginActivity activity){
			activityRef = new WeakReference<BaseWorkNoLoginActivity>(activity);
		}
		public void handleMessage(Message msg) {
			BaseWorkNoLoginActivity activity = activityRef.get();
			// A null referent means the activity is already collected, so the message is ignored.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				String errorText = (String) msg.obj;
				// An empty server message is replaced by the words for login and fail, joined by a
				// space.
				if (StringUtils.isEmpty(errorText)) {
					errorText = activity.getString(R.string.login) +" "+ activity.getString(R.string.fail);
				}
				activity.toastToMessage(errorText);
				break;
			case 3:{
				activity.enterMainPage();
			}
				break;
			case 5:{
				activity.enterMainPage();
				break;
			}
			default:
				break;
			}
		}

	}
	 
    /**
     * Stops the running service first, makes sure of the IM login and starts the background task,
     * then opens the main screen and closes this one. Each optional step is caught in its own
     * block, so a failure there never blocks the jump to the main screen.
     */
    private void enterMainPage() {
		AppUtil.stopMyService(this);// 如果已经登录过 先结束服务
		AppUtil.ensureImLogin();
		AppUtil.startBackgroundTask();// 启动后台任务
		// The contact-sync flag is stored per user: its key is the username followed by
		// "_sync_personalcontact", so user 1001 reads "1001_sync_personalcontact".
		try {
			// 需要时加载手机通讯录
			if (MyApplication.getInstance().appPreferences
					.getBoolean(AccountData.getInstance().getUsername()
							+ "_sync_personalcontact")) {
				 AppUtil.syncPersonalContacts();
			}

			Intent rintent = new Intent(
					MyApplication.getInstance(),
					NewRecommendAttentionService.class);
			startService(rintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 绑定了手机号时启动同步服务
		try{
			// The sync service starts only when a bound phone number is present and the last time
			// is exactly the string "0".
			if(!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())&&
					"0".equals(AccountData.getInstance().getLasttime()))
			     AppUtil.startSynService();
		}catch(Exception e){
		
		}

		Intent i=AppUtil.createMainIntent(BaseWorkNoLoginActivity.this);
		startActivity(i);
		try{
			finish();
		}catch(Exception e){

		}
	}
	@Override
	public void onCheckContactsed(String uuid,String requestCode,String requestContent,String requestBody){
		
		
	}
}
