/*
 * Starts a photo-picking screen and later reports the picked file to a listener as a JSON string.
 * getInstance keeps one shared instance, so the context and listener from its first call are the
 * ones used until clear() drops it. getPhoto launches GetPhotoFileActivity with the source and
 * rate extras, and returnPhoto is called afterwards with the resulting path.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.getphoto.GetPhotoFileActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class GetPhotoFile implements Serializable{
	private static final long serialVersionUID = 1L;
	private static GetPhotoFile instance;
	private Context ctx;
	private GetPhotoListener mGetPhotoListener;
	
	/**
	 * Arguments are used only when no instance exists; later calls return the old instance with
	 * its original context and listener.
	 */
	public static GetPhotoFile getInstance(Context ctx, GetPhotoListener listener){
		if(instance == null)
			instance = new GetPhotoFile(ctx,listener);
		return instance;
	}
	public static void clear(){
		instance = null;
	}
	private GetPhotoFile(Context ctx, GetPhotoListener listener){
		this.ctx=ctx;
		this.mGetPhotoListener=listener;
	}
	
	public void getPhoto(String source, String rate){
		Intent i = new Intent(ctx, GetPhotoFileActivity.class);
		i.putExtra("source", source);
		i.putExtra("rate", rate);
		ctx.startActivity(i);
	}

	/**
	 * A blank path gives {"status":"0"}; a path such as "/x/a.png" gives imagePath, imageType
	 * "png" and status "1".
	 */
	public void returnPhoto(String filePath) {
		JSONObject j = new JSONObject();
		try {
			if (StringUtils.isBlank(filePath)) {
				j.put("status", "0");
			} else {
				j.put("imagePath", filePath);
				j.put("imageType", "png");
				j.put("status", "1");
			}
		} catch (Exception e) {
			try {
				j.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (Error e) {
			try {
				j.put("status", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			// The listener is notified from finally, so it receives a JSON string even when
			// building the object failed.
			if (mGetPhotoListener != null)
				mGetPhotoListener.getPhoto(j.toString(), filePath);
		}
	}

	public interface GetPhotoListener {
		void getPhoto(String j, String filePath);
	}
}
