package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.AttentionRecommendHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the people recommended for the signed-in account to follow ("query_attention_recommend")
 * and replaces the stored recommendations with them; the time is saved so the next fetch waits a
 * day (NewRecommendAttentionService).
 */
public class RecommendAttentionTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        AccountData account = AccountData.getInstance();
        String username = account.getUsername();
        String phone = account.getBindphonenumber();
        if (TextUtils.isEmpty(username)) {
            return 0;
        }
        BaseApi api = new BaseApi(MyApplication.getInstance());
        try {
            JSONObject request = api.createRequest("1.0", "query_attention_recommend");
            request.put("mobile", phone);
            String response = api.post(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "query_attention_recommend", "1.0"), request.toString());
            ServiceResult result = api.parseResult(response);
            if (!"0".equals(result.getCode()) || !(result.getData() instanceof JSONObject)) {
                return 0;
            }
            JSONArray list = ((JSONObject) result.getData()).optJSONArray("list");
            AttentionRecommendHelper helper = new AttentionRecommendHelper(username);
            helper.delOneAccount(username);
            int count = 0;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("account"))) {
                    continue;
                }
                helper.insertRecommend(username, item.optString("account"),
                        item.optString("nickname"), item.optString("source"));
                count++;
            }
            MyApplication.getInstance().appPreferences.setRecommendTime(phone,
                    String.valueOf(System.currentTimeMillis()));
            return count;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return 0;
        }
    }
}
