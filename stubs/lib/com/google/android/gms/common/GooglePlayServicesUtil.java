// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil).
// The stand-in maps are always present, so the check answers SUCCESS; the error dialog is a plain alert.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Never null here, whereas the library gives null for SUCCESS.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
