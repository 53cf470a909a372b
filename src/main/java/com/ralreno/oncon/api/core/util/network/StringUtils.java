package com.ralreno.oncon.api.core.util.network;

/**
 * Small text helpers for the strings the IM layer puts on the wire.
 */
public class StringUtils {

	/** null becomes "", anything else is kept. */
	public static String repNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Drops the characters XML 1.0 does not allow (control characters other than tab, newline and
	 * carriage return, lone surrogates, U+FFFE and U+FFFF), which would break the XMPP stream.
	 */
	public static String checkXmlChar(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isHighSurrogate(c)) {
				if (i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
					sb.append(c).append(text.charAt(i + 1));
					i++;
				}
				continue;
			}
			if (Character.isLowSurrogate(c)) {
				continue;
			}
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
