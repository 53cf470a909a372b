package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils2 {

	/**
	 * Copies keys from jsonOld, then jsonNew, so jsonNew wins on duplicate keys. Null inputs are
	 * skipped, and the inputs are not modified.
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
