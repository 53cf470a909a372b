package unnamed;

/**
 * Parses the JSON text that pages hand to the app.
 */
public class JsonHelper {
    public static JsonObject parseObject(String text) {
        return JsonObject.parse(text);
    }

    public static JsonArray parseArray(String text) {
        return JsonArray.parse(text);
    }
}
