/*
 * Starts password recovery by requesting a verification code for the entered mobile number. When
 * the answer's code is "0", it opens the page named by MyApplication.findpwd2ClassName, passing
 * the country code and number. onClick builds the number and sends it through
 * MobileAccountRequester, whose callback posts the ServiceResult to ResultHandler. The handler
 * then launches the next step or toasts the server message. The country picker result arrives in
 * onActivityResult under request code 3018.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.MobileAccountRequester;
import unnamed.AccountFetchContract;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 描述：找回密码页面
 */
public class FindPasswordActivity extends BaseActivity {
	public AppCenterBase presenter;
	EditText mobileEditText;
	TextView countryCodeView;
	/**
	 * Created while the activity is constructed, so requester results posted from the callback are
	 * handled on that thread.
	 */
	private ResultHandler handler = new ResultHandler(this);

	static class ResultHandler extends Handler {
		/**
		 * Held weakly so that a pending result does not keep a closed page reachable.
		 */
		WeakReference<FindPasswordActivity> activityRef;

		ResultHandler(FindPasswordActivity intentActivity) {
			this.activityRef = new WeakReference<FindPasswordActivity>(intentActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindPasswordActivity activity = activityRef.get();
			if (msg.what == 1) {
				ServiceResult result = (ServiceResult) msg.obj;
				if ("0".equals(result.getCode())) {
					try {
						// The views are read again when the result arrives, and here the country
						// code keeps its plus sign, unlike the number that was sent.
						String coutryCode = activity.countryCodeView.getText().toString().trim();
						String mobileString = activity.mobileEditText.getText().toString().trim();
						// The next page is resolved by class name at runtime; if the class is
						// missing or starting it throws, the catch shows a toast instead.
						Intent intent = new Intent(activity, Class.forName(MyApplication.findpwd2ClassName));
						intent.putExtra("coutryCode", coutryCode);
						intent.putExtra("mobile", mobileString);
						intent.putExtra("isfind", true);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, "找不到页面", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any code other than "0" shows the message from the ServiceResult.
					activity.toastToMessage(result.getMessage());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPresenter();
		initLayout();
		initViews();
		loadData();
		setupListeners();
	}

	public void initLayout() {
		setContentView(R.layout.findpwd);
	}

	public void setupListeners() {

	}

	public void loadData() {

	}

	public void initPresenter() {
		presenter = new UserAccountManager(this);
	}

	public void initViews() {
		mobileEditText = (EditText) findViewById(R.id.mobile_ET);
		countryCodeView = findViewById(R.id.coutry_TV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
			AnalyticsAgent.logEventCode(this.getApplicationContext(), AppConstants.EVENT_FIND_PASSWORD_NEXT, null, null);
			String mobileString = mobileEditText.getText().toString().trim();
			// Only emptiness after trimming is checked; the number's format is not checked here.
			if (StringUtils.isEmpty(mobileString)) {
				toastToMessage(R.string.find_pwd_numberempty);
			} else {
				String coutryCode = countryCodeView.getText().toString().trim();
				// "+86" becomes "0086", the form compared against just below.
				coutryCode = coutryCode.replace("+", "00");
				// A new requester per click; its result is routed through the handler rather than
				// touching views from the callback.
				MobileAccountRequester fetcher = new MobileAccountRequester(this, new AccountFetchContract.AccountFetchCallback() {
					@Override
					public void onResult(ServiceResult result) {
						handler.obtainMessage(1, result).sendToTarget();
					}
				});
				// For 0086 the bare number is sent; any other code is prefixed, so "0044" with
				// "7700" gives "00447700".
				String number = coutryCode.equals("0086") ? mobileString : coutryCode + mobileString;
				fetcher.sendVerifyCode(number);
			}
		} else if (viewId == R.id.coutry_TV) {
			Intent intent = new Intent(FindPasswordActivity.this, CountryCodeActivity.class);
			startActivityForResult(intent, 3018);
		}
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

}
