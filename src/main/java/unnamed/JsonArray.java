package unnamed;

import java.util.ArrayList;
import java.util.Map;

/**
 * A JSON array; nested objects are JsonObject. toString() gives its JSON text.
 */
public class JsonArray extends ArrayList<Object> {

    public JsonArray() {
    }

    /**
     * Parses JSON array text. Empty text gives null.
     *
     * @throws JsonException when the text is not a JSON array
     */
    public static JsonArray parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Object value = JsonObject.fromText(text);
        if (!(value instanceof JsonArray)) {
            throw new JsonException("not a JSON array: " + text);
        }
        return (JsonArray) value;
    }

    public String getString(int index) {
        Object v = get(index);
        return v == null ? null : v instanceof JsonObject || v instanceof JsonArray ? v.toString() : String.valueOf(v);
    }

    /**
     * The object at index; a map is copied into a JsonObject and JSON text is parsed.
     */
    public JsonObject getJsonObject(int index) {
        Object v = get(index);
        if (v == null || v instanceof JsonObject) {
            return (JsonObject) v;
        }
        if (v instanceof Map) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                obj.put(String.valueOf(e.getKey()), e.getValue());
            }
            return obj;
        }
        return JsonObject.parse(String.valueOf(v));
    }

    public JsonObject getJSONObject(int index) {
        return getJsonObject(index);
    }

    @Override
    public String toString() {
        return JsonObject.toElement(this).toString();
    }
}
