// Stand-in for Google Maps (Play services): draws nothing, keeps what it is given
// (markers, polylines, map type, last camera move, info-window adapter, marker-click listener)
// so a run or a test can read the map as a person would see it and tap a marker (clickMarker).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraUpdate camera;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		polylines.add(line);
		return line;
	}

	public void clear() {
		for (Marker m : markers) {
			m.hideInfoWindow();
		}
		markers.clear();
		polylines.clear();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void moveCamera(CameraUpdate update) {
		// Applied at once with no check; the real map throws if newLatLngBounds is used before
		// layout.
		camera = update;
	}

	public void animateCamera(CameraUpdate update) {
		// Applied at once here: no animation.
		camera = update;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// stand-in: Marker.showInfoWindow asks the map's adapter through this
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	// stand-in, for runs and tests: the markers now on the map
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	// stand-in, for runs and tests: the lines now on the map
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	// stand-in, for runs and tests: the area of the last camera move (null before any)
	public LatLngBounds getCameraBounds() {
		return camera == null ? null : camera.bounds;
	}

	// stand-in, for runs and tests: the centre of the last camera move (null before any)
	public LatLng getCameraTarget() {
		return camera == null ? null : camera.bounds.getCenter();
	}

	// stand-in, for runs and tests: a tap on the marker; as the real map, when no listener
	// takes the click (returns true) the marker's info window opens. Returns whether the listener took it.
	public boolean clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalArgumentException("marker is not on the map");
		}
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		return false;
	}
}
