/*
 * AppCenterBase subclass with empty start and finish hooks whose static buildParams serializes the
 * enter code as corpID, the bound phone number as mobile and the device IMEI into a JSON string; a
 * JSONException reaches the caller.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

public class CorpInfoRequest extends AppCenterBase {

    protected CorpInfoRequest() {
        super(null);
    }

    @Override
    public void onStartRequest() {
    }

    @Override
    public void onFinishRequest() {
    }

    public static String buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("corpID", MyApplication.getInstance().appPreferences.getEnterCode());
        params.put("mobile", AccountData.getInstance().getBindphonenumber());
        params.put("IMEI", DeviceInfo.getImei());
        return params.toString();
    }
}
