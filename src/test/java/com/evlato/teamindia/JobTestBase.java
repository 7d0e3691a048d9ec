package com.evlato.teamindia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evlato.teamindia.model.NavDrawerItem;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TrackingServer;

/** Starts the stand-in server behind the http proxy setting and drives the app as its users do. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	static TrackingServer server;

	@BeforeClass
	public static void startServer() {
		server = TrackingServer.start();
		// Java's default proxy selection reads these properties, so plain HTTP requests from the
		// app go to the local TrackingServer. They are set before any test builds an activity.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshDatabase() throws Exception {
		// the app keeps its database helper in a static field: each test's application gets its own
		Field instance = PersistenceManager.class.getDeclaredField("instance");
		// The field is private. Clearing it makes the next getInstance build a helper for this
		// test's Application instead of reusing the previous test's one.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (background tasks answer from the server). */
	static void waitFor(BooleanSupplier condition) {
		// The budget is counted in wall-clock time because background tasks run on real threads,
		// not on the paused looper clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idle first so results that background threads posted to the main thread are
			// delivered before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails the test instead of looping forever. It is checked only after the condition
			// has failed again.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short real sleep gives background threads time to progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the services the app started, as the system would (GCM registration, alarms). */
	static void runStartedServices() {
		Intent intent;
		// Drains the whole queue. Only GCMIntentService is run; any other started service is taken
		// off the queue without running.
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in on MainActivity and answers what the app starts next (the drawer or an alert). */
	static MainActivity logIn(String user, String password, boolean remember) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(remember);
		type(main, R.id.username, user);
		type(main, R.id.password, password);
		main.findViewById(R.id.login_btn).performClick();
		// Login starts GCMIntentService. It is run here, before waiting on the progress dialog.
		runStartedServices();
		// progressDialog is static on MainActivity. This returns once it is dismissed, whether the
		// login was accepted or refused.
		waitFor(() -> !MainActivity.progressDialog.isShowing());
		return main;
	}

	/** Logs in and opens the drawer activity that the login starts. */
	static Fragmentum openDrawer(String user, String password) {
		MainActivity main = logIn(user, password, false);
		Intent next = shadowOf(main).getNextStartedActivity();
		Fragmentum drawer = Robolectric.buildActivity(Fragmentum.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return drawer;
	}

	/** Opens the drawer and waits for the home screen's vehicles (the pickers and maps read them). */
	static Fragmentum openLoadedDrawer(String user, String password) {
		Fragmentum drawer = openDrawer(user, password);
		waitFor(() -> ((GridView) drawer.findViewById(R.id.deviceList)).getAdapter() != null);
		return drawer;
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the drawer item with this title. */
	static void openItem(Fragmentum drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((NavDrawerItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				tapRow(list, i);
				return;
			}
		fail("no drawer item " + title);
	}

	static void tapRow(ListView list, int position) {
		// The row view is built directly from the adapter, and the position doubles as the item
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the field and answers the date dialog it opens (a DatePickerDialog or the app's DatePicker alert). */
	static void pickDate(View field, LocalDate day) {
		click(field);
		// Relies on the click having opened a new dialog; otherwise an older dialog would be
		// answered.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = dialog instanceof DatePickerDialog ? ((DatePickerDialog) dialog).getDatePicker()
				: (DatePicker) dialog.findViewById(R.id.dialog_datepicker);
		// DatePicker months count from 0 and LocalDate months from 1: 17 May is passed as (year,
		// 4, 17).
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Taps the field and answers the TimePickerDialog it opens. */
	static void pickTime(View field, int hour, int minute) {
		click(field);
		TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.updateTime(hour, minute);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
