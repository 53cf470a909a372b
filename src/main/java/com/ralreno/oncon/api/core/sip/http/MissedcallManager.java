/*
 * Requests a user's offline summary with type m2d_get_offline_info and parses the XML reply into
 * missed-call entries plus lost call and message counts. The constructor fills the request
 * parameters; response must run on the reply stream before getResult, getLostcalls or getLostmsgs
 * return anything but null.
 */
package com.ralreno.oncon.api.core.sip.http;

import com.ralreno.oncon.api.core.sip.data.MissedCallInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.ApiRequest;
import unnamed.ApiParam;

public class MissedcallManager extends ApiRequest {

	private static final String TYPE = "m2d_get_offline_info";

	private ArrayList<MissedCallInfo> missedCalls;
	private String lostcalls;
	private String lostmessages;

	public MissedcallManager(String userid) {
		MissedcallManagerRequest(userid);
	}

	private void MissedcallManagerRequest(String userid) {
		params.add("version", "1.0.1");
		setId();
		setType(TYPE);
		setAction("get");
		setUserId(userid);
	}

	private void setUserId(String userid) {
		params.add(new ApiParam("userid", userid));
	}

	@Override
	public void response(InputStream is) {
		if (is == null) {
			return;
		}
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");
			int event = parser.getEventType();
			// Holds the value from the latest caller tag so each following calltime can be paired
			// with it.
			String caller = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("id".equals(nodeName)) {
						String id = parser.nextText();
					} else if ("lost_calls".equals(nodeName)) {
						// The list exists only once a lost_calls tag is seen; a calltime before it
						// throws a NullPointerException that the catch below prints, ending the
						// parse.
						missedCalls = new ArrayList<MissedCallInfo>();
					} else if ("sum".equals(nodeName)) {
						lostcalls = parser.nextText();
					} else if ("caller".equals(nodeName)) {
						// Takes the tag's first attribute, whatever its name.
						caller = parser.getAttributeValue(0);
					} else if ("calltime".equals(nodeName)) {
						String calltime = parser.nextText();
						// A caller tag followed by two calltime tags yields two entries for that
						// caller, since caller keeps its value until the next caller tag.
						missedCalls.add(new MissedCallInfo(caller, calltime));
					} else if ("lost_messages".equals(nodeName)) {
						lostmessages = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing succeeds or fails.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getLostcalls() {
		return lostcalls;
	}

	public String getLostmsgs() {
		return lostmessages;
	}

	@Override
	public Object getResult() {
		return missedCalls;
	}

}
