package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import net.sqlcipher.database.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseRegisterActivity2;
import com.ralreno.oncon.activity.SetPasswordActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AccountDataStruct;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.NetUrlHelper;
import com.ralreno.oncon.service.SyncPersonalContactService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account helper of the login, register, password and profile pages: it logs in through the
 * application server, keeps the list of accounts used on this device, changes passwords, edits
 * the user's tags and head picture, and syncs the enterprise directory. Network work runs on a
 * worker thread; LoginCallback results arrive on that thread.
 */
public class UserAccountManager extends AppCenterBase {

	public interface LoginCallback {
		/**
		 * result "0" logged in, "-1" logged in but not yet registered, "7" no bound mobile,
		 * "unknown" no reply, anything else a failure described by reason.
		 */
		void onLogined(String result, String reason, AccountData account);

		/** Directory changes: status "0" and the total, page count and changes themselves. */
		void onCheckContactsed(String status, String total, String pageCount, String contacts);
	}

	/** Broadcast (local) when a directory sync has been stored; extra "sync_result" is "0". */
	public static final String ACTION_SYNC_FINISHED = "com.ralreno.rhtx.synentercontact.refresh";
	private static final String ACCOUNT_PREFS = "saved_accounts";
	private static final String ACCOUNT_KEY = "accounts";
	private static final int MAX_SAVED_ACCOUNTS = 10;

	private LoginCallback loginCallback;

	/** Sends the local personal contacts to the server, for example after a contact was added. */
	public class ContactSyncTask implements Runnable {
		@Override
		public void run() {
			if (context != null) {
				context.startService(new Intent(context, SyncPersonalContactService.class));
			}
		}
	}

	/**
	 * Sends the contacts to the server like ContactSyncTask, then asks the screen's handler to
	 * reload its list from the cache (message 4).
	 */
	public class SyncTask implements Runnable {
		private final android.os.Handler handler;

		public SyncTask(android.os.Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			new ContactSyncTask().run();
			handler.sendEmptyMessage(4);
		}
	}

	public UserAccountManager(Context context) {
		super(context);
	}

	public void setLoginCallback(LoginCallback callback) {
		this.loginCallback = callback;
	}

	public void setCallback(LoginCallback callback) {
		this.loginCallback = callback;
	}

	// ------------------------------------------------------------------ login

