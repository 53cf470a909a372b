/*
 * Normalizes an ID for dialing. A +86 or 0086 prefix is removed and any other + becomes 00. When
 * the account country code is set and not 86, an ID not starting with 00 gets 00 plus that code;
 * with code "1", "5551234" becomes "0015551234".
 */
package com.ralreno.onconference.util;

import com.ralreno.onconference.data.AccountData;

public class OnconIdUtil {
	public static String formatOnconIdWithCountryCode(String onconId) {
		if (onconId == null) {
			return null;
		}

		AccountData account = AccountData.getInstance();
		String countryCode = account.getCountrycode();

		if (onconId.equals("800")) {
			return onconId;
		}

		// Must come before the general + case, otherwise "+8613..." would become "008613...".
		if (onconId.startsWith("+86")) {
			return onconId.substring(3);
		}

		if (onconId.startsWith("+")) {
			return "00" + onconId.substring(1);
		}

		if (onconId.startsWith("0086")) {
			return onconId.substring(4);
		}

		if (countryCode != null && !countryCode.equals("86")
				&& !onconId.startsWith("00")) {
			return "00" + countryCode + onconId;
		}

		return onconId;
	}
}
