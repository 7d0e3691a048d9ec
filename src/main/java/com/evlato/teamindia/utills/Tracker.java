/*
 * Takes a one-time snapshot of the device position when it is constructed. It uses the last known
 * GPS fix if there is one, otherwise the network provider's fix, and stores the coordinates with a
 * flag saying whether either fix was found. Nothing refreshes the snapshot afterwards, so getting
 * a newer position means building a new Tracker. showSettingsAlert is separate from the lookup: it
 * shows a dialog that can open the system location settings.
 */
package com.evlato.teamindia.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * The phone's own position for the "my location" map menu: the last fix
 * the GPS or network provider knows.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private final Context mContext;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public Tracker(Context context) {
		this.mContext = context;
		// The getters are meaningful as soon as the constructor returns, but both coordinates stay
		// 0.0 when no fix was found.
		getLocation();
	}

	private void getLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// the GPS fix first, the network fix when GPS has none
			if (isGPSEnabled) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// The network provider is asked only when GPS gave no fix, and only if it is enabled;
			// a disabled provider is never queried.
			if (location == null && isNetworkEnabled) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				canGetLocation = true;
			}
			Log.d(TAG, "gps " + isGPSEnabled + " network " + isNetworkEnabled
					+ " location " + location);
		} catch (Exception e) {
			// Any failure here, such as a SecurityException when location permission is missing,
			// leaves canGetLocation false and both coordinates at 0.0.
			e.printStackTrace();
		}
	}

	/**
	 * Check this before trusting the getters, because 0.0/0.0 is also what an unfound location
	 * leaves.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Offers to open the location settings.
	 */
	public void showSettingsAlert() {
		// mContext has to be able to host a dialog window, such as an Activity, for show() below
		// to succeed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}
}
