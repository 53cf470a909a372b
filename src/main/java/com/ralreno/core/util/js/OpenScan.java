/*
 * Starts the barcode capture screen and passes the decoded result back to a page as JSON through a
 * listener. The static instance is rebuilt whenever getInstance gets a non-null listener, so the
 * most recent caller receives returnOpenScan's reply. A null listener reuses the existing
 * instance, and clear() drops it.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.barcode.core.CaptureActivity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * ClassName: OpenScan 启动扫码
 */
public class OpenScan implements Serializable {
	private static final long serialVersionUID = 1L;
	private static OpenScan instance;

	private Context ctx;
	private com.ralreno.core.util.js.OpenScan.OpenScanListener mOpenScanListener;

	public static boolean isInit() {
		if (instance != null) {
			return true;
		}
		return false;

	}

	public static OpenScan getInstance(Context context,
			com.ralreno.core.util.js.OpenScan.OpenScanListener listener) {

		// A new listener (a new call from a page) replaces one that was never answered.
		if (instance == null || listener != null) {
			instance = new OpenScan(context, listener);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	private OpenScan(Context context,
			com.ralreno.core.util.js.OpenScan.OpenScanListener listener) {
		this.ctx = context;
		mOpenScanListener = listener;
	}

	public void openScan() {
		final Intent intent = new Intent(ctx, CaptureActivity.class);
		intent.putExtra("dealCode", false);
		ctx.startActivity(intent);
	}
	
	public void openScanWeex(boolean isWeex) {
		final Intent intent = new Intent(ctx, CaptureActivity.class);
		// For a Weex caller, the extras isWeex and returnCode are both set to true. Otherwise only
		// dealCode false is sent, exactly as in openScan.
		if(isWeex){
			intent.putExtra("isWeex", true);
			intent.putExtra("returnCode", true);
		}else{
			intent.putExtra("dealCode", false);
		}
		
		ctx.startActivity(intent);
	}

	/**
	 * 二维码返回
	 */
	public void returnOpenScan(String type, String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			// An empty type or empty content yields {"status":"0"} alone. A type "QR" with content
			// "abc" yields status "1" with both fields.
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
				jsonObject.put("status", "0");// 0是失败1是成功
			} else {
				jsonObject.put("status", "1");
				jsonObject.put("type", type);// 二维码类型
				jsonObject.put("content", content);// 二维码内容
			}
			if (mOpenScanListener != null) {
				mOpenScanListener.openScan(jsonObject.toString());
			}
		} catch (Exception e) {
		}
	}

	public interface OpenScanListener {
		public void openScan(String result);
	}
}
