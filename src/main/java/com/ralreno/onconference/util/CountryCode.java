/*
 * Holds one country's dialing code, mobile country code, and its name in simplified Chinese,
 * traditional Chinese and English. Entries are ordered by a sort rule kept in one static field
 * that every instance shares. Because compareTo reads that field on each call, setSortRule must
 * run before sorting; CountryCodeList.getCountryCodeList does this before Collections.sort.
 * getCountryName and toString choose the name from the default locale at call time.
 */
package com.ralreno.onconference.util;

import java.text.Collator;
import java.util.Locale;

public class CountryCode implements Comparable<CountryCode> {
	public final static int SORT_RULE_COUNTRY_CODE = 0;
	public final static int SORT_RULE_NAME = 1;
	/**
	 * Values 2, 3 and 4 are the locale-chosen name rules, so until setSortRule runs, entries
	 * compare in simplified Chinese order.
	 */
	private static int m_currentSortRule = SORT_RULE_NAME + 1;
	private String m_countryCode = null;
	private String m_engName = null;
	private String m_mobileCountryCode = null;
	private String m_simName = null;
	private String m_transName = null;
	
	public CountryCode(String countryCode, String mccMnc, String simName, String transName, String engName) {
		m_countryCode = countryCode;
		m_mobileCountryCode = mccMnc;
		m_simName = simName;
		m_transName = transName;
		m_engName = engName;
	}
	
	private int compareSimChinese(String lhs, String rhs) {
		Collator collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE); 
        return collator.compare(lhs, rhs);  
	}
	
	private int compareTransChinese(String lhs, String rhs) {
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE); 
        return collator.compare(lhs, rhs);  
	}

	/**
	 * SORT_RULE_NAME is turned into a language-specific rule from the default locale: zh with
	 * country CN gives 2, other zh gives 3, and anything else gives 4. Any other value is stored
	 * unchanged.
	 */
	public static void setSortRule(int sortRule) {
		if (sortRule == SORT_RULE_NAME) {
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			
			if (language.equals("zh")) { 
				if (country.equals("CN")) {
					m_currentSortRule = SORT_RULE_NAME + 1;
				} else {
					m_currentSortRule = SORT_RULE_NAME + 2;
				}
			} else {
				m_currentSortRule = SORT_RULE_NAME + 3;
			}
		} else {
			m_currentSortRule = sortRule;
		}
	}
	
	@Override
	public int compareTo(CountryCode another) {
		switch (m_currentSortRule) {
		case SORT_RULE_COUNTRY_CODE:
			// Plain String order compares codes digit by digit: "852" sorts before "86" because
			// '5' is less than '6', and "1" sorts before "1242" because it is a prefix.
			return m_countryCode.compareTo(another.m_countryCode);
		case SORT_RULE_NAME + 1:
			return compareSimChinese(m_simName, another.m_simName);
		case SORT_RULE_NAME + 2:
			return compareTransChinese(m_transName, another.m_transName);
		case SORT_RULE_NAME + 3:
			return m_engName.compareTo(another.m_engName);
		// A value that matches no case, such as an unknown one passed straight to setSortRule,
		// falls back to English name order.
		default:
			return m_engName.compareTo(another.m_engName);
		}
	}
	
	public String getCountryCode() {
		return m_countryCode;
	}
	
	public String getCountryName() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		if (language.equals("zh")) { 
			if (country.equals("CN")) {
				return getSimName();
			} else {
				return getTransName();
			}
		} else {
			return getEngName();
		}
	}
	
	public String getEngName() {
		return m_engName;
	}
	
	public String getMobileCountryCode() {
		return m_mobileCountryCode;
	}
	
	public String getSimName() {
		return m_simName;
	}
	
	public String getTransName() {
		return m_transName;
	}
	
	@Override
	public String toString() {
		String countryCode = getCountryCode();
		String countryName = getCountryName();
		// Pads shorter codes on the left: "86" gives two spaces, then "+86 " and the name. A
		// one-digit code gets four spaces and longer codes get none.
		switch (countryCode.length()) {
		case 1:
        	return new StringBuilder("    +").append(countryCode).append(" ").append(countryName).toString();
		case 2:
			return new StringBuilder("  +").append(countryCode).append(" ").append(countryName).toString();
		default:
			return new StringBuilder("+").append(countryCode).append(" ").append(countryName).toString();
		}
	}
}
