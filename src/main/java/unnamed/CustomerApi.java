/*
 * Wraps the customer calls to the server. Each request method starts from buildParams, which adds
 * the enterprise code and the current account's bound phone number to the base parameters, then
 * adds its own fields. It posts the JSON text to a URL built from the same action name and the
 * version, and parses the reply into a JSONObject. Any exception along the way is logged and the
 * method returns null, so callers must check for null before reading a result.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

public class CustomerApi extends BaseApi{
	/**
	 * Sent twice on every request: inside the body through buildParams and in the URL through
	 * getBuildUrl, so changing it changes both.
	 */
	public String version = "1.0";

	public CustomerApi(Context context) {
		super(context);
	}
	 
	/**
	 * Adds enter_code and then operator to the base parameters. If reading the enter code throws,
	 * operator is never added and the object goes out with only the base keys, since the error is
	 * only logged.
	 */
	@Override
	public JSONObject buildParams(String version,String action){
		JSONObject obj = super.buildBaseParams(version,action);
		try {
			obj.put("enter_code", MyApplication.getInstance().appPreferences.getEnterCode());
			obj.put("operator", AccountData.getInstance().getBindphonenumber());
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(), e);
		}
		return obj;
	}
	
	/**
	 * 获取客户树
	 * @param paramDeptId
	 * @return
	 */
	public JSONObject listCustomerDepts(String paramDeptId){
		// The action name is passed both to buildParams and to getBuildUrl, and the two must match
		// for the server to route the call.
		JSONObject obj = buildParams(version, "list_customer_dept");
		JSONObject result = null;
		try {
			// A null paramDeptId makes JSONObject.put remove the key rather than store it, so the
			// request then carries no dept_id.
			obj.put("dept_id", paramDeptId);
			String url = OnconServiceClient.getBuildUrl(OnconServiceClient.appCredentialUrl, "list_customer_dept", version);
			String response = postRequest(url, obj.toString());			
			result = JsonUtils.parseObject(response);
		} catch (Exception e) {
			Log.d(AppConfig.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	
	/**
	 * 获取维护权限
	 * @param paramNodeId
	 * @param paramNodeType
	 * @return
	 */
	public JSONObject getOperateAuthority(String paramNodeId, String paramNodeType) {
		JSONObject obj = buildParams(version, "get_operate_authority");
		JSONObject result = null;
		try {
			obj.put("node_id", paramNodeId);
			obj.put("node_type", paramNodeType);
			String url = OnconServiceClient.getBuildUrl(OnconServiceClient.appCredentialUrl, "get_operate_authority", version);
			String response = postRequest(url, obj.toString());
			result = JsonUtils.parseObject(response);
		} catch (Exception e) {
			Log.d(AppConfig.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 添加客户
	 * @param customer
	 * @return
	 */	
	public JSONObject addCustomer(Customer customer){
		JSONObject obj = buildParams(version, "add_customer_info");
		JSONObject result = null;
		try {
			// Add sends no client_id, since the server assigns it; updateCustomer below sends the
			// same fields plus client_id.
			obj.put("client_name", customer.name);
			obj.put("client_nickname", customer.nickname);
			obj.put("client_sex",customer.sex);
			obj.put("mphone",customer.mobile);
			obj.put("ophone",customer.officePhone);
			obj.put("email", customer.email);
			obj.put("dept_id", customer.deptId);
			String url = OnconServiceClient.getBuildUrl(OnconServiceClient.appCredentialUrl, "add_customer_info", version);
			String response = postRequest(url, obj.toString());
			result = JsonUtils.parseObject(response);
		} catch (Exception e) {
			Log.d(AppConfig.logTag, e.getMessage(), e);
		}
		return result;
		
		
	}
	
	
	/**
	 * 修改客户
	 * @param customer
	 * @return
	 */
	public JSONObject updateCustomer(Customer customer){
		JSONObject obj = buildParams(version, "upd_customer_info");
		JSONObject result = null;
		try {
			// client_id picks which customer is changed; every other field is sent again in full,
			// not only the changed ones.
			obj.put("client_id",customer.clientId);
			obj.put("client_name", customer.name);
			obj.put("client_nickname", customer.nickname);
			obj.put("client_sex",customer.sex);
			obj.put("mphone",customer.mobile);
			obj.put("ophone",customer.officePhone);
			obj.put("email", customer.email);
			obj.put("dept_id", customer.deptId);
			
			String url = OnconServiceClient.getBuildUrl(OnconServiceClient.appCredentialUrl, "upd_customer_info", version);
			String response = postRequest(url, obj.toString());
			result = JsonUtils.parseObject(response);
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage());
			Log.d(AppConfig.logTag, e.getMessage(), e);
		}
		return result;
		
	}
	
	
	

}
