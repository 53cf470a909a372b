/*
 * Fetches home-screen topics and advertisements from the service as JSON and turns the replies
 * into ServiceResult objects. Each query builds a JSON request, posts it to a URL built from the
 * credential base URL, a type name and version "1.0", then reads the reply. Both queries send the
 * app's package name as client_appid, captured once by the constructor. Reply items are mapped
 * with a Gson instance that fills only fields marked with @Expose and registers IntegerAdapter for
 * Integer fields.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdApiClient extends BaseApi {
    /**
     * Filled from the Context in the constructor and sent as client_appid in both requests.
     */
    private String packageName = "";

    public AdApiClient(Context context) {
        super(context);
        packageName = context.getPackageName();
    }

    /**
     * Posts a query_app_news request for column 1 and returns the parsed result; on success its
     * data becomes a one-element Object array holding the list of EpTopicM. Any exception is
     * logged and the result built so far is returned, so a failed post still yields a
     * ServiceResult rather than null.
     */
    public ServiceResult queryTopics(String topicTitle, String pageNo, int pageSize) {
        ServiceResult serviceResult = new ServiceResult();

        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Integer.class, new IntegerAdapter())
                    .create();

            {
                JSONObject jsonObject = createRequest("1.0", "query_app_news");
                jsonObject.put("client_appid", packageName);
                jsonObject.put("columnId", 1);

                // A null or empty title leaves the key out, so the request is not filtered by
                // title.
                if (!StringUtils.isEmpty(topicTitle)) {
                    jsonObject.put("topicTitle", topicTitle);
                }

                jsonObject.put("PAGINATION_TARGET_PAGE_NO", pageNo);
                jsonObject.put("pageSize", pageSize);

                String json = jsonObject.toString();
                String response = post(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "query_app_news", "1.0"), json);

                // Replaces the empty result created above; code, message and raw data come from
                // parseResult.
                serviceResult = parseResult(response);

                if (serviceResult.getData() != null) {
                    // The item list sits one level further down, under data, then list.
                    jsonObject = ((JSONObject) serviceResult.getData()).getJSONObject("data");

                    if (jsonObject != null && jsonObject.has("list")) {
                        JSONArray array = jsonObject.getJSONArray("list");

                        ArrayList<EpTopicM> data = new ArrayList<EpTopicM>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);

                            // An item that fails to map is logged and skipped, so the list can be
                            // shorter than the array: three items where the second fails yield two
                            // topics.
                            try {
                                data.add(gson.fromJson(temp.toString(), EpTopicM.class));
                            } catch (Exception e) {
                                Logger.logThrowable(e);
                            }
                        }

                        // Wraps the list in an Object array, replacing the raw JSON object as the
                        // result's data.
                        serviceResult.setData(new Object[]{data});
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError(AppConfig2.logTag, e.getMessage(), e);
        }

        return serviceResult;
    }

    /**
     * Posts a query_app_adv request for ad space "1" with the bound phone number, building the
     * envelope by hand with version, generated id, type and action. Code "1" marks an empty reply,
     * an unparsable reply or a missing status; otherwise code and message are copied from status
     * and desc.
     */
    public ServiceResult queryAds() {
        JSONObject jsonObject = new JSONObject();

        ServiceResult serviceResult = new ServiceResult();

        try {

            jsonObject.put("version", "1.0");
            jsonObject.put("id", generateId());
            jsonObject.put("type", "query_app_adv");
            jsonObject.put("action", "request");
            jsonObject.put("mobile", AccountData.getInstance().getBindphonenumber());
            jsonObject.put("client_appid", packageName);
            jsonObject.put("advSpace", "1");

            String json = jsonObject.toString();
            String response = post(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "query_app_adv", "1.0"), json);

            if (StringUtils.isEmpty(response)) {
                serviceResult.setCode("1");
                return serviceResult;
            }

            jsonObject = JsonUtils.parseObject(response);

            if (jsonObject == null) {
                serviceResult.setCode("1");
                return serviceResult;
            }

            if (jsonObject.isNull("status")) {
                serviceResult.setCode("1");
                return serviceResult;
            }

            serviceResult.setCode(jsonObject.getString("status"));
            serviceResult.setMessage(jsonObject.has("desc") ? jsonObject.getString("desc") : "");

            // getJSONArray throws when data is absent; the JSONException is caught below, so the
            // result keeps the status code but carries no data.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Integer.class, new IntegerAdapter())
                    .create();


            ArrayList<EpAdM> ads = new ArrayList<EpAdM>();

            // Data is set only for a non-empty array, so an empty array leaves getData at whatever
            // the new ServiceResult holds.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ads.add(gson.fromJson(jsonArray.get(i).toString(), EpAdM.class));
                }

                serviceResult.setData(new Object[]{ads});
            }


        } catch (JSONException e) {
        }


        return serviceResult;
    }

}
