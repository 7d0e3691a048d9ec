// Stand-in for Google Maps (Play services): a marker on a GoogleMap keeping its position, title, snippet,
// icon and rotation. showInfoWindow asks the map's InfoWindowAdapter as the real map does and keeps the view.
package com.google.android.gms.maps.model;

import java.util.List;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final List<Marker> onMap;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float rotation;
	private boolean infoWindowShown;
	private View infoWindowView;

	// stand-in: made by GoogleMap.addMarker; onMap is the map's own list of markers
	public Marker(GoogleMap map, List<Marker> onMap, MarkerOptions options) {
		this.map = map;
		this.onMap = onMap;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	// stand-in, for runs and tests: the icon the marker was given
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		hideInfoWindow();
		onMap.remove(this);
	}

	// as the real map: one info window at a time; the adapter's getInfoWindow, else its getInfoContents;
	// with no view from an adapter, only a marker with a title shows (the default) window
	public void showInfoWindow() {
		if (!onMap.contains(this)) {
			return;
		}
		for (Marker other : onMap) {
			if (other != this) {
				other.hideInfoWindow();
			}
		}
		View v = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			v = adapter.getInfoWindow(this);
			if (v == null) {
				v = adapter.getInfoContents(this);
			}
		}
		infoWindowView = v;
		infoWindowShown = v != null || title != null;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindowView = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	// stand-in, for runs and tests: the view the adapter gave for the open info window (null if closed or default)
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
