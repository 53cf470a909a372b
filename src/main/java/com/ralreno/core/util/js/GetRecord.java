/*
 * Records audio for a caller and returns the recording as a Base64 JSON string through a listener.
 * getRecord asks for RECORD_AUDIO. If granted it opens RecordByJSActivity, and if denied it calls
 * returnRecord("") at once. returnRecord is later called with the recorded path. It reads the
 * file, measures its duration and sends content, fileType, time, filePath and status to the
 * listener.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ralreno.oncon.activity.RecordByJSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

import unnamed.ImUtils;
import unnamed.DeviceInfo;
import unnamed.PermissionCallback;
import unnamed.StringUtils;

public class GetRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	private static GetRecord instance;
	/**
	 * Later calls reuse the first instance and ignore their arguments until clear() is called.
	 */
	public static GetRecord getInstance(Context ctx, GetRecordListener listener){
		if(instance == null)
			instance = new GetRecord(ctx,listener);
		return instance;
	}
	public static void clear(){
		instance = null;
	}
	private Context ctx;
	private GetRecordListener mGetRecordListener;
	private GetRecord(Context ctx, GetRecordListener listener){
		this.ctx=ctx;
		this.mGetRecordListener=listener;
	}
	
	public void getRecord(){
		DeviceInfo.requestPermissions(new PermissionCallback() {
			@Override
			public void onPermissionGranted(String[] permissions) {
				Intent i = new Intent(ctx, RecordByJSActivity.class);
				ctx.startActivity(i);
			}

			@Override
			public void onDeined(String[] permissions) {
				returnRecord("");
			}
		},Manifest.permission.RECORD_AUDIO);
	}
	public void returnRecord(String recordPath) {
		try {
			JSONObject j = new JSONObject();
			// A non-blank path whose file does not exist leaves the object with no keys, so the
			// listener receives "{}".
			if (StringUtils.isBlank(recordPath)) {
				j.put("status", "0");
			} else{
				File recordFile = new File(recordPath);
				String fileType = "";
				// Takes the text after the last dot anywhere in the path: "/r/a.amr" gives "amr",
				// and "/r/rec" keeps "".
				if (!StringUtils.isEmpty(recordPath)&&recordPath.lastIndexOf(".")!=-1) {
					fileType = recordPath.substring(recordPath.lastIndexOf(".")+".".length());
				}
				if(recordFile.exists()){
					byte [] buffer = getBytesFromFile(recordFile);
					int t = ImUtils.getAudioDuration(recordPath);
					String time = StringUtils.formatDuration(t);
					// NO_WRAP keeps the Base64 on one line, without newline characters, inside the
					// JSON value.
					String content = new String(Base64.encode(buffer, Base64.NO_WRAP));
					j.put("content", content);
					j.put("fileType", fileType);
					j.put("time", time);
					j.put("filePath", recordPath);
					j.put("status", "1");
				}
			}
			// This sits inside the try, so any Exception or Error thrown earlier skips the
			// listener entirely.
			if(mGetRecordListener != null)
				mGetRecordListener.getRecord(j.toString(), recordPath);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
	
	/**
	 * Copies the file in 1000-byte chunks. It returns null for a null file or when an IOException
	 * occurs.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	public interface GetRecordListener {
		void getRecord(String json,String recordPath);
	}
}
