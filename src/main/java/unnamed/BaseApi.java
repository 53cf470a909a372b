package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONObject;

/**
 * Base of the JSON API clients. It builds the common request envelope
 * {id, version, type, action:"request", appid, fromusername}, posts bodies to the application
 * server through HttpClient and turns replies of the form {status, desc, ...} into ServiceResult
 * (status "0" is success). A URL carrying issecurity=true is sent encrypted and its reply
 * decrypted with OnconServiceClient.encryptKey.
 */
public class BaseApi {

	/** Callback holder handed in by API users; the base class only keeps it. */
	public interface Listener {
	}

	public static final String CONTENT_TYPE_JSON = "text/plain;charset=UTF-8";
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	protected Context context;
	protected Listener listener;
	protected NetworkInfoHelper networkState;
	private final HttpClient httpClient = new HttpClient();
	/** Bumped by cancel(); a reply to a request sent under an older value is dropped. */
	private volatile int generation;

	public BaseApi(Context context) {
		this(context, null);
	}

	public BaseApi(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		this.networkState = new NetworkInfoHelper(context);
	}

	/** Drops the replies of every request this client has in flight; later requests run. */
	public void cancel() {
		generation++;
	}

	/** base?type=TYPE&version=VERSION; an empty base gives "" so that no request is sent. */
	public static String buildUrl(String base, String type, String version) {
		if (TextUtils.isEmpty(base)) {
			return "";
		}
		return base + (base.indexOf('?') >= 0 ? "&" : "?") + "type=" + type + "&version=" + version;
	}

	public static String getBuildUrl(String base, String type, String version) {
		return buildUrl(base, type, version);
	}

	// ---------------------------------------------------------------- ids and common values

	/** Six-digit random interaction serial number. */
	public int getRequestId() {
		return new Random().nextInt(900000) + 100000;
	}

	public String generateId() {
		return String.valueOf(getRequestId());
	}

	public String generateRequestId() {
		return generateId();
	}

	public String getAppId() {
		return context.getPackageName();
	}

	public String getClientVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- request envelopes

