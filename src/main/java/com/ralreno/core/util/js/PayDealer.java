/*
 * Holds one payment handler whose concrete class is named at runtime and loaded by reflection. The
 * base deal() does nothing, so a subclass performs the payment. The result listener must be set on
 * the instance before returnResult; returnResult turns an outcome code into a JSON reply for that
 * listener.
 */
package com.ralreno.core.util.js;

import android.content.Context;

import org.json.JSONObject;

public class PayDealer {
    private static PayDealer instance;
    private JSApi.ResultListener resultListener;
    private Context context;

    public static synchronized PayDealer getInstance(String PayDealerImplPackagePath) {
        if (instance == null) {
            try {
                // A failed load is only printed, so instance stays null and null is returned.
                instance = (PayDealer) Class.forName(PayDealerImplPackagePath).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    public static synchronized PayDealer getInstance() {
        return instance;
    }

    public static boolean isInit() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    public static void clear() {
        instance = null;
    }

    public void deal(JSONObject jsonObject) {
    }

    public void returnResult(int type, String data) {
        JSONObject result = new JSONObject();
        try {
            // Type 0 gives {"status":"1","result":data}, type 1 gives {"status":"0"}, and any
            // other type sends an empty object {}.
            switch (type) {
                case 0:
                    result.put("status", "1");
                    result.put("result", data);
                    break;
                case 1:
                    result.put("status", "0");
                    break;
            }

            if (resultListener != null) {
                resultListener.deal(result.toString());
            }

        } catch (Exception e) {
        }

    }

    public Context getContext() {
        return context;
    }

    public JSApi.ResultListener getResultListener() {
        return resultListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setResultListener(JSApi.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

}
