/*
 * Shows a licence page from the app assets, with an agree checkbox that enables the next button.
 * The page is chosen by the locale's country: "CN" gets one asset file, and every other country
 * gets the English-named file. Pressing next reports an agree event with the username and bound
 * phone number, then opens EnterpriseValidateActivity. onCreate binds the views first, then sets
 * the initial agree state, then attaches the listeners.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.enterprise.EnterpriseValidateActivity;
import com.ralreno.oncon.data.AccountData;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;

public class SecretActivity extends BaseActivity {

	Button nextButton;
	CheckBox agreeCheckBox;
	WebView licenceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prepareActivity and the other public setup steps are public methods, so a subclass can
		// override them one at a time.
		prepareActivity();
		setLayout();
		initViews();
		// This runs before bindListeners, so ticking the box at startup does not fire the agree
		// analytics event from the checkbox listener.
		initAgreeState();
		bindListeners();

		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SECRET_SHOW, null, null);
	}

	public void setLayout() {
		setContentView(R.layout.secret_user);
	}

	public void initViews() {
		licenceView = (WebView) findViewById(R.id.licenceWeb);
		nextButton = (Button) findViewById(R.id.next);
		agreeCheckBox = (CheckBox) findViewById(R.id.agreeButton);
		String country = this.getResources().getConfiguration().locale
				.getCountry().toUpperCase();
		// The country code is uppercased first, so a lowercase locale country still matches "CN".
		if (country.equals("CN")) {
			licenceView.loadUrl("file:///android_asset/oncon_validate_licence.html");
		} else {
			licenceView.loadUrl("file:///android_asset/oncon_validate_licence_elefone_en.html");
		}
	}

	public void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 友盟统计同意事件
				HashMap<String, String> map = new HashMap<String, String>();
				// The map keys are labels for the account's username and bound phone number, read
				// from the AccountData singleton at click time.
				map.put("用户名",
						AccountData.getInstance().getUsername());
				map.put("用户电话号码", AccountData.getInstance()
						.getBindphonenumber());
				MobclickAgent.onEvent(SecretActivity.this, "enter_accept_agreement", map);
				Intent intent = new Intent(SecretActivity.this,
						EnterpriseValidateActivity.class);
				// This activity is not finished here, so pressing back on the next screen returns
				// to the licence.
				SecretActivity.this.startActivity(intent);
			}
		});
		agreeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SECRET_AGREE, null, null);
							nextButton.setEnabled(true);
						} else {
							AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_SECRET_DISAGREE, null, null);
							nextButton.setEnabled(false);
						}
					}
				});
	}

	public void initAgreeState() {
		agreeCheckBox.setChecked(true);
		// The box was just checked, so the state read back is true and the button starts enabled.
		boolean check = agreeCheckBox.isChecked();
		if (check) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class's onClick runs first; this method adds only the title-bar back action.
		super.onClick(v);
		int viewID = v.getId();
		if (viewID == R.id.common_title_TV_left) {
			SecretActivity.this.finish();
		}
	}

	public void prepareActivity() {

	}
}