	/** The envelope every request shares. Never throws; a failed put is logged. */
	public JSONObject buildBaseParams(String version, String type) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", generateId());
			json.put("version", version);
			json.put("type", type);
			json.put("action", "request");
			json.put("appid", getAppId());
			json.put("fromusername", AccountData.getInstance().getBindphonenumber());
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return json;
	}

	public JSONObject buildParams(String version, String action) {
		return buildBaseParams(version, action);
	}

	public JSONObject buildRequestJson(String version, String type) {
		return buildBaseParams(version, type);
	}

	public JSONObject buildRequest(String version, String type) {
		return buildBaseParams(version, type);
	}

	public JSONObject createRequest(String version, String type) {
		return buildBaseParams(version, type);
	}

	public JSONObject newRequest(String version, String type) {
		return buildBaseParams(version, type);
	}

	public JSONObject newPlainRequest(String version, String type) {
		return buildBaseParams(version, type);
	}

	/** Envelope plus the caller's mobile number. */
	public JSONObject newBaseRequest(String version, String type) {
		JSONObject json = buildBaseParams(version, type);
		putQuietly(json, "mobile", AccountData.getInstance().getBindphonenumber());
		return json;
	}

	/** Envelope plus the login session, for calls that need a logged-in user. */
	public JSONObject newAuthRequest(String version, String type) {
		JSONObject json = buildBaseParams(version, type);
		putQuietly(json, "sessionid", AccountData.getInstance().getSessionId());
		putQuietly(json, "clientversion", getClientVersion());
		return json;
	}

	public JSONObject buildExtendedRequest(String version, String type) {
		JSONObject json = newAuthRequest(version, type);
		putQuietly(json, "duid", DeviceInfo.getDuid(context));
		return json;
	}

	/** Auth envelope plus a timestamp and an MD5 signature over id, type, session and time. */
	public JSONObject newSignedRequest(String version, String type) {
		JSONObject json = newAuthRequest(version, type);
		String timestamp = String.valueOf(System.currentTimeMillis());
		putQuietly(json, "timestamp", timestamp);
		putQuietly(json, "sign", md5(json.optString("id") + type + json.optString("sessionid") + timestamp));
		return json;
	}

	/** Envelope with the first and the page size that paged list calls send. */
	public JSONObject buildPagedRequest(String version, String type) {
		JSONObject json = buildBaseParams(version, type);
		putQuietly(json, "mobile", AccountData.getInstance().getBindphonenumber());
		return json;
	}

	/** Payment requests carry a numeric function code as their type. */
	public JSONObject createPayRequest(String version, String funcCode) {
		JSONObject json = buildBaseParams(version, funcCode);
		putQuietly(json, "funcNo", funcCode);
		putQuietly(json, "clientversion", getClientVersion());
		return json;
	}

	protected static void putQuietly(JSONObject json, String key, Object value) {
		try {
			json.put(key, value == null ? "" : value);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- transport

	/**
	 * Posts body to url and returns the reply text, or null when there is no network, no
	 * address, an empty reply, or the client was cancelled.
	 */
	public String request(String url, String body) {
		return send(url, body, DEFAULT_TIMEOUT, CONTENT_TYPE_JSON);
	}

	public String postRequest(String url, String body) {
		return request(url, body);
	}

	public String sendPost(String url, String body) {
		return request(url, body);
	}

	public String post(String url, String body) {
		return request(url, body);
	}

	public String postJson(String url, String body) {
		return request(url, body);
	}

	public String requestServer(String url, String body) {
		return request(url, body);
	}

	/** identity selects the login identity the server checks; it travels in the URL. */
	public String sendRequest(String url, String body, int identity, String contentType) {
		if (!TextUtils.isEmpty(url)) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + "identity=" + identity;
		}
		return send(url, body, DEFAULT_TIMEOUT, contentType);
	}

	/** Sends and keeps the HTTP status alongside the body. */
	public HttpResponseData sendRequest(String url, String body) {
		String response = request(url, body);
		return new HttpResponseData(httpClient.getCode(), response);
	}

	protected String send(String url, String body, int timeout, String contentType) {
		if (TextUtils.isEmpty(url)) {
			Logger.error(AppConfig2.logTag, context.getString(R.string.net_address_is_empty));
			return null;
		}
		if (!networkState.isMobileConnected() && !networkState.isWifiConnected()) {
			return null;
		}
		int sentGeneration = generation;
		try {
			Logger.debug(AppConfig2.logTag, "req:" + url + ":" + body);
			boolean secure = url.indexOf("issecurity=true") != -1;
			byte[] bytes = secure ? CryptoUtil.encrypt(body, OnconServiceClient.encryptKey).getBytes("UTF-8")
					: (body == null ? "" : body).getBytes("UTF-8");
			String response = httpClient.send(url, bytes, timeout, contentType);
			if (sentGeneration != generation || TextUtils.isEmpty(response)) {
				return null;
			}
			if (secure) {
				response = CryptoUtil.decrypt(response.trim(), OnconServiceClient.encryptKey);
			}
			Logger.debug(AppConfig2.logTag, "res:" + response);
			return response;
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			return null;
		}
	}

	// ---------------------------------------------------------------- replies

	/**
	 * Reads a reply {status, desc, ...}: code and status take "status", message takes "desc",
	 * and the whole reply object is the data. An empty or unreadable reply gives code "1".
	 */
	public ServiceResult parseResult(String response) {
		ServiceResult result = new ServiceResult();
		if (TextUtils.isEmpty(response)) {
			result.setCode("1");
			result.setMessage(context.getString(R.string.tip_network_error));
			return result;
		}
		try {
			JSONObject json = new JSONObject(response.trim());
			result.setRawResult(response);
			result.setJsonResult(json);
			if (json.isNull("status")) {
				result.setCode("1");
			} else {
				result.setCode(json.getString("status"));
				result.setStatus(json.getString("status"));
			}
			result.setMessage(json.optString("desc", ""));
			result.setData(new Object[]{json});
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			result.setCode("1");
			result.setRawResult(response);
		}
		return result;
	}

	public ServiceResult parseResult(HttpResponseData response) {
		return parseResult(response == null ? null : response.getBody());
	}

	public ServiceResult parseResponse(String response) {
		return parseResult(response);
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
