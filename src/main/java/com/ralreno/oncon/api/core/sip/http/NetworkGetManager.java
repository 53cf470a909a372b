/*
 * Sends an m1_network_get request for a user and reads status and network from the XML reply.
 * getResult returns the network text and getStatus the status, both null until response has parsed
 * a reply.
 */
package com.ralreno.oncon.api.core.sip.http;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.ApiRequest;
import unnamed.ApiParam;

public class NetworkGetManager extends ApiRequest {

	private static final String TYPE = "m1_network_get";
	private String status;
	private String network;

	public String getStatus() {
		return status;
	}

	public String getNetwork() {
		return network;
	}

	public NetworkGetManager(String userid) {
		MissedcallManagerRequest(userid);
	}

	/**
	 * Same parameter set as the offline-info request except the action, which is request.
	 */
	private void MissedcallManagerRequest(String userid) {
		params.add("version", "1.0.1");
		setId();
		setType(TYPE);
		setAction("request");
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
			// Walks every event, reading only status and network start tags; a repeated tag keeps
			// its last value.
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("id".equals(nodeName)) {
						// id is not read
					} else if ("status".equals(nodeName)) {
						status = parser.nextText();
					} else if ("network".equals(nodeName)) {
						network = parser.nextText();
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
			// Closes the stream whether or not parsing threw; printed parse errors leave earlier
			// fields as they were.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getResult() {
		return network;
	}

}
