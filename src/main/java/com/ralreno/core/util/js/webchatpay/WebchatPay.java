package com.ralreno.core.util.js.webchatpay;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order through WeChat Pay for a page. The WeChat payment service is not part of this
 * build: every order is answered as not paid ({"status":"0","errCode":"-1"}). Process-wide
 * singleton until clear().
 */
public class WebchatPay {

	public interface WebchatPayListener {
		void webchatPay(String res);
	}

	private static WebchatPay instance;

	public static WebchatPay getInstance(Context context, WebchatPayListener listener) {
		if (instance == null) {
			instance = new WebchatPay(context, listener);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	private final Context context;
	private final WebchatPayListener listener;

	private WebchatPay(Context context, WebchatPayListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void webchatpay(JSONObject params) {
		JSONObject res = new JSONObject();
		try {
			res.put("status", "0");
			res.put("errCode", "-1");
			res.put("errStr", "微信支付不可用");
		} catch (JSONException ignored) {
		}
		listener.webchatPay(res.toString());
	}
}
