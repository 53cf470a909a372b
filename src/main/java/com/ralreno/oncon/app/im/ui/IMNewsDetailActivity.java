/*
 * Shows one news item in a MyWebView, loading the URL and title passed in the launching intent and
 * using the other extras to set up the shared ShareMenuManager for this screen. The title bar's
 * right button opens a ShareDialog whose items refresh the page, open the share menu, copy the URL
 * or open it in an external browser. A result for request 10003 reopens the share menu with a new
 * background, and every other result goes to the web view. Pause, resume and back presses are
 * forwarded to the web view, and onDestroy releases the ShareMenuManager singleton.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import unnamed.AppConfig2;
import unnamed.ShareMenuManager;
import unnamed.ClipboardUtil;
import unnamed.ServiceResult;
import unnamed.ShareDialog;

public class IMNewsDetailActivity extends BaseActivity{
	private TitleView titleView;
	private MyWebView webView;
	private String newsTitle,brief,pubAccount,author,imageUrl;
	private String msgId;
	private LinearLayout topLayout;
	String newsUrl;
	private boolean isSend=false;
	private View placeholderView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initViews();
		loadNewsData();
	}

	/**
	 * Runs before loadNewsData, which uses webView and titleView found here.
	 */
	private void initViews(){
		//不支持横屏时固定为竖屏
		if(!AppConfig2.supportLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setRightValue(getString(R.string.more));
		
		webView = (MyWebView) findViewById(R.id.webview);
		webView.setTitleV(titleView);
		// Pull-to-refresh is enabled only in ALL_PAGE_REFRESH mode and turned off for any other
		// mode.
		if(AppConfig2.refreshMode == AppConfig2.RefreshMode.ALL_PAGE_REFRESH){
			webView.pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			webView.pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		topLayout=(LinearLayout) findViewById(R.id.topLayout);
	}

	/**
	 * The URL and title steps each sit in their own try block, so if one throws, the other fields
	 * and the ShareMenuManager init still run.
	 */
	private void loadNewsData(){
		try{
			if (getIntent().hasExtra("key_news_url")) {
				newsUrl = getIntent().getStringExtra("key_news_url");
			}else {
				newsUrl = "";
			}
			// With no URL extra, an empty string is loaded.
			webView.webView.loadUrl(newsUrl);
		}catch (Exception e){

		}

		try{
			if (getIntent().hasExtra("key_news_title")) {
				newsTitle = getIntent().getStringExtra("key_news_title");
			}else {
				newsTitle = "";
			}
			titleView.setTitle(newsTitle);
		}catch (Exception e){

		}

		if (getIntent().hasExtra("msgIdStr")) {
			msgId = getIntent().getStringExtra("msgIdStr");
		}else {
			msgId = "";
		}
		if (getIntent().hasExtra("brief")) {
			brief = getIntent().getStringExtra("brief");
		}else {
			brief = "";
		}
		if (getIntent().hasExtra("pub_account")) {
			pubAccount = getIntent().getStringExtra("pub_account");
		}else {
			pubAccount = "";
		}
		if (getIntent().hasExtra("author")) {
			author = getIntent().getStringExtra("author");
		}else {
			author = "";
		}
		if (getIntent().hasExtra("image_url")) {
			imageUrl = getIntent().getStringExtra("image_url");
		}else {
			imageUrl = "";
		}
		// Defaults to false when the extra is absent.
		isSend = getIntent().getBooleanExtra("isSend", false);

		// When the title extra is missing or empty the brief is used as the share title, so title
		// "" and brief "Daily digest" give "Daily digest".
		ShareMenuManager.getInstance(IMNewsDetailActivity.this).init(findViewById(R.id.topLayout), msgId,
				TextUtils.isEmpty(newsTitle)?brief:newsTitle,
				brief, pubAccount, author, newsUrl, imageUrl, isSend, 13);

	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for 10003 that is not RESULT_OK falls through to the web view like any other
		// result.
		if(Activity.RESULT_OK==resultCode && 10003==requestCode){
			ShareMenuManager.getInstance(IMNewsDetailActivity.this).setVisible(false);
			// The background image path comes from the "BackgroundBitmapPath" extra of the
			// returned intent.
			ShareMenuManager.getInstance(IMNewsDetailActivity.this).setBackground(findViewById(R.id.topLayout), data.getStringExtra("BackgroundBitmapPath"));
			ShareMenuManager.getInstance(IMNewsDetailActivity.this).open();
		}else {
			webView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 保存WebView的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		webView.webView.saveState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The left button goes through onBackPressed, so it steps back in the page history before
		// leaving, while left2 closes the screen straight away.
		if (id == R.id.common_title_TV_left) {
			this.onBackPressed();

		} else if (id == R.id.common_title_TV_left2) {//关闭按钮
			this.finish();
		}else if (id == R.id.common_title_TV_right){//更多按钮
			showShareDialog();
		}
	}


	/**
	 * Every handled item dismisses the dialog after acting, and the dialog is shown anchored to
	 * topLayout.
	 */
	private void showShareDialog(){
		final ShareDialog shareDialog=new ShareDialog(IMNewsDetailActivity.this);
		shareDialog.setListener(new ShareDialog.ShareDialogListener() {
			@Override
			public void onItemSelected(int resId) {
				if(R.id.shareScreen_TV==resId){//刷新
					webView.refreshWebView();
					shareDialog.dismiss();
				}else if(R.id.share_TV == resId){
					ShareMenuManager.getInstance(IMNewsDetailActivity.this).open();
					shareDialog.dismiss();
				}
				else if(R.id.copy_url_TV == resId){
					ClipboardUtil.copy(IMNewsDetailActivity.this, newsUrl);
					Toast.makeText(IMNewsDetailActivity.this, getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
					shareDialog.dismiss();
				}
				else if(R.id.open_in_browser_TV == resId){
					// Hands newsUrl to whatever app handles a VIEW intent for that URI.
					Intent intent= new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(newsUrl);
					intent.setData(content_url);
					startActivity(intent);
					shareDialog.dismiss();
				}
			}
		});
		shareDialog.show(topLayout);
	}

	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, and a null result produces no toast.
			if(msg.what==1){
				ServiceResult result = (ServiceResult) msg.obj;
				String str = "";
				if(result!=null){
					// An empty code counts as failure, "0" as success, and any other code shows
					// the server message or the generic failure text when that message is empty;
					// code "2" with message "Already reported" toasts "Already reported".
					if(TextUtils.isEmpty(result.getCode())){
						str = getString(R.string.report_this_content)+getString(R.string.fail);
					}else if(result.getCode().equals("0")){
						str = getString(R.string.report_this_content)+getString(R.string.success);
					}else{
						if(TextUtils.isEmpty(result.getMessage())){
							str = getString(R.string.report_this_content)+getString(R.string.fail);
						}else{
							str = result.getMessage();
						}
					}
					toastToMessage(str);
				}
			}

		}
	};

	public void onPause() {
		super.onPause();
		webView.pauseWebView();
	}

	public void onResume() {
		super.onResume();
		webView.resumeWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ShareMenuManager singleton that loadNewsData set up for this screen.
		ShareMenuManager.release();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// While the web view is full screen the press is consumed and nothing happens; otherwise
		// it steps back in web history or leaves the screen.
		if (!webView.webChromeHelper.isFullScreen()){
			if (webView.canGoBack()){
				webView.handleBackPress();
			} else {
				super.onBackPressed();
			}
		}
	}
}
