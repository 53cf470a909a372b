/*
 * Shows a Weex page from a path given by the launching intent, and switches between the page
 * container and a network error layout as connectivity changes. onCreate resolves the path, adds a
 * WeexViewFragment, wires the retry and Wi-Fi settings buttons, and joins NetworkChangeReceiver's
 * shared listener list; onDestroy leaves it. setContentView is overridden so the title feature and
 * status bar style are applied before the layout is set. onActivityResult turns picker results for
 * two request codes into JsonObjects handed to static callbacks.
 */
package com.ralreno.oncon.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.UMShareAPI;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ShareMenuManager;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.LanguageMode;
import unnamed.LocaleUtil;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;
import unnamed.ResultListener;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import unnamed.WeexViewFragment;

public class WeexViewActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkListener {
	/**
	 * Static, so shared by all instances. onActivityResult hands image and location results to
	 * whichever callback is set and skips delivery when it is null.
	 */
	private static ResultCallback imageCallback;
	private static ResultListener locationCallback;
	WeexViewFragment weexFragment;
	private FrameLayout weexContainer;
	private RelativeLayout emptyLayout;
	private RelativeLayout errorLayout;
	/**
	 * Filled from the "path" extra first, else "url", else the intent data URI. It stays empty
	 * when none exists, which makes onCreate finish.
	 */
	public String weexPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().appController.addActivity(this);

		setContentView(R.layout.activity_weex_view);
		if (getIntent().hasExtra("path")) {
			weexPath = getIntent().getStringExtra("path");
		}else if (getIntent().hasExtra("url")) {
			weexPath = getIntent().getStringExtra("url");
		}else if (getIntent().getData() != null) {
			weexPath = getIntent().getData().toString();
		}

		Logger.log("TAG","WeexViewActivity===weex的传入的路径："+weexPath);

