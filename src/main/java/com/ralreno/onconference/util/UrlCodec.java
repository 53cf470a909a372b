package com.ralreno.onconference.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import unnamed.StringUtils;

/**
 * URL encoding (UTF-8) of a field that may hold the '|' separator of a stored SIM record.
 */
public class UrlCodec {

	public static String urlEncode(String s) {
		return StringUtils.urlEncode(s);
	}

	public static String urlDecode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
