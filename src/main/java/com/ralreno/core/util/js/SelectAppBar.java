/*
 * Handles a page request to switch tabs. It reads the index and refresh flags from params,
 * notifies each listener registered under "LISTENER_SWITCH_TAB", and writes a status reply into
 * jsonResult.
 */
package com.ralreno.core.util.js;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IndexCallback;

public class SelectAppBar {
	Activity mActivity;

	public SelectAppBar(Activity activity) {
		mActivity = activity;
	}

	/**
	 * {"__callback_id":15777,"__msg_type":"callback",
	 * "params":{"index":"1","refresh":"0"}}
	 */
	public void deal(JSONObject jsonRequest, JSONObject jsonResult)
			throws JSONException {
		JSONObject paramJson = new JSONObject();
		try {
			JSONObject json = jsonRequest.getJSONObject("params");

			// Absent fields default to index -1 and refresh 0. getInt also parses numeric strings,
			// so "index":"1","refresh":"0" gives index 1 and refresh false.
			int index = -1;
			if (json.has("index")) {
				index = json.getInt("index");
			}
			
			int isRefresh = 0;
			if (json.has("refresh")) {
				isRefresh = json.getInt("refresh");
			}

			// The listeners are copied first, so the loop runs over its own list. Each listener's
			// exception is caught, so the others still run.
			ArrayList tempListeners = new ArrayList();
			tempListeners.addAll(MyApplication.getInstance().getListeners(
					"LISTENER_SWITCH_TAB"));
			for (IndexCallback listener : (ArrayList<IndexCallback>) tempListeners) {
				try {
					listener.onItemChanged(index, (1 == isRefresh));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			paramJson.put("err_msg", "{\"status\":\"1\"}");
		} catch (Exception e) {
			paramJson.put("err_msg", "{\"status\":\"0\"}");
			e.printStackTrace();
		}
		jsonResult.put("__params", paramJson);
	}
}
