package unnamed;

import org.json.JSONObject;

/**
 * Answers a bridge message that names no handler: the page is told that nothing handled it.
 */
public class DefaultMessageHandler implements MessageHandler {

    @Override
    public void handle(String data, ResponseCallback function) {
        if (function == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("err_msg", "{\"status\":\"0\"}");
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        function.onCallBack(object.toString());
    }
}
