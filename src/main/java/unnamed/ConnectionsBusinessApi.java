package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.CommentsData;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.EnterData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Backend calls of the connections network (first- and second-degree lists, search, common
 * friends, complaints) and of the merchant pages (details, menus, discussions). Each reply is a
 * ServiceResult whose code is the reply's status; on "0" the data is the parsed list or object.
 */
public class ConnectionsBusinessApi extends BaseApi {

    private static final String V1 = "1.0";
    private final Gson gson = new Gson();

    public ConnectionsBusinessApi(Context context) {
        super(context);
    }

    private ServiceResult call(String type, Object... keyValues) {
        JSONObject json = newAuthRequest(V1, type);
        putQuietly(json, "mobile", AccountData.getInstance().getBindphonenumber());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            putQuietly(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return parseResult(request(buildUrl(OnconServiceClient.appCredentialUrl, type, V1), json.toString()));
    }

    private static JSONObject reply(ServiceResult result) {
        return "0".equals(result.getCode()) && result.getJsonResult() instanceof JSONObject
                ? (JSONObject) result.getJsonResult() : null;
    }

    /** On success the data becomes the list of connections under "list" (empty when absent). */
    private ServiceResult withConnections(ServiceResult result) {
        JSONObject json = reply(result);
        if (json != null) {
            ArrayList<ConnectionsInfo> list = new ArrayList<ConnectionsInfo>();
            JSONArray array = json.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(gson.fromJson(item.toString(), ConnectionsInfo.class));
                }
            }
            result.setData(list);
        }
        return result;
    }

    public ServiceResult getDistOneConnections(String pageSize, String lastRmid, String page) {
        return withConnections(call("connections_dist1_list", "page_size", pageSize,
                "last_rmid", lastRmid, "page_no", page));
    }

    public ServiceResult getDistTwoConnections(String pageSize, String lastRmid, JSONArray filters, String page) {
        return withConnections(call("connections_dist2_list", "page_size", pageSize,
                "last_rmid", lastRmid, "filters", filters, "page_no", page));
    }

    public ServiceResult searchDistOneConnections(String pageSize, String lastRmid, String keyword, String page) {
        return withConnections(call("connections_dist1_search", "page_size", pageSize,
                "last_rmid", lastRmid, "keyword", keyword, "page_no", page));
    }

    public ServiceResult searchDistTwoConnections(String pageSize, String lastRmid, String keyword, String page) {
        return withConnections(call("connections_dist2_search", "page_size", pageSize,
                "last_rmid", lastRmid, "keyword", keyword, "page_no", page));
    }

    /** Common friends of the user and rmId, who is a connection of the given level. */
    public ServiceResult getCommonFriends(String level, String pageSize, String lastRmid, String page, String rmId) {
        return withConnections(call("connections_common_friends", "level", level,
                "page_size", pageSize, "last_rmid", lastRmid, "page_no", page, "rmid", rmId));
    }

    /** reasons: the picked reasons joined by ","; otherCause: the user's own text. */
    public ServiceResult reportPerson(String targetMobile, String reasons, String otherCause) {
        return call("connections_complain", "target_mobile", targetMobile, "reasons", reasons,
                "othercause", otherCause);
    }

    /** Data: the EnterData of the merchant, with its distance from the given position. */
    public ServiceResult getCompanyDetail(String enterCode, String type, String longitude, String latitude) {
        ServiceResult result = call("busi_get_company_detail", "enter_code", enterCode, "type", type,
                "longitude", longitude, "latitude", latitude);
        JSONObject json = reply(result);
        if (json != null) {
            JSONObject info = json.optJSONObject("info");
            result.setData(gson.fromJson((info != null ? info : json).toString(), EnterData.class));
        }
        return result;
    }

    /** Data: the EnterData holding the merchant's menus. */
    public ServiceResult getCompanyMenus(String enterCode) {
        ServiceResult result = call("busi_get_company_menus", "enter_code", enterCode);
        JSONObject json = reply(result);
        if (json != null) {
            JSONObject info = json.optJSONObject("info");
            result.setData(gson.fromJson((info != null ? info : json).toString(), EnterData.class));
        }
        return result;
    }

    /** Data: the CommentsData of one page, its comments read from "discusslist". */
    public ServiceResult getCompanyDiscussions(String enterCode, String pageSize, String page) {
        ServiceResult result = call("busi_get_discussions", "enter_code", enterCode,
                "page_size", pageSize, "page_no", page);
        JSONObject json = reply(result);
        if (json != null) {
            CommentsData data = new CommentsData();
            data.enter_code = enterCode;
            data.is_discussed = json.optString("is_discussed");
            data.discuss_score = json.optString("discuss_score");
            data.commentDatas = new ArrayList<CommentData>();
            JSONArray array = json.optJSONArray("discusslist");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    data.commentDatas.add(gson.fromJson(item.toString(), CommentData.class));
                }
            }
            result.setData(data);
        }
        return result;
    }

    public ServiceResult addCompanyDiscuss(String enterCode, int score, String title, String content, int anonymous) {
        return call("busi_add_discuss", "enter_code", enterCode, "score", String.valueOf(score),
                "title", title, "content", content, "isanonymous", String.valueOf(anonymous));
    }
}