	/**
	 * Logs account in with its username and password. encryptType names how the password was
	 * encoded ("" plain, "aesbase64"). On success the session fills AccountData and the account
	 * joins the saved list.
	 */
	public void login(final AccountData account, final boolean autoLogin, final int timeout,
			final String encryptType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doLogin(account, autoLogin, encryptType);
			}
		}).start();
	}

	public void loginAccount(AccountData account, boolean autoLogin, int timeout, String encryptType,
			boolean showProgress) {
		if (showProgress) {
			showProgressDialog(R.string.tip_login_loading, false);
		}
		login(account, autoLogin, timeout, encryptType);
	}

	public void startLogin(AccountData account, boolean autoLogin, int timeout, String encryptType) {
		login(account, autoLogin, timeout, encryptType);
	}

	private void doLogin(AccountData account, boolean autoLogin, String encryptType) {
		String result;
		String reason = "";
		// a work-number login ("1") sends the work number as the enter ID of type "1", as
		// MobileAccountRequester.loginWithEnterId does; the user name is the mobile that
		// FillMobileActivity binds to it (after the server's "7"), else the work number itself
		boolean workNo = "1".equals(account.getLoginType());
		String username = workNo && TextUtils.isEmpty(account.getUsername())
				? account.getWorkName() : account.getUsername();
		// a number of another country goes with its country code, as the registration sends it
		String country = account.getNationalNumber();
		if ("0".equals(account.getLoginType()) && !TextUtils.isEmpty(country) && !"0086".equals(country)
				&& !username.startsWith(country)) {
			username = country + username;
		}
		JSONObject reply = new MobileApiClient(context).contactLogin(username,
				account.getPassword(), workNo ? account.getWorkName() : "", workNo ? "1" : "",
				String.valueOf(System.currentTimeMillis()), 0,
				encryptType == null ? "" : encryptType);
		if (reply == null || reply.isNull("status")) {
			result = "unknown";
		} else {
			result = reply.optString("status");
			reason = reply.optString("desc", "");
			if ("0".equals(result) || "-1".equals(result)) {
				applySession(account, reply);
				if (workNo && TextUtils.isEmpty(account.getUsername())) {
					// the account (its database, the remembered login) is the mobile bound to the
					// work number, as FillMobileActivity sets it
					account.setUsername(account.getBindphonenumber());
				}
				MyApplication.getInstance().appPreferences.setLoggedIn(true);
				if (autoLogin) {
					saveAccount(account);
					MyApplication.getInstance().appPreferences.setAutoLogin(true);
				}
			}
		}
		hideProgressDialog();
		if (loginCallback != null) {
			loginCallback.onLogined(result, reason, account);
		}
	}

	private static void applySession(AccountData account, JSONObject reply) {
		account.setSessionId(reply.optString("sessionid", account.getSessionId()));
		account.setBindphonenumber(reply.optString("mobile", account.getBindphonenumber()));
		account.setOnconUuid(reply.optString("onconuuid", account.getOnconUuid()));
		account.setAccountId(reply.optString("accountid", account.getAccountId()));
		account.setIMUsername(reply.optString("imusername", account.getIMUsername()));
		account.setIMPassword(reply.optString("impassword", account.getIMPassword()));
		if (!reply.isNull("lasttime")) {
			account.setLasttime(reply.optString("lasttime"));
		}
		JSONObject config = reply.optJSONObject("serverconfig");
		if (config != null) {
			HashMap<String, String> addresses = new HashMap<String, String>();
			for (java.util.Iterator<String> keys = config.keys(); keys.hasNext(); ) {
				String key = keys.next();
				addresses.put(key, config.optString(key));
			}
			try {
				NetUrlHelper store = new NetUrlHelper();
				store.delAll();
				store.addAll(addresses);
			} catch (Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}
			AppUtil.applyServerConfig(addresses);
		}
	}

	/** Forgets the server addresses of the account signing out; the login uses its setting again. */
	public static void forgetServerConfig() {
		try {
			new NetUrlHelper().delAll();
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		AppUtil.clearServerConfig();
		OnconServiceClient.appCredentialUrl = AppConfig2.commonHttpsUrl;
	}

	/**
	 * Sets the server addresses that the last login handed out (kept in the account database),
	 * for a start with a remembered account; none kept: the settings stay.
	 */
	public static void restoreServerConfig() {
		if (TextUtils.isEmpty(AccountData.getInstance().getUsername())) {
			return;
		}
		try {
			Map<String, String> addresses = new NetUrlHelper().findAll();
			if (addresses != null && !addresses.isEmpty()) {
				AppUtil.applyServerConfig(new HashMap<String, String>(addresses));
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * One-key registration of account's mobile (registration and login in one step; a
	 * third-party account keeps its login type). The listener gets the server code: "1"
	 * registered and logged in, "-2" already registered, else a failure.
	 */
	public void oneKeyLogin(final AccountData account, final boolean autoLogin, final boolean thirdParty,
			final BaseRegisterActivity2.OnRegisterResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mobile = TextUtils.isEmpty(account.getBindphonenumber()) ? account.getUsername()
						: account.getBindphonenumber();
				ServiceResult result = new MobileApiClient(context).registerViaMobile(mobile, "");
				String code = result.getCode() == null ? "unknown" : result.getCode();
				if ("0".equals(code) && result.getData() instanceof JSONObject) {
					JSONObject data = (JSONObject) result.getData();
					account.setUsername(mobile);
					account.setPassword(data.optString("password", account.getPassword()));
					applySession(account, data);
					if (autoLogin) {
						saveAccount(account);
					}
					code = "1";
				}
				if (listener != null) {
					listener.onResult(code, result.getMessage(), account);
				}
			}
		}).start();
	}

	/** Checks the SMS code; a correct code for a forgotten password opens the new-password page. */
	public void verifyRegisterCode(final String mobile, final String code, final boolean isFind) {
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status = new MobileApiClient(context).checkVerifyCode(mobile, code);
				hideProgressDialog();
				if ("0".equals(status)) {
					if (isFind && context != null) {
						Intent intent = new Intent(context, SetPasswordActivity.class);
						intent.putExtra("mobile", mobile);
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				} else {
					showToast(R.string.fail);
				}
			}
		}).start();
	}

	// ------------------------------------------------------------------ saved accounts

	/** The accounts logged in on this device, most recent first. */
	public List<AccountDataStruct> getSavedAccounts() {
		List<AccountDataStruct> accounts = new ArrayList<AccountDataStruct>();
		JSONArray saved = readSavedAccounts(context);
		for (int i = 0; i < saved.length(); i++) {
			JSONObject item = saved.optJSONObject(i);
			if (item == null) {
				continue;
			}
			AccountDataStruct account = new AccountDataStruct();
			account.setUsername(item.optString("username"));
			account.setLoginType(item.optString("loginType"));
			account.setNationalNumber(item.optString("nationalNumber"));
			accounts.add(account);
		}
		return accounts;
	}

	private void saveAccount(AccountData account) {
		if (context == null || TextUtils.isEmpty(account.getUsername())) {
			return;
		}
		JSONArray saved = readSavedAccounts(context);
		JSONArray updated = new JSONArray();
		JSONObject current = new JSONObject();
		putQuietly(current, "username", account.getUsername());
		putQuietly(current, "loginType", account.getLoginType());
		putQuietly(current, "nationalNumber", account.getNationalNumber());
		updated.put(current);
		for (int i = 0; i < saved.length() && updated.length() < MAX_SAVED_ACCOUNTS; i++) {
			JSONObject item = saved.optJSONObject(i);
			if (item != null && !account.getUsername().equals(item.optString("username"))) {
				updated.put(item);
			}
		}
		prefs(context).edit().putString(ACCOUNT_KEY, updated.toString()).apply();
	}

	private static JSONArray readSavedAccounts(Context context) {
		if (context == null) {
			return new JSONArray();
		}
		try {
			return new JSONArray(prefs(context).getString(ACCOUNT_KEY, "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
	}

	private static void putQuietly(JSONObject json, String key, String value) {
		try {
			json.put(key, value == null ? "" : value);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ password

	/** Changes the password from oldPassword to newPassword after checking the confirmation. */
	public void updatePassword(String oldPassword, String newPassword, String confirmPassword) {
		changePassword(oldPassword, newPassword, confirmPassword);
	}

	public void changePassword(final String oldPassword, final String newPassword, final String confirmPassword) {
		if (TextUtils.isEmpty(newPassword) || !newPassword.equals(confirmPassword)) {
			showToast(R.string.password_not_same);
			return;
		}
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountData account = AccountData.getInstance();
				// a forgotten password is reset for the number whose SMS code was checked
				boolean reset = context instanceof Activity && ((Activity) context).getIntent().hasExtra("mobile");
				String phone = reset ? ((Activity) context).getIntent().getStringExtra("mobile") : account.getBindphonenumber();
				String status = new MobileApiClient(context).updatePassword(phone,
						oldPassword, newPassword, account.getOnconUuid());
				hideProgressDialog();
				if ("0".equals(status)) {
					account.setPassword(newPassword);
					showToast(R.string.success);
					if (reset && !TextUtils.isEmpty(MyApplication.loginClassName)) {
						// a forgotten password: back to the login screen (the screens over it are
						// closed), which logs in with the number and the new password
						final Intent login = new Intent().setClassName(context, MyApplication.loginClassName)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
								.putExtra("username", phone.startsWith("0086") ? phone.substring(4) : phone)
								.putExtra("password", newPassword);
						runOnMain(new Runnable() {
							@Override
							public void run() {
								context.startActivity(login);
							}
						});
					}
					finishPage();
				} else {
					showToast(R.string.fail);
				}
			}
		}).start();
	}

	// ------------------------------------------------------------------ tags and head picture

	/** Adds tag to the user's tags on the server and, when stored, locally; then closes the page. */
	public void addTag(final String tag) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(tag.trim())) {
			return;
		}
		List<String> tags = currentTags();
		if (!tags.contains(tag.trim())) {
			tags.add(tag.trim());
		}
		saveTags(tags, true);
	}

	public void deleteTag(String tag) {
		List<String> tags = currentTags();
		tags.remove(tag);
		saveTags(tags, false);
	}

	private static List<String> currentTags() {
		List<String> tags = new ArrayList<String>();
		String stored = AccountData.getInstance().getTag();
		if (!TextUtils.isEmpty(stored)) {
			for (String t : stored.split("\n")) {
				if (!TextUtils.isEmpty(t.trim())) {
					tags.add(t.trim());
				}
			}
		}
		return tags;
	}

	private void saveTags(final List<String> tags, final boolean closePage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String joined = TextUtils.join("\n", tags);
				ServiceResult result = new OnconServiceClient(context).setUserTags(joined);
				if ("0".equals(result.getCode())) {
					AccountData.getInstance().setTag(joined);
					if (closePage) {
						finishPage();
					}
				} else {
					showToast(R.string.fail);
				}
			}
		}).start();
	}

	/** Stores the cropped head picture as the user's avatar file and uploads it. */
	public void setBitmap(final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getFile(AccountData.getInstance().getUsername(), ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
					JSONObject reply = new OnconServiceClient(context).uploadContactPhoto("1",
							file.getAbsolutePath(), AccountData.getInstance().getBindphonenumber());
					showToast(reply != null && "0".equals(reply.optString("status")) ? R.string.success
							: R.string.fail);
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					showToast(R.string.fail);
				}
			}
		}).start();
	}

	/**
	 * Refreshes the stored profile of account from the server: its tags and, when the server has
	 * one, its head picture (downloaded to the avatar file). Blocks; call it on a worker thread.
	 */
	public void syncAccountInfo(AccountData account, String type) {
		OnconServiceClient client = new OnconServiceClient(context);
		ServiceResult tags = client.getUserTags();
		if ("0".equals(tags.getCode()) && tags.getData() instanceof String) {
			account.setTag((String) tags.getData());
		}
		JSONObject photo = client.queryContactPhoto(account.getBindphonenumber(), type, account.getSessionId());
		if (photo == null || !"0".equals(photo.optString("status"))) {
			return;
		}
		JSONArray images = photo.optJSONArray("imglist");
		String url = null;
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject head = images.optJSONObject(i);
			// sizetype "2" is the big head picture, "1" the small one; the big one is preferred.
			if (head != null && (url == null || "2".equals(head.optString("sizetype")))) {
				url = head.optString("photo_content", null);
			}
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		FileDownloader downloader = new FileDownloader();
		downloader.url = url;
		downloader.filePath = getFile(account.getUsername(), ".png").getAbsolutePath();
		downloader.download();
	}

	private void finishPage() {
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			runOnMain(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	// ------------------------------------------------------------------ head picture files

	/** The user's head picture file (the directory is created when missing). */
	public static File getFile(String username, String extension) {
		File dir = new File(MyApplication.getInstance().getFilesDir(), "head");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, username + extension);
	}

	public static File getCacheFile(String username, String extension) {
		return getFile(username, extension);
	}

	public static File getAvatarFile(String username, String extension) {
		return getFile(username, extension);
	}

	// ------------------------------------------------------------------ enterprise directory

	/**
	 * Asks the server for the directory changes since the last sync and hands them to
	 * callback.onCheckContactsed (on the calling thread). needAlert: the user asked for it, so a
	 * failed request is shown.
	 */
	public static void checkContacts(Context context, LoginCallback callback, boolean needAlert) {
		String lasttime = AccountData.getInstance().getLasttime();
		JSONObject reply = new OnconServiceClient(context).checkEnterContacts(
				TextUtils.isEmpty(lasttime) ? "0" : lasttime);
		if (reply == null || reply.isNull("status")) {
			if (needAlert) {
				toastFail(context);
			}
			if (callback != null) {
				callback.onCheckContactsed("1", "0", "0", "");
			}
			return;
		}
		if (callback != null) {
			JSONObject contacts = reply.optJSONObject("contacts");
			callback.onCheckContactsed(reply.optString("status"), reply.optString("total", "0"),
					reply.optString("pagecount", "0"), contacts == null ? "" : contacts.toString());
		}
	}

	private static void toastFail(Context context) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(appContext, R.string.fail, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stores directory changes into username's database in one transaction. contactData holds
	 * the change lists under "1".."9" (organisations, departments and members added, updated and
	 * deleted, in that order of three), "lasttime" and "memnum". needAlert: the user asked for
	 * this sync, so its failure is shown.
	 */
	public static boolean syncContacts(Context context, String username, String contactData, boolean needAlert) {
		boolean ok = false;
		try {
			JSONObject json = new JSONObject(contactData);
			Gson gson = new Gson();
			Map<String, List<Object>> changes = new LinkedHashMap<String, List<Object>>();
			for (int key = 1; key <= 9; key++) {
				JSONArray items = json.optJSONArray(String.valueOf(key));
				if (items == null) {
					continue;
				}
				Class<?> type = key <= 3 ? Orgnization.class : key <= 6 ? DepartmentData.class : MemberData.class;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < items.length(); i++) {
					list.add(gson.fromJson(items.get(i).toString(), type));
				}
				changes.put(String.valueOf(key), list);
			}
			SQLiteDatabase db = DatabaseMan.getInstance().getDB(username);
			ok = MemberHelper.synDatas(db, changes, json.optString("memnum", "0"));
			if (ok && !json.isNull("lasttime")) {
				AccountData.getInstance().setLasttime(json.optString("lasttime"));
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		if (!ok && needAlert) {
			toastFail(context);
		}
		return ok;
	}

	/** Tells the pages and listeners that the directory has been synced. */
	@SuppressWarnings("unchecked")
	public static void finishSync(Context context) {
		Intent intent = new Intent(ACTION_SYNC_FINISHED);
		intent.putExtra("sync_result", "0");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		// the contacts home reloads its organisations on this notice
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ONCON_NOTI_DIALOG"));
		ArrayList<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_SYNC_ENTER_CONTACTS");
		if (listeners != null) {
			for (Object listener : new ArrayList<Object>(listeners)) {
				if (listener instanceof ToggleCallback) {
					((ToggleCallback) listener).onToggled(true);
				}
			}
		}
	}
}
