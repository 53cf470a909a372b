/*
 * Holds a SIM's stored account record: serial number, ID, password, E.164 number and country code.
 * toString writes the fields as one pipe-separated line, passing the password through
 * UrlCodec.urlEncode. build reads such a line back and applies urlDecode to the password.
 */
package com.ralreno.onconference.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCard {
	private String m_countryCode = null;
	private String m_e164MobileNumber = null;
	private String m_freeppId = null;
	private String m_imsiSerialNumber = null;
	private String m_password = null;
	
	public SimCard(String simSerialNumber, 
			String freeppId, 
			String password, 
			String e164MobileNumber, 
			String countryCode) {
		super();
		m_imsiSerialNumber = simSerialNumber;
		m_freeppId = freeppId;
		m_password = password;
		m_e164MobileNumber = e164MobileNumber;
		m_countryCode = countryCode;
	}
	
	public static SimCard build(String s) {
		// split drops trailing empty strings, so a line with an empty country code yields four
		// parts. Like any other count besides five, that makes build return null rather than
		// throw.
		String[] parts = s.split("\\|");
		
		if (parts.length != 5) {
			return null;
		}
		
		String simSerialNumber = parts[0];
		String freeppId = parts[1];
		String password = UrlCodec.urlDecode(parts[2]);
		String e164MobileNumber = parts[3];
		String countryCode = parts[4];
		
		return new SimCard(simSerialNumber, freeppId, password, e164MobileNumber, countryCode);
	}
	
	public static String getIMSISerialNumber(Context context) {
		TelephonyManager telMgr = 
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsiSerialNumber = telMgr.getSubscriberId();
		if (imsiSerialNumber != null) {
			imsiSerialNumber.length();
		}
		return "null";
	}
	
	public String getCountryCode() {
		return m_countryCode;
	}
	
	public String getE164MobileNumber() {
		return m_e164MobileNumber;
	}
	
	public String getFreeppId() {
		return m_freeppId;
	}
	
	public String getImsiSerialNumber() {
		return m_imsiSerialNumber;
	}

	public String getPassword() {
		return m_password;
	}
	
	public void setCountryCode(String m_countryCode) {
		this.m_countryCode = m_countryCode;
	}
	
	public void setE164MobileNumber(String e164MobileNumber) {
		this.m_e164MobileNumber = e164MobileNumber;
	}
	
	public void setFreeppId(String freeppId) {
		this.m_freeppId = freeppId;
	}
	
	public void setPassword(String password) {
		this.m_password = password;
	}

	public void setSimSerialNumber(String simSerialNumber) {
		this.m_imsiSerialNumber = simSerialNumber;
	}

	@Override
	public String toString() { 
		// %s writes a null field as the text "null", so build reads it back as that string, not as
		// null.
		return String.format("%s|%s|%s|%s|%s", 
				m_imsiSerialNumber, 
				m_freeppId,
				UrlCodec.urlEncode(m_password), 
				m_e164MobileNumber, 
				m_countryCode);
	}
}
