/*
 * Sends enterprise-directory requests to the server and returns its replies: the companies linked
 * to a mobile number, a whole directory, company creation, adding, changing and removing members
 * and departments, hidden nodes and staff details. Most methods start from createRequest with a
 * version and an action name and add their fields. They build the URL from
 * OnconServiceClient.appCredentialUrl with the same action name, post the JSON text through
 * requestServer and parse the reply. The last two methods return a ServiceResult whose data is
 * replaced by a one-element array holding the parsed objects.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.enterprisecontact.HideNodes;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业通信录服务接口
 */
public class EnterpriseApi extends BaseApi {
	
	/**
	 * Protocol version given to createRequest and buildUrl by most methods; createCompany puts
	 * "2.0" in its request body but still builds its URL with this field.
	 */
	public String version = "1.0";
	
	public EnterpriseApi(Context context) {
		super(context);
		
	}
	
	/**
	 * 获取本用户都关联了哪些企业通信录账户
	 * @param mobile
	 * @return
	 */
	public JSONObject listCompany(String mobile) {
		// The body is built as text rather than through createRequest, with version fixed at "1.0"
		// whatever the field holds; String.valueOf turns a null mobile into the text "null", which
		// quote then wraps, so the server receives the string "null" rather than JSON null.
		String xmlBody = "{\"id\":\"" + generateId()
				+ "\",\"version\":\"1.0\",\"action\":\"request\","
				+ "\"type\":\"list_company\",\"mobile\":" + JSONObject.quote(String.valueOf(mobile)) + "}";
		String url = OnconServiceClient.buildUrl(
				OnconServiceClient.appCredentialUrl, "list_company", version);
		String str = requestServer(url, xmlBody);
		return JsonUtils.parseObject(str);
	}
	
	/**
	 * 根据企业标识获取全部通信录信息
	 * 
	 * @param enterCode
	 * @return
	 */
	public JSONObject getAllDeptEmp(String enterCode, String userMobile) {
		// operator carries the caller's mobile; if a put throws JSONException the request is never
		// sent and null is returned.
		JSONObject argsJson = createRequest(version, "get_all_dept_emp");
		JSONObject json = null;
		try {
			argsJson.put("enter_code", enterCode);
			argsJson.put("operator", userMobile);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "get_all_dept_emp",
					version);
			String str = requestServer(url, argsJson.toString());
			json = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return json;
	}
	
