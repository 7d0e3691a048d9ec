/*
 * Tests the map screens: "View All Vehicles" inside the drawer, and HistoryReplayMap, which
 * replays one vehicle's track over a chosen period. Each map is obtained by handing getMapAsync a
 * callback and idling the main looper. Markers, camera bounds, polylines and info windows are then
 * read straight from the map object. Edge cases are reached by changing the server's positions,
 * the HTTP proxy, the last known location and the active network. Replay timing is driven by
 * advancing the main looper's clock, so delayed steps run deterministically.
 */
package com.evlato.teamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapsTest extends JobTestBase {

	/**
	 * The callback stores the map into a one-element array because a lambda cannot assign a local
	 * variable; the idle lets the callback run, and null comes back if it did not run during that
	 * idle.
	 */
	static GoogleMap map(Consumer<OnMapReadyCallback> async) {
		GoogleMap[] map = new GoogleMap[1];
		async.accept(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/**
	 * Four markers is the count these tests expect for alex's vehicles once their positions have
	 * loaded.
	 */
	static GoogleMap allVehicles(Fragmentum drawer) {
		openItem(drawer, "View All Vehicles");
		GoogleMap map = map(((MapView) drawer.findViewById(R.id.map))::getMapAsync);
		waitFor(() -> map.getMarkers().size() == 4);
		return map;
	}

	/**
	 * Titles hold the vehicle name followed by a newline and more text; matching on name plus
	 * newline keeps a name from matching a longer name with the same prefix.
	 */
	static Marker marker(GoogleMap map, String name) {
		for (Marker m : map.getMarkers())
			if (m.getTitle().startsWith(name + "\n"))
				return m;
		throw new AssertionError("no marker " + name);
	}

	/**
	 * The info window text can depend on an address lookup, so the view may appear only after
	 * background work.
	 */
	static String infoWindow(Marker m) {
		waitFor(() -> m.getInfoWindowView() != null);
		return ((TextView) m.getInfoWindowView().findViewById(R.id.info)).getText().toString();
	}

	/**
	 * Latitudes and longitudes are compared directly, which holds only for bounds that do not
	 * cross the 180th meridian.
	 */
	static void inside(LatLngBounds b, LatLng p) {
		assertTrue(p + " in " + b, p.latitude >= b.southwest.latitude && p.latitude <= b.northeast.latitude
				&& p.longitude >= b.southwest.longitude && p.longitude <= b.northeast.longitude);
	}

	@Test
	public void viewAllVehiclesZoomsToTheSearchedOneAndTellsAddresses() {
		server.addPosition("3004", 19.0771, 73.05, 0, 0, 0);	// 5 km east of Vashi: the geocoder has nothing there
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		GoogleMap map = allVehicles(drawer);
		// The first camera view must include every vehicle's marker.
		for (Marker m : map.getMarkers())
			inside(map.getCameraBounds(), m.getPosition());
		Marker bike = marker(map, "MH-12-BK-4321"), bus = marker(map, "MH-02-BS-0909");
		assertEquals(R.drawable.bus_21_0, bus.getIcon().getResourceId());

		// The lowercase query "bk" is expected to match exactly one vehicle in the search list.
		type(drawer, R.id.autoSearchmap, "bk");
		ListView found = (ListView) drawer.findViewById(R.id.listViewVehicle);
		assertEquals(1, found.getAdapter().getCount());
		tapRow(found, 0);
		// With both corners equal to the bike's position, the camera has moved onto that single
		// point.
		assertEquals(bike.getPosition(), map.getCameraBounds().southwest);
		assertEquals(bike.getPosition(), map.getCameraBounds().northeast);

		map.clickMarker(bike);
		String shown = infoWindow(bike);
		// Where the geocoder has no address, the text gives a distance from a named place instead.
		assertTrue(shown, shown.contains("Address :  5.4 km from Vashi Sector 17, Mumbai"));
		map.clickMarker(bus);
		shown = infoWindow(bus);
		// The bus's position has a geocoded address, shown in full at the end of the window.
		assertTrue(shown, shown.endsWith("Address :  Churchgate Station, Mumbai, Maharashtra, India"));
	}

	@Test
	public void mapMenuSetsTheMapTypeAndShowsMyLocation() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		GoogleMap map = allVehicles(drawer);
		Menu menu = new RoboMenu(drawer);
		// The options menu is built through the panel callback into a RoboMenu, so the drawer's
		// own menu inflation decides which items exist.
		drawer.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		choose(drawer, menu, R.id.satelite_view2);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		choose(drawer, menu, R.id.tarran_view2);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		choose(drawer, menu, R.id.normal_view2);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Permissions are granted but no fix exists yet, so the action must ask about GPS settings
		// and add no marker.
		choose(drawer, menu, R.id.action_my_location);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(4, map.getMarkers().size());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.03);
		fix.setLongitude(72.85);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		choose(drawer, menu, R.id.action_my_location);
		List<Marker> markers = map.getMarkers();
		// Once a last known GPS fix exists, the same action adds one marker, appended after the
		// four vehicle markers.
		assertEquals(5, markers.size());
		assertEquals(new LatLng(19.03, 72.85), markers.get(4).getPosition());
		assertEquals(R.drawable.ic_latitude, markers.get(4).getIcon().getResourceId());
	}

	@Test
	public void historyReplayPlaysThePickedPeriodOnARedLine() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		openItem(drawer, "History Replay");
		// The query "ab" is expected to list vehicle 3001 as its first row.
		type(drawer, R.id.selectvehicle, "ab");
		tapRow((ListView) drawer.findViewById(R.id.listvehiclename), 0);
		LocalDate day = LocalDate.now().minusDays(1);
		pickDate(drawer.findViewById(R.id.editText1), day);
		pickTime(drawer.findViewById(R.id.editText2), 8, 0);
		pickTime(drawer.findViewById(R.id.editText3), 10, 30);
		click(drawer.findViewById(R.id.btn_hstry_dsply));

		Intent started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(3001, started.getIntExtra("deviceEid", 0));
		// LocalDate prints as yyyy-MM-dd, so the extras are that date plus a seconds-precision
		// time.
		assertEquals(day + " 08:00:00", started.getStringExtra("from"));
		assertEquals(day + " 10:30:00", started.getStringExtra("to"));
		HistoryReplayMap replay = Robolectric.buildActivity(HistoryReplayMap.class, started).setup().get();
		GoogleMap map = map(((SupportMapFragment) replay.getSupportFragmentManager().findFragmentById(R.id.map))::getMapAsync);
		waitFor(() -> map.getPolylines().size() == 1);
		Polyline line = map.getPolylines().get(0);
		assertEquals(Color.RED, line.getColor());
		assertEquals(37, line.getPoints().size());	// D-1 08:00-10:30 of 3001 in data.txt
		assertEquals(1, map.getMarkers().size());
		// One 400 ms step advances the replay by one point, adding a marker at the track's second
		// point.
		advance(400);
		assertEquals(2, map.getMarkers().size());
		assertEquals(line.getPoints().get(1), map.getMarkers().get(1).getPosition());

		click(replay.findViewById(R.id.pause_btn));
		// This step lets anything already queued run after the pause; the count is taken only
		// afterwards.
		advance(400);
		int paused = map.getMarkers().size();
		advance(4000);
		assertEquals(paused, map.getMarkers().size());
		click(replay.findViewById(R.id.play_btn));
		// Play must step once at once, adding one marker without any clock movement.
		assertEquals(paused + 1, map.getMarkers().size());

		click(replay.findViewById(R.id.handle));
		assertEquals(View.VISIBLE, replay.findViewById(R.id.popup_window).getVisibility());
		// The handle opens a summary popup whose three values come from the fetched track; each
		// text keeps its leading " : ".
		assertEquals(" : 50.0 mins", ((TextView) replay.findViewById(R.id.amule8)).getText().toString());
		assertEquals(" : 35.0 mins", ((TextView) replay.findViewById(R.id.amule10)).getText().toString());
		assertEquals(" : 60.0 mins", ((TextView) replay.findViewById(R.id.amule12)).getText().toString());
	}

	@Test
	public void historyReplayFetchesOnceAndItsLoopEndsWithTheScreen() {
		LocalDate day = LocalDate.now().minusDays(1);
		// The activity is built directly with the extras the drawer sends; the controller is kept
		// so the screen can be torn down later.
		var replay = Robolectric.buildActivity(HistoryReplayMap.class, new Intent(app(), HistoryReplayMap.class).putExtra("partnerid", "101")
				.putExtra("deviceEid", 3001).putExtra("from", day + " 08:00:00").putExtra("to", day + " 10:30:00")).setup();
		GoogleMap map = map(((SupportMapFragment) replay.get().getSupportFragmentManager().findFragmentById(R.id.map))::getMapAsync);
		waitFor(() -> map.getPolylines().size() == 1);
		// The default ProxySelector is JVM-wide, so the previous one is kept for delegation and
		// restored in the finally block.
		java.net.ProxySelector all = java.net.ProxySelector.getDefault();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {	// the geocoder is out of reach, the service is not
			public List<java.net.Proxy> select(java.net.URI uri) {
				// Hosts starting with "maps." go to a local port expected to have no listener, so
				// geocoding fails; every other host keeps the previous proxy and reaches the
				// server.
				return uri.getHost().startsWith("maps.") ? List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new java.net.InetSocketAddress("127.0.0.1", 1))) : all.select(uri);
			}

			// The abstract method must be implemented; failures need no handling here.
			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
		try {
			map.clickMarker(map.getMarkers().get(0));
			// The wait ends on either outcome, so a second fetch fails the assertion below instead
			// of timing out.
			waitFor(() -> map.getPolylines().size() > 1
					|| String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Internet is not available"));
		} finally {
			java.net.ProxySelector.setDefault(all);
		}
		assertEquals(1, map.getPolylines().size());
		// After the screen is destroyed, further clock movement must leave no markers: the replay
		// loop ends with the screen.
		replay.pause().stop().destroy();
		advance(400);
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void historyReplayWithoutPointsSaysSoAndStillShowsMyLocation() {
		// A week back the server has no points for this vehicle, so the replay must report "No
		// data".
		LocalDate day = LocalDate.now().minusDays(7);
		HistoryReplayMap replay = Robolectric.buildActivity(HistoryReplayMap.class, new Intent(app(), HistoryReplayMap.class)
				.putExtra("partnerid", "101").putExtra("deviceEid", 3001).putExtra("from", day + " 08:00:00").putExtra("to", day + " 10:30:00"))
				.setup().get();
		GoogleMap map = map(((SupportMapFragment) replay.getSupportFragmentManager().findFragmentById(R.id.map))::getMapAsync);
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("No data"));
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.03);
		fix.setLongitude(72.85);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Menu menu = new RoboMenu(replay);
		// The menu is built and its item dispatched directly, with no looper idle, so the marker
		// must be added synchronously.
		replay.onCreateOptionsMenu(menu);
		replay.onOptionsItemSelected(menu.findItem(R.id.action_my_location));
		// No track markers exist here, so the location marker is the first one.
		assertEquals(new LatLng(19.03, 72.85), map.getMarkers().get(0).getPosition());
	}

	/**
	 * The message names the menu the item is expected to come from; a missing item fails before
	 * dispatch instead of passing null.
	 */
	static void choose(Fragmentum drawer, Menu menu, int item) {
		assertNotNull("menu_map2 item shown", menu.findItem(item));
		drawer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs every main-looper task that falls due within this time, including delayed replay steps.
	 */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void viewAllVehiclesSkipsATrackerWithoutPositionAndTellsWhenTheAddressFails() {
		Fragmentum drawer = openLoadedDrawer("sam", "sam123");
		openItem(drawer, "View All Vehicles");
		GoogleMap map = map(((MapView) drawer.findViewById(R.id.map))::getMapAsync);
		// sam has two vehicles matching "MH-03", but only one marker appears, because one tracker
		// has no position.
		waitFor(() -> map.getMarkers().size() == 1);
		type(drawer, R.id.autoSearchmap, "MH-03");
		ListView found = (ListView) drawer.findViewById(R.id.listViewVehicle);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("MH-03-NW-0001", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.device_name)).getText());

		// http.proxyPort is read per connection, so only requests made during this block fail; the
		// finally block restores the server's port for later tests.
		System.setProperty("http.proxyPort", "1");	// the geocoder can't be reached
		try {
			map.clickMarker(map.getMarkers().get(0));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// A failed address lookup must show this exact offline message.
		assertEquals("Internet is not available. Please check you internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void viewAllVehiclesOpenedOfflineSurvivesTheConnectionComingBack() {
		// The controller is kept so pause and resume can be driven on the drawer after the network
		// changes.
		var controller = Robolectric.buildActivity(Fragmentum.class,
				shadowOf(logIn("alex", "alex123", false)).getNextStartedActivity()).setup();
		Fragmentum drawer = controller.get();
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = manager.getActiveNetworkInfo();
		var connectivity = shadowOf(manager);
		// A null active network is what getActiveNetworkInfo reports when offline, so the map
		// opens as if offline.
		connectivity.setActiveNetworkInfo(null);
		openItem(drawer, "View All Vehicles");
		connectivity.setActiveNetworkInfo(network);
		// Pause and resume run the screen's resume path again with the network back; the cross
		// button must then still clear the search field.
		controller.pause().resume();
		click(drawer.findViewById(R.id.cross_btn));
		assertEquals("", ((TextView) drawer.findViewById(R.id.autoSearchmap)).getText().toString());
	}
}
