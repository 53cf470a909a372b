/*
 * Shows the outcome of a sign-in or sign-out from intent extras set by the caller. The isSignIn
 * flag chooses which string set is used. The isSuccess flag chooses between a location row and a
 * failure-reason row. Each row whose extra is empty is hidden. When a planned time is present, the
 * actual time is coloured against it.
 */
package com.ralreno.oncon.app.attence;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.HasImageTextView;
import com.ralreno.oncon.widget.TitleView;

public class SignResultActivity extends BaseActivity{
	TitleView titleView;
	HasImageTextView signTimeView;
	HasImageTextView infoView;
	HasImageTextView enterView; 
	HasImageTextView planTimeView;
	

	private boolean isSignIn;
	private boolean isSuccess;
	private String signTime,planTime;
	private String signLoc,company;
	private String failedReason;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		initData();
	}
	/**
	 * 加载页面布局
	 */
	public void initLayout() {
		setContentView(R.layout.activity_signresult);
	}
	
	private void initViews(){
		titleView = (TitleView) findViewById(R.id.sign_result_title);
		signTimeView = (HasImageTextView) findViewById(R.id.sign_result_time);
		planTimeView = (HasImageTextView) findViewById(R.id.sign_plan_time);
		infoView = (HasImageTextView) findViewById(R.id.sign_result_info);
		enterView = (HasImageTextView) findViewById(R.id.sign_result_enter);
		
	}
	private void initData(){
		// A missing flag reads as false, so the screen defaults to a failed sign-out.
		isSignIn = getIntent().getBooleanExtra("isSignIn", false);
		isSuccess = getIntent().getBooleanExtra("isSuccess", false);
		signTime = getIntent().getStringExtra("signTime");
		planTime = getIntent().getStringExtra("planTime");
		signLoc = getIntent().getStringExtra("signLoc");
		company = getIntent().getStringExtra("company");
		failedReason = getIntent().getStringExtra("failedReason");
		
		String titleSuccess = getString(isSignIn?R.string.signin_success:R.string.signout_success);
		String titleFailed = getString(isSignIn?R.string.signin_failed:R.string.signout_failed);
		String signPosition = getString(isSignIn?R.string.signin_loc:R.string.signout_loc);
		String signtime= getString(isSignIn?R.string.signin_time:R.string.signout_time);
		
		// The info row shows the location when signing succeeded and the failure reason when it
		// failed, and is hidden when the chosen text is empty.
		if(isSuccess){
			titleView.setTitle(titleSuccess);
			if(!TextUtils.isEmpty(signLoc))
				infoView.setImage(R.drawable.sign_loc).setTitle(signPosition).setContent(signLoc);
			else
				infoView.setVisibility(View.GONE);
		}else{
			titleView.setTitle(titleFailed);
			if(!TextUtils.isEmpty(failedReason))
				infoView.setImage(R.drawable.sign_loc).setTitleResId(R.string.sign_failed_reason).setContent(failedReason);
			else
				infoView.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(signTime)){
			//签到时间和planTime匹配策略
			if(!TextUtils.isEmpty(planTime)){
				// A planTime of 16 or more characters is cut to characters 11 to 15, so it
				// compares with signTime in the same short form as the caller's trimmed signTime.
				String planTimeT = planTime.length()>=16 ? planTime.substring(11, 16):planTime; 
				// This is a string comparison: a signTime of "17:45" against a plan of "18:00" is
				// less, so the time is drawn in opaque red (0xFFFF0000); an equal or later time is
				// drawn in opaque black.
				if(signTime.compareTo(planTimeT)<0){
					signTimeView.setImage(R.drawable.sign_time).setTitle(signtime)
					.setContent(signTime).setContentColor(0xFFFF0000);
				}else{
					signTimeView.setImage(R.drawable.sign_time).setTitle(signtime)
					.setContent(signTime).setContentColor(0xFF000000);
				}
				// The plan row is shown only on this branch, where both the actual and the planned
				// time exist.
				planTimeView.setVisibility(View.VISIBLE);
				planTimeView.setImage(R.drawable.sign_time).setTitle(getString(R.string.signout_plan_time))
					.setContent(planTimeT);
			}else 
				signTimeView.setImage(R.drawable.sign_time).setTitle(signtime).setContent(signTime);
		}else
			signTimeView.setVisibility(View.GONE);
		
		// The company row is hidden when the caller passed no company name.
		if(!TextUtils.isEmpty(company))
			enterView.setTitleResId(R.string.current_company).setContent(company);
		else
			enterView.setVisibility(View.GONE);
	}
	/**
	 * 控件点击事件
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回按钮
		case R.id.common_title_TV_left:
			finish();
			break;
			default:
				break;
		}
	}
}
