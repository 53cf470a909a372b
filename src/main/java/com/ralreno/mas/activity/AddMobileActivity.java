/*
 * Collects a phone number typed by the user and returns it to the activity that started this one.
 * onCreate sets up the presenter, layout, view references and listeners in that order. The left
 * title button closes the screen without setting a result. The right title button checks the input
 * and, on a match, returns it as the "MOBILE_NO" extra with RESULT_OK before finishing.
 */
package com.ralreno.mas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.regex.Pattern;

import unnamed.AppCenterBase;
import unnamed.UserAccountManager;

public class AddMobileActivity extends BaseActivity{

	public AppCenterBase presenter;
	
	TextView titleLeft;
	
	EditText mobileInput;
	
	TextView titleRight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initPresenter();
		initLayout();
		initViews();
		initData();
		initListeners();
	}
	
	public void initLayout(){
		setContentView(R.layout.addmobile);
	}
	
	public void initPresenter(){
		presenter = new UserAccountManager(this);
	}
	
	/**
	 * Must run after initLayout, because findViewById only finds views once the content view is
	 * set.
	 */
	public void initViews(){
		mobileInput = (EditText)findViewById(R.id.addtag_ET_tag);
		titleLeft = (TextView)findViewById(R.id.common_title_TV_left);
		titleRight = (TextView)findViewById(R.id.common_title_TV_right);
	}
	
	public void initListeners(){
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) AddMobileActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
				AddMobileActivity.this.finish();
			}
		});
		
		titleRight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String mobileno = mobileInput.getText().toString();
				// Accepts exactly 11 digits beginning with 13 plus any digit, 15 plus any digit
				// but 4, or 18 plus 0 or 5-9. For example "13812345678" matches, while
				// "15412345678" and a 10-digit entry are rejected.
				Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				if (pattern.matcher(mobileno).matches()){
					Intent data = new Intent();
					// Re-reads the field, which holds the same text that was just matched as
					// mobileno.
					data.putExtra("MOBILE_NO", mobileInput.getText().toString());
					AddMobileActivity.this.setResult(RESULT_OK, data);
					((InputMethodManager) AddMobileActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
					AddMobileActivity.this.finish();
				}else
					toastToMessage(R.string.message_transfer_phone_number_error);
			}
		});
	}
	
	public void initData(){
	
	}
}
