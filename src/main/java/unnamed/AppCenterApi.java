/*
 * Wraps the app-center service calls used by the client: each method fills a JSON request with the
 * message type and version, client identifiers (the package name captured in the constructor, the
 * app-center code string resource, the bound phone number) and call-specific fields. It then posts
 * the request to a URL built from the shared credential URL with the same type and version, and
 * turns the reply into a ServiceResult. The list methods hand the reply to parseResult and, when
 * its data holds the expected array, map each element into a typed list stored as the only element
 * of the objects array. getAdvertisements and getAppClasses build the request by hand and read
 * status and arrays from the raw reply themselves. Errors are logged or swallowed rather than
 * thrown, so callers inspect the returned result instead of catching.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCenterApi extends BaseApi {
	/**
	 * Package name of the calling app, set once in the constructor and sent as client_appid; in
	 * reportAppUse a parameter of the same name hides it.
	 */
	private String appId = "";

	public AppCenterApi(Context context) {
		super(context);
		appId = context.getPackageName();
	}
	
	/**
	 * 上报应用的安装操作状态
	 * 
	 * @param appIdStatusList 每项为 {appid, opt_type}
	 */
	public ServiceResult reportInstallOptions(List<String[]> appIdStatusList) {
		// Created before the try so that any failure below still returns this default result,
		// never null.
		ServiceResult rs = new ServiceResult();
		try {
			// The version passed here must match the one given to buildUrl below, or the URL and
			// body would describe different message versions.
			JSONObject data = buildExtendedRequest("4.0", "put_apps_install_opt");
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));
			data.put("client_appid", appId);
			data.put("client_version", DeviceInfo.getAppVersion(context));
			data.put("client_plat", "android");
			data.put("duid", DeviceInfo.getDuid(context));
			
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());
			JSONArray arr = new JSONArray();
			// Each entry must hold at least two strings, appid at index 0 and opt_type at index 1;
			// for example {"pkg.a","1"} becomes {"appid":"pkg.a","opt_type":"1"}. A shorter entry
			// or a null list throws inside the try, so nothing is sent and the default result is
			// returned.
			for (String[] ss:appIdStatusList) {
				JSONObject dat = new JSONObject();
				dat.put("appid", ss[0]);
				dat.put("opt_type", ss[1]);
				arr.put(dat);
			}
			data.put("appid_list", arr);
			
			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "put_apps_install_opt", "4.0"), param);
			// The parsed reply replaces the default result, so status and data come from the
			// server from here on.
			rs = parseResult(backData);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}

	/**
	 * 获取用户添加的应用列表
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:}<br>
	 *         {id:} <br>
	 *         {type:}<br>
	 *         {action:}<br>
	 *         {appcenter_code:} <br>
	 *         {user_mobile:} <br>
	 *         {client_appid:} <br>
	 *         {client_version:} <br>
	 *         {terminal_devplat:android} <br>
	 */
	public ServiceResult getOrderedApps() {

		ServiceResult rs = new ServiceResult();
		try {
			Gson gson = new Gson();

			JSONObject data = buildRequest("1.0", "get_user_ordered_apps");
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());
			data.put("client_appid", appId);
			data.put("client_version", DeviceInfo.getAppVersion(context));
			data.put("terminal_devplat", "android");
			
			String param = data.toString();
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "get_user_ordered_apps", "1.0"), param);
			
			rs = parseResult(backData);

			// The data is cast to JSONObject; when applist is absent the objects stay unset, so
			// callers must check for that case.
			if (rs.getData() != null && ((JSONObject)rs.getData()).has("applist")) {
				JSONArray arr = ((JSONObject)rs.getData()).getJSONArray("applist");
				List<PersonAppData> objs = new ArrayList<PersonAppData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					PersonAppData data3 = gson.fromJson(obj.toString(), PersonAppData.class);
					// Prefers param, falls back to comm_param, else an empty string; for example
					// {"param":null,"comm_param":"x=1"} gives "x=1", and both missing or null
					// gives "".
					data3.param = obj.isNull("param") ? (obj.isNull("comm_param") ? "" : obj.getString("comm_param")) : obj.getString("param");
					
					objs.add(data3);
				}
				// The whole list is wrapped as the single element of the objects array, so callers
				// read element 0 and cast it back to a list.
				rs.setObjects(new Object[]{objs});
			}

		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;

	}

	/**
	 * 获取推荐的应用列表
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:}<br>
	 *         {id:} <br>
	 *         {type:}<br>
	 *         {action:}<br>
	 *         {appcenter_code:}<br>
	 *         {user_enter: }<br>
	 *         {client_appid:}<br>
	 *         {user_mobile:} <br>
	 */
	public ServiceResult getRecommendApps() {
		ServiceResult rs = new ServiceResult();
		try {
			Gson gson = new Gson();
			JSONObject data = buildRequest("2.0", "get_recommend_apps");
			data.put("terminal_devplat", "android");
			data.put("terminal_sysplat", "android");
			data.put("client_appid", appId);
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));// 应用中心标识
			// The entry code comes from app preferences, so it reflects whatever entry was saved
			// before this call.
			data.put("user_enter", MyApplication.getInstance().appPreferences.getEnterCode());// 用户的入口
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());// 手机号码
			
			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "get_recommend_apps", "2.0"), param);
			rs = parseResult(backData);

			// This call returns its entries under "list", not "applist" as the user app calls do.
			if (rs.getData() != null && ((JSONObject)rs.getData()).has("list")) {
				JSONArray arr = ((JSONObject)rs.getData()).getJSONArray("list");
				List<AppsRecommendData> dins = new ArrayList<AppsRecommendData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					AppsRecommendData data3 = gson.fromJson(obj.toString(), AppsRecommendData.class);
					dins.add(data3);
				}
				rs.setObjects(new Object[]{dins});
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}
	
	/**
	 * 获取首页的应用分类列表
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:}<br>
	 *         {id:} <br>
	 *         {type:}<br>
	 *         {action:}<br>
	 *         {terminal_devplat:android}<br>
	 *         {client_appid:}<br>
	 *         {appcenter_code:}<br>
	 */
	public ServiceResult getMainpageRecommendApps() {
		ServiceResult rs = new ServiceResult();
		try {
			Gson gson = new Gson();
			JSONObject data = buildRequest("1.0", "get_mainpage_recommend_apps");
			data.put("terminal_devplat", "android");
			data.put("client_appid", appId);
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));
			
			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "get_mainpage_recommend_apps", "1.0"), param);
			rs = parseResult(backData);

			// Each class entry is mapped whole by Gson, including any nested fields AppClassData
			// declares.
			if (rs.getData() != null && ((JSONObject)rs.getData()).has("classlist")) {
				JSONArray arr = ((JSONObject)rs.getData()).getJSONArray("classlist");
				List<AppClassData> dins = new ArrayList<AppClassData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					AppClassData data3 = gson.fromJson(obj.toString(), AppClassData.class);
					dins.add(data3);
				}
				rs.setObjects(new Object[]{dins});
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}

	/**
	 * 上报应用使用记录
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:}<br>
	 *         {id:} <br>
	 *         {type:}<br>
	 *         {action:}<br>
	 *         {user_mobile:} <br>
	 *         {appcenter_code:} <br>
	 *         {appcenter_enter:} <br>
	 *         {client_appid:} <br>
	 *         {click_time:} <br>
	 *         {appid:} <br>
	 *         {duid:} <br>
	 */
	public ServiceResult reportAppUse(String click_time, String appId) {
		ServiceResult rs = new ServiceResult();
		try {

			JSONObject data = buildRequest("1.0", "set_app_use_record");
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());// 手机号码
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));// 应用中心标识
			data.put("appcenter_enter", MyApplication.getInstance().appPreferences.getEnterCode());// 应用中心入口号
			// this.appId is the client's package name; the bare appId two lines below is the
			// parameter naming the app that was used.
			data.put("client_appid", this.appId);// 客户端应用唯一标志
			data.put("click_time", click_time);// 应用的点击时间
			data.put("appid", appId);// 应用唯一标志
			data.put("duid", DeviceInfo.getDuid(context));
			
			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "set_app_use_record", "1.0"), param);

			rs = parseResult(backData);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}

	/**
	 * 获取用户最近使用的应用
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:}<br>
	 *         {id:} <br>
	 *         {type:}<br>
	 *         {action:}<br>
	 *         {appcenter_code:}<br>
	 *         {client_appid:}<br>
	 *         {client_version:}<br>
	 *         {client_plat:android}<br>
	 *         {user_mobile:} <br>
	 */
	public ServiceResult getUsedApps() {

		ServiceResult rs = new ServiceResult();
		try {
			Gson gson = new Gson();

			JSONObject data = buildRequest("1.0", "get_user_app_used_record");
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));// 应用中心标识
			data.put("client_appid", appId);
			data.put("client_version", DeviceInfo.getAppVersion(context));
			data.put("client_plat", "android");// 客户端平台
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());// 手机号码
			
			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "get_user_app_used_record", "1.0"), param);
			rs = parseResult(backData);

			// Unlike getOrderedApps there is no has check: if applist is missing, getJSONArray
			// throws, the outer catch logs it and the result keeps the parsed status without
			// objects.
			if (rs.getData() != null) {
				JSONArray arr = ((JSONObject)rs.getData()).getJSONArray("applist");
				List<PersonAppData> objs = new ArrayList<PersonAppData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// The per-entry try means one malformed entry is logged and skipped while the
					// rest of the list is still returned.
					try {
						PersonAppData data3 = gson.fromJson(obj.toString(), PersonAppData.class);
						objs.add(data3);
					} catch (Exception ee) {
						Logger.logException(ee);
					}
				}
				rs.setObjects(new Object[]{objs});
			}

		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}

	/**
	 * 获取所有的应用列表
	 * 
	 * 请求参数 {key:value} <br>
	 *         {version:} <br>
	 *         {id:} <br>
	 *         {type:} <br>
	 *         {action:} <br>
	 *         {appcenter_code:} <br>
	 *         {client_appid:} <br>
	 *         {client_version:} <br>
	 *         {client_plat:android} <br>
	 *         {user_enter: } <br>
	 *         {user_mobile:} <br>
	 *         {classname: } <br>
	 *         {classlevel:}
	 */
	public ServiceResult getAllApps(String classname) {
		ServiceResult rs = new ServiceResult();
		try {
			Gson gson = new Gson();

			JSONObject data = buildRequest("3.0", "get_all_applist");
			data.put("appcenter_code", this.context.getString(R.string.oncon_appcenter_code));// 应用中心标识
			data.put("client_appid", appId);
			data.put("client_version", DeviceInfo.getAppVersion(context));
			data.put("client_plat", "android");// 客户端平台
			data.put("user_enter", MyApplication.getInstance().appPreferences.getEnterCode());// 用户的入口
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());// 手机号码
			data.put("classname", classname);// 分类名称
			// The class level is always sent as "1"; only the class name varies per call.
			data.put("classlevel", "1");// 分类级别

			String param = data.toString();
			
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, "get_all_applist", "3.0"), param);
			rs = parseResult(backData);

			if (rs.getData() != null) {
				// A missing applist throws here and is caught below, leaving the result without
				// objects.
				JSONArray arr = ((JSONObject)rs.getData()).getJSONArray("applist");
				List<PersonAppData> objs = new ArrayList<PersonAppData>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					PersonAppData data3 = gson.fromJson(obj.toString(), PersonAppData.class);
					objs.add(data3);
				}
				rs.setObjects(new Object[]{objs});
			}

		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}

		return rs;
	}

	/**
	 * 获取广告图片信息
	 * 
	 * @param entercode 广告入口标志
	 * @param code
	 */
	public ServiceResult getAdvertisements(String entercode, String code) {
		ServiceResult rs = new ServiceResult();
		// Builds the request fields directly instead of using buildRequest, and sends the package
		// name under "appid" rather than "client_appid".
		JSONObject data = new JSONObject();
		try {
			data.put("version", "1.0");// 版本号
			data.put("id", generateId());// 交互序列号
			data.put("type", "get_advertisement_img");// 消息类型
			data.put("action", "request");// 交互类型
			data.put("appid", context.getPackageName()); // appid
			data.put("entercode", entercode);// 广告入口标志
			data.put("code", code);

			String param = data.toString();

			// Type and version are read back from the request object so the URL always matches the
			// body.
			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, data.get("type").toString(),
					data.get("version").toString()), param);
			// An empty reply, an unparsable reply or one without a status all end as status "1"
			// with no objects.
			if (StringUtils.isEmpty(backData)) {
				rs.setStatus("1");
			} else {
				JSONObject back = JsonUtils.parseObject(backData);
				if (back == null) {
					rs.setStatus("1");
				} else {
					if (back.isNull("status")) {
						rs.setStatus("1");
					} else {
						// Status is copied as given; desc defaults to an empty string when absent.
						rs.setStatus(back.getString("status"));
						rs.setDesc(back.has("desc") ? back.getString("desc") : "");

						// Once a status is present, imglist must exist; if it does not, the
						// JSONException is swallowed and the result keeps the status and desc
						// already set.
						JSONArray arr = back.getJSONArray("imglist");
						List<AppAdData> temps = new ArrayList<AppAdData>();
						// An empty image list leaves objects unset instead of storing an empty
						// list.
						if (arr.length() > 0) {
							// One timestamp is taken before the loop, so every ad in this reply
							// gets the same upd_time.
							String upd_time = DateUtils.formatCurrentTime("-", ":");
							for (int i = 0; i < arr.length(); i++) {
								AppAdData entity = new AppAdData();

								JSONObject obj = arr.getJSONObject(i);
								entity.appad_id = obj.getString("id");
								entity.url = obj.getString("url");
								entity.messageurl = obj.getString("messageurl");
								entity.upd_time = upd_time;
								temps.add(entity);
							}
							rs.setObjects(new Object[]{temps});
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return rs;
	}

	/**
	 * 获取应用分类列表
	 */
	public ServiceResult getAppClasses() {
		JSONObject data = new JSONObject();
		ServiceResult rs = new ServiceResult();
		try {
			data.put("version", "2.0");// 版本号
			data.put("id", generateId());// 交互序列号
			data.put("type", "get_class_code");// 消息类型
			data.put("action", "request");// 交互类型
			data.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
			data.put("client_appid", this.appId);
			data.put("user_mobile", AccountData.getInstance().getBindphonenumber());

			String param = data.toString();

			String backData = postRequest(buildUrl(OnconServiceClient.appCredentialUrl, data.get("type").toString(),
					data.get("version").toString()), param);
			if (StringUtils.isEmpty(backData)) {
				rs.setStatus("1");
			} else {
				JSONObject back = JsonUtils.parseObject(backData);
				if (back == null) {
					rs.setStatus("1");
				} else {
					if (back.isNull("status")) {
						rs.setStatus("1");
					} else {
						// Only a string "1" counts as failure here, since equals compares against
						// the raw value; every other status, including a missing desc, falls into
						// the success branch and is normalised to "0".
						if ("1".equals(back.get("status"))) {
							rs.setStatus("1");
						} else {
							rs.setStatus("0");
							// Entries are mapped field by field from the app_class_* keys; a
							// missing key throws and is caught below.
							JSONArray arr = back.getJSONArray("data");
							List<AppClassData> temps = new ArrayList<AppClassData>();
							if (arr.length() > 0) {
								String upd_time = DateUtils.formatCurrentTime("-", ":");
								for (int i = 0; i < arr.length(); i++) {
									AppClassData entity = new AppClassData();

									JSONObject obj = arr.getJSONObject(i);
									entity.code = obj.getString("app_class_code");
									entity.name = obj.getString("app_class_name");
									entity.desc = obj.getString("app_class_desc");
									entity.upd_time = upd_time;

									temps.add(entity);
								}
								// The list is stored only after every entry parsed, so a failure
								// mid-loop never leaves a partial list behind.
								rs.setObjects(new Object[]{temps});
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Any JSON failure marks the call as failed with status "1".
			rs.setStatus("1");
		}
		return rs;
	}
}
