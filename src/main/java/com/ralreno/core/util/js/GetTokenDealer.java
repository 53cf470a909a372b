/*
 * Keeps one token dealer, created by reflection from a class name, and turns its token outcome
 * into JSON for a JSApi.ResultListener. Callers set the context and listener through the setters.
 * deal is the hook that starts the work, and returnResult reports back.
 */
package com.ralreno.core.util.js;

import android.content.Context;

import org.json.JSONObject;

public class GetTokenDealer {
	private static GetTokenDealer instance;
	private Context context;
	private JSApi.ResultListener resultListener;
	
	/**
	 * The name must refer to GetTokenDealer or a subclass with a public no-argument constructor.
	 * On failure the trace is printed and null is returned. Once an instance exists, the name is
	 * ignored.
	 */
	public static synchronized GetTokenDealer getInstance(String name){
		if(instance == null)
			try {
				instance = (GetTokenDealer) Class.forName(name).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return instance;
	}
	
	public static synchronized GetTokenDealer getInstance(){
		return instance;
	}
	public static boolean isInit(){
		return instance != null;
	}
	public static void clear(){
		instance = null;
	}
	
	/**
	 * Does nothing here; a class loaded by name can override it to fetch a token.
	 */
	public void deal(JSONObject j){
	}
	
	/**
	 * The codes map in reverse: 0 gives {"status":"1","resData":token}, 1 gives {"status":"0"},
	 * and any other value still delivers "{}".
	 */
	public void returnResult(int status, String token) {
		try {
			JSONObject j = new JSONObject();
			if (status == 0) {
				j.put("status", "1");
				j.put("resData", token);
			} else if(status == 1){
				j.put("status", "0");
			}
			if (resultListener != null) {
				resultListener.deal(j.toString());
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
