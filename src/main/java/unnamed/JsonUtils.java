/*
 * Wraps org.json so that each parse or lookup catches its exception, usually logs it, and returns
 * null. Callers therefore null-check results instead of catching exceptions. Several public
 * methods are plain aliases of parseObject or getJsonArray. mergeJson copies the keys of two
 * objects into a new one.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 */
public class JsonUtils
{

    /**
     * 构造一个JSONArray对象
     *
     * @param json JSON字符串
     * @return JSONArray对象
     */
    public static JSONArray parseArray(String json)
    {
        JSONArray root = null;
        try
        {
            // An empty string returns null without parsing. Any other failure, including invalid
            // text, is logged and also gives null.
            if (!"".equals(json))
            {
                root = new JSONArray(json);
            }
        }
        catch (Exception e)
        {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return root;
    }

    /** Same as parseObject. */
    public static JSONObject parse(String json) {
        return parseObject(json);
    }

    /** Same as parseObject. */
    public static JSONObject parseJsonObject(String json) {
        return parseObject(json);
    }

    /** Same as getJsonArray. */
    public static JSONArray getArray(JSONObject root, String key) {
        return getJsonArray(root, key);
    }

    /** Same as parseObject. */
    public static JSONObject parseJson(String json) {
        return parseObject(json);
    }

    /**
     * 构造一个JSONObject对象
     *
     * @param json JSON字符串
     * @return JSONObject对象
     */
    public static JSONObject parseObject(String json)
    {
        JSONObject obj = null;
        try
        {
            // Unlike the other helpers, failures here are swallowed without logging, so a
            // malformed string simply returns null.
            if (json != null && !"".equals(json))
            {
                obj = new JSONObject(json);
            }
        }
        catch (Exception e)
        {

        }
        return obj;
    }

    /**
     * 获取指定节点(key)子节点
     *
     * @param root JSONObject对象
     * @param key  key
     * @return JSONObject对象
     */
    public static JSONObject getJsonObject(JSONObject root, String key)
    {
        JSONObject attr = null;
        try
        {
            // This is the only lookup that also rejects a null or empty key before calling
            // getJSONObject. A missing key or a non-object value is logged and gives null.
            if ((root != null && key != null) && !"".equals(key))
            {
                attr = root.getJSONObject(key);
            }
        }
        catch (JSONException e)
        {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return attr;
    }

    /**
     * 获取指定(key)节点的一个JSONArray对象
     *
     * @param root JSONObject对象
     * @param key key
     * @return JSONArray对象
     */
    public static JSONArray getJsonArray(JSONObject root, String key)
    {
        JSONArray attr = null;
        try
        {
            if (root != null && !"".equals(key))
            {
                attr = root.getJSONArray(key);
            }
        }
        catch (JSONException e)
        {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return attr;
    }

    /**
     * 获取指定(key)节点的值
     *
     * @param root JSONObject对象
     * @param key key
     * @return String字符串
     */
    public static String getString(JSONObject root, String key)
    {
        String attr = null;
        try
        {
            if (root != null && !"".equals(key))
            {
                // getString also returns non-string values as text, such as numbers. Only a
                // missing key or a JSON null throws here, and that is logged and returns null.
                attr = root.getString(key);
            }
        }
        catch (JSONException e)
        {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return attr;
    }

	/**
	 * jsonOld is copied first and jsonNew second, so jsonNew wins on duplicate keys. For example,
	 * {a:1,b:2} and {b:3} give {a:1,b:3}. A null argument is skipped, and both null gives an empty
	 * object.
	 */
	public static JSONObject mergeJson(JSONObject jsonOld, JSONObject jsonNew) {
		JSONObject jsonAll = new JSONObject();
		try {
			JSONObject[] jsonArray = { jsonOld, jsonNew };
			for (JSONObject json : jsonArray) {
				if (json != null) {
					Iterator opt = json.keys();
					String key = null;
					while (opt.hasNext()) {
						key = (String) opt.next();
						jsonAll.put(key, json.get(key));
					}
				}
			}
		} catch (JSONException e) {
		}
		return jsonAll;
	}

}
