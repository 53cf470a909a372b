/*
 * Opens web app URLs in WebViewActivity or an embedded WebViewUI after filling ${...} placeholders
 * with account, device, enterprise, time and language values, each also offered encrypted with
 * CryptoUtil under a template key. The openUrl overloads pad missing arguments with "" or null and
 * all reach the nine-argument form, which picks a branch from markers in the URL and the
 * sendLoginInfo flag. buildUrl is a static path that fills placeholders by its own rules without
 * opening anything. Both loadUrl forms start a session sync, set the CASTGC cookie when present
 * and load with an Accept-Language header.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultSender extends AppCenterBase {

	public ScanResultSender(Context context) {
		super(context);
		// jsBridge is built from the context the base constructor stores, so it is ready before
		// any openUrl call.
		jsBridge = new PublicAccountManager(this.context);
	}

	public PublicAccountManager jsBridge;

	public void openUrl(String url, String title, boolean sendLoginInfo,
			String templateKey, String EnterCode) throws JSONException {
		openUrl("", url, title, sendLoginInfo, templateKey, EnterCode, null);
	}

	public void openUrl(String appId, String url, String title,
			boolean sendLoginInfo, String templateKey, String EnterCode,
			WebViewUI webViewUI) throws JSONException {
		openUrl(appId, url, title, sendLoginInfo, templateKey, EnterCode, "",
				webViewUI);
	}

	public void openUrl(String appId, String url, String title,
			boolean sendLoginInfo, String templateKey, String EnterCode,
			String roomId, WebViewUI webViewUI) throws JSONException {
		openUrl(appId, url, title, sendLoginInfo, templateKey, EnterCode,
				roomId, "", webViewUI);
	}

	/**
	 * The first matching test wins: a URL holding "yixin=1" takes that branch even with
	 * sendLoginInfo true and gets only ${mobileno} filled. An empty or null url returns before the
	 * log line.
	 */
	public void openUrl(String appId, String url, String title,
			boolean sendLoginInfo, String templateKey, String EnterCode,
			String roomId, String notesId, WebViewUI webViewUI)
			throws JSONException {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Opens an account instead of a page; the name is "gz_" plus everything after the marker,
		// e.g. "x?d1ea3d6dce37eaf0=abc" gives "gz_abc".
		if (url.indexOf("d1ea3d6dce37eaf0=") >= 0) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(
					url.substring(0, url.indexOf("d1ea3d6dce37eaf0="))).append(
					"param=");
			String account = "gz_"
					+ url.substring(url.indexOf("d1ea3d6dce37eaf0=")
							+ "d1ea3d6dce37eaf0=".length());
			jsBridge.openAccount(account);
		} else if (url.indexOf("ukoow300hgoe5umc=") >= 0) {
			// The URL is cut before the marker and "param=" plus CorpInfoRequest.buildParams(),
			// with ${mobileno} filled and then encrypted, is appended, so "a?ukoow300hgoe5umc=x"
			// becomes "a?param=" followed by the ciphertext and the trailing "x" is dropped.
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(
					url.substring(0, url.indexOf("ukoow300hgoe5umc=")))
					.append("param=")
					.append(CryptoUtil.encrypt(
							CorpInfoRequest.buildParams().replace(
									"${mobileno}",
									StringUtils.formatMobile(AccountData.getInstance()
											.getBindphonenumber())),
							"lur8apa4zu484pvj"));
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", sBuffer.toString());
			intent.putExtra("title", title);
			intent.putExtra("app_id", appId);
			context.startActivity(intent);
			// 易信
		} else if (url.indexOf("yixin=1") >= 0) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url",
					url.replace(
							"${mobileno}",
							StringUtils.formatMobile(AccountData.getInstance()
									.getBindphonenumber())));
			intent.putExtra("title", title);
			intent.putExtra("app_id", appId);
			context.startActivity(intent);
		} else if (sendLoginInfo) {
			// With no template key only ${mobileno} is filled before opening.
			if (TextUtils.isEmpty(templateKey)) {
				if (webViewUI != null) {
					openInWebView(
							webViewUI,
							url.replace(
									"${mobileno}",
									StringUtils.formatMobile(AccountData.getInstance()
											.getBindphonenumber())), appId);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra(
							"url",
							url.replace(
									"${mobileno}",
									StringUtils.formatMobile(AccountData.getInstance()
											.getBindphonenumber())));
					intent.putExtra("title", title);
					intent.putExtra("app_id", appId);
					context.startActivity(intent);
				}
			} else {
				String mobileno = StringUtils.formatMobile(AccountData.getInstance()
						.getBindphonenumber());
				// After the placeholders are filled, the marker is replaced with the encrypted
				// login JSON, whose enter code comes from preferences and not from the EnterCode
				// argument.
				url = fillTemplateVars(url, templateKey, EnterCode, roomId,
						notesId, mobileno);
				if (url.indexOf("abcaf40ec8441ce3") >= 0) {
					url = url.replace("abcaf40ec8441ce3", CryptoUtil
							.encrypt(buildLoginJson(mobileno, AccountData
									.getInstance().getPassword(),
									MyApplication.getInstance().appPreferences
											.getEnterCode()), "HRNR5h3Th0Trhn2B"));
				}

				// A given WebViewUI is reused and tagged with appId; otherwise a new
				// WebViewActivity gets url, title and app_id extras.
				if (webViewUI != null) {
					openInWebView(webViewUI, url, appId);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("app_id", appId);
					context.startActivity(intent);
				}
			}
		} else {
			// Without sendLoginInfo only ${mobileno} is filled.
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra(
					"url",
					url.replace(
							"${mobileno}",
							StringUtils.formatMobile(AccountData.getInstance()
									.getBindphonenumber())));
			intent.putExtra("title", title);
			intent.putExtra("app_id", appId);
			context.startActivity(intent);
		}

		// Logged after every branch except the early return, including the account branch that
		// opens no page.
		Logger.info(AppConfig2.logTag,
				"打开网页完成" + " ==== " + System.currentTimeMillis());
	}

	/**
	 * Replaces each placeholder with its plain value and its ${e_...} twin with that value
	 * encrypted under templateKey. ${name}, ${username}, ${roomid} and ${uid} stay in the URL when
	 * their value is empty, while ${notesid} is always replaced, with "" and the encryption of ""
	 * when notesId is empty. ${name} here takes the EnterCode argument.
	 */
	@NonNull
	private static String fillTemplateVars(String url, String templateKey,
			String EnterCode, String roomId, String notesId, String mobileno) {
		url = url.replace("${mobileno}", mobileno).replace("${e_mobileno}",
				CryptoUtil.encrypt(mobileno, templateKey));
		String imei = "";
		try {
			// If the IMEI lookup throws, ${imei} becomes "" and ${e_imei} the encryption of "".
			imei = DeviceInfo.getImei(MyApplication.getInstance());
		} catch (Exception e) {
		}
		url = url.replace("${e_imei}", CryptoUtil.encrypt(imei, templateKey))
				.replace("${imei}", imei)
				.replace("${enter_code}",
						MyApplication.getInstance().appPreferences.getEnterCode())
				.replace(
						"${e_enter_code}",
						CryptoUtil.encrypt(MyApplication.getInstance().appPreferences
								.getEnterCode(), templateKey));
		if (!TextUtils.isEmpty(notesId)) {
			url = url
					.replace("${notesid}", notesId)
					.replace("${e_notesid}",
							CryptoUtil.encrypt(notesId, templateKey));
		} else {
			url = url.replace("${notesid}", "").replace("${e_notesid}",
					CryptoUtil.encrypt("", templateKey));
		}

		if (!TextUtils.isEmpty(EnterCode)) {
			url = url.replace("${name}", EnterCode).replace("${e_name}",
					CryptoUtil.encrypt(EnterCode, templateKey));
		}

		// The clock is read once per placeholder, so the plain and encrypted timestamps can differ
		// by the time between the two calls.
		url = url.replace("${yyyyMMddHHmmssSSS}",
				DateUtils.currentTimeMillisCompact()).replace(
				"${e_yyyyMMddHHmmssSSS}",
				CryptoUtil.encrypt(DateUtils.currentTimeMillisCompact(), templateKey));

		if (!TextUtils.isEmpty(AccountData.getInstance().getUsername())) {
			url = url.replace("${username}",
					AccountData.getInstance().getUsername())
					.replace(
							"${e_username}",
							CryptoUtil.encrypt(AccountData.getInstance()
									.getUsername(), templateKey));
		}

		if (!TextUtils.isEmpty(roomId)) {
			url = url.replace("${roomid}", roomId).replace("${e_roomid}",
					CryptoUtil.encrypt(roomId, templateKey));
		}
		url = url.replace("${language}", BaseActivity.getLang()).replace(
				"${e_language}",
				CryptoUtil.encrypt(BaseActivity.getLang(), templateKey));

		if (!TextUtils.isEmpty(AccountData.getInstance().getOnconUuid())) {
			url = url.replace("${uid}",
					AccountData.getInstance().getOnconUuid()).replace(
					"${e_uid}",
					CryptoUtil.encrypt(AccountData.getInstance().getOnconUuid(),
							templateKey));
		}
		return url;
	}

	/**
	 * Builds an object with keys mobile, password and entercode; e.g. ("1", "p", "") holds
	 * "entercode":"". A JSONException is logged and the object built so far is returned.
	 */
	public static String buildLoginJson(String mobileno, String password,
			String ec) {
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", mobileno);
			object.put("password", password);
			object.put("entercode", ec);
		} catch (JSONException e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
		}
		return object.toString();
	}

	public static String buildUrl(String url, String templateKey,
			Context context, String EnterCode, String notesid) {
		// An empty templateKey falls back to a fixed key, and an empty url returns "" before any
		// lookups.
		if (TextUtils.isEmpty(templateKey)) {
			templateKey = "lur8apa4zu484pvj";
		}
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		url = fillUrlPlaceholders(url, context, EnterCode, notesid, templateKey);
		if (url.indexOf("abcaf40ec8441ce3") >= 0) {
			String fillEnterCode = MyApplication.getInstance().appPreferences
					.getEnterCode();
			String fillCode;
			// Enter code "9999" puts an empty entercode in the login JSON; any other code is sent
			// as it is.
			if (fillEnterCode.equals("9999")) {
				fillCode = buildLoginJson(AccountData.getInstance()
						.getBindphonenumber(), AccountData.getInstance()
						.getPassword(), "");
			} else {
				fillCode = buildLoginJson(AccountData.getInstance()
						.getBindphonenumber(), AccountData.getInstance()
						.getPassword(), fillEnterCode);
			}
			url = url.replace("abcaf40ec8441ce3",
					CryptoUtil.encrypt(fillCode, "HRNR5h3Th0Trhn2B"));
		}
		return url;
	}

	/**
	 * Unlike fillTemplateVars, ${name} and ${e_name} get the contact name resolved from the bound
	 * phone number, enterCode falls back to the stored enter code, and ${notesid} takes the stored
	 * notes id while ${e_notesid} encrypts the notesid argument.
	 */
	@NonNull
	private static String fillUrlPlaceholders(String url, Context context,
			String enterCode, String notesid, String templateKey) {
		String phoneno = StringUtils.formatMobile(AccountData.getInstance()
				.getBindphonenumber());
		url.replace("${mobileno}", phoneno);
		if (!TextUtils.isEmpty(phoneno)) {
			url = url.replace("${mobileno}", phoneno).replace("${e_mobileno}",
					CryptoUtil.encrypt(phoneno, templateKey));
		} else {
			url = url.replace("${e_mobileno}", "").replace("${e_mobileno}", "");
		}
		// The IMEI lookup is not guarded here, so an exception from it reaches the caller of
		// buildUrl.
		url = url.replace("${imei}", DeviceInfo.getImei(MyApplication.getInstance()))
				.replace(
						"${e_imei}",
						CryptoUtil.encrypt(
								DeviceInfo.getImei(MyApplication.getInstance()),
								templateKey));
		if (!StringUtils.isEmpty(enterCode)) {
			url = url.replace("${enter_code}", enterCode).replace(
					"${e_enter_code}", CryptoUtil.encrypt(enterCode, templateKey));
		} else {
			url = url.replace(
					"${enter_code}",
					MyApplication.getInstance().appPreferences.getEnterCode()).replace(
					"${e_enter_code}",
					CryptoUtil.encrypt(MyApplication.getInstance().appPreferences
							.getEnterCode(), templateKey));
		}
		url = url.replace("${e_notesid}", CryptoUtil.encrypt(notesid, templateKey))
				.replace("${notesid}",
						MyApplication.getInstance().appPreferences.getNotesId());
		// The name is resolved only when a name placeholder is present, once for each of the two
		// placeholders.
		if (url.contains("${e_name}")) {
			String name = new ContactNameResolver(context).resolveName(
					AccountData.getInstance().getBindphonenumber(), true,
					false);
			name = CryptoUtil.encrypt(name, templateKey);
			url = url.replace("${e_name}", name);
		}
		if (url.contains("${name}")) {
			String name = new ContactNameResolver(context).resolveName(
					AccountData.getInstance().getBindphonenumber(), true,
					false);
			url = url.replace("${name}", name);
		}
		url = url.replace("${yyyyMMddHHmmssSSS}",
				DateUtils.currentTimeMillisCompact()).replace(
				"${e_yyyyMMddHHmmssSSS}",
				CryptoUtil.encrypt(DateUtils.currentTimeMillisCompact(), templateKey));
		url = url.replace("${username}",
				AccountData.getInstance().getUsername()).replace(
				"${e_username}",
				CryptoUtil.encrypt(AccountData.getInstance().getUsername(),
						templateKey));
		url = url.replace("${language}", BaseActivity.getLang()).replace(
				"${e_language}", CryptoUtil.encrypt(BaseActivity.getLang(), templateKey));
		if (!TextUtils.isEmpty(AccountData.getInstance().getOnconUuid())) {
			url = url.replace("${uid}",
					AccountData.getInstance().getOnconUuid()).replace(
					"${e_uid}",
					CryptoUtil.encrypt(AccountData.getInstance().getOnconUuid(),
							templateKey));
		}
		return url;
	}

	/**
	 * Sets the app id on the view's JS API before the load starts.
	 */
	public static void openInWebView(WebViewUI webViewUI, String url,
			String mAppId) {
		webViewUI.getJsapi().mAppId = mAppId;
		loadUrl(webViewUI, url);
	}

	public static void loadUrl(final MyWebView webView, String url) {
		// The session sync runs on its own thread and is not awaited, so the page can start
		// loading before it ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SsoSession.syncSession();
			}
		}).start();

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Accept-Language", BaseActivity.getLang());
		// When a CASTGC value exists, the CASTGC and Domain cookies are set for the SSO cookie URL
		// and written out, by flush from Lollipop on and by CookieSyncManager before it.
		if (!TextUtils.isEmpty(AppConfig2.castgc)) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(SsoSession.cookieUrl, "CASTGC=" + AppConfig2.castgc);
			cookieManager.setCookie(SsoSession.cookieUrl, "Domain=" + SsoSession.cookieDomain);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(MyApplication.getInstance());
				CookieSyncManager.getInstance().sync();
			}
		}
		webView.webView.loadUrl(url, headerMap);
	}

	/**
	 * Same steps as the MyWebView form, for a bare WebView.
	 */
	public static void loadUrl(WebView webView, String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SsoSession.syncSession();
			}
		}).start();

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Accept-Language", BaseActivity.getLang());

		if (!TextUtils.isEmpty(AppConfig2.castgc)) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(SsoSession.cookieUrl, "CASTGC=" + AppConfig2.castgc);
			cookieManager.setCookie(SsoSession.cookieUrl, "Domain=" + SsoSession.cookieDomain);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(MyApplication.getInstance());
				CookieSyncManager.getInstance().sync();
			}
		}
		webView.loadUrl(url, headerMap);
	}

	/**
	 * Walks back from index while an entry's URL equals the one before it and returns the steps to
	 * the start of that run. For URLs A, B, B, B and index 3, entries 3 and 2 match their
	 * predecessors and entry 1 does not, so it returns 2; index 0 returns 0.
	 */
	public static int findBackStep(final int index,
			WebBackForwardList webList) {
		for (int i = index; i >= 0; i--) {
			if (i > 0
					&& !webList.getItemAtIndex(i).getUrl()
							.equals(webList.getItemAtIndex(i - 1).getUrl())) {
				return index - i;
			} else if (i == 0) {
				return index - i;
			}
		}
		return index;
	}

	/**
	 * True only for the literal ${mobileno}; a URL with just ${e_mobileno} gives false.
	 */
	public static boolean hasMobileNoPlaceholder(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.contains("${mobileno}");
	}

	@Override
	public void release() {

	}

	@Override
	public void init() {

	}

}
