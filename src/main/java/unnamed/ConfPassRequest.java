/*
 * Fetches a conference password: buildRequestJson makes the common request envelope, and
 * fetchConfPass adds the conference id, posts it to the credential URL for
 * "video_conf_get_conf_pass" and writes the reply's conf_pass into the given ConferenceInfo.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

public class ConfPassRequest extends BaseApi {

    public ConfPassRequest(Context context) {
        super(context);
    }

    @Override
    public JSONObject buildRequestJson(String version, String type) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", getRequestId() + "");
            params.put("version", version);
            params.put("type", type);
            params.put("action", "request");
            params.put("appid", getAppId());
            params.put("enter_code", MyApplication.getInstance().appPreferences.getEnterCode());
            params.put("fromusername", AccountData.getInstance().getBindphonenumber());
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return params;
    }

    public ServiceResult fetchConfPass(ConferenceInfo conference) {
        ServiceResult result = new ServiceResult();
        try {
            JSONObject params = buildRequestJson("1.0", "video_conf_get_conf_pass");
            params.put("conf_id", conference.confId);
            String jsonString = params.toString();

            String httpResult = postRequest(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "video_conf_get_conf_pass", "1.0"), jsonString);

            // If anything from here on throws, the exception is logged and the caller gets either
            // the empty ServiceResult made above or the parsed one, with confPass untouched.
            result = parseResult(httpResult);
            JSONObject data = (JSONObject) result.getData();
            if (data != null) {
                // A reply without conf_pass sets the password to an empty string; a null data
                // object leaves the old value in place.
                conference.confPass = data.has("conf_pass") ? data.getString("conf_pass") : "";
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return result;
    }
}
