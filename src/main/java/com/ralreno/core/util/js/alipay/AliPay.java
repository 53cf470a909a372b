package com.ralreno.core.util.js.alipay;

import android.app.Activity;

/**
 * Pays an order through Alipay. The Alipay payment service is not part of this build: every order
 * is answered as not paid (result status 4000, the service's "order payment failed").
 */
public class AliPay {

	/** Alipay's result status for a failed payment. */
	public static final String STATUS_FAILED = "4000";

	public interface GetPayResultListener {
		void getResult(String result, String resultStatus, String memo);
	}

	public static void alipay(final Activity activity, final String payInfo, final GetPayResultListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.getResult("", STATUS_FAILED, "支付宝支付不可用");
			}
		});
	}
}
