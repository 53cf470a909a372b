/*
 * Hosts a web app in a MyWebView. It reads the title, app id, path and optional PersonAppData from
 * the launching intent. With PersonAppData it opens the app at once through AppCenterManager;
 * without it, it records the id in CacheMap, shows a wait dialog and opens the app later. That
 * later open is driven by CacheMap change callbacks, which onCacheChanged passes to
 * MessageHandler. Title buttons go back in the page, load its home or help page, or open a share
 * dialog whose actions use the current URL.
 */
package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import unnamed.ClipboardUtil;
import unnamed.LogTags;
import unnamed.ShareMenuManager;
import unnamed.AppCenterManager;
import unnamed.CacheMap;
import unnamed.ShareDialog;

/**
 * 网页app
 */
public class WebAppActivity extends BaseActivity implements CacheMap.CacheListener {

	private LinearLayout topLayout;
	private String title = "";
	private String shareText = "";
	private String shareExtra = "";
	private String appId = "";
	private MyWebView webView;

	private PersonAppData appData;

	private ShareDialog shareDialog = null;
	private TitleView titleView;
	
	private AppCenterManager appHelper;
	private String appPath = "";
	
	/**
	 * Created with the activity and given no looper, so it handles messages on the thread that
	 * built the activity; onCacheChanged relies on it to move work there.
	 */
	public MessageHandler handler = new MessageHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// AppCenterManager must exist, and initViews must have bound titleView and webView, before
		// loadIntentData runs, because that method uses all three.
		appHelper = new AppCenterManager(this);
		initViews();
		loadIntentData();
		MyApplication.getInstance().addListener("LISTENER_SYNC_WEB_APP", this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 10003 is read as a new background image path for
		// the top layout; every other result, including a cancelled 10003, goes to the web view.
		if(Activity.RESULT_OK==resultCode && 10003 == requestCode){// 首页背景更改
			ShareMenuManager.getInstance(WebAppActivity.this).setEnabled(false);
			ShareMenuManager.getInstance(WebAppActivity.this).setBackground(findViewById(R.id.topLayout), data.getStringExtra("BackgroundBitmapPath"));
			ShareMenuManager.getInstance(WebAppActivity.this).apply();
		}else{
			webView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	private void initViews() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		titleView = (TitleView)findViewById(R.id.title);
		webView = (MyWebView) findViewById(R.id.webview);
		webView.setTitleV(titleView);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);

		// Pull-to-refresh from the top is allowed only in whole-page refresh mode; any other mode
		// turns the gesture off.
		if(LogTags.refreshMode == LogTags.RefreshMode.ALL_PAGE_REFRESH){
			webView.pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			webView.pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
	}
	
	private void loadIntentData(){
		try {
			title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
			titleView.setTitle(title);
			
			// The scan icon is set whenever the intent carries any extras, not only a title.
			if(getIntent().getExtras() != null){
				titleView.setRightImg(R.drawable.ic_scan);
			}
			
			appData = getIntent().hasExtra("app") ? (PersonAppData)getIntent().getSerializableExtra("app") : null;
			// callers that hand the app itself name it by the app's id
			appId = getIntent().hasExtra("appid") ? getIntent().getStringExtra("appid") : appData != null ? appData.app_id : "";
			appPath = getIntent().hasExtra("path") ? getIntent().getStringExtra("path") : "";
			
			webView.setAppid(appId);
			
			// Without app data the app is not opened here: its id goes into CacheMap, the wait
			// dialog is shown and CacheMap is marked loading, and MessageHandler later hides the
			// dialog and opens the app.
			if(appData == null){
				if(!CacheMap.entries.contains(appId)){
					CacheMap.entries.put(appId, appId);
				}
				showProgressDialog(R.string.wait, true);
				CacheMap.setLoading(true);
			}else{
				appHelper.openAppFromWeb(webView.webView, appId, appPath);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {// 返回键
			webView.goBack(true);
		} else if (id == R.id.common_title_TV_left2) {
			this.finish();
		} else if (id == R.id.common_title_TV_right) {// 分享
			// When the page has a home page, the right title button goes there instead of showing
			// the share dialog.
			if (webView.hasHomePage()) {
				webView.loadHomePage();
			} else {
				showShareDialog();
			}
		} else if (id == R.id.common_title_TV_right2) {// 帮助
			if (webView.hasHelpUrl()) {
				webView.loadHelpPage();
			}
		}
	}

	private void showShareDialog() {
		// The dialog is built once and reused; its listener is set again on each show.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(WebAppActivity.this);
		}
		
		
		// A blank share text gets the default once, and that default then stays for later shares.
		if (TextUtils.isEmpty(shareText)) {
			shareText = getString(R.string.extra_share_deafult_text);
		}
		shareDialog.setListener(new ShareDialog.ShareDialogListener() {
			@Override
			public void onItemSelected(int id) {
				if (id == R.id.share_TV) {//分享
					if (!TextUtils.isEmpty(webView.getCurrUrl())) {
						share(title, shareText, "", webView.getCurrUrl(), shareExtra);
					} else {
						Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
					}
					shareDialog.dismiss();
				} else if (id == R.id.copy_url_TV) {//复制连接
					if (!TextUtils.isEmpty(webView.getCurrUrl())) {
						ClipboardUtil.copyText(WebAppActivity.this, webView.getCurrUrl());
						Toast.makeText(WebAppActivity.this, getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
					}
					shareDialog.dismiss();
				} else if (id == R.id.open_in_browser_TV) {//在浏览器中打开
					if (!TextUtils.isEmpty(webView.getCurrUrl())) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(webView.getCurrUrl());
						intent.setData(content_url);
						startActivity(intent);
					} else {
						Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
					}
					shareDialog.dismiss();
				} else if(id == R.id.shareScreen_TV){
					webView.refreshWebView();
					shareDialog.dismiss();
				}
			}
		});

		shareDialog.show(topLayout);
	}


	// 拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the web view has history; otherwise it falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.handleBackPress();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享动作
	 */
	public void share(String title, String content, String summary, String url, String mp3url) {

		// Sharing is disabled, the content set and then applied, the same three-step order
		// onActivityResult uses for the background.
		ShareMenuManager.getInstance(WebAppActivity.this).setEnabled(false);
		// The empty strings and the trailing false and 18 are passed through to ShareMenuManager
		// unchanged.
		ShareMenuManager.getInstance(WebAppActivity.this).setShareContent(findViewById(R.id.topLayout), "", title, content, summary, "", url, mp3url, false, 18);

		ShareMenuManager.getInstance(WebAppActivity.this).apply();
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first and every step shares one catch, so a failure skips the
		// remaining cleanup but never reaches the caller; removing the listener stops cache
		// changes from reaching this screen.
		try {
			super.onDestroy();
			MyApplication.getInstance().removeListener("LISTENER_SYNC_WEB_APP", this);

			ShareMenuManager.release();
			this.topLayout.removeAllViews();
			webView.clearWebData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCacheChanged() {
		// Posts message 0 instead of acting here, so hiding the dialog and opening the app run on
		// the handler's thread.
		handler.sendEmptyMessage(0);
	}
	
	public class MessageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {

			// Acts only when the app was opened without PersonAppData; each later cache change
			// repeats the hide-and-open.
			if(msg.what == 0){
				if(appData == null){
					hideProgressDialog();
					appHelper.openAppFromWeb(webView.webView, appId, appPath);
				}
			}
		}
	}
}
