/*
 * Sends two directory lookups, whether an enterprise member's mobile is visible and which
 * enterprise an account belongs to, and returns the ServiceResult from parseResponse without
 * further processing. Both build the request with createRequest and the version field, post it
 * through requestServer, and on any exception log it and return the last result reached, which is
 * an empty ServiceResult if the failure came before parsing.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 企业通信录外部查询接口
 */
public class EnterpriseQueryApi extends BaseApi{
	
	public EnterpriseQueryApi(Context context){
		super(context);
		
	}
	
	/**
	 * Used for both the request header and the URL of each lookup.
	 */
	public String version = "1.0";
	
	/**
	 * 查询企业人员手机号是否可见
	 * @param mobile 用户手机号
	 * @return
	 */
	public ServiceResult getMobileVisible(String enterCode, String mobile){
		ServiceResult result = new ServiceResult();
		
		try {
			JSONObject args = createRequest(version, "get_mobile_isvisible");
			
			args.put("enter_code", enterCode);
			args.put("mobile", mobile);
			
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "get_mobile_isvisible",
					version);
			String str = args.toString();
			String jsonStr = requestServer(url, str);
			result = parseResponse(jsonStr);
			
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 根据账号查询该用户所在的企业信息
	 * @param accountcode 账号
	 * @param accounttype 账号类型
	 */
	public ServiceResult getPrimaryEnterInfo(String accountcode, String accounttype){
		ServiceResult result = new ServiceResult();
		
		try {
			JSONObject args = createRequest(version, "get_primaryenterinfo");
			
			args.put("accountcode", accountcode);
			args.put("accounttype", accounttype);
			
			String url = OnconServiceClient.buildUrl(
					OnconServiceClient.appCredentialUrl, "get_primaryenterinfo",
					version);
			String str = args.toString();
			String jsonStr = requestServer(url, str);
			result = parseResponse(jsonStr);
			
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return result;
	}
}
