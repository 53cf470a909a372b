/*
 * Applies the same storage scheme as the local store, but in the private preferences file
 * "session". Each data name holds one JSON object as text, missing or empty entries read as "{}",
 * and each operation replies with a small JSON string rather than throwing. Because the file name
 * differs, session groups and local groups never share entries, even under the same data name.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtil {
	private SessionUtil() {
	}

	private static SessionUtil sessionUtil;

	/**
	 * Double-checked lazy creation; the instance carries no state of its own, so every call reads
	 * the file afresh.
	 */
	public static SessionUtil getInstance() {
		if (sessionUtil == null) {
			synchronized (SessionUtil.class) {
				if (sessionUtil == null) {
					sessionUtil = new SessionUtil();
				}
			}
		}
		return sessionUtil;
	}

	/**
	 * 保存于本地缓存文件中，同名的键值会被覆盖
	 * 
	 * @return JSON, {\"status\":0或1}; status 失败0， 成功1
	 */
	public String setSessionItem(Context context, String data, String key,
			String value) {
		JSONObject dataObj = new JSONObject();
		// Empty data or key gives status "0" without touching the file.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
			try {
				dataObj.put("status", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		String temp = shared.getString(data, "{}");
		// Both an absent entry and one blanked by clearSessionStore become "{}" here.
		temp = TextUtils.isEmpty(temp) ? "{}" : temp;
		try {
			JSONObject tempObj = new JSONObject(temp);
			// An existing key is overwritten: {"a":"1"} with a set to "2" becomes {"a":"2"}.
			// Stored text that is not a JSON object makes the constructor throw first, giving
			// status "0" and no write.
			tempObj.put(key, value);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(data, tempObj.toString());
			editor.commit();

			dataObj.put("status", "1");
			return dataObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			try {
				dataObj.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return dataObj.toString();
		}
	}

	/**
	 * 从于本地缓存文件中获取key所对应的value值
	 * 
	 * @return JSON, {\"value\":\"value\"}; 失败时 value 为空字符串
	 */
	public String getSessionItem(Context context, String data, String key) {
		JSONObject dataObj = new JSONObject();
		// Empty arguments give {"value":""}, the same reply as a missing key.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
			try {
				dataObj.put("value", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		String temp = shared.getString(data, "{}");
		temp = TextUtils.isEmpty(temp) ? "{}" : temp;
		try {
			JSONObject tempObj = new JSONObject(temp);
			// A missing key makes get throw, so the catch replies {"value":""}. For {"a":"1"}, key
			// a gives {"value":"1"}.
			String value = (String) tempObj.get(key);
			dataObj.put("value", value);
			return dataObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			try {
				dataObj.put("value", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return dataObj.toString();
		}
	}

	/**
	 * 从于本地缓存文件中获除key所对应的value值
	 * 
	 * @return JSON, {\"status\":0或1}; status 失败0， 成功1
	 */
	public String removeSessionItem(Context context, String data, String key) {
		JSONObject dataObj = new JSONObject();
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
			try {
				dataObj.put("status", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		String temp = shared.getString(data, "{}");
		temp = TextUtils.isEmpty(temp) ? "{}" : temp;
		try {
			JSONObject tempObj = new JSONObject(temp);
			// Removing an absent key is not an error: the object is written back unchanged, and
			// status "1" is returned.
			tempObj.remove(key);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(data, tempObj.toString());
			editor.commit();

			dataObj.put("status", "1");
			return dataObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				dataObj.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return dataObj.toString();
		}
	}

	/**
	 * 清空本地指定key所对应的value值
	 * 
	 * @return JSON, {\"status\":0或1}; status 失败0， 成功1
	 */
	public String clearSessionStore(Context context, String data) {
		JSONObject dataObj = new JSONObject();
		if (TextUtils.isEmpty(data)) {
			try {
				dataObj.put("status", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// The group is blanked to "" rather than removed. The readers map "" to "{}", so
		// afterwards length is "0" and keys is "[]".
		editor.putString(data, "");
		editor.commit();

		try {
			dataObj.put("status", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataObj.toString();
	}

	/**
	 * 获取本地指定key所对应的value值的长度
	 * 
	 * @return JSON, {\"length\":\"0\"或者一个具体数字}; 失败0， 成功返回value的长度
	 * 
	 * 例子： {\"name1\":\"111\",\"name2\":\"222\"} 此时 length = 2
	 */
	public String getSessionLength(Context context, String data) {
		JSONObject dataObj = new JSONObject();
		if (TextUtils.isEmpty(data)) {
			try {
				dataObj.put("length", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		String temp = shared.getString(data, "{}");
		temp = TextUtils.isEmpty(temp) ? "{}" : temp;
		try {
			JSONObject tempObj = new JSONObject(temp);
			// Counts top-level keys and sends the count as a string: {"name1":"111","name2":"222"}
			// gives {"length":"2"}.
			dataObj.put("length", tempObj.length() + "");
			return dataObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			try {
				dataObj.put("length", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return dataObj.toString();
		}
	}

	/**
	 * 获取本地指定key所对应value的所有key键
	 * 
	 * @return JSON, {\"keys\":\"[]\"或者具体的值}; 失败返回[]
	 * 
	 *            例子：
	 * 
	 *            {\"name1\":\"111\",\"name2\":\"222\"} 此时 keys = \"['name1','name2']\"
	 */
	public String getSessionAllKeys(Context context, String data) {
		JSONObject dataObj = new JSONObject();
		if (TextUtils.isEmpty(data)) {
			try {
				dataObj.put("keys", "[]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataObj.toString();
		}

		SharedPreferences shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		String temp = shared.getString(data, "{}");
		temp = TextUtils.isEmpty(temp) ? "{}" : temp;
		try {
			JSONObject tempObj = new JSONObject(temp);
			// Keys follow the order JSONObject.keys() yields them.
			Iterator iterator = tempObj.keys();
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				buffer.append("'");
				buffer.append(key);
				buffer.append("'");
				// The comma goes in only before another key, so two keys give ['name1','name2']
				// and no keys give [].
				if (iterator.hasNext()) {
					buffer.append(",");
				}
			}
			buffer.append("]");
			// The list is placed in keys as one string, not as a JSON array.
			dataObj.put("keys", buffer.toString());
			return dataObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			try {
				dataObj.put("keys", "[]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return dataObj.toString();
		}
	}
}
