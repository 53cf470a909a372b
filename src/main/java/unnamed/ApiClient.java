/*
 * Builds JSON requests for app-center operations, posts them to the credential URL and turns each
 * reply into a ServiceResult, converting app lists into data objects. Each method creates its
 * request with a BaseApi helper and adds its fields. It builds the URL from the same method name
 * and version, then posts and parses. Methods that list apps replace the parsed JSON data with a
 * one-element Object array holding the converted list. queryPersonalApps and fetchClassList choose
 * between this class and OnconServiceClient by the static version strings.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient extends BaseApi {
    /**
     * These are public static and not final, so any code can change them at run time; APP_VERSION
     * and CLASS_VERSION decide the path taken by queryPersonalApps and fetchClassList.
     */
    public static String API_VERSION = "1.0";
    public static String CLASS_VERSION = "1.0";

    public static String APP_VERSION = "3.0";

    public ApiClient(Context context) {
	super(context);
    }

    public ServiceResult queryPrimaryEnter(String enterCode) {
	ServiceResult result = new ServiceResult();
	// If building, posting or parsing throws, the error is logged and the ServiceResult created
	// above is returned unchanged.
	try {
	    JSONObject object = newPlainRequest("1.0", "m1_contact_primaryenterinfo");
	    object.put("enter_code", enterCode);
	    
	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "m1_contact_primaryenterinfo", "1.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
	return result;
    }


    public ServiceResult postAdminOrder(String enterCode, String appId) {
	ServiceResult result = new ServiceResult();
	try {
	    JSONObject object = newPlainRequest("1.0", "post_admin_order_apps");
	    object.put("enter_code", enterCode);
	    object.put("appid", appId);
	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "post_admin_order_apps", "1.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
	return result;
    }

    public ServiceResult putAppOrder(String orderStatus, String enterCode, String mobileList,
	    String appId, String type) {
	ServiceResult result = new ServiceResult();
	try {
	    // The order request is the only one here built with newSignedRequest.
	    JSONObject object = newSignedRequest("1.0", "put_app_order");
	    object.put("order_level", orderStatus);
	    object.put("enter_code", enterCode);
	    object.put("mobilelist", mobileList);
	    object.put("appid", appId);
	    object.put("app_type", type);

	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "put_app_order", "1.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
	return result;
    }

    public ServiceResult queryAppOrderRight(String appId, String enterCode) {
	ServiceResult result = new ServiceResult();
	try {
	    // Failures are handled differently from the methods above: any exception sets code "1" on
	    // the result and is not logged.
	    JSONObject object = newBaseRequest("1.0", "get_apporder_right");
	    object.put("appid", appId);
	    object.put("entercode", enterCode);
	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "get_apporder_right", "1.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);
	} catch (Exception e) {
	    result.setCode("1");
	}
	return result;
    }

    public ServiceResult queryAppBaseInfo(String appIdList) {
	ServiceResult result = new ServiceResult();
	try {
	    JSONObject object = newBaseRequest("1.0", "get_app_baseinfo");
	    object.put("app_id_list", appIdList);
	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "get_app_baseinfo", "1.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);

	    // getJSONArray throws when the data has no applist; the catch below then returns the
	    // parsed result with code "1".
	    if (result.getData() != null) {
		JSONArray array = ((JSONObject) result.getData()).getJSONArray("applist");
		List<PersonAppData> data = new ArrayList<PersonAppData>();
		for (int i = 0; i < array.length(); i++) {
		     JSONObject object2   = array.getJSONObject(i);
		     PersonAppData temp = new PersonAppData();
		    // has() checks only that a key is present, while the isNull() checks below also treat
		    // an explicit JSON null as absent; either way a missing field becomes "".
		    temp.app_id = object2.has("app_id") ? object2.getString("app_id") : "";
		    temp.openid = object2.has("openid") ? object2.getString("openid") : "";

		    temp.categoryId = object2.has("attr_code") ? object2.getString("attr_code") : "";
		    temp.categoryName = object2.has("attr_name") ? object2.getString("attr_name") : "";

		    temp.app_type = object2.has("app_type") ? object2.getString("app_type") : "";
		    temp.app_name = object2.has("app_name") ? object2.getString("app_name") : "";
		    temp.app_version = object2.has("app_version") ? object2.getString("app_version")
			    : "";
		    temp.app_logo_url = object2.has("app_logo") ? object2.getString("app_logo") : "";
		    temp.app_rel_time = object2.has("app_rel_time") ? object2.getString("app_rel_time")
			    : "";
		    temp.app_author = object2.isNull("app_author") ? "" : object2.getString("app_author");
		    temp.app_remarks = object2.isNull("app_remarks") ? "" : object2
			    .getString("app_remarks");
		    temp.app_desc_url = object2.has("app_desc_url") ? object2.getString("app_desc_url")
			    : "";

		    temp.app_install_url = object2.has("install_url") ? object2.getString("install_url")
			    : "";
		    temp.app_load_url = object2.has("load_url") ? object2.getString("load_url") : "";
		    temp.app_packagename = object2.has("packagename") ? object2.getString("packagename")
			    : "";
		    temp.app_transact_key = object2.isNull("transact_key") ? "" : object2
			    .getString("transact_key");
		    // param falls back to comm_param, then to "": for {"param":null,"comm_param":"a=1"} it
		    // is "a=1", and with both null or missing it is "".
		    temp.param = object2.isNull("param") ? object2.isNull("comm_param") ? "" : object2
			    .getString("comm_param") : object2.getString("param");
		    temp.isNeedUpdate = object2.has("isNeedUpdate") ? object2.getString("isNeedUpdate")
			    : "";
		    temp.update_time = object2.has("update_time") ? object2.getString("update_time")
			    : "";
		    temp.browser = object2.has("browser") ? object2.getString("browser") : "";

		    temp.app_size = object2.has("appSize") ? object2.getString("appSize") : "";

		    // Every app parsed here gets location 1.
		    temp.location = 1;
		    data.add(temp);
		}
		// The JSON data is replaced with a one-element array, so callers read the list as
		// ((Object[]) getData())[0].
		result.setData(new Object[] { data });
	    }
	} catch (Exception e) {
	    result.setCode("1");
	}
	return result;
    }

    public ServiceResult queryPersonalApps(String appcenterCode, String clientVersion,
	    String terminalDevplat) {
	// With APP_VERSION at its initial "3.0", this takes the OnconServiceClient path; only "4.0",
	// compared case-insensitively, selects fetchPersonalAppList.
	if ("4.0".equalsIgnoreCase(APP_VERSION)) {
	    return fetchPersonalAppList();
	} else {
	    OnconServiceClient service = new OnconServiceClient(context);
	    return service.getPersonalAppList(appcenterCode, clientVersion, terminalDevplat);
	}
    }

    public ServiceResult fetchPersonalAppList() {
	ServiceResult result = new ServiceResult();
	try {
	    Gson gson = new Gson();
	    JSONObject object = newAuthRequest("4.0", "get_personal_applist");
	    object.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
	    object.put("user_mobile", AccountData.getInstance().getBindphonenumber());
	    object.put("client_appid", context.getString(R.string.oncon_client_appid));
	    object.put("client_version", DeviceInfo.getClientVersion(context));
	    object.put("terminal_devplat", "android");

	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "get_personal_applist", "4.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);

	    // Unlike queryAppBaseInfo, a reply without applist is no error here: the parsed JSON data
	    // is left in place.
	    if (result.getData() != null && ((JSONObject) result.getData()).has("applist")) {
		JSONArray array = ((JSONObject) result.getData()).getJSONArray("applist");
		List<PersonAppData> data = new ArrayList<PersonAppData>();
		for (int i = 0; i < array.length(); i++) {
		     JSONObject object2   = array.getJSONObject(i);
		     // Gson maps the item's keys onto PersonAppData; param is then set by hand with the
		     // same fallback as in queryAppBaseInfo.
		     PersonAppData temp = gson.fromJson(object2.toString(), PersonAppData.class);
		    temp.param = object2.isNull("param") ? object2.isNull("comm_param") ? "" : object2
			    .getString("comm_param") : object2.getString("param");
		    data.add(temp);
		}
		result.setData(new Object[] { data });
	    }
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
	return result;
    }

    /**
     * The user's apps in an enterprise, grouped by their category (attr_code) in the order the
     * server lists them. Data: an ArrayList of PersonAppCategoryData.
     */
    public ServiceResult fetchAppCategories(String enterCode, String empid, String mobile) {
	ServiceResult result = new ServiceResult();
	try {
	    Gson gson = new Gson();
	    JSONObject object = newAuthRequest("1.0", "get_my_applist");
	    object.put("enter_code", enterCode);
	    object.put("empid", empid);
	    object.put("mobile", mobile);
	    object.put("client_version", DeviceInfo.getClientVersion(context));
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "get_my_applist", "1.0");
	    result = parseResult(postRequest(url, object.toString()));
	    // Only a reply with code "0" is converted; any other reply comes back as parsed.
	    if ("0".equals(result.getCode()) && result.getData() != null) {
		JSONArray array = ((JSONObject) result.getData()).optJSONArray("applist");
		// LinkedHashMap keeps categories in the order their first app appears: apps A(c1), B(c2),
		// C(c1) yield [c1: A, C] and [c2: B].
		LinkedHashMap<String, PersonAppCategoryData> categories = new LinkedHashMap<String, PersonAppCategoryData>();
		// A missing applist leaves array null, so the loop ends at once and the data becomes an
		// empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
		    JSONObject item = array.getJSONObject(i);
		    PersonAppData app = gson.fromJson(item.toString(), PersonAppData.class);
		    // Apps with no attr_code all collect into one category under the "" key.
		    app.categoryId = item.optString("attr_code", "");
		    app.categoryName = item.optString("attr_name", "");
		    app.param = item.isNull("param") ? item.optString("comm_param", "") : item.getString("param");
		    PersonAppCategoryData category = categories.get(app.categoryId);
		    if (category == null) {
			category = new PersonAppCategoryData();
			// A category takes its name from the first app seen in it; later apps with the same
			// code but another name do not change it.
			category.categoryId = app.categoryId;
			category.categoryName = app.categoryName;
			category.list = new ArrayList<PersonAppData>();
			categories.put(app.categoryId, category);
		    }
		    category.list.add(app);
		}
		result.setData(new Object[] { new ArrayList<PersonAppCategoryData>(categories.values()) });
	    }
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	    result.setCode("1");
	}
	return result;
    }

    public ServiceResult fetchClassList() {
	// With CLASS_VERSION at its initial "1.0", the list comes from OnconServiceClient; "2.0"
	// selects requestClassList.
	if ("2.0".equalsIgnoreCase(CLASS_VERSION)) {
	    return requestClassList();
	} else {
	    OnconServiceClient service = new OnconServiceClient(context);
	    return service.getAppClassList();
	}
    }

    public ServiceResult requestClassList() {
	ServiceResult result = new ServiceResult();
	try {
	    Gson gson = new Gson();
	    JSONObject object = newAuthRequest("2.0", "get_class_code");
	    object.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
	    object.put("client_appid", context.getString(R.string.oncon_client_appid));

	    String requestData = object.toString();
	    String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
		    "get_class_code", "2.0");
	    String response = postRequest(url, requestData);
	    result = parseResult(response);

	    if (result.getData() != null) {
		// The class list sits under "data" inside the reply data. A reply without it throws, and
		// the catch logs the error and returns the parsed result unchanged.
		JSONArray array = ((JSONObject) result.getData()).getJSONArray("data");
		List<AppClassData> data = new ArrayList<AppClassData>();
		for (int i = 0; i < array.length(); i++) {
		    AppClassData temp = gson.fromJson(array.getJSONObject(i).toString(),
			    AppClassData.class);
		    data.add(temp);
		}
		result.setData(new Object[] { data });
	    }
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
	return result;
    }
}
