/*
 * Starts an ID card camera scan for a web page and returns the recognised card as JSON through a
 * listener. getInstance keeps one shared instance holding the Context and the listener until
 * clear(). getIdCardInfo opens the camera activity. returnIDCard then sends the card's number,
 * name, address, nation and sex, plus a Base64 PNG of the card image.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.mobilevision.idcardrecog.IDCardInfo;
import com.ralreno.oncon.app.scanidcard.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:js身份证
 */
public class GetIDCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private static GetIDCard instance;

    private Context ctx;

    private GetIDCardListener mGetIDCardListener;

    public interface GetIDCardListener {
        public void getIdCard(String data);
    }

    /**
     * Only the first call after clear() stores its context and listener; later arguments are
     * ignored.
     */
    public static GetIDCard getInstance(Context ctx,
            GetIDCardListener mGetIDCardListener) {
        if (instance == null) {
            instance = new GetIDCard(ctx, mGetIDCardListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetIDCard(Context ctx, GetIDCardListener mGetIDCardListener) {
        this.ctx = ctx;
        this.mGetIDCardListener = mGetIDCardListener;
    }

    public void getIdCardInfo() {
        Intent intent = new Intent(ctx, CameraActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * A null card sends status "0". Otherwise the text fields are added first and the image last.
     */
    public void returnIDCard(IDCardInfo idCardInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (idCardInfo == null) {
                jsonObject.put("status", "0");
            } else {
                jsonObject.put("idNum", idCardInfo.getIdNum());
                jsonObject.put("idName", idCardInfo.getIdNameStr());
                jsonObject.put("idAddress", idCardInfo.getIdAddressStr());
                jsonObject.put("idNation", idCardInfo.getIdNationStr());
                jsonObject.put("idSex", idCardInfo.getIdSexStr());
                jsonObject.put("status", "1");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one quarter of the width and height, e.g. a 1600x1200 image becomes
                // 400x300, which keeps the Base64 string smaller.
                options.inSampleSize = 4;

                Bitmap idIcon = BitmapFactory.decodeByteArray(
                        idCardInfo.bitmapData, 0, idCardInfo.bitmapLen, options);
                // Converts the decoded image to a mutable ARGB_8888 copy before it is compressed
                // losslessly to PNG.
                idIcon = idIcon.copy(Bitmap.Config.ARGB_8888, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                idIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] thumbnail = baos.toByteArray();
                String base64 = new String(Base64.encode(thumbnail,
                        Base64.NO_WRAP));
                jsonObject.put("image", base64);
            }
        } catch (Exception e) {
            try {
                jsonObject.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Placed in finally so a listener, when present, is called exactly once, whether the
            // card was read or not.
            if (mGetIDCardListener != null) {
                mGetIDCardListener.getIdCard(jsonObject.toString());
            }
        }
    }
}
