// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
// Only the status code the app compares against; the stand-in is always available.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
