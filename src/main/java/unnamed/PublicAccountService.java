/*
 * Wraps the server calls for public accounts: the list, menus, subscribing, geo reporting, mode
 * and status, search by industry or keyword, details, push receipt and reporting content. Each
 * method builds a JSON request with one of the base class builders, adds its parameters, posts it
 * to the app credential endpoint and parses the reply into a ServiceResult. Some methods then
 * replace the result's data with a PublicAccountData or a list of them, and any missing reply key
 * becomes an empty string. Every method catches and logs exceptions, so callers always get a
 * ServiceResult back and must inspect it.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众号接口
 */
public class PublicAccountService extends BaseApi {

    /**
     * This value goes to both the request builder and buildUrl, so changing it changes the version
     * of every call in this class.
     */
    public String version = "1.0";

    public PublicAccountService(Context context) {
        super(context);
    }

    /**
     * 获取公众号列表
     * 
     * @return
     */
    public ServiceResult queryPublicAccounts() {
        ServiceResult serviceResult = new ServiceResult();
        try {
            String actionId = "public_account_get";
            String json = newRequest(version, actionId).toString();
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version), json));

            // The reply's data must be a JSONObject. Any other type makes this cast throw, and the
            // catch logs it while the parsed result is kept.
            JSONObject jsonObject = (JSONObject) serviceResult.getData();

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the parsed data untouched. An empty array still replaces the data with an
            // empty list.
            if (jsonObject != null && !jsonObject.isNull("pubaccountinfo")) {
                JSONArray scanArr = jsonObject.getJSONArray("pubaccountinfo");
                List<PublicAccountData> datas = new ArrayList<PublicAccountData>();
                if (scanArr.length() > 0) {
                    for (int i = 0; i < scanArr.length(); i++) {
                        PublicAccountData publicAccountData = new PublicAccountData();
                        JSONObject sv = scanArr.getJSONObject(i);
                        // Each entry becomes one PublicAccountData holding only an id and a name.
                        // For example, two entries give a list of two, and an entry without
                        // pubaccountname gets an empty name.
                        publicAccountData.id = sv.has("pubaccountid") ? sv.getString("pubaccountid") : "";
                        publicAccountData.name = sv.has("pubaccountname") ? sv.getString("pubaccountname") : "";
                        datas.add(publicAccountData);

                    }
                }
                // A single List passed to setData is stored as the result's single data, so
                // getData returns this List itself, not an array wrapping it.
                serviceResult.setData(datas);
            } 

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 获取公众号自定义菜单
     * 
     * @param publicId
     * @return
     */
    public ServiceResult queryMenu(String publicId) {
        ServiceResult serviceResult = new ServiceResult();
        try {
            String actionId = "public_account_menuquery";
            JSONObject json = newRequest(version, actionId);

            json.put("pubaccountid", publicId);

            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

            JSONObject jsonObject = (JSONObject) serviceResult.getData();

            // Without a "button" key the parsed data is returned as it came. With one, the data
            // becomes a PublicAccountData that carries the requested id and the menus parsed from
            // that value.
            if (jsonObject != null && jsonObject.has("button")) {
                PublicAccountData publicAccountData = new PublicAccountData();
                publicAccountData.id = publicId;
                // The "button" value is read with getString and handed to MenuData.parseMenus. Its
                // items are appended to the menus list of the new object.
                publicAccountData.menus.addAll(MenuData.parseMenus(jsonObject.getString("button")));
                serviceResult.setData(publicAccountData);
            } 

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 关注公众号
     * 
     * @param op
     * @param pubaccountId
     * @return
     */
    public ServiceResult subscribe(String op, String pubaccountId) {
        ServiceResult serviceResult = new ServiceResult();
        try {
            String actionId = "public_account_subscrible";
            JSONObject json = newRequest(version, actionId);

            json.put("op", op);
            json.put("pubaccountid", pubaccountId);

            // op and pubaccountId are passed through as given, and the reply is returned as parsed
            // with no conversion of its data.
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return serviceResult;
    }

    /**
     * 设置Geo地理位置上报状态
     * 
     * @param pubaccountId
     * @param openType
     * @return
     */
    public ServiceResult setGeoSetting(String pubaccountId, String openType) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "public_account_geo_set";
            JSONObject json = newRequest(version, actionId);

            json.put("pubaccountid", pubaccountId);
            json.put("open_type", openType);

            // openType is sent as open_type unchanged, and the result is returned exactly as
            // parseResult built it.
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 查询公共号的开发模式和状态
     * 
     * @param pubaccountId
     * 
     * @return
     */
    public ServiceResult queryModel(String pubaccountId) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "public_account_model_query";
            // This is the one method in this class that builds its request with newAuthRequest.
            JSONObject json = newAuthRequest(version, actionId);

            json.put("pubaccountid", pubaccountId);

            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

            JSONObject jsonObject = (JSONObject) serviceResult.getData();

            // If the reply has no data object, the first has call below throws a
            // NullPointerException. The catch logs it, and the caller gets the parsed result
            // unchanged.
            PublicAccountData publicAccountData = new PublicAccountData();
            // The id comes from the argument, not the reply. The four status fields are copied as
            // strings and are empty when absent.
            publicAccountData.id = pubaccountId;
            publicAccountData.model = jsonObject.has("model") ? jsonObject.getString("model") : "";
            publicAccountData.auto_reply_status = jsonObject.has("auto_reply_status") ? jsonObject.getString("auto_reply_status") : "";
            publicAccountData.menu_status = jsonObject.has("menu_status") ? jsonObject.getString("menu_status") : "";
            publicAccountData.report_status = jsonObject.has("report_status") ? jsonObject.getString("report_status") : "";
            serviceResult.setData(publicAccountData);

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 以行业的维度查询公众号信息
     * 
     * @param industryCode
     * @param pageNo
     * @param pageSize
     * @param lang
     * @return
     */
    public ServiceResult queryIndustry(String industryCode, String pageNo, String pageSize, String lang) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "public_account_industryquery";
            JSONObject json = newSignedRequest(version, actionId);

            // The user is the bound phone number from AccountData, not a parameter of this method.
            json.put("username", AccountData.getInstance().getBindphonenumber());
            json.put("industry_code", industryCode);
            // Paging values are sent as the strings given, with no range check here. The reply
            // data is returned without conversion.
            json.put("page_no", pageNo);
            json.put("page_size", pageSize);
            json.put("lang", lang);
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 按关键字搜索公众号
     * 
     * @param keyword
     * @param pageNo
     * @param pageSize
     * @param lang
     * @return
     */
    public ServiceResult searchByKeyword(String keyword, String pageNo, String pageSize, String lang) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "public_account_keyquery";
            JSONObject json = newSignedRequest(version, actionId);
            json.put("username", AccountData.getInstance().getBindphonenumber());
            json.put("keyword", keyword);
            json.put("page_no", pageNo);
            json.put("page_size", pageSize);
            json.put("lang", lang);
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

            JSONObject jsonObject = (JSONObject) serviceResult.getData();
            // The accounts sit under "data" inside the reply's data object. A missing or null key
            // keeps the parsed data, and an empty array gives an empty list.
            if (jsonObject != null && !jsonObject.isNull("data")) {
                JSONArray dataArr = jsonObject.getJSONArray("data");
                List<PublicAccountData> datas = new ArrayList<PublicAccountData>();
                if (dataArr.length() > 0) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        PublicAccountData publicAccountData = new PublicAccountData();
                        JSONObject sv = dataArr.getJSONObject(i);
                        // These keys use underscores, such as pubaccount_id, unlike the list
                        // call's pubaccountid, so the two readers cannot be swapped.
                        publicAccountData.id = sv.has("pubaccount_id") ? sv.getString("pubaccount_id") : "";
                        publicAccountData.name = sv.has("pubaccount_name") ? sv.getString("pubaccount_name") : "";
                        publicAccountData.head_image_url = sv.has("pubaccount_image") ? sv.getString("pubaccount_image") : "";
                        publicAccountData.desc = sv.has("pubaccount_desc") ? sv.getString("pubaccount_desc") : "";
                        publicAccountData.is_auth = sv.has("is_auth") ? sv.getString("is_auth") : "";
                        publicAccountData.is_attend = sv.has("is_attend") ? sv.getString("is_attend") : "";
                        datas.add(publicAccountData);
                    }
                }
                serviceResult.setData(datas);
            }

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 获取公众帐号详情
     * 
     * @param pubAccountId
     * @return
     */
    public ServiceResult getDetail(String pubAccountId) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "public_account_getdetail";
            JSONObject json = newSignedRequest(version, actionId);
            json.put("username", AccountData.getInstance().getBindphonenumber());
            json.put("pubaccount_id", pubAccountId);
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

            // As in queryModel, a missing data object makes the first has call throw, so the
            // caller receives the parsed result unconverted.
            JSONObject jsonObject = (JSONObject) serviceResult.getData();

            PublicAccountData publicAccountData = new PublicAccountData();
            // Unlike queryModel, the id is taken from the reply. It is empty when the reply omits
            // pubaccount_id, even though an id was requested.
            publicAccountData.id = jsonObject.has("pubaccount_id") ? jsonObject.getString("pubaccount_id") : "";
            publicAccountData.name = jsonObject.has("pubaccount_name") ? jsonObject.getString("pubaccount_name") : "";
            publicAccountData.head_image_url = jsonObject.has("pubaccount_image") ? jsonObject.getString("pubaccount_image") : "";
            publicAccountData.desc = jsonObject.has("pubaccount_desc") ? jsonObject.getString("pubaccount_desc") : "";
            publicAccountData.is_auth = jsonObject.has("is_auth") ? jsonObject.getString("is_auth") : "";
            publicAccountData.is_attend = jsonObject.has("is_attend") ? jsonObject.getString("is_attend") : "";
            // is_receive is read here but not in the search results.
            publicAccountData.is_receive = jsonObject.has("is_receive") ? jsonObject.getString("is_receive") : "";
            serviceResult.setData(publicAccountData);

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 设置是否接收公众号推送消息
     * 
     * @param pubAccountId
     * @param optType
     * @return
     */
    public ServiceResult setPushReceive(String pubAccountId, String optType) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "receive_push_message_set";
            JSONObject json = newSignedRequest(version, actionId);
            json.put("username", AccountData.getInstance().getBindphonenumber());
            json.put("pubaccount_id", pubAccountId);
            // optType is forwarded unchanged as opt_type, and the result is returned as parsed.
            json.put("opt_type", optType);
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * 举报
     * 
     * @param reportId
     * @param contentType
     * @return
     */
    public ServiceResult reportIllegal(String reportId, String contentType) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            String actionId = "illegal_report";
            JSONObject json = newSignedRequest(version, actionId);
            // The reporter is the bound phone number. report_reason is always sent empty, so no
            // reason text from this method reaches the server.
            json.put("report_username", AccountData.getInstance().getBindphonenumber());
            json.put("report_id", reportId);
            json.put("report_reason", "");
            json.put("content_type", contentType);
            serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, actionId, version),
                    json.toString()));

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

}
