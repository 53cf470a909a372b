/*
 * Posts JSON requests over HTTP to a messaging service and turns the JSON replies into SendResult
 * or QueryResult objects. Every request carries a random six-digit id and goes through
 * postRequest, which checks connectivity, adds a missing scheme and sends the body as UTF-8.
 * sendMessage and the record queries build their URL from the static baseUrl plus a path, while
 * sendMessageWithCode and querySendStatus use URLs from AppConfig2. The record queries also write
 * parameters and parsed rows into the shared RecordCache, where readers find them. All methods
 * block on the network, and RequestRunner calls them from a worker thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsApiClient {

    public String versionOne ="1.0";
    public String versionTwo ="1.1";

    private Context context;

    private HttpClient httpClient;
    private NetworkInfoHelper networkHelper;

    public static String legacySmsSendPath="/mas/mas_page/smscenter/smsSend.do?method=sendClientMsg";
    public static String smsSendPath="/masmanage/mas_page/smscenter/smsSend.do?method=sendClientMsg";
    public static String mmsSendPath="/masmanage/mas_page/mmscenter/Mms.do?method=sendClientMsg";
    public static String smsListPath="/masmanage/mas_page/smscenter/smsSend.do?method=sendClientMsgList";
    public static String mmsListPath="/masmanage/mas_page/mmscenter/MmsSend.do?method=sendClientMsgList";

    /**
     * Must be set before sendMessage or the record queries run; while it is null or empty those
     * methods return at once with a SendResult whose status is null, not "1".
     */
    public static String baseUrl;
    /**
     * Read by AccountSmsSender.sendToLastBindPhone as the enter code for that send.
     */
    public static String enterCode;

    public SmsApiClient(Context context) {
        this.context = context;
        this.httpClient = new HttpClient();
        this.networkHelper = new NetworkInfoHelper(this.context);
    }

    /**
     * Called when RequestRunner's progress dialog is cancelled; with no body, a request already in
     * flight is not affected.
     */
    public void reset() {

    }

    /**
     * Returns the raw reply text, or null for an empty reply. Without a mobile or Wi-Fi
     * connection, or when the URL is empty or equals a fixed value, it returns a localised message
     * string instead, which callers see only as unparsable reply text.
     */
    private String postRequest(String url, String jsonStr, int timeout) {
        if (!networkHelper.isMobileConnected() && !networkHelper.isWifiConnected()) {
            String tmp = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            Logger.debug(AppConfig2.logTag, tmp);
            return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
        }
        if (TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
            return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
        }

        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.contains("http://")) {
            url = "http://" + url;
        }
        Logger.debug(AppConfig2.logTag,url);
        String res = "";
        try {
            // The body goes out as UTF-8 bytes with a text/html content type; every caller here
            // passes 30000 as the timeout.
            res = httpClient.send(url, jsonStr.getBytes("UTF-8"),timeout,"text/html;charset=UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is supported on every Java platform, so this branch is not reached in
            // practice; if it were, res stays empty and null is returned.
            Logger.error(AppConfig2.logTag, e1.getMessage(), e1);
        }

        if (StringUtils.isEmpty(res)) {
            return null;
        }

        return res;
    }

    /**
     * send message
     * @param enterCode - enter code
     * @param sendPhone - sender
     * @param acceptors - receivers
     * @param subject - message summary
     * @param msgContent - message content
     * @param image - image bind to message
     * @return send result
     */
    public SendResult sendMessage(String enterCode, String sendPhone,String acceptors,String subject,String msgContent, String image) {

        JSONObject jsonObj = new JSONObject();
        JSONObject tmp = null;
        SendResult result = new SendResult();
        String response = null;

        if (baseUrl==null||baseUrl.equals("")) {
            return result;
        }

        try {
            jsonObj.put("id", generateId());
            // mms
            jsonObj.put("subject", subject);

            jsonObj.put("send_phone", sendPhone);
            jsonObj.put("msgContent", msgContent);
            jsonObj.put("acceptors", acceptors);

            jsonObj.put("image", image);
            jsonObj.put("enter_code", enterCode);

            String json = jsonObj.toString();
            // Posts to baseUrl plus mmsSendPath, so subject and image travel to the MMS endpoint
            // in the same body as the text.
            response = postRequest(baseUrl + mmsSendPath, json, 30000);

            // An empty reply, an unparsable reply and a JSONException all end with status "1" and
            // no error text.
            if (StringUtils.isEmpty(response)) {
                result.setStatus("1");
            } else {
                tmp = JsonUtils.parse(response);
                if (tmp == null) {
                    result.setStatus("1");
                } else {
                    result.setId(JsonUtils.getString(tmp, "id"));
                    result.setStatus(JsonUtils.getString(tmp, "status"));
                    // org.json getString throws JSONException when the reply has no status key,
                    // and the catch then overwrites the status with "1"; errorMsg is read only on
                    // failure.
                    if("1".equals(tmp.getString("status"))) {
                        result.setErrorMsg(JsonUtils.getString(tmp, "errorMsg"));
                    }
                }
            }
        } catch (JSONException e) {
            result.setStatus("1");
        }
        return result;
    }
    
    /**
     * Sends text only, to AppConfig2.smsPushUrl; it does not read baseUrl, so it works before
     * baseUrl is set.
     */
    public SendResult sendMessageWithCode(String enterCode, String sendPhone,String acceptors,String msgContent) {

        JSONObject jsonObj = new JSONObject();
        JSONObject tmp = null;
        SendResult result = new SendResult();
        String response = null;

        try {
            jsonObj.put("id", generateId());
            // the code passed in is sent
            jsonObj.put("enter_code", enterCode);
            jsonObj.put("send_phone", sendPhone);
            jsonObj.put("acceptors", acceptors);
            jsonObj.put("msgContent", msgContent);

            String json = jsonObj.toString();
            response = postRequest(AppConfig2.smsPushUrl, json, 30000);

            if (StringUtils.isEmpty(response)) {
                result.setStatus("1");
            } else {
                tmp = JsonUtils.parse(response);
                if (tmp == null) {
                    result.setStatus("1");
                } else {
                    result.setId(JsonUtils.getString(tmp, "id"));
                    result.setStatus(JsonUtils.getString(tmp, "status"));
                    if("1".equals(tmp.getString("status"))) {
                        result.setErrorMsg(JsonUtils.getString(tmp, "errorMsg"));
                    }
                }
            }
        } catch (JSONException e) {
            result.setStatus("1");
        }
        return result;
    }

    /**
     * Queries one page of sent SMS records and appends the rows to RecordCache; the returned
     * SendResult carries only id, status and error text.
     */
    public SendResult querySmsRecords(String startTime, String endTime, int record_page,String sendPhone, String enterCode) {
        JSONObject jsonObj = new JSONObject();
        JSONObject tmp = null;
        SendResult result = new SendResult();
        String response = null;

        if (baseUrl==null||baseUrl.equals("")) {
            return result;
        }

        // The parameters are stored before the request, so the cache reflects the latest query
        // even when it fails.
        RecordCache recordCache = RecordCache.getInstance();
        recordCache.setEndTime(endTime);
        recordCache.setEnterCode(enterCode);
        recordCache.setPage(record_page);
        recordCache.setSendPhone(sendPhone);
        recordCache.setStartTime(startTime);

        try {
            jsonObj.put("id", generateId());
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("send_phone", sendPhone);
            jsonObj.put("page", record_page);
            jsonObj.put("enter_code", enterCode);

            String json = jsonObj.toString();
            response = postRequest(baseUrl + smsListPath, json, 30000);

            if (StringUtils.isEmpty(response)) {
                result.setStatus("1");
            } else {
                tmp = JsonUtils.parse(response);
                if (tmp == null) {
                    result.setStatus("1");
                } else {
                    result.setId(JsonUtils.getString(tmp, "id"));
                    result.setStatus(JsonUtils.getString(tmp, "status"));
                    if("1".equals(tmp.getString("status"))) {
                        result.setErrorMsg(JsonUtils.getString(tmp, "errorMsg"));
                    } else {
                        // getInt and getJSONArray throw JSONException when total or data is
                        // missing, which turns the result into status "1"; rows added before a
                        // failing element stay in the cache.
                        recordCache.setTotal(tmp.getInt("total"));
                        JSONArray dataArray = tmp.getJSONArray("data");
                        // Rows from every page are appended and this method never clears them, so
                        // paging forward keeps growing the list.
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            tmp = dataArray.getJSONObject(i);
                            SmsRecord record = new SmsRecord();
                            record.sendTime = tmp.getString("sendTime");
                            // Keeps only the date rewritten by formatSendTime; any time of day in
                            // the reply is dropped.
                            record.sendTime = formatSendTime(record.sendTime);
                            record.operator = tmp.getString("operator");
                            // Encoding to UTF-8 and decoding again returns the same text for any
                            // well-formed string.
                            record.content = new String(tmp.getString("content").getBytes("utf-8"), "utf-8");
                            record.sendNum = tmp.getString("sendNum");
                            recordCache.addRecord(record);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            result.setStatus("1");
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }catch (UnsupportedEncodingException e) {
            // An encoding failure only prints the stack trace and leaves the status as already
            // set.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Mirrors querySmsRecords against mmsListPath, except that it bounds the cache before
     * appending.
     */
    public SendResult queryMmsRecords(String startTime, String endTime, int record_page,String sendPhone, String enterCode) {
        JSONObject jsonObj = new JSONObject();
        JSONObject tmp = null;
        SendResult result = new SendResult();
        String response = null;

        if (baseUrl==null||baseUrl.equals("")) {
            return result;
        }

        RecordCache recordCache = RecordCache.getInstance();
        recordCache.setEndTime(endTime);
        recordCache.setEnterCode(enterCode);
        recordCache.setPage(record_page);
        recordCache.setSendPhone(sendPhone);
        recordCache.setStartTime(startTime);

        try {
            jsonObj.put("id", generateId());
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("send_phone", sendPhone);
            jsonObj.put("page", record_page);
            jsonObj.put("enter_code", enterCode);

            String json = jsonObj.toString();
            response = postRequest(baseUrl + mmsListPath, json, 30000);

            if (StringUtils.isEmpty(response)) {
                result.setStatus("1");
            } else {
                // The reply is round-tripped through UTF-8 before parsing, which leaves
                // well-formed text unchanged.
                tmp = JsonUtils.parse(new String(response.getBytes("utf-8"),"utf-8"));
                if (tmp == null) {
                    result.setStatus("1");
                } else {
                    result.setId(JsonUtils.getString(tmp, "id"));
                    result.setStatus(JsonUtils.getString(tmp, "status"));
                    if("1".equals(tmp.getString("status"))) {
                        result.setErrorMsg(JsonUtils.getString(tmp, "errorMsg"));
                    } else {
                        recordCache.setTotal(tmp.getInt("total"));
                        JSONArray dataArray = tmp.getJSONArray("data");
                        int len = dataArray.length();
                        // clear the cache once it holds 50 or more records
                        if (recordCache.getRecordCount() >= 50) {
                            // With 60 cached rows and a page of 20, the cache ends with 20; with
                            // 40 cached it ends with 60, and the next call clears it first.
                            recordCache.clearRecords();
                        }
                        recordCache.setStartTime(startTime);
                        recordCache.setEndTime(endTime);
                        recordCache.setPage(record_page);
                        recordCache.setSendPhone(sendPhone);
                        recordCache.setEnterCode(enterCode);
                        for (int i = 0; i < len; i ++) {
                            tmp = dataArray.getJSONObject(i);
                            SmsRecord record = new SmsRecord();
                            record.sendTime = tmp.getString("sendTime");
                            record.sendTime = formatSendTime(record.sendTime);
                            record.operator = tmp.getString("operator");
                            record.content = new String(tmp.getString("content").getBytes("utf-8"), "utf-8");
                            record.sendNum = tmp.getString("sendNum");
                            recordCache.addRecord(record);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            result.setStatus("1");
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries send-status history for the bound phone number and the stored enter code, and
     * returns it as a RecordPage inside a QueryResult rather than through RecordCache.
     */
    public QueryResult querySendStatus(String startTime, String endTime, String record_page) {

        JSONObject jsonObj = new JSONObject();
        QueryResult queryResult = new QueryResult();

        try {
            jsonObj.put("id", generateId());
            jsonObj.put("send_phone", AccountData.getInstance().getBindphonenumber());
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            // page is sent as a string here, while the record queries send an int.
            jsonObj.put("page", record_page);
            jsonObj.put("enter_code", MyApplication.getInstance().appPreferences.getEnterCode());

            String json = jsonObj.toString();
            String response = postRequest(AppConfig2.masQueryUrl, json, 30000);

            if (StringUtils.isEmpty(response)) {
                // "unknown" marks an empty reply, kept apart from "1" for an unparsable reply or a
                // server-reported failure.
                queryResult.setStatus("unknown");
            } else {
                JSONObject js = JsonUtils.parse(response);
                if (js == null) {
                    queryResult.setStatus("1");
                } else if ("1".equals(js.getString("status"))) {
                    queryResult.setStatus("1");
                    queryResult.setErrorMsg(js.getString("errorMsg"));
                } else {
                    queryResult.setStatus("0");
                    RecordPage recordPage = new RecordPage();
                    // getString throws JSONException when data is absent; an empty data array
                    // leaves records null, so readers must handle a RecordPage without a list.
                    if (!StringUtils.isEmpty(js.getString("data"))) {
                        JSONArray dataArray = JsonUtils.getArray(js, "data");
                        if (dataArray.length() > 0) {
                            ArrayList<HistoryRecord> records = new ArrayList<HistoryRecord>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                HistoryRecord record = new HistoryRecord();
                                JSONObject object = dataArray.getJSONObject(i);
                                // Each field is copied only when its key is present, and keys are
                                // renamed on the way: operator fills phone, sendNum fills
                                // sentCount, errorNum fills failCount and sendTime fills datetime.
                                if (object.has("id")) {
                                    record.id = object.getString("id");
                                }
                                if (object.has("source")) {
                                    record.source = object.getString("source");
                                }
                                if (object.has("operator")) {
                                    record.phone = object.getString("operator");
                                }
                                if (object.has("sendNum")) {
                                    record.sentCount = object.getString("sendNum");
                                }
                                if (object.has("errorNum")) {
                                    record.failCount = object.getString("errorNum");
                                }
                                if (object.has("sendTime")) {
                                    record.datetime = object.getString("sendTime");
                                }
                                if (object.has("sendStatus")) {
                                    record.status = object.getString("sendStatus");
                                }
                                if (object.has("content")) {
                                    record.content = object.getString("content");
                                }
                                if (object.has("errorMsg")) {
                                    record.errorMsg = object.getString("errorMsg");
                                }
                                records.add(record);
                            }
                            recordPage.records = records;
                        }
                    }
                    // Both keys are required and read as strings.
                    recordPage.total = js.getString("total");
                    recordPage.pageNum = js.getString("pageNum");
                    queryResult.setData(recordPage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryResult;
    }

    /**
     * Takes characters 0–3, 5–6 and 8–9 as year, month and day and follows each with 年, 月 or 日.
     * The characters at positions 4 and 7 and everything after position 9 are dropped. Input
     * shorter than ten characters throws StringIndexOutOfBoundsException.
     */
    private String formatSendTime(String sendTime) {
        StringBuffer sb = new StringBuffer();
        sb.append(sendTime.substring(0, 4) + "年").
        append(sendTime.substring(5, 7) + "月").
        append(sendTime.substring(8, 10) + "日");
        return sb.toString();
    }

    /**
     * nextInt(899999) yields 0 to 899998, so ids run from 100000 to 999998 and always have six
     * digits; repeats across calls are possible.
     */
    public int generateId() {
        Random random = new Random();
        return 100000 + random.nextInt(899999);
    }
    
}
