/*
 * Reads two pieces of phone identity from Android system services: the name of the first Google
 * account, and the calling code of the SIM's country, looked up in a small fixed table. Both
 * methods catch any Exception, log it under TAG and return null or an empty string instead of
 * throwing.
 */
package com.evlato.teamindia.utills;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TelephoneUtils {

	private static final String TAG = "TelephoneUtils";

	// SIM country (ISO 3166) -> international calling code
	private static final Map<String, String> CALLING_CODES = new HashMap<String, String>();
	static {
		// Only these seven countries resolve to a code; any other SIM country makes
		// GetCountryZipCode return an empty string.
		CALLING_CODES.put("in", "91");
		CALLING_CODES.put("us", "1");
		CALLING_CODES.put("ca", "1");
		CALLING_CODES.put("gb", "44");
		CALLING_CODES.put("ae", "971");
		CALLING_CODES.put("sg", "65");
		CALLING_CODES.put("au", "61");
	}

	/**
	 * The phone's Google account, or null when it has none.
	 */
	public static String getemail(Context context) {
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0) {
				// When several Google accounts exist, only the first one AccountManager lists is
				// returned.
				return accounts[0].name;
			}
		} catch (Exception e) {
			// GET_ACCOUNTS not granted
			Log.w(TAG, "getemail: " + e);
		}
		return null;
	}

	/**
	 * Calling code of the SIM's country without the "+", e.g. "91"; "" when unknown.
	 */
	public static String GetCountryZipCode(Context context) {
		String countryId = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null)
				countryId = manager.getSimCountryIso();
		} catch (Exception e) {
			Log.w(TAG, "GetCountryZipCode: " + e);
		}
		if (countryId == null)
			return "";
		// The ISO code is trimmed and lower-cased with Locale.US before the lookup, so a SIM
		// reporting " IN " still maps to "91" whatever the device language.
		String code = CALLING_CODES.get(countryId.trim().toLowerCase(Locale.US));
		return code == null ? "" : code;
	}
}
