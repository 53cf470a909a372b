/*
 * Starts a video display screen, found by class name at runtime, and passes it an account, a type
 * and three URLs as intent extras. It later reports back to a page through a listener. One
 * instance is kept statically, and getInstance creates it only when none exists, so the context
 * and listener from the first call stay in use until clear() is called.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils;

public class OpenCwtDisplay implements Serializable {
    private static final long serialVersionUID = 1L;
    private static OpenCwtDisplay instance;
    private Context ctx;
    private OpenCwtDisplay.OpenCwtDisplayListener mOpenCwtDisplayListener;

    public static OpenCwtDisplay getInstance(Context context, OpenCwtDisplay.OpenCwtDisplayListener listener) {
            if (instance == null) {
                    instance = new OpenCwtDisplay(context, listener);
            }

            return instance;
    }

    public static void clear() {
            instance = null;
    }

    private OpenCwtDisplay(Context context, OpenCwtDisplay.OpenCwtDisplayListener listener) {
            this.ctx = context;
            this.mOpenCwtDisplayListener = listener;
    }

    public void openCwtDisplay(String account, String type, String vehicleSelectionUrl,String monitoringOptionUrl,String monitorHomeUrl) {
    	Class cls = null;
		try {
			// Because the activity is looked up by name, when that class is absent the method
			// prints the error and returns without starting anything.
			cls = Class.forName("com.ralreno.cwtvideo.CwtDisplayActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(ctx, cls);
		intent.putExtra("account", StringUtils.normalize(account));
		intent.putExtra("type", StringUtils.normalize(type));
		intent.putExtra("vehicleSelectionUrl", StringUtils.normalize(vehicleSelectionUrl));
		intent.putExtra("monitoringOptionUrl", StringUtils.normalize(monitoringOptionUrl));
		intent.putExtra("monitorHomeUrl", StringUtils.normalize(monitorHomeUrl));
		ctx.startActivity(intent);
    }

    public void returnopenCwtDisplay() {
            try {
                    JSONObject jsonObject = new JSONObject();
                    // The reply is always {"status":"1"}. Without a listener nothing is sent, and
                    // any exception is swallowed.
                    jsonObject.put("status", "1");
                    
                    if (mOpenCwtDisplayListener != null) {
                            mOpenCwtDisplayListener.openCwtDisplay(jsonObject.toString());
                    }
            } catch (Exception e) {}
    }

    public interface OpenCwtDisplayListener {
            void openCwtDisplay(String result);
    }
}
