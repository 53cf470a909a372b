package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;

import com.ralreno.oncon.activity.MyCollAddTextActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * A page's "collect text": opens the collection editor with the page's text and title; when the
 * editor saves it reports {"status":"1"} to the listener. Process-wide singleton; the first
 * caller's context and listener persist until clear().
 */
public class CollText implements Serializable {
	private static final long serialVersionUID = 1L;
	private static CollText instance;

	public interface CollTextListener {
		void collText(String res);
	}

	public static CollText getInstance(Context ctx, CollTextListener listener) {
		if (instance == null)
			instance = new CollText(ctx, listener);
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	private final Context ctx;
	private final CollTextListener listener;

	private CollText(Context ctx, CollTextListener listener) {
		this.ctx = ctx;
		this.listener = listener;
	}

	/** type is the page's kind of content; only text is collected. */
	public void collText(String text, String title, String type) {
		Intent i = new Intent(ctx, MyCollAddTextActivity.class);
		i.putExtra("isJs", true);
		i.putExtra("text", text);
		i.putExtra("title", title);
		if (!(ctx instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(i);
	}

	public void returnColl(boolean success) {
		if (listener == null) {
			return;
		}
		try {
			JSONObject j = new JSONObject();
			j.put("status", success ? "1" : "0");
			listener.collText(j.toString());
		} catch (JSONException e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}
}
