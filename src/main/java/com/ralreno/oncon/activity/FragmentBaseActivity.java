/*
 * Base for fragment activities. On create it registers local receivers for app exit and update
 * broadcasts, creates the loading and progress dialogs, registers with the app controller and
 * caches the screen size in static fields. setContentView requests no title and styles the status
 * bar before inflating, since window features must be requested before content is set.
 * attachBaseContext applies a locale context on API 24 and above according to LanguageMode. An
 * exit broadcast sets the static appExiting and finishes the activity, and onDestroy then finishes
 * all activities and restarts the app.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.feng.skin.manager.base.BaseFragmentActivity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.update.UpdateServiceReceiver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.LanguageMode;
import unnamed.LoadingDialog;
import unnamed.LocaleUtil;
import unnamed.StatusBarHelper;
import unnamed.ToastUtils;

/**
 * FragmentActivity 的公共父类，封装了一些公共功能
 */
public class FragmentBaseActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Shared by all subclasses and set by the first onCreate that finds either value 0; later
	 * activities reuse these values.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Static, so the flag set by one activity's exit receiver is seen in onDestroy; it is reset
	 * there so the restart runs once per exit.
	 */
	private static boolean appExiting = false;

	public LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private UpdateServiceReceiver updateReceiver = null;

	/**
	 * Used by both OAuth removal methods: shows progressDialog when removal starts, then closes it
	 * with a success, failure or cancel toast.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			SocializeUtils.safeShowDialog(progressDialog);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
			SocializeUtils.safeCloseDialog(progressDialog);
			Toast.makeText(FragmentBaseActivity.this, R.string.success, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			SocializeUtils.safeCloseDialog(progressDialog);
			Toast.makeText(FragmentBaseActivity.this, getString(R.string.fail) + ":" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			SocializeUtils.safeCloseDialog(progressDialog);
			Toast.makeText(FragmentBaseActivity.this, R.string.cancel, Toast.LENGTH_LONG).show();
		}
	};
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.exit.app".equals(action)) {
				appExiting = true;
				finish();
			}
		}
	};
	// 收到消息时显示 arg1 对应的文字提示
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 is acted on, and arg1 must be a string resource id because
			// showToast(int) resolves it with getString.
			if (msg.what == 2) {
				int resId = msg.arg1;
				showToast(resId);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceivers();
		loadingDialog = new LoadingDialog(this);
		progressDialog = new ProgressDialog(this);
		MyApplication.getInstance().appController.addActivity(this);
		// Measuring runs only while a dimension is still 0, using the default display of this
		// window.
		if (screenWidth == 0 || screenHeight == 0) {
			Display display = this.getWindow().getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	@Override
	public void setContentView(int resId) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setupStatusBar();
		// 这里关联布局
		super.setContentView(resId);
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Below API 24 the given context is used as is. From 24 on, modifiable mode uses the saved
		// locale, or the default-locale context when none is saved, and English-only forces en_US.
		// In both cases the first split element is the language and the second the country.
		if (Build.VERSION.SDK_INT >= 24) {
			if (LanguageMode.currentMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE) {
				if (LocaleUtil.hasCustomLocale(newBase)) {
					String[] split = LocaleUtil.splitLocale(LocaleUtil.getSavedLocale(newBase));
					String language = split[0];
					String country = split[1];
					Context context = LocaleUtil.createLocaleContext(newBase, language, country);
					super.attachBaseContext(context);
				} else {
					Context defaultlangContext = LocaleUtil.createDefaultLocaleContext(newBase);
					super.attachBaseContext(defaultlangContext);

				}
			} else if (LanguageMode.currentMode == LanguageMode.LanguageModeType.ENGLISH_ONLY) {
				String[] split = LocaleUtil.splitLocale("en_US");
				String language = split[0];
				String country = split[1];
				Context context = LocaleUtil.createLocaleContext(newBase, language, country);
				super.attachBaseContext(context);
			}
		}else {
			super.attachBaseContext(newBase);
		}
	}

	/**
	 * 注册广播
	 */
	public void registerReceivers() {
		IntentFilter filter = new IntentFilter("com.exit.app");
		AppUtil.registerLocalReceiver(this, exitReceiver, filter);

		// 应用升级广播
		updateReceiver = new UpdateServiceReceiver(this);
		filter = new IntentFilter("com.ralreno.rhtx.action.APPUPDATE");
		AppUtil.registerLocalReceiver(this, updateReceiver, filter);
	}

	/**
	 * AppConfig2.translucentStatusBar chooses between a transparent bar with content kept clear of
	 * it and a solid bar in R.color.status_color.
	 */
	protected void setupStatusBar() {
		if (AppConfig2.translucentStatusBar) {
			setTranslucentStatusBar(this);
			adjustContentForStatusBar(this);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				StatusBarHelper.applyColor(this, getResources().getColor(R.color.status_color), AppConfig2.bufferSize);
			} else {
				StatusBarHelper.applyColor(this, getResources().getColor(R.color.status_color), AppConfig2.bufferSize);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume of every subclass.
		AppUtil.checkGestureLock(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 检查应用置于后台
		if (AppConfig2.checkAppStatus && !AppStatusService.isRunning()) {
			Intent timer = new Intent(this, AppStatusService.class);
			startService(timer);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exitReceiver != null) {
			AppUtil.unregisterLocalReceiver(this, exitReceiver);
		}
		if (null != updateReceiver) {
			AppUtil.unregisterLocalReceiver(this, updateReceiver);
		}
		MyApplication.getInstance().appController.removeActivity(this);
		// The first activity destroyed after an exit broadcast clears the flag. It then finishes
		// every activity the controller still tracks and restarts the app from a new thread; it
		// has already removed itself just above.
		if (appExiting) {
			appExiting = false;
			new Thread() {
				public void run() {
					MyApplication.getInstance().appController.finishAllActivities();
					AppUtil.restartApp();
				};
			}.start();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onClick(View v) {

	}

	public void showToast(int resId) {
		final Toast toast = ToastUtils
				.makeToast(MyApplication.getInstance(), getString(resId), Gravity.CENTER, 0, 0, 0);
		toast.show();
	}

	public void showToast(String message) {
		final Toast toast = ToastUtils
				.makeToast(MyApplication.getInstance(), message, Gravity.CENTER, 0, 0, 0);
		toast.show();
	}

	/**
	 * Deletes authorization only for platforms currently authorized; each result is reported to
	 * authListener.
	 */
	public void removeOauthAuthorizations() {
		if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
			UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, authListener);
		}

		if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.TENCENT)) {
			UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.TENCENT, authListener);
		}
	}

	/**
	 * Every start for result slides in from the right, and every finish slides back the other way,
	 * including finishes caused by the exit broadcast.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Does nothing while the dialog is already showing, so a visible dialog keeps its message; any
	 * Throwable from showing is swallowed.
	 */
	public void showLoading(int resId, boolean cancable) {
		try {
			if (null != loadingDialog && !loadingDialog.isShowing()) {
				loadingDialog.setCancelable(cancable);
				loadingDialog.setMessage(resId);
				loadingDialog.show();
			}
		} catch (Throwable e) {
		}
	}

	/** Signs out of the Sina and Tencent weibo accounts this app was authorized with. */
	public void clearOauthAuthorizations() {
		UMShareAPI api = UMShareAPI.get(this);
		if (api.isAuthorize(this, SHARE_MEDIA.SINA)) {
			api.deleteOauth(this, SHARE_MEDIA.SINA, authListener);
		}
		if (api.isAuthorize(this, SHARE_MEDIA.TENCENT)) {
			api.deleteOauth(this, SHARE_MEDIA.TENCENT, authListener);
		}
	}

	public void hideLoading() {
		try {
			// Dismisses only a showing dialog, so calling this when nothing is shown is harmless.
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使内容与状态栏不重叠
	 * 
	 * @param activity
	 */
	private static void adjustContentForStatusBar(Activity activity) {
		// Below API 19 setTranslucentStatusBar changes nothing, so no adjustment is needed either.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}

		ViewGroup contentFrameLayout = (ViewGroup) activity.findViewById(android.R.id.content);
		int count = contentFrameLayout.getChildCount();
		// Each direct ViewGroup child under the content frame gets fitsSystemWindows so it is
		// padded clear of the status bar, and clipToPadding keeps its drawing inside that padding.
		for (int i = 0; i < count; i++) {
			View childView = contentFrameLayout.getChildAt(i);
			if (childView instanceof ViewGroup) {
				childView.setFitsSystemWindows(true);
				((ViewGroup) childView).setClipToPadding(true);
			}
		}
	}

	private void setTranslucentStatusBar(Activity activity) {
		// API 21 and up lays content out behind a transparent status bar it draws itself; API 19
		// and 20 set FLAG_TRANSLUCENT_STATUS instead; older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				View decorView = window.getDecorView();
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}else{
				Window window = activity.getWindow();
				WindowManager.LayoutParams winParams = window.getAttributes();
				final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				winParams.flags |= bits;
				window.setAttributes(winParams);
			}
		}
	}

    /** Shows the current skin's version of the resource for one attribute ("src", "background", ...) of the view. */
    public void setViewResource(View view, String attrName, int resId) {
        // The single attribute is wrapped in a one-element SkinAttr list, the form
        // SkinManager.apply takes.
        unnamed.SkinManager.getInstance().apply(view,
                java.util.Collections.singletonList(new unnamed.SkinAttr(attrName, resId)));
    }
}
