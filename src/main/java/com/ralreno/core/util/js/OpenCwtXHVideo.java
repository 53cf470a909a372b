/*
 * Starts a video activity, resolved by class name at runtime, and hands it connection settings as
 * intent extras. The settings are address, ports, account, password, link type, device id and
 * name, plus three URLs, each passed through StringUtils.normalize first. A single static instance
 * keeps the Context used to start the activity and a listener for the reply. getInstance builds it
 * only when none exists, so later context and listener arguments are ignored until clear() is
 * called.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils;

public class OpenCwtXHVideo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static OpenCwtXHVideo instance;
    private Context ctx;
    private OpenCwtXHVideo.OpenCwtXHVideoListener mOpenCwtXHVideoListener;

    public static OpenCwtXHVideo getInstance(Context context, OpenCwtXHVideo.OpenCwtXHVideoListener listener) {
            if (instance == null) {
                    instance = new OpenCwtXHVideo(context, listener);
            }

            return instance;
    }

    public static void clear() {
            instance = null;
    }

    private OpenCwtXHVideo(Context context, OpenCwtXHVideo.OpenCwtXHVideoListener listener) {
            this.ctx = context;
            this.mOpenCwtXHVideoListener = listener;
    }

    /**
     * The thirteen string arguments map one-to-one onto extras of the same names. The argument
     * order (mobile first, then corpNo) differs from the order the extras are put, so callers must
     * follow the signature.
     */
    public void openCwtXHVideo(String mobile, String corpNo, String ip, String regPort,
    		String transPort,String account, String password, String linkType, String deviceID, String deviceName,String vehicleSelectionUrl,String monitoringOptionUrl,String monitorHomeUrl) {
    	Class cls = null;
		try {
			// When this class is not present at runtime, the exception is printed and no activity
			// starts.
			cls = Class.forName("com.ralreno.cwtvideo.CwtXHVideoActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(ctx, cls);
		intent.putExtra("corpNo", StringUtils.normalize(corpNo));
		intent.putExtra("mobile", StringUtils.normalize(mobile));
		intent.putExtra("ip", StringUtils.normalize(ip));
		intent.putExtra("regPort", StringUtils.normalize(regPort));
		intent.putExtra("transPort", StringUtils.normalize(transPort));
		intent.putExtra("account", StringUtils.normalize(account));
		intent.putExtra("password", StringUtils.normalize(password));
		intent.putExtra("linkType", StringUtils.normalize(linkType));
		intent.putExtra("deviceID", StringUtils.normalize(deviceID));
		intent.putExtra("deviceName", StringUtils.normalize(deviceName));
		intent.putExtra("vehicleSelectionUrl", StringUtils.normalize(vehicleSelectionUrl));
		intent.putExtra("monitoringOptionUrl", StringUtils.normalize(monitoringOptionUrl));
		intent.putExtra("monitorHomeUrl", StringUtils.normalize(monitorHomeUrl));
		ctx.startActivity(intent);
    }

    public void returnopenCwtXHVideo() {
            try {
                    JSONObject jsonObject = new JSONObject();
                    // Always reports {"status":"1"} to the listener when one is set; any exception
                    // is swallowed.
                    jsonObject.put("status", "1");
                    
                    if (mOpenCwtXHVideoListener != null) {
                            mOpenCwtXHVideoListener.openCwtXHVideo(jsonObject.toString());
                    }
            } catch (Exception e) {}
    }

    public interface OpenCwtXHVideoListener {
            void openCwtXHVideo(String result);
    }
}
