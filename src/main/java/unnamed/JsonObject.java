package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object as a map in insertion order; nested objects are JsonObject, arrays JsonArray.
 * toString() and toJSONString() give its JSON text.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    public JsonObject() {
    }

    /**
     * Parses JSON object text. Empty text gives null.
     *
     * @throws JsonException when the text is not a JSON object
     */
    public static JsonObject parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Object value = fromText(text);
        if (!(value instanceof JsonObject)) {
            throw new JsonException("not a JSON object: " + text);
        }
        return (JsonObject) value;
    }

    static Object fromText(String text) {
        try {
            return fromElement(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    static Object fromElement(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                obj.put(entry.getKey(), fromElement(entry.getValue()));
            }
            return obj;
        }
        if (e.isJsonArray()) {
            JsonArray arr = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                arr.add(fromElement(item));
            }
            return arr;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String n = p.getAsString();
            if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
                long l = Long.parseLong(n);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            }
            return new BigDecimal(n);
        }
        return p.getAsString();
    }

    static JsonElement toElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Map) {
            com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                obj.add(String.valueOf(entry.getKey()), toElement(entry.getValue()));
            }
            return obj;
        }
        if (value instanceof Collection) {
            com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
            for (Object item : (Collection<?>) value) {
                arr.add(toElement(item));
            }
            return arr;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /**
     * The value as text (numbers and booleans too); null when absent.
     */
    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        return v instanceof Map || v instanceof Collection ? toElement(v).toString() : String.valueOf(v);
    }

    /**
     * The value as a number; null when absent or empty.
     *
     * @throws JsonException when the value is not a number
     */
    public Integer getInteger(String key) {
        Object v = get(key);
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return new BigDecimal(String.valueOf(v).trim()).intValue();
        } catch (NumberFormatException e) {
            throw new JsonException(key + " is not a number: " + v, e);
        }
    }

    /**
     * The value as an int.
     *
     * @throws JsonException when the value is absent or not a number
     */
    public int getInt(String key) {
        Integer v = getInteger(key);
        if (v == null) {
            throw new JsonException("no value for " + key);
        }
        return v;
    }

    /**
     * The array under key; an array given as JSON text is parsed. Null when absent.
     */
    public JsonArray getJsonArray(String key) {
        Object v = get(key);
        if (v == null || v instanceof JsonArray) {
            return (JsonArray) v;
        }
        if (v instanceof Collection) {
            JsonArray arr = new JsonArray();
            arr.addAll((Collection<?>) v);
            return arr;
        }
        Object parsed = fromText(String.valueOf(v));
        if (parsed instanceof JsonArray) {
            return (JsonArray) parsed;
        }
        throw new JsonException(key + " is not an array");
    }

    /** Same as getJsonArray. */
    public JsonArray getJSONArray(String key) {
        return getJsonArray(key);
    }

    public String toJSONString() {
        return toElement(this).toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
