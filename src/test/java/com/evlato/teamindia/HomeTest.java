/*
 * Robolectric tests for the home screen's vehicle grid and the screens it opens: map, live
 * tracking, saved positions, notifications and remote commands. Helpers read grid rows through the
 * adapter, long-press a row to reach the action dialog, build the next activity from the intent
 * the current one sent, and fetch its GoogleMap. move adds a position on the shared test server
 * and saved counts stored LocationDetails rows, so refresh checks wait for that count to rise.
 * idleFor advances the main looper clock, which is what drives timers, polls and marker animation
 * here.
 */
package com.evlato.teamindia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.utills.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends JobTestBase {

	/**
	 * Both fields are reassigned by home, so a test that logs in twice works on the second
	 * account's screen.
	 */
	Fragmentum drawer;
	GridView grid;

	void home(String user, String password) {
		drawer = openDrawer(user, password);
		grid = (GridView) drawer.findViewById(R.id.deviceList);
		// Waits until the adapter is set and holds at least one vehicle, so rows exist before any
		// helper reads them.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
	}

	View row(int position) {
		// Builds a fresh row with no convertView on every call, so the texts and tag read from it
		// match the adapter's current data.
		return grid.getAdapter().getView(position, null, grid);
	}

	String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	int icon(int position) {
		// Compares the resource id the drawable was created from, which is how icon colour and
		// vehicle type are checked.
		return shadowOf(((ImageView) row(position).findViewById(R.id.vehicleimage)).getDrawable()).getCreatedFromResId();
	}

	Dialog longPress(int position) {
		// Calls the long-click listener directly instead of dispatching touches, then returns the
		// latest dialog shown, which the tests use as the action menu.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(position), position, position);
		return ShadowDialog.getLatestDialog();
	}

	void longPress(int position, int button) {
		click(longPress(position).findViewById(button));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent keeps its extras, and idleFor(0) then runs what setup
		// posted.
		T started = Robolectric.buildActivity(type, intent).setup().get();
		idleFor(0);
		return started;
	}

	static GoogleMap map(FragmentActivity activity) {
		// The one-element array lets the callback store the map. Idling runs the callback, so
		// map[0] is set on return, or null if the callback never ran.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		idleFor(0);
		return map[0];
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Wall-clock time of the last move, shared by every test in this class.
	 */
	static long lastMove;

	// saved positions are keyed by the second: each new report in a later one
	static void move(String deviceId, double lat, double lng, int heading, double speed, int ignition) {
		// Parks in 20 ms steps until the second changes. For example, with the last move at 12.300
		// s and now at 12.950 s, both fall in second 12, so it waits until 13.000 s.
		while (System.currentTimeMillis() / 1000 == lastMove / 1000)
			LockSupport.parkNanos(20000000);
		server.addPosition(deviceId, lat, lng, heading, speed, ignition);
		lastMove = System.currentTimeMillis();
	}

	static int rows(String table, String column, String deviceId) {
		// Counts rows whose given column equals deviceId, passed as a bound argument.
		return (int) DatabaseUtils.queryNumEntries(PersistenceManager.getInstance(app()).getWriteHandle(), table, column + " = ?",
				new String[] { deviceId });
	}

	static int saved(String deviceId) {
		return rows(Constants.LocationDetails_Table, Constants.DeviceId_Column, deviceId);
	}

	@Test
	public void homeShowsTheFleetAndReloadsByButtonSwipeAndTimer() {
		home("alex", "alex123");
		assertEquals("MH-01-AB-1234", text(0, R.id.device_name));
		int[] icons = { R.drawable.green_car4, R.drawable.yellow_truck4, R.drawable.red_bus4, R.drawable.blue_byke4 };
		assertArrayEquals(icons, new int[] { icon(0), icon(1), icon(2), icon(3) });
		// The first load already stored one position for 3002, so each refresh path below expects
		// that vehicle's count to go from 1 to 2.
		assertEquals(1, saved("3002"));

		String shown = text(1, R.id.dateView);
		// Refresh by button: after a new server position, a second row is saved and the row's date
		// text changes.
		move("3002", 19.0178, 72.8478, 0, 0, 1);
		click(drawer.findViewById(R.id.refreshList));
		waitFor(() -> saved("3002") == 2);
		assertFalse(shown.equals(text(1, R.id.dateView)));

		// The value is read as milliseconds in a string; 30000 is the timer that idleFor(30000)
		// fires further down.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("prefrefreshtiming", "30000").commit();
		move("3003", 18.9690, 72.8205, 0, 0, 0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) drawer.findViewById(R.id.lySwipeRefresh);
		long t = SystemClock.uptimeMillis();
		// A down at y=10 followed by a move to y=500 50 ms later is a downward pull that triggers
		// the refresh, and the spinner must be cleared once it is done.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		waitFor(() -> saved("3003") == 2);
		assertFalse(swipe.isRefreshing());

		move("3004", 19.1136, 72.8697, 0, 0, 0);
		idleFor(30000);
		waitFor(() -> saved("3004") == 2);

		// With no active network the connectivity check reports offline, so the button only shows
		// a toast and the nointernet view.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(drawer.findViewById(R.id.refreshList));
		assertEquals("No Internet Connectivity", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.nointernet).getVisibility());
	}

	@Test
	public void searchFiltersTheGridByNameAlsoBySpokenWords() {
		home("alex", "alex123");
		EditText search = (EditText) drawer.findViewById(R.id.autoSearch);
		// Filtering matches part of the name regardless of case: "bk" leaves one plate, "mh-0"
		// three, and empty text all four.
		search.setText("bk");
		assertEquals(1, grid.getCount());
		assertEquals("MH-12-BK-4321", text(0, R.id.device_name));
		search.setText("mh-0");
		assertEquals(3, grid.getCount());
		search.setText("");
		assertEquals(4, grid.getCount());

		click(drawer.findViewById(R.id.rec));
		Intent ask = shadowOf(drawer).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		ArrayList<String> heard = new ArrayList<>(Arrays.asList("AB"));
		// receiveResult hands back the recognizer's answer as if the speech activity had returned.
		// The first phrase heard becomes the search text and filters just like typing.
		shadowOf(drawer).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("AB", search.getText().toString());
		assertEquals(1, grid.getCount());
		assertEquals("MH-01-AB-1234", text(0, R.id.device_name));
	}

	@Test
	public void tapOnAVehicleShowsItOnTheMap() {
		home("alex", "alex123");
		Result car = (Result) row(0).getTag();
		grid.performItemClick(row(0), 0, 0);
		Marker marker = map(next(drawer, MapView.class)).getMarkers().get(0);
		// The marker sits at the tapped Result's last location, its title carries the status,
		// speed and AC lines, and its icon is the heading-0 green one.
		assertEquals(new LatLng(car.getLastLocation().getLatitude(), car.getLastLocation().getLongitude()), marker.getPosition());
		String title = marker.getTitle();
		assertTrue(title, title.startsWith("MH-01-AB-1234\nStatus :Motion\nSpeed : " + car.getLastLocation().getSpeedKPH()));
		assertTrue(title, title.contains("AC Status : ON\nTemperature : Not Available"));
		assertEquals(R.drawable.green_0, marker.getIcon().getResourceId());
	}

	@Test
	public void liveTrackingMovesTheMarkerAlongARedLine() {
		home("alex", "alex123");
		longPress(0, R.id.live_tracking);
		GoogleMap map = map(next(drawer, LiveTracking.class));
		// frames come with the looper clock (100 ms each) instead of moving it on
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		waitFor(() -> map.getMarkers().size() == 1);
		LatLng from = map.getMarkers().get(0).getPosition();
		move("3001", 19.0178, 72.8478, 20, 30, 1);
		// 18 s of idling brings the poll that adds a second marker. 12 s later it is between the
		// start and the new point, and after 13 s more it sits exactly on the new coordinates.
		idleFor(18000);
		waitFor(() -> map.getMarkers().size() == 2);
		Marker moving = map.getMarkers().get(1);
		idleFor(12000);
		LatLng half = moving.getPosition();
		assertTrue(half.latitude > from.latitude && half.latitude < 19.0178);
		idleFor(13000);
		assertEquals(new LatLng(19.0178, 72.8478), moving.getPosition());
		// The newest polyline is red and contains the halfway point, so the trail follows the
		// animation and does not just join the two ends.
		Polyline line = map.getPolylines().get(map.getPolylines().size() - 1);
		assertEquals(Color.RED, line.getColor());
		assertTrue(line.getPoints().contains(half));
		waitFor(() -> map.getMarkers().get(1) != moving);	// the next refresh replaces the vehicle's marker
		assertEquals(2, map.getMarkers().size());

		Marker vehicle = map.getMarkers().get(1);
		map.clickMarker(vehicle);
		// Idles 100 ms on each check, because the info window view appears only later, once its
		// text is ready.
		waitFor(() -> {
			idleFor(100);
			return vehicle.getInfoWindowView() != null;
		});
		String shown = ((TextView) vehicle.getInfoWindowView().findViewById(R.id.info)).getText().toString();
		assertTrue(shown, shown.endsWith("Dadar TT Circle, Mumbai, Maharashtra, India"));
	}

	@Test
	public void liveTrackingPollsOnlyWhileShown() {
		home("alex", "alex123");
		longPress(0, R.id.live_tracking);
		// The controller is kept so the lifecycle can be driven: pause and stop must halt polling,
		// and restart and resume must bring it back.
		var live = Robolectric.buildActivity(LiveTracking.class, shadowOf(drawer).getNextStartedActivity()).setup();
		GoogleMap map = map(live.get());
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		waitFor(() -> map.getMarkers().size() == 1);
		move("3001", 19.0178, 72.8478, 20, 30, 1);
		idleFor(18000);
		live.pause().stop();	// the poll's reply is on its way
		waitFor(() -> map.getMarkers().size() == 2);
		Marker moving = map.getMarkers().get(1);
		// Another 18 s while stopped, followed by up to 2 s of real time with the last marker
		// unchanged, shows that no new poll ran.
		idleFor(18000);
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> map.getMarkers().get(map.getMarkers().size() - 1) != moving || System.currentTimeMillis() > end);
		assertEquals(moving, map.getMarkers().get(map.getMarkers().size() - 1));	// no poll while stopped

		live.restart().resume();
		waitFor(() -> map.getMarkers().get(map.getMarkers().size() - 1) != moving);
	}

	@Test
	public void lastLocationListsTheSavedPositionsAndMapsOne() {
		home("alex", "alex123");
		// The refresh saves a second position for 3003, so the saved list has two rows; item 1 is
		// the new position and opens MapView there with a Stop title.
		move("3003", 18.9690, 72.8205, 45, 0, 0);
		click(drawer.findViewById(R.id.refreshList));
		waitFor(() -> saved("3003") == 2);
		longPress(2, R.id.getlastlocation);
		DeviceListDataBase positions = next(drawer, DeviceListDataBase.class);
		ListView list = (ListView) positions.findViewById(R.id.device_list_database_id);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Marker marker = map(next(positions, MapView.class)).getMarkers().get(0);
		assertEquals(new LatLng(18.9690, 72.8205), marker.getPosition());
		assertTrue(marker.getTitle(), marker.getTitle().startsWith("MH-02-BS-0909\nStatus :Stop"));
	}

	@Test
	public void lastNotificationsShowsThatVehiclesAlertsAndClearsThem() {
		// Sound is switched off before the three pushes are delivered.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefnotisound", false).commit();
		home("alex", "alex123");
		for (String[] alert : new String[][] { { "3001", "Overspeed" }, { "3002", "Door open" }, { "3001", "Ignition off" } })
			app().startService(new Intent(app(), GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE")
					.putExtra("message", alert[1]).putExtra("contentTitle", "Alert").putExtra("alertType", "101")
					.putExtra("deviceID", alert[0]).putExtra("alertStatus", "0"));
		runStartedServices();
		longPress(0, R.id.getlastnotifications);
		NotificationList alerts = next(drawer, NotificationList.class);
		assertEquals("Notification for MH-01-AB-1234", ((TextView) alerts.findViewById(R.id.notification_title)).getText().toString());
		ListView list = (ListView) alerts.findViewById(R.id.notification_listview);
		// Two of the three pushes belong to 3001, and the newest one is listed first.
		assertEquals(2, list.getCount());
		assertEquals("Ignition off", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());

		shadowOf(alerts).clickMenuItem(R.id.clear_noti_log);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Log cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(alerts.isFinishing());
		// Clearing removes only this vehicle's rows, and 3002's alert stays.
		assertEquals(0, rows(Constants.GCMDetails_Table, Constants.Clm_deviceId, "3001"));
		assertEquals(1, rows(Constants.GCMDetails_Table, Constants.Clm_deviceId, "3002"));
		longPress(0, R.id.getlastnotifications);
		// Reopening with no rows left shows an empty list and a No Data! toast.
		assertEquals(0, ((ListView) next(drawer, NotificationList.class).findViewById(R.id.notification_listview)).getCount());
		assertEquals("No Data!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ignitionAndParkingCommandsReachTheVehicle() {
		home("alex", "alex123");
		int[][] buttons = { { R.id.getignitionstatus, R.id.ignition_on }, { R.id.getignitionstatus, R.id.ignition_off },
				{ R.id.getparkingstatus, R.id.parking_enable }, { R.id.getparkingstatus, R.id.parking_disable } };
		String[] commands = { "IGNITION_ON", "IGNITION_OFF", "PARKING_ON", "PARKING_OFF" };
		String[] said = { "Ignition ON command sent to ", "Ignition OFF command sent to ", "Parking alert enabled for ",
				"Parking alert disabled for " };
		// Each pass opens the command dialog from the long-press menu and picks one option. The
		// dialog must close, the toast must name the vehicle and the server must record the
		// matching command for 3002.
		for (int i = 0; i < 4; i++) {
			longPress(1, buttons[i][0]);
			Dialog choice = ShadowDialog.getLatestDialog();
			click(choice.findViewById(buttons[i][1]));
			assertFalse(choice.isShowing());
			String toast = said[i] + "MH-04-TR-5678";
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(commands[i], server.lastCommand("3002"));
		}
	}

	@Test
	public void longPressOffersOnlyTheUsersFeatures() {
		home("ravi", "ravi123");
		// For this account three actions are hidden and three shown, and tapping the row itself is
		// refused with a toast and starts nothing.
		Dialog dialog = longPress(0);
		for (int hidden : new int[] { R.id.live_tracking, R.id.gotomap, R.id.getignitionstatus })
			assertEquals(View.GONE, dialog.findViewById(hidden).getVisibility());
		for (int shown : new int[] { R.id.getlastlocation, R.id.getlastnotifications, R.id.getparkingstatus })
			assertEquals(View.VISIBLE, dialog.findViewById(shown).getVisibility());
		dialog.dismiss();
		grid.performItemClick(row(0), 0, 0);
		assertEquals("Permission issue", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(drawer).getNextStartedActivity());

		home("priya", "priya123");
		dialog = longPress(0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.getparkingstatus).getVisibility());
		// This account sees the parking button but is refused when it taps it, and the dialog
		// stays open.
		click(dialog.findViewById(R.id.getparkingstatus));
		assertEquals("Permission issue", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void locationDetailsKeepsTheTenLatestPositionsOfEachVehicle() {
		PersistenceManager manager = PersistenceManager.getInstance(app());
		// Inserts positions straight through insertValues, without the server: twelve for 3001,
		// one per minute.
		for (int i = 1; i <= 12; i++)
			for (String device : new String[] { "3001", "3002" }) {
				ContentValues row = new ContentValues();
				row.put(Constants.DeviceId_Column, device);
				row.put(Constants.DateTime_Column, String.format("2026-01-01 10:%02d:00", i));
				// 3002 gets only i = 1 to 3, below the limit.
				if (device.equals("3001") || i <= 3)
					manager.insertValues(manager.getWriteHandle(), Constants.LocationDetails_Table, null, row);
			}
		// Only the ten latest rows survive for 3001, so minutes 1 and 2 are dropped and the oldest
		// kept is minute 3. 3002 keeps all three rows, which shows the limit applies per vehicle.
		assertEquals(10, saved("3001"));
		assertEquals(3, saved("3002"));
		assertEquals("2026-01-01 10:03:00",
				DatabaseUtils.stringForQuery(manager.getWriteHandle(), "SELECT MIN(DateTime) FROM LocationDetails WHERE DeviceId = '3001'", null));
	}

	@Test
	public void mapIconFollowsStatusAndHeading() {
		// Status 1 expects green and 2 yellow, with the heading rounded to the nearest 45 degrees
		// (350 wraps to 0, 200 becomes 180). Status 3 expects one red icon whatever the heading.
		Object[][] cases = { { 1, "90", R.drawable.green_90 }, { 1, "350", R.drawable.green_0 }, { 1, "200", R.drawable.green_180 },
				{ 2, "135", R.drawable.yellow_135 }, { 3, "90", R.drawable.red_vehicle } };
		for (Object[] c : cases) {
			Intent intent = new Intent(app(), MapView.class).putExtra(Constants.STATUS, (int) c[0]).putExtra(Constants.HEADING, (String) c[1]);
			MapView view = Robolectric.buildActivity(MapView.class, intent).setup().get();
			assertEquals(c[1].toString(), (int) c[2], map(view).getMarkers().get(0).getIcon().getResourceId());
		}
	}

	@Test
	public void aTrackerWithoutPositionIsListedButNeitherSavedNorTracked() {
		// This account has two trackers and one lacks a position. It is still listed, but only
		// 3007 gets a saved row, and live tracking on row 0 shows an alert instead of starting an
		// activity.
		home("sam", "sam123");
		assertEquals(2, grid.getCount());
		assertEquals("MH-03-NW-0001", text(0, R.id.device_name));
		waitFor(() -> saved("3007") == 1);
		assertEquals(0, saved("3006"));
		longPress(0, R.id.live_tracking);
		assertEquals("Oops! No device location found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(drawer).getNextStartedActivity());
	}
}
