/*
 * Opens a screen to pick or take a photo for a web page, and returns the chosen image as JSON
 * through a listener. getInstance keeps one shared instance with a Context and a listener until
 * clear(). getPhoto launches the activity with the requested source and rate. returnPhoto later
 * sends a Base64 PNG of the image, its path and its MIME type, along with the raw path.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.oncon.app.getphoto.GetPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * Describe: 选择图片或拍照
 */
public class GetPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    private static GetPhoto instance;

    private Context ctx;

    private GetPhotoListener mGetPhotoListener;

    public interface GetPhotoListener {
        public void getPhoto(String data,String imagepath);
    }

    /**
     * Only the first call after clear() stores its context and listener; later arguments are
     * ignored.
     */
    public static GetPhoto getInstance(Context ctx,
            GetPhotoListener GetPhotoListener) {
        if (instance == null) {
            instance = new GetPhoto(ctx, GetPhotoListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetPhoto(Context ctx, GetPhotoListener GetPhotoListener) {
        this.ctx = ctx;
        this.mGetPhotoListener = GetPhotoListener;
    }

    /**
     * 获取图片
     */
    public void getPhoto(String source, String rate) {
        // The source and rate strings are passed to the activity unchanged, with no checking here.
        Intent intent = new Intent(ctx, GetPhotoActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("rate", rate);
        ctx.startActivity(intent);
    }

    /**
     * 获取处理后图片回调
     * 
     * @param imagePath
     *            图片路径
     */
    public void returnPhoto(String imagePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(imagePath)) {
                jsonObject.put("status", "0");
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding fills options.outMimeType, so "imageType" reports the source file's
                // format (e.g. "image/jpeg") even though the Base64 data is always PNG.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] thumbnail = baos.toByteArray();
                String base64 = new String(Base64.encode(thumbnail,
                        Base64.NO_WRAP));
                jsonObject.put("image", base64);
                jsonObject.put("imagePath", imagePath);
                jsonObject.put("imageType", options.outMimeType);
                jsonObject.put("status", "1");
            }
        } catch (Exception e) {
            try {
                jsonObject.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
        } catch (Error e) {
            try {
                jsonObject.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            // Runs in every outcome, so a present listener always gets the JSON plus the path it
            // was given, even when that path is empty.
            if (mGetPhotoListener != null) {
                mGetPhotoListener.getPhoto(jsonObject.toString(),imagePath);
            }
            
        }
    }
}
