package unnamed;

/**
 * Parses JSON object text (see JsonObject.parse).
 */
public class JsonObjectParser {
    public static JsonObject parse(String text) {
        return JsonObject.parse(text);
    }
}
