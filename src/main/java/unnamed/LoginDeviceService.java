/*
 * Reports this device to the server after login, and reads back the login device the server has
 * recorded for the bound account. Both calls build an authenticated JSON request, post it to the
 * app credential endpoint and return the parsed ServiceResult. The report takes its username from
 * the caller, while the query uses the bound phone number from AccountData.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LoginDevInfo;

import org.json.JSONObject;

public class LoginDeviceService extends BaseApi {

    /**
     * This value goes to both the request builder and buildUrl, so it sets the version for both
     * calls here.
     */
    public String version = "1.0";

    public LoginDeviceService(Context context) {
        super(context);
    }

    public ServiceResult reportLoginDevice(String username) {

        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "m1_login_dev_report";
            JSONObject json = newAuthRequest(version, actionId);
            json.put("username", username);
            json.put("res", ImUtils.getClientVersionWithAppKey(MyApplication.getInstance()));
            json.put("devUUID", DeviceInfo.getUuid(MyApplication.getInstance()));
            json.put("devType", "android");
            json.put("appid", context.getPackageName());
            // Any failure while building or sending is only logged. The caller then gets the empty
            // ServiceResult created above, with no code set.
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return serviceResult;
    }

    public ServiceResult queryLoginDevices() {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "m1_login_dev_report";
            JSONObject json = newAuthRequest(version, actionId);

            json.put("username", AccountData.getInstance().getBindphonenumber());
            json.put("appid", context.getPackageName());
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "m1_login_dev_query",
                    version), json.toString()));
            // getData only decides whether parsing happens. The fields themselves are read from
            // the "data" object of the parsed reply kept as jsonResult, and each missing key
            // becomes an empty string.
            if (serviceResult.getData() != null) {
                JSONObject jsonObject = ((JSONObject) serviceResult.getJsonResult()).getJSONObject("data");

                LoginDevInfo loginDevInfo = new LoginDevInfo();
                loginDevInfo.res = jsonObject.has("res") ? jsonObject.getString("res") : "";
                loginDevInfo.devUUID = jsonObject.has("devUUID") ? jsonObject.getString("devUUID") : "";
                loginDevInfo.devType = jsonObject.has("devType") ? jsonObject.getString("devType") : "";
                loginDevInfo.devGID = jsonObject.has("devGID") ? jsonObject.getString("devGID") : "";
                loginDevInfo.optime = jsonObject.has("optime") ? jsonObject.getString("optime") : "";
                // appId and username are filled locally rather than from the reply, so they match
                // the values this request sent.
                loginDevInfo.appId = context.getPackageName();
                loginDevInfo.username = AccountData.getInstance().getBindphonenumber();
                serviceResult.setData(loginDevInfo);
            }

        } catch (Exception e) {
            // Unlike the report, a failure here is not logged. Instead the code is set to "1", and
            // any result already parsed is kept.
            serviceResult.setCode("1");
        }

        return serviceResult;
    }
}
