// Stand-in for Google Maps (Play services): an icon, kept as the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	// stand-in, for runs and tests: the drawable the icon was made from
	public int getResourceId() {
		return resourceId;
	}
}