		// Finishing and returning here leaves the fragment and view fields unset, and this
		// instance is never added as a network listener.
		if (StringUtils.isEmpty(weexPath)) {
			Toast.makeText(this, "网址解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		weexFragment = WeexViewFragment.newInstance(weexPath);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.weex_View_Container, weexFragment);
		transaction.commit();
		weexContainer = (FrameLayout) findViewById(R.id.weex_View_Container);
		emptyLayout = (RelativeLayout) findViewById(R.id.network_Empty_Layout);
		errorLayout = (RelativeLayout) findViewById(R.id.network_Error_Layout);
		TextView openNetworkSetting = (TextView) findViewById(R.id.open_Network_Setting);
		TextView refreshWeexPage = (TextView) findViewById(R.id.refresh_Weex_Page);
		openNetworkSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.settings.WIFI_SETTINGS"); //直接进入手机中的wifi网络设置界面
				startActivity(intent);
			}
		});
		refreshWeexPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isNetworkAvailable()) {
					showWeexContainer();
					weexFragment.renderPage();
				}else {
					showErrorLayout();
				}
			}
		});
		// Registered only once the fragment and views exist. The check below shows the error
		// layout right away when the activity starts offline.
		NetworkChangeReceiver.listeners.add(this);
		if (!isNetworkAvailable()) {
			showErrorLayout();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().appController.removeActivity(this);

		ShareMenuManager.release();
		NetworkChangeReceiver.listeners.remove(this);
	}
	
	@Override
	public void setContentView(int resId) {
		// Window.requestFeature must run before content is set, so this override does it, and
		// applies the status bar style, before calling super.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		applyStatusBarStyle();
		super.setContentView(resId);
	}

	protected void applyStatusBarStyle(){
		// Translucent mode lays content under a transparent status bar. Otherwise StatusBarHelper
		// tints the bar with status_color at AppConfig.statusBarAlpha.
		if (AppConfig.translucentStatusBar) {
			setTransparentStatusBar(this);
			adjustSystemWindows(this);
		} else {
			int statusBarColor = R.color.status_color;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				StatusBarHelper.applyColor(this, getResources().getColor(statusBarColor),AppConfig.statusBarAlpha);
			}else{
				StatusBarHelper.applyColor(this, getResources().getColor(statusBarColor),AppConfig.statusBarAlpha);
			}
		}
	}
	private void setTransparentStatusBar(Activity activity) {
		int version = Build.VERSION.SDK_INT;
		// Below API 19 nothing changes. API 21 and up draw a transparent system bar background
		// behind a full-screen layout, while API 19 and 20 add the translucent-status window flag
		// instead.
		if (version >= 19) {
			Window window = activity.getWindow();
			if (version >=21) {
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}else {
				WindowManager.LayoutParams attrs = window.getAttributes();
				int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				attrs.flags |= bits;
				window.setAttributes(attrs);
			}
		}
	}

	/**
	 * Makes each ViewGroup child of the content frame fit system windows and clip to its padding,
	 * keeping its content clear of a status bar drawn over it.
	 */
	private static void adjustSystemWindows(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = parent.getChildAt(i);
			if (childView instanceof ViewGroup) {
				childView.setFitsSystemWindows(true);
				((ViewGroup)childView).setClipToPadding(true);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// From API 24 the context is wrapped with a chosen locale. Modifiable mode uses the saved
		// language, split into language and country, or the system locale when none is saved.
		// English-only mode uses en_US. Older versions attach the base context unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (LanguageMode.currentMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE) {
				if (LocaleUtil.hasSavedLanguage(newBase)) {
					String langCountry = LocaleUtil.getSavedLanguage(newBase);
					String[] split = LocaleUtil.splitLocale(langCountry);
					super.attachBaseContext(LocaleUtil.createLocaleContext(newBase, split[0], split[1]));
				} else {
					super.attachBaseContext(LocaleUtil.createSystemLocaleContext(newBase));
				}
			}else if (LanguageMode.currentMode == LanguageMode.LanguageModeType.ENGLISH_ONLY) {
				String[] split = LocaleUtil.splitLocale("en_US");
				super.attachBaseContext(LocaleUtil.createLocaleContext(newBase, split[0], split[1]));
			}
		}else {
			super.attachBaseContext(newBase);
		}
	}
	
	public interface ResultCallback {
		public void onResult(JsonObject data);
	}

	@Override
	public void onNetworkChanged(int networkType) {
		// The null guard covers calls that arrive before onCreate has found the views. Types 0 and
		// 1 rerender the page; any other type shows the error layout.
		if (emptyLayout != null && errorLayout != null && weexContainer != null) {
			if (networkType == 1 || networkType == 0) {
				showWeexContainer();
				weexFragment.renderPage();
			}else {
				showErrorLayout();
			}
		}
	}

	protected boolean isNetworkAvailable() {
		int type = NetworkInfoHelper.getActiveNetworkType(this);
		return isConnectedType(type);
	}

	/**
	 * Only types 1 and 0 count as connected; -1 and every other value return false.
	 */
	private boolean isConnectedType(int type) {
		boolean isConnected = false;
		switch (type) {
			case 1:
				isConnected = true;
				break;
			case 0:
				isConnected = true;
				break;
			case -1:
				isConnected = false;
				break;
			default:
				isConnected = false;
		}
		return isConnected;
	}

	/**
	 * After either helper exactly one layout is visible; the empty layout is always hidden.
	 */
	private void showWeexContainer() {
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		weexContainer.setVisibility(View.VISIBLE);
	}

	private void showErrorLayout() {
		weexContainer.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK receives every result first, whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled picks reach no callback. Images come from
		// ImageSelection, not from the result intent. Status is "1" with at least one image and
		// "0" otherwise, and "images" is always present, possibly empty.
		if (resultCode == -1 && requestCode == 10088) {
			List<ImageItem> images = ImageSelection.getSelectedImages();
			JsonObject resultData = new JsonObject();
			JsonArray imageData = new JsonArray();
			if (images != null && images.size() > 0) {
				resultData.put("status", "1");
				for (int i =0; i < images.size(); i++) {
					JsonObject imageItem = new JsonObject();
					String imagePath = images.get(i).imagePath;
					String imageBase64 = encodeFileToBase64(imagePath);
					imageItem.put("image", imageBase64);
					// The extension is the text after the last dot, e.g. "/sdcard/a.jpg" gives
					// "jpg". A path with no dot yields the whole path, because lastIndexOf returns
					// -1 and -1 + 1 is 0.
					imageItem.put("imageType", imagePath.substring(imagePath.lastIndexOf('.') + 1));
					imageData.add(imageItem);
				}
			}else{
				resultData.put("status", "0");
			}

			resultData.put("images", imageData);
			if (imageCallback != null) {
				imageCallback.onResult(resultData);
			}
		}else if (resultCode == -1 && requestCode == 10091) {
			// Missing coordinates become empty strings, while locAddrStr is stored as returned,
			// possibly null.
			String longitude = data.getStringExtra("longitude");
			String longitudeString = (longitude == null ? "" : longitude);
			String latitude = data.getStringExtra("latitude");
			String latitudeString = (latitude == null ? "" : latitude);
			String locAddrStr = data.getStringExtra("locAddrStr");
			JsonObject resultData = new JsonObject();
			resultData.put("longitude", longitudeString);
			resultData.put("latitude", latitudeString);
			resultData.put("locAddrStr", locAddrStr);
			if (locationCallback != null) {
				locationCallback.onResult(resultData);
			}
		}
	}


	/**
	 * Returns null for an empty path or when reading fails. The file is read into one buffer sized
	 * by available() and encoded without line breaks, and the stream is closed in finally.
	 */
	private String encodeFileToBase64(String absolutePath) {
		if (TextUtils.isEmpty(absolutePath)) return null;
		String encodedString = null;
		FileInputStream input = null;
		try {
			input = new FileInputStream(absolutePath);
			byte[] bytes = new byte[input.available()];
			input.read(bytes);
			encodedString = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return encodedString;
	}
}
