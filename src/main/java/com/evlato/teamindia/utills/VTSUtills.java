/*
 * Static helpers with no state of their own. They wrap Android services (connectivity, telephony,
 * dialogs, broadcasts and the shared SQLite handle) and Jackson, so screens and tasks get simple
 * answers. parseServiceResponse turns raw JSON into a ServiceResponse, the same type that
 * OnTaskFinishListener receives. Each method works only from its arguments and the services it
 * looks up.
 */
package com.evlato.teamindia.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlato.teamindia.PersistenceManager;
import com.evlato.teamindia.model.ServiceResponse;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class VTSUtills {

	private static final String TAG = "VTSUtills";

	private static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	private static final String EXTRA_MESSAGE = "message";

	/**
	 * ---------------------------------Network check---------------------------------.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as offline, and a
		// network that is still connecting also counts as offline.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * ---------------------------------Message box with an OK button---------------------------------.
	 */
	public static void openAlert(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// Because the dialog is not cancelable, back and outside taps do nothing, and OK is the
		// only way to close it.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ---------------------------------JSON answer into a model object---------------------------------.
	 */
	public static ServiceResponse parseServiceResponse(String json, Class<?> responseClass, Context context) {
		ServiceResponse serviceResponse = new ServiceResponse();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON fields are skipped rather than failing the parse, so extra fields from
			// the server still map onto responseClass.
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			Object responseObject = objectMapper.readValue(json, responseClass);
			serviceResponse.setResponseObject(responseObject);
			// On success the raw JSON is kept as the message. On the failure path responseObject
			// is never set, so it is usable only when havingException is false.
			serviceResponse.setResponseMessage(json);
			serviceResponse.setHavingException(false);
		} catch (Exception e) {
			e.printStackTrace();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Unable to read the server response.");
		}
		return serviceResponse;
	}

	/**
	 * ---------------------------------Phone identity---------------------------------.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null TelephonyManager throws here too and also takes the fallback below.
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			// newer Android keeps the IMEI to privileged apps
			Log.w(TAG, "getIMEI: " + e);
			// The fallback is ANDROID_ID, a hex string rather than an IMEI, so the format of the
			// result depends on which path ran.
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
	}

	public static String getDeviceName() {
		// Joins the two with a single space and no trimming, so a model name that already includes
		// the manufacturer shows it twice.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * ---------------------------------Tells the login screen that GCM answered---------------------------------.
	 */
	public static void GCMSendBroadCast(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Goes to any receiver registered for DISPLAY_MESSAGE_ACTION, with the text under
		// EXTRA_MESSAGE; if no receiver is registered, nothing happens.
		context.sendBroadcast(intent);
	}

	/**
	 * ---------------------------------Lists the tables of the app database in the log---------------------------------.
	 */
	public static void getTables(Context context) {
		Cursor cursor = null;
		try {
			PersistenceManager manager = PersistenceManager.getInstance(context);
			// the shared handle, left open for the other screens
			SQLiteDatabase db = manager.getWriteHandle();
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name",
					null);
			// moveToFirst is false for an empty result, which skips the loop so nothing is logged.
			if (cursor.moveToFirst()) {
				do {
					Log.d("TABLES", "Table Name => " + cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the cursor in finally releases it even when the query or a read throws.
			if (cursor != null)
				cursor.close();
		}
	}
}
