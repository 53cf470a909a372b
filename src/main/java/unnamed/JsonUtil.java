package unnamed;

/**
 * Parses JSON object text (see JsonObject.parse).
 */
public class JsonUtil {
    public static JsonObject parseObject(String text) {
        return JsonObject.parse(text);
    }
}
