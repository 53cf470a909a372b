package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One message between the web page and BridgeWebView: a call {handlerName, data, callbackId} or
 * the answer to one {responseId, responseData}.
 */
public class BridgeMessage {
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(CALLBACK_ID, callbackId);
            json.put(DATA, data);
            json.put(HANDLER_NAME, handlerName);
            json.put(RESPONSE_DATA, responseData);
            json.put(RESPONSE_ID, responseId);
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return json.toString();
    }

    public static BridgeMessage toObject(String jsonStr) {
        BridgeMessage message = new BridgeMessage();
        try {
            fill(message, new JSONObject(jsonStr));
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return message;
    }

    /** The page's message queue: a JSON array of messages. */
    public static List<BridgeMessage> toList(String jsonStr) throws Exception {
        List<BridgeMessage> list = new ArrayList<BridgeMessage>();
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            BridgeMessage message = new BridgeMessage();
            fill(message, array.getJSONObject(i));
            list.add(message);
        }
        return list;
    }

    private static void fill(BridgeMessage message, JSONObject json) {
        message.handlerName = optString(json, HANDLER_NAME);
        message.callbackId = optString(json, CALLBACK_ID);
        message.responseData = optString(json, RESPONSE_DATA);
        message.responseId = optString(json, RESPONSE_ID);
        message.data = optString(json, DATA);
    }

    /** A value that is an object or array comes back as its JSON text; a missing one as null. */
    private static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return String.valueOf(json.opt(key));
    }
}