	/**
	 * 创建企业
	 * 
	 * @param
	 * @return
	 */
	public JSONObject createCompany(String enter_name, String area_code, String enter_cert, String enter_cert_filetype,
			String enter_passwd, String industrylevel1, String creator, String contact_email, String industrylevel2) {
		// The request header says version "2.0" while the URL below is built with the version
		// field.
		JSONObject argsJson = createRequest("2.0", "create_company");
		try {
			argsJson.put("enter_name", enter_name);
			argsJson.put("area_code", area_code);
			argsJson.put("enter_cert", enter_cert);
			argsJson.put("enter_cert_filetype", enter_cert_filetype);
			argsJson.put("enter_passwd", enter_passwd);
			argsJson.put("industry_level1", industrylevel1);
			argsJson.put("industry_level2", industrylevel2);
			argsJson.put("contact_email", contact_email);
			argsJson.put("creator", creator);
			// Fixed values sent with every company creation, whatever the arguments are.
			argsJson.put("industry_code", "999999999999");
			argsJson.put("contact_source", "yx_e8d9b0a1a9379d68");
		} catch (JSONException e) {
			// A failed put is only printed; the request is still sent below with whatever fields
			// were set before the failure.
			e.printStackTrace();
		}
		
		String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "create_company", version);
		String str = requestServer(url, argsJson.toString());
		return JsonUtils.parseObject(str);
	}
	
	/**
	 * 级联组织结构增加接口
	 * 
	 * @param lstEms
	 * @param deptId
	 * @param enterCode
	 * @param operator
	 * @return
	 */
	public JSONObject addMember(List<EnterpriseEmployee> lstEms,
			String deptId, String enterCode, String operator) {
		JSONObject args = createRequest(version, "add_member");
		JSONArray empArray = new JSONArray();
		JSONObject result = null;
		try {
			// The array is attached before it is filled, so the entries added in the loop reach
			// the request through this same array object.
			args.put("data", empArray);
			args.put("dept_id", deptId);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			int pos = 0;
			// Entries are written at indexes 0, 1, 2 and so on in list order; an empty list sends
			// an empty data array, and a null list throws a NullPointerException that this catch
			// does not handle.
			for (EnterpriseEmployee lstEm : lstEms) {
				JSONObject empObject = new JSONObject();
				empObject.put("emp_name", lstEm.name);
				empObject.put("emp_mobile", lstEm.mobile);
				empObject.put("emp_sex", lstEm.sex);
				empObject.put("emp_position", lstEm.postion);
				empObject.put("emp_email", lstEm.email);
				empObject.put("enter_id", lstEm.enterid);
				empObject.put("sort_no", lstEm.sort_no);
				empArray.put(pos++, empObject);
			}
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "add_member", version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 级联组织结构人员删除接口
	 * 
	 * @param empId
	 * @param enterCode
	 * @return
	 */
	public JSONObject removeMember(String empId, String enterCode, String operator) {
		JSONObject args = createRequest(version, "remove_member");
		JSONObject result = null;
		try {
			args.put("emp_id", empId);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "remove_member",
					version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.e(AppConfig2.logTag, e.getMessage());
		}
		return result;
	}
	
	/**
	 * 级联组织结构人员更新接口
	 * 
	 * @param lstEm
	 * @param enterCode
	 * @param operator
	 * @return
	 */
	public JSONObject modifyMember(EnterpriseEmployee lstEm, String enterCode, String operator) {
		JSONObject args = createRequest(version, "modify_member");
		JSONObject result = null;
		try {
			// Unlike addMember, emp_id and dept_id come from the employee object itself, with
			// dept_id taken from its parentId.
			args.put("emp_id", lstEm.empId);
			args.put("emp_name", lstEm.name);
			args.put("emp_mobile", lstEm.mobile);
			args.put("emp_sex", lstEm.sex);
			args.put("emp_position", lstEm.postion);
			args.put("emp_email", lstEm.email);
			args.put("enter_id", lstEm.enterid);
			args.put("sort_no", lstEm.sort_no);
			args.put("dept_id", lstEm.parentId);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "modify_member",
					version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			// The error is logged twice, once at error level without the stack trace and once at
			// debug level with it.
			Log.e(AppConfig2.logTag, e.getMessage());
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 级联组织结构删除部门接口
	 * 
	 * @param enterCode
	 * @param deptId
	 * @return
	 */
	public JSONObject removeDepartment(String deptId, String enterCode, String operator, String operate) {
		JSONObject args = createRequest(version, "remove_deptment");
		JSONObject result = null;
		try {
			args.put("dept_id", deptId);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			// operate is sent unchanged as operate_type.
			args.put("operate_type", operate);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "remove_deptment",
					version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 级联组织结构更新部门接口
	 * 
	 * @param enterCode
	 * @param deptName
	 * @param deptId
	 * @param parentId
	 * @return
	 */
	public JSONObject modifyDepartment(String deptId, String deptName,
			String parentId, String enterCode, String operator, String sortNo) {
		// parentId is sent as dept_pid, the same key createDepartment uses for the parent.
		JSONObject args = createRequest(version, "modify_deptment");
		JSONObject result = null;
		try {
			args.put("dept_name", deptName);
			args.put("dept_id", deptId);
			args.put("dept_pid", parentId);
			args.put("sort_no", sortNo);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "modify_deptment",
					version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 级联组织结构创建部门接口
	 * 
	 * @param deptName
	 * @param deptPid
	 * @param enterCode
	 * @param operator
	 * @param sortNo
	 * @return
	 */
	public JSONObject createDepartment(String deptName, String deptPid, String enterCode, String operator, String sortNo) {
		JSONObject args = createRequest(version, "create_deptment");
		JSONObject result = null;
		try {
			args.put("dept_name", deptName);
			args.put("dept_pid", deptPid);
			args.put("sort_no", sortNo);
			args.put("enter_code", enterCode);
			args.put("operator", operator);
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "create_deptment",
					version);
			String str = requestServer(url, args.toString());
			result = JsonUtils.parseObject(str);
		} catch (JSONException e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Regroups the server's hidden nodes into a map from enterId to that enterprise's list of
	 * HideNodes. Example: a data array [{enterId:"E1",list:[n1,n2]},{enterId:"E2",list:[]}] gives
	 * {E1:[n1,n2]}, because enterprises whose list yields no parsed nodes are left out; a repeated
	 * enterId keeps only its last list, since HashMap.put overwrites.
	 */
	public ServiceResult getHideNodes(String mobile){
		ServiceResult result = new ServiceResult();
		Map<String, List<HideNodes>> hideNodesMap = new HashMap<String, List<HideNodes>>();
		
		try {
			JSONObject args = createRequest(version, "get_hide_nodes");
			
			args.put("mobile", mobile);
			
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "get_hide_nodes",
					version);
			String str = args.toString();
			String jsonStr = requestServer(url, str);
			// BaseApi's parseResponse supplies the code and data that decide whether the map gets
			// filled.
			result = parseResponse(jsonStr);
			
			// Only code "0" with data present fills the map; otherwise the result keeps its code
			// and message, but its data is still replaced below by an empty map.
			if ("0".equals(result.getCode()) && result.getData() != null) {
				JSONObject json = (JSONObject) result.getData();
				if (json != null && json.has("data")
						&& !json.isNull("data")) {
					JSONArray enterJsonArray = json.getJSONArray("data");
					if (enterJsonArray != null && enterJsonArray.length() > 0) {

						int count = enterJsonArray.length();
						for (int t = 0; t < count; t++) {
							List<HideNodes> list_hideNodes = new ArrayList<HideNodes>();
							
							// Each element is read as a string and parsed again as an object; a
							// missing enterId or list throws, which ends the whole loop through
							// the outer catch.
							JSONObject objEnterHideNodes = new JSONObject(enterJsonArray.getString(t));

							String enterId = objEnterHideNodes.getString("enterId");
							JSONArray hideNodeJsonArray = objEnterHideNodes.getJSONArray("list");

							if (hideNodeJsonArray != null && hideNodeJsonArray.length() > 0) {
								int len = hideNodeJsonArray.length();

								for (int i = 0; i < len; i++) {
									// Nodes for which HideNodes.parseFromJson returns null are
									// skipped.
									HideNodes objHideNodes = HideNodes.parseFromJson(hideNodeJsonArray.getString(i));
									if (objHideNodes != null) {
										list_hideNodes.add(objHideNodes);
									}
								}
							}
							if(list_hideNodes.size() > 0){
								hideNodesMap.put(enterId, list_hideNodes);
							}
						}
					}
				}
			}
			// If an exception is thrown before this line, the caller gets whatever parseResponse
			// produced, or an empty ServiceResult if the failure came earlier.
			result.setData(new Object[]{hideNodesMap});
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		
		return result;
	}
	
	
	public ServiceResult getStaffInfo(String targetMobile, String enterId){
		ServiceResult result = new ServiceResult();
		
		try {
			JSONObject args = createRequest(version, "get_staff_info");
			
			// The sender is identified by AccountData's bound phone number, not by an argument.
			args.put("mobile", AccountData.getInstance().getBindphonenumber());
			args.put("targetMobile", targetMobile);
			args.put("enterId", enterId);
			
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "get_staff_info",
					version);
			String str = args.toString();
			String jsonStr = requestServer(url, str);
			result = parseResponse(jsonStr);
			
			StaffInfo objStaffInfo = null;
			if ("0".equals(result.getCode()) && result.getData() != null) {
				JSONObject json = (JSONObject) result.getData();
				if (json != null && json.has("data")
						&& !json.isNull("data")) {
					objStaffInfo = StaffInfo.parseFromJson(json.getString("data"));
				}
			}
			// Data becomes a one-element array holding the parsed StaffInfo, or null when the code
			// is not "0" or the reply has no data field.
			result.setData(new Object[]{objStaffInfo});
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		
		return result;
	}
}
