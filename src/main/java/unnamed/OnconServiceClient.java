package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AddressData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.ConnectionsBgInfo;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppVersionData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.ShareTemplateData;
import com.ralreno.oncon.data.SkinRejectData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.data.WorkExperienceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the application server's JSON interface. Every call posts the common envelope
 * {id, version, type, action:"request", appid, fromusername, sessionid, ...parameters} to
 * buildUrl(appCredentialUrl, type, version) and reads a reply {status, desc, ...payload}. The
 * ServiceResult carries status as code and status, desc as message, and as data either the reply
 * object or the payload that the callers read (lists of app data objects, a nickname, a URL ...).
 * The server address comes from AppConfig2.commonHttpsUrl until the server's configuration
 * (AppUtil.applyServerConfig) replaces it.
 */
public class OnconServiceClient extends BaseApi {

	/** Base address of the JSON interface ("common_https" in the server configuration). */
	public static String appCredentialUrl = AppConfig2.commonHttpsUrl;
	public static String imHost = "";
	public static String sipHost = "";
	public static String conferenceHost = "";
	/** Key of the issecurity=true interfaces' request and reply encryption (setting encrypt_key). */
	public static String encryptKey = AppConfig2.setting("encrypt_key", "0nc0nS3rv1ceK3y!");
	/** Address of the personal detail page; the detail row is hidden while it is empty. */
	public static String accessToken = "";
	/** Prefix that turns a stored file id into its download address. */
	public static String fileBasePath = "";
	/** Default conference type: a live-streamed conference. */
	public static String liveStreamUrl = "live";

	private static final String V1 = "1.0";
	private static final String V2 = "2.0";

	private final Gson gson = new Gson();

	public OnconServiceClient(Context context) {
		super(context);
	}

	/** Drops the replies of the requests now running; the client stays usable. */
	public void cancelRequests() {
		cancel();
	}

	// ------------------------------------------------------------------ plumbing

