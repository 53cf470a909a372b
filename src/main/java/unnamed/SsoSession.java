package unnamed;

import android.net.Uri;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * The single sign-on session that web apps share with the client: the server's ticket
 * (AppConfig2.castgc) travels as the CASTGC cookie of the application server's address.
 */
public class SsoSession {
    private static final String VERSION = "1.0";

    /** Address and domain of the CASTGC cookie: the application server. */
    public static String cookieUrl = AppConfig2.commonHttpsUrl;
    public static String cookieDomain = Uri.parse(AppConfig2.commonHttpsUrl).getHost();

    /**
     * Asks the server for the ticket of the current login session (type "sso_ticket", reply
     * {status, castgc}) and keeps it; a failed request leaves the ticket as it was.
     */
    public static void syncSession() {
        BaseApi api = new BaseApi(MyApplication.getInstance());
        String type = "sso_ticket";
        JSONObject request = api.newAuthRequest(VERSION, type);
        ServiceResult result = api.parseResult(api.request(
                BaseApi.buildUrl(OnconServiceClient.appCredentialUrl, type, VERSION), request.toString()));
        if ("0".equals(result.getCode()) && result.getJsonResult() instanceof JSONObject) {
            String ticket = ((JSONObject) result.getJsonResult()).optString("castgc", "");
            if (!ticket.isEmpty()) {
                AppConfig2.castgc = ticket;
            }
        }
    }
}
