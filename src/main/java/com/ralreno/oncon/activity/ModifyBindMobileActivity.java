/*
 * Shows the bound mobile number and offers two actions: opening the contact list, or starting
 * RegisterActivity2 with the number typed in mobile_ET and the default country code so the binding
 * can be changed.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppConfig2;

/**
 * 修改手机号码的Activity
 */
public class ModifyBindMobileActivity extends BaseActivity {
	private TextView bindedMobileText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		initBindedMobile();
	}

	public void initLayout() {
		setContentView(R.layout.activity_modify_bind_mobile);
	}
	
	private void initBindedMobile() {
		bindedMobileText = (TextView) findViewById(R.id.binded_mobile);
		// Builds the label text, a space and the raw bound number, with no formatting applied to
		// the number.
		bindedMobileText.setText(getResources().getString(R.string.binded_mobile) + " " +
				AccountData.getInstance().getBindphonenumber());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int onClickID = v.getId();
		if (onClickID == R.id.common_title_TV_left) {
			this.finish();
		} else if (onClickID == R.id.view_contact) {
			// 点击查看联系通讯录
			Intent intent = new Intent(this, FriendActivity.class);
			startActivity(intent);
		} else if (onClickID == R.id.change_mobile) {
			// 点击更换手机号码
			Intent intent = new Intent(this, RegisterActivity2.class);
			// This flag makes RegisterActivity2 run as a number change rather than a new
			// registration.
			intent.putExtra("isChangeMobile", true);
			// the code goes to the new number typed here
			intent.putExtra("coutryCode", AppConfig2.defaultCountryCode);
			// The field text is sent trimmed and unchecked, so an empty field sends an empty
			// string.
			intent.putExtra("mobile", ((EditText) findViewById(R.id.mobile_ET)).getText().toString().trim());
			startActivity(intent);
		}
	}

}
