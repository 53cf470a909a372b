/*
 * Screen for entering a tag: tapping the right title button passes the typed text to
 * UserAccountManager.addTag, and the left one closes the screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.AppCenterBase;
import unnamed.UserAccountManager;

public class AddTagActivity extends BaseActivity{
	
	/**
	 * Declared as the base type, so onClick has to cast it back to UserAccountManager to call
	 * addTag.
	 */
	public AppCenterBase presenter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter is built before the layout and views are set up.
		initPresenter();
		initContentView(R.layout.addtag);
		initViews();
		initData();
		initListeners();
	}
	EditText tagEditText;
	public void initPresenter() {
		presenter =new UserAccountManager(this);
	}
	public void initViews() {
		tagEditText=(EditText) findViewById(R.id.addtag_ET_tag);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id ==R.id.common_title_TV_left){
			AddTagActivity.this.finish();
		}else if(id ==R.id.common_title_TV_right){
			((UserAccountManager)presenter).addTag(tagEditText.getText().toString());
		} 
	}

	public void initListeners() {
	}

	
	public void initData() {
	}

	
}
