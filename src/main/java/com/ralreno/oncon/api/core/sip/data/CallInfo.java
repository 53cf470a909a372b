package com.ralreno.oncon.api.core.sip.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次网络电话的记录：语音或视频、结束方式（挂断、未接、拒接、取消）与通话起止时间。
 * It travels in a call message as JSON: {"calltype":"VOICE|VIDEO","optype":"HANGUP|...",
 * "starttime":ms,"endtime":ms}; toJsonString writes it and parseJsonString reads it back.
 */
public class CallInfo {

	public enum CallType {
		VOICE, VIDEO
	}

	/** 通话结束方式 */
	public enum OpType {
		HANGUP, NO_ANSWER, REJECT, CANCEL
	}

	public CallType callType = CallType.VOICE;
	public OpType opType = OpType.NO_ANSWER;
	/** 通话接通（媒体流开始）的时间，毫秒 */
	public long startStreamTimeInMil = 0;
	/** 通话结束的时间，毫秒 */
	public long endCallTimeInMil = 0;

	/**
	 * Reads the JSON record, which may stand alone or sit inside a longer message text. Missing or
	 * unknown values keep their defaults.
	 */
	public void parseJsonString(String text) {
		if (text == null) {
			return;
		}
		int begin = text.indexOf('{');
		int end = text.lastIndexOf('}');
		if (begin < 0 || end <= begin) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text.substring(begin, end + 1));
			String type = json.optString("calltype");
			for (CallType t : CallType.values()) {
				if (t.name().equalsIgnoreCase(type)) {
					callType = t;
				}
			}
			String op = json.optString("optype");
			for (OpType o : OpType.values()) {
				if (o.name().equalsIgnoreCase(op)) {
					opType = o;
				}
			}
			startStreamTimeInMil = json.optLong("starttime", 0);
			endCallTimeInMil = json.optLong("endtime", 0);
		} catch (JSONException e) {
			// not a call record: the defaults stand
		}
	}

	/** The JSON record that parseJsonString reads. */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("calltype", callType.name());
			json.put("optype", opType.name());
			json.put("starttime", startStreamTimeInMil);
			json.put("endtime", endCallTimeInMil);
		} catch (JSONException e) {
			// plain values cannot fail
		}
		return json.toString();
	}
}
