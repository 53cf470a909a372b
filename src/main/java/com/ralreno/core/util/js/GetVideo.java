/*
 * Lets a caller pick or record a video and reports the outcome through a listener. The getVideo
 * variants open AlbumAty or, after the CAMERA and RECORD_AUDIO permissions are granted,
 * CameraIMActivity. A denial reports status "0" at once. returnVideo wraps a path as JSON with
 * status, while returnVideoLocal passes the raw path to the same listener method.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.camera.AlbumAty;
import com.ralreno.camera.CameraIMActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.PermissionCallback;

public class GetVideo implements Serializable{
	private static final long serialVersionUID = 1L;
	private static GetVideo instance;
	/**
	 * Only RECORD_ONLY is ever compared; every other mode value falls through to the album.
	 */
	private static int CHOISE_LOCAL_FILE = 1;
	private static int RECORD_ONLY = 2;
	private Context ctx;
	private GetVideoListener mGetVideoListener;
	
	/**
	 * Unlike the other singletons here, a non-null listener always replaces the instance. A null
	 * listener reuses the existing one, or creates one without a listener.
	 */
	public static GetVideo getInstance(Context ctx, GetVideoListener listener){
		if(instance == null || listener != null)
			instance = new GetVideo(ctx,listener);
		return instance;
	}
	public static void clear(){
		instance = null;
	}
	private GetVideo(Context ctx, GetVideoListener listener){
		this.ctx = ctx;
		this.mGetVideoListener=listener;
	}
	
	public void getVideo(){
		Intent i = new Intent(ctx, AlbumAty.class);
		i.putExtra("isJs", true);
		i.putExtra("type", 258);
		ctx.startActivity(i);
	}
	
	public void getVideo(int getNeiDongMode){
		if(getNeiDongMode == RECORD_ONLY){
			DeviceInfo.requestPermissions(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					Intent i = new Intent(ctx, CameraIMActivity.class);
					i.putExtra("isJs", true);
					i.putExtra("type", 258);
					ctx.startActivity(i);
				}

				@Override
				public void onDeined(String[] permissions) {
					returnVideo("");
				}
			},Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
			
		}else {
			Intent i = new Intent(ctx, AlbumAty.class);
			i.putExtra("isJs", true);
			i.putExtra("type", 258);
			ctx.startActivity(i);
		}
	}
	
	/**
	 * "2" records with the camera; any other value, including null, opens the album. Both pass
	 * willUpload false.
	 */
	public void getVideoLocal(String choice) {
		if ("2".equals(choice)) {
			DeviceInfo.requestPermissions(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					Intent i = new Intent(ctx, CameraIMActivity.class);
					i.putExtra("isJs", true);
					i.putExtra("willUpload", false);
					ctx.startActivity(i);
				}

				@Override
				public void onDeined(String[] permissions) {
					returnVideo("");
				}
			}, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		} else {
			Intent i = new Intent(ctx, AlbumAty.class);
			i.putExtra("isJs", true);
			i.putExtra("willUpload", false);
			ctx.startActivity(i);
		}
	}

	/**
	 * An empty or null path gives {"status":"0"}. Otherwise the result carries status "1",
	 * videoPath and videoType "mp4". The listener is called from finally, so it is always
	 * notified.
	 */
	public void returnVideo(String filePath) {
		JSONObject j = new JSONObject();
		try {
			if (TextUtils.isEmpty(filePath)) {
				j.put("status", "0");
			} else {
				j.put("status", "1");
				j.put("videoPath", filePath);
				j.put("videoType", "mp4");
				Log.d(AppConfig2.logTag, "videoPath === " + filePath + " , videoType === MP4");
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
			if(mGetVideoListener != null)
				mGetVideoListener.getVideo(j.toString());
		}

	}

	/**
	 * The listener gets the plain path here, not JSON, so its argument's format depends on which
	 * return method was called.
	 */
	public void returnVideoLocal(String filePath) {
		Log.d(AppConfig2.logTag, "videoPath === " + filePath + " , videoType === MP4");
		if (mGetVideoListener != null) {
			mGetVideoListener.getVideo(filePath);
		}
	}
	

	public interface GetVideoListener {
		void getVideo(String json);
	}
}
