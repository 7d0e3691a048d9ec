/*
 * Drives the report screens reached from a logged-in drawer under Robolectric: the Distance Report
 * and History Replay forms with their input checks and vehicle-name filter, the Trip Report
 * screen, and the All Activities list fed by push messages. Most tests open the drawer as the same
 * user, fill a form through JobTestBase helpers, then build the activity the form started from its
 * recorded Intent and read that activity's list rows. D1 and D2 move with the run date, so the
 * expected rows and date strings follow the clock. One test checks the trip adapter's time
 * formatting directly, without a server.
 */
package com.evlato.teamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.teamindia.model.TripReportModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends JobTestBase {

	/**
	 * Set once at class load, relative to today: D1 is yesterday and D2 the day before, so a
	 * report from D2 to D1 spans two days.
	 */
	static final LocalDate D1 = LocalDate.now().minusDays(1), D2 = LocalDate.now().minusDays(2);

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
	 * has no view with that id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter to build the row afresh (null convertView) instead of reading an on-screen
	 * child, so positions that are not laid out can be read too.
	 */
	static View row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * Month abbreviation, two-digit day and four-digit year joined by hyphens; Locale.ENGLISH
	 * keeps the month English under any default locale, matching the report's date column.
	 */
	static String day(LocalDate d) {
		return DateTimeFormatter.ofPattern("MMM-dd-yyyy", Locale.ENGLISH).format(d);
	}

	/** Fills Distance Report (vehicle typed and picked unless blank) and returns the report it starts. */
	static DistanceReport distanceReport(Fragmentum drawer, String vehicle, LocalDate from, LocalDate to) {
		openItem(drawer, "Distance Report");
		// An empty vehicle leaves the picker untouched, which the blank-vehicle test relies on to
		// get every vehicle.
		if (!vehicle.isEmpty()) {
			type(drawer, R.id.selectvehiclehistry, vehicle);
			tapRow((ListView) drawer.findViewById(R.id.listvehiclenamedist), 0);
		}
		pickDate(drawer.findViewById(R.id.fromdate), from);
		pickDate(drawer.findViewById(R.id.todate), to);
		click(drawer.findViewById(R.id.btn_hstry_dsply));
		// Robolectric only records the Intent the Display button starts, so the report activity is
		// built by hand from it and taken through its create-to-resume lifecycle.
		Intent started = shadowOf(drawer).getNextStartedActivity();
		return Robolectric.buildActivity(DistanceReport.class, started).setup().get();
	}

	static int rows(Activity activity, int list) {
		// The list may have no adapter yet when the activity is handed back, so this waits for one
		// before counting its rows.
		waitFor(() -> ((ListView) activity.findViewById(list)).getAdapter() != null);
		return ((ListView) activity.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void distanceReportShowsKmPerDayAndTheTotal() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		DistanceReport report = distanceReport(drawer, "bs", D2, D1);
		// One vehicle over two days gives two rows.
		assertEquals(2, rows(report, R.id.listview_custom));
		int total = 0;
		// Row 0 is the older day D2 and row 1 is D1; each row shows 'N kms' with N above zero, and
		// km1 must show their sum in the same form, e.g. 12 and 30 give '42 kms'.
		for (int i = 0; i < 2; i++) {
			View row = row(report, R.id.listview_custom, i);
			assertEquals("MH-02-BS-0909", text(row, R.id.veh));
			assertEquals(day(i == 0 ? D2 : D1), text(row, R.id.date));
			int km = Integer.parseInt(text(row, R.id.kmsas).replace(" kms", ""));
			assertTrue(km > 0);
			total += km;
		}
		assertEquals(total + " kms", ((TextView) report.findViewById(R.id.km1)).getText().toString());

		// The returned activity is not used; only the 'No data' alert is checked.
		distanceReport(drawer, "bk", D2, D1);	// the bike is silent since D-3
		// String.valueOf turns a null message into "null", which fails startsWith instead of
		// throwing, so the wait keeps polling.
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("No data"));
	}

	@Test
	public void blankVehicleReportsEveryVehicleOfThePartner() {
		DistanceReport report = distanceReport(openLoadedDrawer("alex", "alex123"), "", D2, D1);
		// A blank vehicle reaches the report as deviceEid -1; the getter's default of 0 makes a
		// missing extra fail this check.
		assertEquals(-1, report.getIntent().getIntExtra("deviceEid", 0));
		int n = rows(report, R.id.listview_custom);
		// LinkedHashSet keeps the first-seen order and drops the repeats that come from one row
		// per day, so each vehicle appears once, in row order.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < n; i++)
			names.add(text(row(report, R.id.listview_custom, i), R.id.veh));
		assertEquals("[MH-01-AB-1234, MH-04-TR-5678, MH-02-BS-0909]", names.toString());	// the bike is silent since D-3
	}

	@Test
	public void dateAndTimeChecksRefuseWrongOrEqualValues() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		openItem(drawer, "Distance Report");
		View go = drawer.findViewById(R.id.btn_hstry_dsply);
		// The checks fire in a fixed order (from date missing, then equal, then reversed), and
		// each click replaces the latest toast.
		click(go);
		assertEquals("Please select From Date", ShadowToast.getTextOfLatestToast());
		// Setting only the from date, to today, must give the 'equal' toast rather than one asking
		// for a To Date.
		pickDate(drawer.findViewById(R.id.fromdate), LocalDate.now());
		click(go);
		assertEquals("Time selection should not be equal", ShadowToast.getTextOfLatestToast());
		pickDate(drawer.findViewById(R.id.fromdate), D1);
		pickDate(drawer.findViewById(R.id.todate), D2);
		click(go);
		assertEquals("Time selection is not correct", ShadowToast.getTextOfLatestToast());

		// History Replay uses the same Display button id, so the view is looked up again after the
		// switch.
		openItem(drawer, "History Replay");
		go = drawer.findViewById(R.id.btn_hstry_dsply);
		click(go);
		assertEquals("Please select your vehicle number", ShadowToast.getTextOfLatestToast());
		type(drawer, R.id.selectvehicle, "ab");
		tapRow((ListView) drawer.findViewById(R.id.listvehiclename), 0);
		// 10:00 to 08:00 is refused as reversed; moving the to time to 10:00 then hits the equal
		// check.
		pickTime(drawer.findViewById(R.id.editText2), 10, 0);
		pickTime(drawer.findViewById(R.id.editText3), 8, 0);
		click(go);
		assertEquals("Time selection is not correct", ShadowToast.getTextOfLatestToast());
		pickTime(drawer.findViewById(R.id.editText3), 10, 0);
		click(go);
		assertEquals("Time selection should not be equal", ShadowToast.getTextOfLatestToast());
		// None of the refused clicks may have started an activity.
		assertNull(shadowOf(drawer).getNextStartedActivity());
	}

	@Test
	public void vehiclePickerFiltersNamesIgnoringCase() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		openItem(drawer, "Distance Report");
		ListView list = (ListView) drawer.findViewById(R.id.listvehiclenamedist);
		// 'mh-0' matches three names ignoring case; deleting its fourth character leaves 'mh-',
		// which matches four.
		type(drawer, R.id.selectvehiclehistry, "mh-0");
		assertEquals(3, list.getAdapter().getCount());
		((EditText) drawer.findViewById(R.id.selectvehiclehistry)).getText().delete(3, 4);	// backspace
		assertEquals(4, list.getAdapter().getCount());
		type(drawer, R.id.selectvehiclehistry, "tr");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("MH-04-TR-5678", text(list.getAdapter().getView(0, null, list), R.id.device_name));
		// An empty filter shows no names rather than the full list.
		type(drawer, R.id.selectvehiclehistry, "");
		assertEquals(0, list.getAdapter().getCount());

		openItem(drawer, "History Replay");
		list = (ListView) drawer.findViewById(R.id.listvehiclename);
		// History Replay's picker filters the same way, through its own field and list.
		type(drawer, R.id.selectvehicle, "mh-0");
		((EditText) drawer.findViewById(R.id.selectvehicle)).getText().delete(3, 4);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void pickedDatesHoldUnderANonEnglishLocale() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide; the extras must still equal LocalDate.toString
		// (yyyy-MM-dd) and a 24-hour '08:00:00' time under German settings.
		Locale.setDefault(Locale.GERMANY);
		try {
			DistanceReport report = distanceReport(drawer, "bs", D2, D1);
			assertEquals(D2 + "/" + D1, report.getIntent().getStringExtra("fromdate") + "/" + report.getIntent().getStringExtra("todate"));

			openItem(drawer, "History Replay");
			type(drawer, R.id.selectvehicle, "ab");
			tapRow((ListView) drawer.findViewById(R.id.listvehiclename), 0);
			pickDate(drawer.findViewById(R.id.editText1), D1);
			pickTime(drawer.findViewById(R.id.editText2), 8, 0);
			click(drawer.findViewById(R.id.btn_hstry_dsply));
			assertEquals(D1 + " 08:00:00", shadowOf(drawer).getNextStartedActivity().getStringExtra("from"));
		} finally {
			// Restored in finally, so a failed assertion does not leave other tests running under
			// the German locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void tripReportListsTheTripsOfThePickedDay() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		openItem(drawer, "Trip Report");
		// Trip Report is an activity of its own, started straight from the drawer item.
		TripReport trips = Robolectric.buildActivity(TripReport.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
		ListView vehicles = (ListView) trips.findViewById(R.id.listvehiclename);
		// Tapping a vehicle before any date is picked is refused with a toast.
		click(trips.findViewById(R.id.sea));
		tapRow(vehicles, 0);
		assertEquals("Please Select date first", ShadowToast.getTextOfLatestToast());

		pickDate(trips.findViewById(R.id.cal), D1);
		click(trips.findViewById(R.id.sea));
		tapRow(vehicles, 0);
		assertEquals("MH-01-AB-1234", ((TextView) trips.findViewById(R.id.vehicleno)).getText().toString());
		assertEquals(3, rows(trips, R.id.details));	// D-1 of 3001 in data.txt
		View first = row(trips, R.id.details, 0);
		assertEquals("Trip-1", text(first, R.id.viewtrip));
		assertEquals("08:40:00", text(first, R.id.datestart));
		assertEquals("09:10:00", text(first, R.id.dateend));
		assertEquals("Bandra Kurla Complex, Mumbai, Maharashtra, India", text(first, R.id.address1));
		assertEquals("Andheri East, Mumbai, Maharashtra, India", text(first, R.id.address2));
		// The moving time equals the span from 08:40:00 to 09:10:00; distance and speed are
		// checked only by form and sign.
		assertEquals("00:30:00", text(first, R.id.tripMoving));
		assertTrue(text(first, R.id.tripsdistance).matches("[0-9.]+ KM"));
		assertTrue(Double.parseDouble(text(first, R.id.averagespeed)) > 0);

		// The date is picked again before the second search; row 3 is the fourth vehicle in the
		// picker.
		pickDate(trips.findViewById(R.id.cal), D1);
		click(trips.findViewById(R.id.sea));
		tapRow(vehicles, 3);	// the bike made no trip
		// The toast is waited for rather than read at once, as it may come only after the trip
		// data is fetched.
		waitFor(() -> "NO DATA FOUND FOR THIS DURATION, PLEASE SELECT DIFFERENT DATE".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tripTimesAreLocalClockTimesOfTheDateMillis() {
		TripReportModel trip = new TripReportModel();
		ZoneId zone = ZoneId.systemDefault();
		// The millis come from the JVM default zone while the suffix says +0530, so the expected
		// 23:59:59 and 00:00:05 hold in any zone only if the adapter reads the millis in the
		// default zone and not the suffix; the end time falls past midnight but only the clock
		// time is shown.
		trip.setStarttime("/Date(" + LocalDate.of(2024, 1, 15).atTime(23, 59, 59).atZone(zone).toInstant().toEpochMilli() + "+0530)/");
		trip.setEndtime("/Date(" + LocalDate.of(2024, 1, 16).atTime(0, 0, 5).atZone(zone).toInstant().toEpochMilli() + "+0530)/");
		ArrayList<TripReportModel> list = new ArrayList<TripReportModel>();
		list.add(trip);
		View row = new TripReportSummaryAdapter(app(), list).getView(0, null, null);
		assertEquals("23:59:59", text(row, R.id.datestart));
		assertEquals("00:00:05", text(row, R.id.dateend));
	}

	static void push(String message) {
		// Robolectric's ShadowMediaPlayer rejects a data source it has no MediaInfo for; this
		// provider gives a default one for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());	// the phone plays the alert sound
		// Delivers the message as a GCM RECEIVE intent addressed straight to GCMIntentService,
		// carrying the alert extras.
		app().startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app(), GCMIntentService.class)
				.putExtra("message", message).putExtra("contentTitle", "Alert").putExtra("alertType", "2")
				.putExtra("deviceID", "3001").putExtra("alertStatus", "1"));
		runStartedServices();
	}

	@Test
	public void allActivitiesListsEveryStoredAlert() {
		Fragmentum drawer = openLoadedDrawer("alex", "alex123");
		openItem(drawer, "All Activities");
		// With no stored alerts the screen only shows a toast.
		assertEquals("No Data!", ShadowToast.getTextOfLatestToast());
		push("MH-01-AB-1234 ignition on");
		push("MH-01-AB-1234 overspeed");
		// Reopened so the list is read after both pushes; the newest alert comes first.
		openItem(drawer, "All Activities");
		assertEquals(2, rows(drawer, R.id.notification_listview));
		View newest = row(drawer, R.id.notification_listview, 0);
		assertEquals("MH-01-AB-1234 overspeed", text(newest, R.id.textView1));
		// Two-digit date and time fields, a four-digit year and a 12-hour clock ending in AM or
		// PM.
		assertTrue(text(newest, R.id.textView2).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M"));
		assertEquals("MH-01-AB-1234 ignition on", text(row(drawer, R.id.notification_listview, 1), R.id.textView1));
	}
}
