/*
 * End screen of the enterprise setup flow: it shows a fixed layout with the soft keyboard kept
 * hidden, and the title's right-hand button opens the main screen switched to the app centre item,
 * then closes this screen.
 */
package com.ralreno.oncon.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.AppConfig2;
import unnamed.AppUtil;

public class EnterpriseUseSetEndActivity extends BaseActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		loadLayout();
		initViews();
		setListeners();
		loadData();
	}
	
	public void loadLayout() {
		setContentView(R.layout.enter_useset_end);
	}
	
	public void initData() {
	}
	
	public void initViews()  {
	}
	
	public void setListeners() {
	}
	
	public void loadData() {
	}
	
	@Override
	public void onClick(View v)  {
		super.onClick(v);
		switch(v.getId()) {
		   case R.id.common_title_TV_right:
	          Intent intent = AppUtil.createMainIntent( EnterpriseUseSetEndActivity.this );
	          intent.putExtra("ActivityWillSwitch", AppConfig2.HomeItem.AppCentre );
	          startActivity(intent);
	          finish();
               break;
		   default:
			   break;
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		// Returning true for Back consumes it, so the back key does nothing here; other keys
		// return false and go on to default handling.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