	private JSONObject envelope(String type, String version, Object... keyValues) {
		JSONObject json = newAuthRequest(version, type);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			putQuietly(json, (String) keyValues[i], toJsonValue(keyValues[i + 1]));
		}
		return json;
	}

	/** Strings and numbers go as they are; data objects and lists go as their Gson JSON. */
	private Object toJsonValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		try {
			String json = gson.toJson(value);
			return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
		} catch (Exception e) {
			return String.valueOf(value);
		}
	}

	private String post(String type, String version, JSONObject request) {
		return request(buildUrl(appCredentialUrl, type, version), request.toString());
	}

	private ServiceResult call(String type, String version, Object... keyValues) {
		return parseResult(post(type, version, envelope(type, version, keyValues)));
	}

	private JSONObject callJson(String type, String version, Object... keyValues) {
		String response = post(type, version, envelope(type, version, keyValues));
		return JsonUtils.parseObject(response);
	}

	/** The reply's status, or "" when nothing usable came back. */
	private String callStatus(String type, String version, Object... keyValues) {
		JSONObject json = callJson(type, version, keyValues);
		return json == null || json.isNull("status") ? "" : json.optString("status");
	}

	private static JSONObject replyOf(ServiceResult result) {
		return result.getJsonResult() instanceof JSONObject ? (JSONObject) result.getJsonResult() : null;
	}

	private static boolean ok(ServiceResult result) {
		return "0".equals(result.getCode()) && replyOf(result) != null;
	}

	/** On success the data becomes the list under key, each element read by Gson into cls. */
	private <T> ServiceResult withList(ServiceResult result, String key, Class<T> cls) {
		if (ok(result)) {
			result.setData(listOf(replyOf(result), key, cls));
		}
		return result;
	}

	/** On success the data becomes the object under key (or the whole reply) read into cls. */
	private <T> ServiceResult withObject(ServiceResult result, String key, Class<T> cls) {
		if (ok(result)) {
			JSONObject reply = replyOf(result);
			JSONObject source = key == null ? reply : reply.optJSONObject(key);
			if (source != null) {
				result.setData(gson.fromJson(source.toString(), cls));
			}
		}
		return result;
	}

	/** On success the data becomes the text under key ("" when absent). */
	private ServiceResult withString(ServiceResult result, String key) {
		if (ok(result)) {
			result.setData(replyOf(result).optString(key, ""));
		}
		return result;
	}

	private <T> ArrayList<T> listOf(JSONObject json, String key, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			Object item = array.opt(i);
			if (cls == String.class) {
				list.add(cls.cast(String.valueOf(item)));
			} else if (item != null) {
				list.add(gson.fromJson(item.toString(), cls));
			}
		}
		return list;
	}

	private static String mobile() {
		return AccountData.getInstance().getBindphonenumber();
	}

	private static byte[] readFile(String path) throws Exception {
		InputStream in = new FileInputStream(new File(path));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String extensionOf(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1);
	}

	// ------------------------------------------------------------------ account and binding

	public JSONObject authOaccount(String authInfo, String verifyCode, String extra) {
		return callJson("m1_auth_oaccount", V1, "auth_info", authInfo, "verify_code", verifyCode,
				"extra", extra);
	}

	public JSONObject bindOaccount(String oaccount, String userType, String userInfo, String authInfo) {
		return callJson("m1_bind_oaccount", V1, "oaccount", oaccount, "user_type", userType,
				"user_info", userInfo, "auth_info", authInfo);
	}

	/** Returns the reply status, or "" when the server could not be asked. */
	public String updateContactLabel(String code1, String code2, String code3) {
		return callStatus("m1_update_contact_label", V1, "code1", code1, "code2", code2, "code3", code3);
	}

	/** Sends the picture file fileName (Base64) as the contact photo of oaccount. */
	public JSONObject uploadContactPhoto(String type, String fileName, String oaccount) {
		try {
			String photo = Base64.encodeToString(readFile(fileName), Base64.NO_WRAP);
			return callJson("m1_upload_contact_photo", V1, "photo_type", type, "oaccount", oaccount,
					"ext", extensionOf(fileName), "photo", photo);
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			return null;
		}
	}

	/** Removes the app from the user's apps in the enterprise; returns the reply status. */
	public String uninstallApp(String enterCode, String empId, String mobile, String appId) {
		return callStatus("uninstall_app", V1, "enter_code", enterCode, "empid", empId,
				"mobile", mobile, "app_id", appId);
	}

	public ServiceResult checkNickname(String bindInfo, String oaccount) {
		return call("m1_check_account", V1, "bind_info", bindInfo, "oaccount", oaccount);
	}

	/** Stores the user's tags (one per line). */
	public ServiceResult setUserTags(String tags) {
		return call("m1_set_user_tags", V1, "mobile", mobile(), "tags", tags);
	}

	/** Data: the user's tags, one per line. */
	public ServiceResult getUserTags() {
		return withString(call("m1_get_user_tags", V1, "mobile", mobile()), "tags");
	}

	/** Reply {status, total, pagecount, contacts:{"1".."9", lasttime, memnum}}: directory changes. */
	public JSONObject checkEnterContacts(String lasttime) {
		return callJson("m1_check_enter_contacts", V1, "mobile", mobile(), "lasttime", lasttime);
	}

	/** Data: the user's PrivateConfigInfo (who may see and reach the user). */
	public ServiceResult getAccountSecret() {
		return withObject(call("m1_get_private_config", V1, "mobile", mobile()), "config",
				PrivateConfigInfo.class);
	}

	public ServiceResult updateMobile(String oldMobile, String newMobile, String verifyCode,
			String countryCode, String password) {
		return call("m1_change_mobile", V1, "old_mobile", oldMobile, "new_mobile", newMobile,
				"verify_code", verifyCode, "country_code", countryCode,
				"password", CryptoUtil.encrypt(password, encryptKey));
	}

	public JSONObject checkImRegStatus(ArrayList<String> userList) {
		return callJson("m1_check_im_reg", V1, "userlist", new JSONArray(userList));
	}

	// ------------------------------------------------------------------ user information

	/** Data: the nickname of mobile. */
	public ServiceResult queryNickname(String mobile) {
		return withString(call("m1_get_nickname", V1, "mobile", mobile), "nickname");
	}

	/** Data: the nickname of the scanned mobile. */
	public ServiceResult getNickname(String mobile) {
		return queryNickname(mobile);
	}

	public ServiceResult updateNickname(String mobile, String nickname) {
		return call("m1_set_nickname", V1, "mobile", mobile, "nickname", nickname);
	}

	/** Data: the UserInfoData of the first mobile, or of the user when none is given. */
	public ServiceResult getUserInfo(String[] mobiles) {
		JSONArray list = new JSONArray();
		for (String m : mobiles) {
			list.put(m);
		}
		String target = mobiles.length > 0 ? mobiles[0] : mobile();
		return withObject(call("m1_get_userinfo", V1, "mobile", target, "mobilelist", list),
				"userinfo", UserInfoData.class);
	}

	/** Data: the UserInfoData now stored. */
	public ServiceResult setUserInfo(String sex, String area) {
		return withObject(call("m1_set_userinfo", V1, "mobile", mobile(), "sex", sex, "area", area),
				"userinfo", UserInfoData.class);
	}

	public ServiceResult setBaseInfo(UserBaseInfoData info) {
		return call("m1_set_baseinfo", V1, "baseinfo", info);
	}

	public ServiceResult getBaseInfo() {
		return call("m1_get_baseinfo", V1, "mobile", mobile());
	}

	public ServiceResult getBackground() {
		return call("m1_get_background", V1, "mobile", mobile());
	}

	/** Data: the filter choices (texts) of the connections' filter type. */
	public ServiceResult getPersonTypes(String type) {
		return withList(call("m1_get_person_types", V1, "person_type", type), "list", String.class);
	}

	/** Data: the id of the experience stored (expid). */
	public ServiceResult addWorkExperience(WorkExperienceData data) {
		return withString(call("m1_add_work_experience", V1, "experience", data), "expid");
	}

	/** Data: the id of the experience stored (expid). */
	public ServiceResult updateWorkExperience(WorkExperienceData data) {
		return withString(call("m1_update_work_experience", V1, "experience", data), "expid");
	}

	/** Data: the id of the experience deleted (expid). */
	public ServiceResult deleteWorkExperience(String id) {
		return withString(call("m1_delete_work_experience", V1, "experience_id", id), "expid");
	}

	/** Data: the id of the experience stored (expid). */
	public ServiceResult addEduExperience(EduExperienceData data) {
		return withString(call("m1_add_edu_experience", V1, "experience", data), "expid");
	}

	/** Data: the id of the experience stored (expid). */
	public ServiceResult updateEduExperience(EduExperienceData data) {
		return withString(call("m1_update_edu_experience", V1, "experience", data), "expid");
	}

	/** Data: the id of the experience deleted (expid). */
	public ServiceResult deleteEduExperience(String id) {
		return withString(call("m1_delete_edu_experience", V1, "experience_id", id), "expid");
	}

	public ServiceResult setPrivateConfig(PrivateConfigInfo info) {
		return call("m1_set_private_config", V1, "config", info);
	}

	/** Data: the notices' states (OffMsgNoticeData). */
	public ServiceResult getOfflineMsgNotify() {
		ServiceResult result = call("m1_get_offline_msg_notify", V1, "mobile", mobile());
		if (ok(result)) {
			result.setData(gson.fromJson(replyOf(result).toString(), com.ralreno.oncon.data.OffMsgNoticeData.class));
		}
		return result;
	}

	public ServiceResult setOfflineMsgNotify(String notify, String deviceToken) {
		return call("m1_set_offline_msg_notify", V1, "notify", notify, "device_token", deviceToken);
	}

	public ServiceResult setFullInteractSet(String phoneNumber, String oaccount) {
		return call("m1_set_full_interact", V1, "mobile", phoneNumber, "oaccount", oaccount);
	}

	public ServiceResult getExtraInfo(String groupId) {
		return call("m1_get_extra_info", V1, "group_id", groupId);
	}

	// ------------------------------------------------------------------ head photos

	/** Reply {status, flag}: flag "0" means a newer photo than timestamp is stored. */
	public JSONObject checkPhotoUploaded(String type, String mobile, String timestamp, String sessionId) {
		return callJson("m1_check_photo", V1, "photo_type", type, "mobile", mobile,
				"timestamp", timestamp, "sessionid", sessionId);
	}

	/** Reply {status, imglist:[...]}. */
	public JSONObject queryContactPhoto(String mobile, String type, String sessionId) {
		return callJson("m1_get_photo", V1, "mobile", mobile, "photo_type", type, "sessionid", sessionId);
	}

	// ------------------------------------------------------------------ contacts

	/** Data: the list of TopContactData. */
	public ServiceResult getFrequentContacts(String phoneType, String timestamp) {
		return withList(call("m1_get_top_contacts", V1, "phone_type", phoneType, "timestamp", timestamp),
				"contactlist", TopContactData.class);
	}

	/** Status "0" carries the list of TopContactData. */
	public ServiceResult queryTopContacts(String phoneType, String timestamp) {
		return getFrequentContacts(phoneType, timestamp);
	}

	/** Data: the list of TopContactData after the change. */
	public ServiceResult setFrequentContacts(ArrayList<TopContactData> contacts, String optType) {
		return withList(call("m1_set_top_contacts", V1, "opt_type", optType, "contactlist", contacts),
				"contactlist", TopContactData.class);
	}

	/** Data: "1" when mobile is a frequent contact, "0" when not. */
	public ServiceResult checkFrequentContact(String mobile) {
		return withString(call("m1_check_top_contact", V1, "mobile", mobile), "is_top");
	}

	/** Data: the blacklisted mobiles. */
	public ServiceResult queryBlacklist() {
		return withList(call("m1_get_blacklist", V1, "mobile", mobile()), "blacklist", String.class);
	}

	/** Puts target on the user's blacklist (add) or takes it off. */
	public ServiceResult setBlacklist(String target, boolean add) {
		return call("m1_set_blacklist", V1, "mobile", mobile(), "black_mobile", target,
				"opt_type", add ? "1" : "0");
	}

	/** Follows the merchant (type "1") or stops following it ("0"). */
	public ServiceResult setCompanyAttention(String enterCode, String type) {
		return call("m1_set_company_attention", V1, "mobile", mobile(), "enter_code", enterCode, "attention_type", type);
	}

	public ServiceResult getDepRoomRelation(String bindOrder, String groupNo, String fieldName, String groupSize) {
		return call("m1_get_dep_room_relation", V1, "bind_order", bindOrder, "group_no", groupNo,
				"field_name", fieldName, "group_size", groupSize);
	}

	public ServiceResult sendInvitation(String bindInfo, String pageNo, String pageSize) {
		return call("m1_send_invitation", V1, "bind_info", bindInfo, "page_no", pageNo,
				"page_size", pageSize);
	}

	/** Data: the ConnectionsInfo of the person rmId at the given connection level. */
	public ServiceResult getPersonInfo(String rmId, String level) {
		return withObject(call("connections_person_info", V1, "rmid", rmId, "level", level),
				"info", ConnectionsInfo.class);
	}

	/** Data: the ConnectionsBgInfo of mobile. */
	public ServiceResult getPersonBackground(String mobile) {
		return withObject(call("connections_person_bg", V1, "mobile", mobile), "info",
				ConnectionsBgInfo.class);
	}

	/** Reply {status, contacts:[...], number, nowtime}: one page of the stored personal contacts. */
	public JSONObject syncGet(String mobile, String password, String deviceId, String lastSyncTime,
			String type, String start) {
		JSONObject request = envelope("contact_sync_get", V1, "mobile", mobile,
				"password", CryptoUtil.encrypt(password, encryptKey), "device_id", deviceId,
				"sync_time", lastSyncTime, "sync_type", type, "start", start);
		return JsonUtils.parseObject(request(syncUrl(AppConfig2.contactGetUrl, "contact_sync_get"),
				request.toString()));
	}

	/** Reply {status, nowtime, results:[...]}: stores the given contacts. */
	public JSONObject syncPut(String mobile, String password, String deviceId, String syncStart,
			String end, ArrayList<PersonalContactData> contacts) {
		JSONObject request = envelope("contact_sync_put", V1, "mobile", mobile,
				"password", CryptoUtil.encrypt(password, encryptKey), "device_id", deviceId,
				"sync_start", syncStart, "sync_end", end, "contacts", contacts);
		return JsonUtils.parseObject(request(syncUrl(AppConfig2.contactPutUrl, "contact_sync_put"),
				request.toString()));
	}

	private static String syncUrl(String configured, String type) {
		return TextUtils.isEmpty(configured) ? buildUrl(appCredentialUrl, type, V1) : configured;
	}

	/** Data: "1" when contact sync is switched on for mobile, "0" when off. */
	public ServiceResult queryContactSyncState(String mobile) {
		return withState(call("m1_get_contact_sync_state", V1, "mobile", mobile));
	}

	/** Sets one of mobile's switches (type "1": message records kept in the cloud) to state. */
	public ServiceResult setSwitchState(String mobile, String type, String state) {
		return call("m1_set_switch_state", V1, "mobile", mobile, "switch_type", type, "state", state);
	}

	/** Data: the list of DepRoomRelationData: the group room of the department deptId. */
	public ServiceResult getDeptRooms(String enterCode, String mobile, String parentId, String deptId) {
		return withList(call("m1_get_dept_rooms", V1, "enter_code", enterCode, "mobile", mobile,
				"parent_id", parentId, "dept_id", deptId), "list", DepRoomRelationData.class);
	}

	/** Data: "1" when location monitoring is switched on for mobile, "0" when off. */
	public ServiceResult queryLocMonitorState(String mobile) {
		return withState(call("m1_get_loc_monitor_state", V1, "mobile", mobile));
	}

	public ServiceResult setLocMonitorState(String mobile, String value) {
		return call("m1_set_loc_monitor_state", V1, "mobile", mobile, "state", value);
	}

	/** These settings replies answer status "1" on success, with the switch under "state". */
	private ServiceResult withState(ServiceResult result) {
		JSONObject reply = replyOf(result);
		if (reply != null && "1".equals(result.getCode())) {
			result.setData(reply.optString("state", ""));
		}
		return result;
	}

	/**
	 * Opening state of the field-staff module for mobile: "1" opened, "2" refused, "3" not yet
	 * opened, "4" stopped.
	 */
	public ServiceResult queryMobileState(String mobile) {
		return call("onloc_mobile_state", V1, "mobile", mobile);
	}

	// ------------------------------------------------------------------ companies

	/** Data: the list of CompanyData the user belongs to. */
	public ServiceResult getCompanyList(String mobile) {
		return withList(call("m1_get_company_list", V1, "mobile", mobile), "companylist", CompanyData.class);
	}

	/**
	 * Data: one page of EnterData matching the filters: isJoin "1" for the merchants the user
	 * belongs to, the merchant's code, a part of its name, its category and sub-category,
	 * province, city and postcode; an empty filter matches all.
	 */
	public ServiceResult getAllCompanies(String isJoin, String enterCode, String enterName, String cateCode,
			String childCateCode, String provCode, String cityCode, String zip, String pageNo) {
		return withList(call("get_all_companies", V1, "is_join", isJoin, "enter_code", enterCode,
				"enter_name", enterName, "enter_cate_code", cateCode, "child_enter_cate_code", childCateCode,
				"enter_prov_code", provCode, "enter_city_code", cityCode, "zip", zip,
				"page_no", pageNo), "enterlist", EnterData.class);
	}

	public ServiceResult openBusiness(String deviceId) {
		return call("m1_open_business", V1, "device_id", deviceId);
	}

	public ServiceResult putBusinessOpen(String property, Map<String, String> info) {
		return call("m1_put_business_open", V1, "property", property,
				"info", info == null ? null : new JSONObject(info));
	}

	public ServiceResult queryStorage() {
		return call("m1_query_storage", V1, "mobile", mobile());
	}

	/** Data: "1" when the enterprise switchboard is open, "0" when not. */
	public ServiceResult querySwitchboard() {
		return withString(call("m1_query_switchboard", V1, "mobile", mobile()), "switchboard");
	}

	public ServiceResult querySwitch(String orderBy, String start) {
		return call("m1_query_switch", V1, "order_by", orderBy, "start", start);
	}

	public ServiceResult queryItems(String type, String bindOrder, String groupNo) {
		return call("m1_query_items", V1, "item_type", type, "bind_order", bindOrder, "group_no", groupNo);
	}

	/** Data: the short address the server made for the long one (check) in share mode pairs. */
	public ServiceResult queryPair(String pairs, String check) {
		return withString(call("get_short_url", V1, "share_mode", pairs, "long_url", check), "short_url");
	}

	/** Data: the ShareTemplateData (title, content, url) the server gives for a share mode. */
	public ServiceResult getShareTemplate(String shareMode) {
		return withObject(call("get_share_template", V1, "share_mode", shareMode), "template",
				ShareTemplateData.class);
	}

	public ServiceResult joinGroup(String type, String oaccount, String fileName) {
		return call("m1_join_group", V1, "join_type", type, "oaccount", oaccount, "file_name", fileName);
	}

	/** Data: the VideoConfData of the room's invitation template. */
	public ServiceResult getInviteTemplate(String roomId) {
		return withObject(call("video_conf_invite_template", V1, "room_id", roomId), "conf",
				VideoConfData.class);
	}

	// ------------------------------------------------------------------ shipping addresses

	/** Data: the list of AddressData. */
	public ServiceResult getAddressList() {
		return withList(call("m1_get_address_list", V1, "mobile", mobile()), "addresslist", AddressData.class);
	}

	public ServiceResult addShippingAddress(AddressData data) {
		return call("m1_add_address", V1, "address", data);
	}

	public ServiceResult updateShippingAddress(AddressData data) {
		return call("m1_update_address", V1, "address", data);
	}

	public ServiceResult deleteAddress(String addressId) {
		return call("m1_delete_address", V1, "address_id", addressId);
	}

	// ------------------------------------------------------------------ app center

	/** Data: the list of MoreFragmentAppGroupData shown on the "more" page. */
	public ServiceResult getAppList(String mobile) {
		return withList(call("get_app_group_list", V2, "mobile", mobile), "grouplist",
				MoreFragmentAppGroupData.class);
	}

	/** Data: one page of PersonAppData of a class. */
	public ServiceResult getAppList(String key, String code, String mobile, String classCode,
			String classLevel, String className, int start, int pageSize) {
		return withList(call("get_app_list", V2, "service_key", key, "service_code", code,
				"mobile", mobile, "class_code", classCode, "class_level", classLevel,
				"class_name", className, "start", start, "page_size", pageSize), "applist", PersonAppData.class);
	}

	/** Data: one page of PersonAppData of a developer. */
	public ServiceResult queryDeveloperApps(String key, String developer, String mobile, int start,
			int pageSize) {
		return withList(call("get_developer_apps", V1, "service_key", key, "developer", developer,
				"mobile", mobile, "start", start, "page_size", pageSize), "applist", PersonAppData.class);
	}

	/** Data: the user's PersonAppData list, as ApiClient.fetchPersonalAppList reads it. */
	public ServiceResult getPersonalAppList(String appcenterCode, String clientVersion, String terminalDevplat) {
		ServiceResult result = call("get_personal_applist", V1, "appcenter_code", appcenterCode,
				"user_mobile", mobile(), "client_version", clientVersion, "terminal_devplat", terminalDevplat);
		if (ok(result)) {
			ArrayList<PersonAppData> apps = listOf(replyOf(result), "applist", PersonAppData.class);
			JSONArray array = replyOf(result).optJSONArray("applist");
			for (int i = 0; i < apps.size(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					apps.get(i).param = item.isNull("param") ? item.optString("comm_param", "")
							: item.optString("param");
				}
			}
			result.setData(new Object[]{apps});
		}
		return result;
	}

	/** Data: the list of AppClassData. */
	public ServiceResult getAppClassList() {
		return withList(call("get_class_code", V1, "mobile", mobile()), "data", AppClassData.class);
	}

	/** Data: the PersonAppData with the server's full details. */
	public ServiceResult getAppDetail(String enterCode, PersonAppData app) {
		return withObject(call("get_app_detail", V1, "enter_code", enterCode, "app_id", app.app_id,
				"app_version", app.app_version), "app", PersonAppData.class);
	}

	/** Data: apps, each with its unread count (appNotiNum) from the reply's badges. */
	public ServiceResult getAppBadges(ArrayList<String> appIds, ArrayList<PersonAppData> apps) {
		ServiceResult result = call("get_app_badges", V1, "appid_list", new JSONArray(appIds));
		if (ok(result)) {
			JSONObject badges = replyOf(result).optJSONObject("badges");
			if (badges != null) {
				for (PersonAppData app : apps) {
					app.appNotiNum = badges.optString(app.app_id, "0");
				}
			}
			result.setData(apps);
		}
		return result;
	}

	/** Data: the list of BizFuncData of the "more functions" page. */
	public ServiceResult getMoreFuncList(String sessionId, String operPhone) {
		return withList(call("get_more_func_list", V1, "sessionid", sessionId, "oper_phone", operPhone),
				"funclist", com.ralreno.oncon.data.BizFuncData.class);
	}

	/** Data: the SkinRejectData with the skin package to use. */
	public ServiceResult getAppModel() {
		return withObject(call("get_app_model", V1, "mobile", mobile()), null, SkinRejectData.class);
	}

	/** Data: the SMSTemplateData (invitation text) for the query. */
	public ServiceResult getAppTemplateInfo(String query, int count) {
		return withObject(call("get_sms_template", V1, "query", query, "count", count), "template",
				SMSTemplateData.class);
	}

	/** Data: the list of PersonAppVersionData of the app. */
	public ServiceResult queryAppVersions(String appId) {
		return withList(call("get_app_versions", V1, "app_id", appId), "versionlist",
				PersonAppVersionData.class);
	}

	/** Data: the mobiles of the group (action tag) whose users haven't installed the app. */
	public ServiceResult queryInstalledMembers(String actionTag) {
		return withList(call("get_installed_members", V1, "action_tag", actionTag), "members", String.class);
	}

	/** Data: the app's new install status; status "1" takes the app into the user's apps. */
	public ServiceResult installApp(String enterCode, String empId, String mobile, String appId,
			String appType, String status) {
		return withString(call("install_app", V1, "enter_code", enterCode, "empid", empId, "mobile", mobile,
				"app_id", appId, "app_type", appType, "status", status), "install_status");
	}

	/** Counts a download of the app. Data: the app's install status. */
	public ServiceResult addAppInstall(String enterCode, String empId, String mobile, String appId,
			String appType, String status) {
		return withString(call("add_app_install", V1, "enter_code", enterCode, "empid", empId,
				"mobile", mobile, "app_id", appId, "app_type", appType, "status", status),
				"install_status");
	}

	/** Data: one page of CommentData of the app version. */
	public ServiceResult getAppComments(String token, String appId, String appVersion, int pageIndex,
			int pageSize) {
		return withList(call("get_app_comments", V1, "token", token, "app_id", appId,
				"app_version", appVersion, "page_index", pageIndex, "page_size", pageSize),
				"commentlist", CommentData.class);
	}

	public ServiceResult addAppComment(String token, String appId, String appVersion, String content,
			int grade, int isAnonymous) {
		return call("add_app_comment", V1, "token", token, "app_id", appId, "app_version", appVersion,
				"content", content, "grade", grade, "is_anonymous", isAnonymous);
	}

	/** Data: the AppGradeStats of the app. */
	public ServiceResult getAppGrade(String token, String appId) {
		return withObject(call("get_app_grade", V1, "token", token, "app_id", appId), null,
				AppGradeStats.class);
	}

	/** The raw reply (face classes and images) that FaceHelper parses, or null. */
	public String getExpressionUrl(String version) {
		return post("get_expression_list", V1, envelope("get_expression_list", V1, "face_version", version));
	}

	// ------------------------------------------------------------------ messages

	/** Data: the address of the zip with the group's stored messages. */
	public ServiceResult downloadGroupMessages(String groupId, String startTime, String endTime, String keyword) {
		return withString(call("im_download_group_msg", V1, "group_id", groupId, "start_time", startTime,
				"end_time", endTime, "keyword", keyword), "url");
	}

	/** Data: the address of the zip with the messages exchanged with onconId. */
	public ServiceResult downloadP2pMsg(String onconId, String startTime, String endTime, String keyword) {
		return withString(call("im_download_p2p_msg", V1, "onconid", onconId, "start_time", startTime,
				"end_time", endTime, "keyword", keyword), "url");
	}

	/** Data: the address of the zip with all the user's stored messages. */
	public ServiceResult downloadMessages(String startTime, String endTime) {
		return withString(call("im_download_all_msg", V1, "start_time", startTime, "end_time", endTime), "url");
	}

	/** Data: the MessageForTxtFile list of recent messages the server still holds. */
	public ServiceResult downloadLatelyMsg() {
		return withList(call("im_download_lately_msg", V1, "mobile", mobile()), "msglist",
				MessageForTxtFile.class);
	}

	/** Tells the server these messages have been taken. */
	public ServiceResult reportP2pMsgMark(ArrayList<MessageForTxtFile> messages) {
		return call("im_report_msg_mark", V1, "msglist", messages);
	}

	// ------------------------------------------------------------------ reports, sign-in, files

	public ServiceResult reportShareResult(String type, String url) {
		return call("report_share", V1, "share_type", type, "share_url", url);
	}

	public ServiceResult reportShare(String type, String url) {
		return reportShareResult(type, url);
	}

	/** Posts the sign-in record to the attendance address url. */
	public ServiceResult submitSignIn(String url, SignInInfo info, boolean oneStep, String tranKey) {
		JSONObject request = envelope("sign_in", V1, "signinfo", info, "one_step", oneStep ? "1" : "0",
				"tran_key", tranKey);
		String target = TextUtils.isEmpty(url) ? buildUrl(appCredentialUrl, "sign_in", V1) : url;
		ServiceResult result = parseResult(request(target, request.toString()));
		// the sign-in screens read the record (or the error code) as a SignInResult either way
		if (replyOf(result) != null) {
			result.setData(gson.fromJson(replyOf(result).toString(), SignInResult.class));
		}
		return result;
	}

	/** Stores Base64 file data; result "0" and the file's address url on success. */
	public ServiceResult uploadFileData(String base64, String extName, long bizId) {
		return uploaded(call("upload_file_data", V1, "file_data", base64, "ext_name", extName,
				"biz_id", bizId));
	}

	/** Sends the file at path to the upload address url; result and url as uploadFileData. */
	public ServiceResult uploadFileByUrl(String url, String path) {
		ServiceResult result;
		try {
			String data = Base64.encodeToString(readFile(path), Base64.NO_WRAP);
			JSONObject request = envelope("upload_file_data", V1, "file_data", data,
					"ext_name", extensionOf(path));
			String target = TextUtils.isEmpty(url) ? buildUrl(appCredentialUrl, "upload_file_data", V1) : url;
			result = parseResult(request(target, request.toString()));
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			result = new ServiceResult();
			result.setCode("1");
		}
		return uploaded(result);
	}

	private ServiceResult uploaded(ServiceResult result) {
		boolean stored = ok(result) && !TextUtils.isEmpty(replyOf(result).optString("url"));
		result.setResult(stored ? "0" : "1");
		result.setUrl(stored ? replyOf(result).optString("url") : "");
		return result;
	}
}
