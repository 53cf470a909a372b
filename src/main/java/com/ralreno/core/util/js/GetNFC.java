/*
 * Starts an NFC scan screen for a web page and sends the card data read there to a listener as
 * JSON. getInstance holds one shared instance with a Context and a listener. getNFCScan opens the
 * activity. returnNFCContent reports the card's uid, product name, vendor and supported
 * technologies, plus an "infos" array holding the sub-record's type, protocol and content.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.ScanNFCByJSActivity;
import com.ralreno.oncon.data.NFCCardMainData;
import com.ralreno.oncon.data.NFCCardSubData;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe: 读取NFC内容
 */
public class GetNFC implements Serializable {

    private static final long serialVersionUID = 1L;

    private static GetNFC instance;

    private Context ctx;

    private GetNFCListener mGetNFCListener;

    public interface GetNFCListener {
        public void getScan(String data);
    }

    public static GetNFC getInstance(Context ctx,
            GetNFCListener mGetNFCListener) {
        // Unlike the other bridge classes, any non-null listener replaces the instance, so the
        // latest caller receives results. A null listener reuses the existing instance, or creates
        // one whose results go nowhere.
        if (instance == null || mGetNFCListener != null) {
            instance = new GetNFC(ctx, mGetNFCListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetNFC(Context ctx, GetNFCListener GetNFCListener) {
        this.ctx = ctx;
        this.mGetNFCListener = GetNFCListener;
    }

    /**
     * 1.扫描NFC
     */

    public void getNFCScan() {
        Intent intent = new Intent(ctx, ScanNFCByJSActivity.class);
        ctx.startActivity(intent);
    }

    public void returnNFCContent(NFCCardMainData mainData,
            NFCCardSubData subData) {
        JSONObject jsonObject;
        try {
            // Both parts must be present for status "1"; if either is null, only status "0" is
            // sent.
            if (mainData != null && subData != null) {
                jsonObject = new JSONObject();
                jsonObject.put("status", "1");
                jsonObject.put("uid", mainData.uid);
                jsonObject.put("productname", mainData.productName);
                jsonObject.put("vendor", mainData.vendorID);
                jsonObject.put("supportTech", mainData.supportTech);

                // The "infos" array always holds exactly one entry, built from the single
                // sub-record.
                JSONArray jsonArray = new JSONArray();
                JSONObject subObject = new JSONObject();
                subObject.put("type", subData.type);
                subObject.put("protocol", subData.protocol);
                subObject.put("content", subData.content);
                jsonArray.put(subObject);
                jsonObject.put("infos",jsonArray);
                if (mGetNFCListener != null) {
                    mGetNFCListener.getScan(jsonObject.toString());
                }
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("status", "0");
                if (mGetNFCListener != null) {
                    mGetNFCListener.getScan(jsonObject.toString());
                }
            }
        } catch (Exception e) {
        } catch (Error e2) {

        }
    }
}
