/*
 * Builds JSON requests for mobile registration, login, verification codes, password and profile
 * updates, an account id lookup and homepage items. Each request is posted to a URL built from the
 * shared app credential base plus the request type and version, and the status is read from the
 * reply. Each body carries version, a fresh request id, the type name, action "request" and an app
 * id. Methods that return ServiceResult fill in code "1" and a localized failure message when the
 * reply is empty, unparseable or has no status. Methods that return a String hand back only the
 * status, and contactLogin returns the parsed reply object.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册修改密码的接口.
 */
public class MobileApiClient extends BaseApi {
    /**
     * "1.0" serves verification codes, user info and the id lookup; "2.0" serves registration, the
     * password change and the older login path.
     */
    public  String version1 = "1.0";
    public  String version2 = "2.0";
    public  static String version4 = "4.0";
    /**
     * Static and initialized after version4, so it holds "4.0". Login uses it when
     * AppConfig2.useNewApiVersion is set.
     */
    public static String currentVersion = version4;
    private Context context;

    public MobileApiClient(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 注册.
     */
    public ServiceResult registerViaMobile(String mobile, String verify_code) {
        JSONObject params = new JSONObject();
        ServiceResult result = new ServiceResult();
        try {
            params.put("version", version2);
            params.put("id", generateRequestId());
            params.put("type", "m1_register_via_mobile");
            params.put("action", "request");
            params.put("mobile", mobile);
            params.put("verify_code", verify_code);
            // The app id sent is the context's package name.
            params.put("appid", context.getPackageName());
            String paramsStr = params.toString();
            // The type name appears both in the body and in the URL, and the version passed here
            // matches the body's version.
            String url = OnconServiceClient.buildUrl(
                    OnconServiceClient.appCredentialUrl, "m1_register_via_mobile", version2);
            String response = postRequest(url, paramsStr);
            // An empty reply, an unparseable reply and a missing status all give code "1" with the
            // registration failure text.
            if (StringUtils.isEmpty(response)) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
                return result;
            }
            JSONObject json = JsonUtils.parseObject(response);
            if (json == null) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
                return result;
            }
            if (!json.isNull("status")) {
                result.setCode(json.getString("status"));
                result.setMessage(json.has("desc") ? json.getString("desc") : "");
                // The whole reply object is kept as the only data element.
                result.setData(new Object[]{json});
            } else {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
            }
        } catch (JSONException e) {
        }
        // On a JSONException, the result is returned as it stood when the exception was thrown.
        return result;
    }

    public JSONObject contactLoginWithEnterId(String tel, String oaccount, String timestamp, int identity, String type) {
        // Login without enterID: enterID and enterIDType are sent empty, the third argument
        // becomes the timestamp and the last becomes the encrypt type.
        return contactLogin(tel, oaccount, "", "", timestamp, identity, type);
    }


    /**
     * 登录
     */
    public JSONObject contactLogin(String tel, String oaccount, String auth_info,String bind_info, String timestamp, int identity, String type) {
        String url;
        JSONObject params = new JSONObject();
        try{
            // The version flag picks both the body version here and the URL version below, so the
            // two always agree.
            if (AppConfig2.useNewApiVersion) {
                params.put("version", currentVersion);
            } else {
                params.put("version", version2);
            }
            params.put("id", generateRequestId());
            params.put("type", "m1_contact_login");
            params.put("action", "request");
            // The keys differ from the parameter names: tel is username, oaccount is password,
            // auth_info is enterID, bind_info is enterIDType and type is encryptType.
            params.put("username", tel);
            params.put("password", oaccount);
            params.put("enterID", auth_info);
            params.put("enterIDType", bind_info);
            params.put("appid", context.getPackageName());
            // Concatenating with "" sends a null timestamp as the text "null".
            params.put("timestamp", "" + timestamp);
            params.put("terminalcode", "");
            params.put("encryptType", type);
        }catch (JSONException e){
            e.printStackTrace();
        }
        String paramStr =params.toString();

        if (AppConfig2.useNewApiVersion) {
            url = OnconServiceClient.buildUrl(
                    OnconServiceClient.appCredentialUrl, "m1_contact_login", currentVersion);

            // Sent as plain UTF-8 text, with identity passed through to sendRequest;
            // loginWithEnterId checks the parsed object for null.
            return JsonUtils.parseObject(sendRequest(url,paramStr, identity, "text/plain;charset=UTF-8"));
        } else {
            url = OnconServiceClient.buildUrl(
                    OnconServiceClient.appCredentialUrl, "m1_contact_login", version2);
            return JsonUtils.parseObject(sendRequest(url,paramStr, identity, "text/plain;charset=UTF-8"));
        }
    }

    /**
     * 发送验证码.
     */
    public ServiceResult sendVerifyCode(String mobile) {
        JSONObject params = new JSONObject();
        ServiceResult result = new ServiceResult();
        try {
            params.put("version", version1);
            params.put("id", generateRequestId());
            params.put("type", "m1_send_verify_code");
            params.put("action", "request");
            params.put("mobile", mobile);
            params.put("appid", context.getPackageName());

            String paramsStr = params.toString();
            String url = OnconServiceClient.buildUrl(
                    OnconServiceClient.appCredentialUrl, "m1_send_verify_code", version1);
            String response = postRequest(url, paramsStr);
            if (StringUtils.isEmpty(response)) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
                return result;
            }
            JSONObject json = JsonUtils.parseObject(response);
            if (json == null) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
                return result;
            }
            if (!json.isNull("status")) {
                result.setCode(json.getString("status"));
                // Unlike registration, this result carries no data, only a code and a message.
                result.setMessage(json.has("desc") ? json.getString("desc") : "");
            } else {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 验证验证码.
     */
    public String checkVerifyCode(String mobile, String code) {
        JSONObject params = new JSONObject();
        try{
            params.put("version", version1);
            params.put("id", generateRequestId());
            params.put("type", "m1_check_verify_code");
            params.put("action", "request");
            params.put("mobile", mobile);
            params.put("appid", context.getPackageName());
            params.put("verify_code", code);
        }catch (JSONException e){
          e.printStackTrace();
        }
        String paramsStr = params.toString();
        String url = OnconServiceClient.buildUrl(
                OnconServiceClient.appCredentialUrl, "m1_check_verify_code", version1);
        // The reply is parsed and only its status field is returned, with no fallback here;
        // MobileAccountRequester maps an empty value to code "1".
        String response = postRequest(url, paramsStr);
        JSONObject jsonStatus = JsonUtils.parseObject(response);
        return JsonUtils.getString(jsonStatus, "status");
    }

    /**
     * 修改密码.
     */
    public String updatePassword(String phone, String oldPwd, String newPwd, String onconUUID) {
        // The body is built by hand instead of with JSONObject. Each caller-supplied value goes
        // through escapeJson so quotes or backslashes stay inside their string, while version, id
        // and appid are inserted as they are.
        String paramsStr = "{\"version\":\"" + version2
                + "\",\"id\":\"" + generateRequestId()
                + "\",\"type\":\"" + "m1_contact_updatePwd"
                + "\",\"action\":\"" + "request"
                + "\",\"username\":\"" + escapeJson(phone)
                + "\",\"password\":\"" + escapeJson(oldPwd)
                + "\",\"new_password\":\"" + escapeJson(newPwd)
                + "\",\"appid\":\"" + context.getPackageName()
                +"\",\"sessionId\":\"" + escapeJson(onconUUID)
                + "\"}";
        String url = OnconServiceClient.buildUrl(
                OnconServiceClient.appCredentialUrl, "m1_contact_updatePwd", version2);
        String response = postRequest(url, paramsStr);
        JSONObject jsonStatus = JsonUtils.parseObject(response);
        return JsonUtils.getString(jsonStatus, "status");
    }

    // 转义后再拼入 JSON 字符串
    private static String escapeJson(String value) {
        if (value == null) {
            // A null value becomes the text null inside the quotes, so the server receives the
            // string "null" rather than a JSON null.
            return "null";
        }
        // quote wraps the value in double quotes and escapes it, and the substring drops those
        // outer quotes: a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 设置用户信息.
     */
    public String setUserInfo(String mobile, String nickname, String passwd, String confirmPwd) {
        JSONObject params = new JSONObject();
        try{
            params.put("version", version1);
            params.put("id", generateRequestId());
            params.put("type", "m1_set_userinfo");
            params.put("action", "request");
            params.put("mobile", mobile);
            params.put("nickname", nickname);
            params.put("passwd", passwd);
            params.put("confirm_pwd", confirmPwd);
            params.put("appid", context.getPackageName());
        }catch (JSONException e){
            e.printStackTrace();
        }
        String paramsStr = params.toString();
        String url = OnconServiceClient.buildUrl(
                OnconServiceClient.appCredentialUrl, "m1_set_userinfo", version1);
        String response = postRequest(url, paramsStr);
        JSONObject jsonStatus = JsonUtils.parseObject(response);
        // Returns only the status field, like checkVerifyCode.
        return JsonUtils.getString(jsonStatus, "status");
    }

    /**
     * 获取onconUUID
     */
    public ServiceResult fetchOnconUuid() {
        JSONObject params = new JSONObject();
        ServiceResult result = new ServiceResult();
        try {
            params.put("version", version1);
            params.put("id", generateRequestId());
            params.put("type", "getOnconUUIDByMobile");
            params.put("action", "request");
            // This request and queryHomepage use the key appId, while the other requests use
            // appid.
            params.put("appId", context.getPackageName());
            // The mobile sent is the bound phone number from AccountData, not a parameter.
            params.put("mobile", AccountData.getInstance().getBindphonenumber());
            String paramsStr = params.toString();
            String url = OnconServiceClient.buildUrl(
                    OnconServiceClient.appCredentialUrl, "getOnconUUIDByMobile", version1);
            String response = postRequest(url, paramsStr);
            if (StringUtils.isEmpty(response)) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.fail));
                return result;
            }
            JSONObject json = JsonUtils.parseObject(response);
            if (json == null) {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.fail));
                return result;
            }
            if (!json.isNull("status")) {
                result.setCode(json.getString("status"));
                result.setMessage(json.has("desc") ? json.getString("desc") : "");
                // Data holds the onconUUID string from the reply, or "" when that key is absent.
                result.setData(new Object[]{json.has("onconUUID") ? json.getString("onconUUID") : ""});
            } else {
                result.setCode("1");
                result.setMessage(MyApplication.getInstance().getString(R.string.fail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 首页显示项查询.
     */
    public ServiceResult queryHomepage() {
        JSONObject params = new JSONObject();
        ServiceResult result = new ServiceResult();
        // Preset to "1" so that any exception below still leaves a failure code.
        result.setCode("1");
        try {
            params.put("id", generateRequestId());
            params.put("version", "1.0");
            params.put("type", "query_homepage_show");
            params.put("action", "request");
            // The app id here comes from getAppId rather than the package name.
            params.put("appId", getAppId());
            params.put("mobile", AccountData.getInstance().getBindphonenumber());
            String paramsString = params.toString();
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "query_homepage_show", "1.0");
            String response = postRequest(url, paramsString);
            // parseResult's return value replaces the preset result entirely.
            result = parseResult(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
