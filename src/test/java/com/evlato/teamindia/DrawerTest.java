/*
 * Robolectric tests for the Fragmentum navigation drawer, using the server field and helpers
 * inherited from JobTestBase. Each test opens the drawer for a fixture account through openDrawer,
 * finds and taps menu rows by title with titles and tap, and then checks what follows: toasts,
 * dialogs, started activities, preferences and database rows. Accounts differ in which drawer
 * items appear and which are refused, so item counts and outcomes depend on who logs in.
 */
package com.evlato.teamindia;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.teamindia.model.NavDrawerItem;
import com.evlato.teamindia.utills.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DrawerTest extends JobTestBase {

	/**
	 * Rebuilds the title list from the adapter on every call, so it reflects the current rows;
	 * every adapter item must be a NavDrawerItem.
	 */
	static List<String> titles(Fragmentum drawer) {
		ListAdapter adapter = ((ListView) drawer.findViewById(R.id.list_slidermenu)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((NavDrawerItem) adapter.getItem(i)).getTitle());
		return titles;
	}

	static void tap(Fragmentum drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.list_slidermenu);
		// Looks the row up by title rather than position, so tests still work when items are
		// hidden for some accounts; a missing title fails the test with that title in the message.
		int i = titles(drawer).indexOf(title);
		assertTrue("no drawer item " + title, i >= 0);
		// Goes through the ListView's item click listener with a freshly built row view. Idling
		// the main looper afterwards runs anything the click posted before the assertions.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerWelcomesTheUserWithAllItemsForAlex() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		assertEquals("Welcome,\nAlex Sample", ((TextView) drawer.findViewById(R.id.textname)).getText().toString());
		// Eleven rows that equal the whole nav_drawer_items array, in order, mean this account
		// hides nothing.
		assertEquals(11, titles(drawer).size());
		assertEquals(Arrays.asList(drawer.getResources().getStringArray(R.array.nav_drawer_items)), titles(drawer));
	}

	@Test
	public void featureFlagsHideItemsOrRefuseThem() {
		List<String> ravi = titles(openDrawer("ravi", "ravi123"));
		// One row fewer than the full eleven, because History Replay is hidden for this account.
		assertEquals(10, ravi.size());
		assertFalse(ravi.contains("History Replay"));
		Fragmentum neha = openDrawer("neha", "neha123");
		// For this account the item is listed, but tapping it only shows a refusal toast and the
		// content frame never gets FragmentHistoryReplay.
		tap(neha, "History Replay");
		assertEquals("Permission issue", ShadowToast.getTextOfLatestToast());
		assertFalse(neha.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentHistoryReplay);
	}

	@Test
	public void profilePictureIsDownloadedCachedAndShownFullSize() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		// The test waits until the image name is stored in IMGPref. It then checks the header
		// bitmap width and that a non-empty copy exists under external storage.
		waitFor(() -> "alex.png".equals(app().getSharedPreferences("IMGPref", 0).getString("imagename", null)));
		ImageView picture = (ImageView) drawer.findViewById(R.id.ivwLogo);
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(64, bitmap.getWidth());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TrackTeamIndia/alex.png").length() > 0);
		// Tapping the picture must add a window view that fills the width and shows the very same
		// Bitmap object, compared by reference rather than by pixels.
		click(picture);
		ShadowWindowManagerImpl windows = Shadow.extract(drawer.getWindowManager());
		assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof ImageView && v.getLayoutParams().width == MATCH_PARENT
				&& ((ImageView) v).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() == bitmap));
	}

	@Test
	public void staleLoginIsLoggedOutAtOnce() {
		Fragmentum drawer = openDrawer("omar", "omar123");
		// For an account with a stale login, opening the drawer must finish it at once, drop the
		// stored user name from MyPref and start MainActivity.
		assertTrue(drawer.isFinishing());
		assertNull(app().getSharedPreferences("MyPref", 0).getString("userNamePreference", null));
		assertEquals(MainActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkForUpdateComparesTheServiceVersion() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		tap(drawer, "Check for Update");
		// With the server's default version the dialog must say the app is up to date; after the
		// version is raised to 8, a market ACTION_VIEW intent must start instead.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Your app is up to date.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		server.setAppVersion("8");
		try {
			tap(drawer, "Check for Update");
			waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);
		} finally {
			// Restored in finally, so the default version comes back even if the wait fails and
			// later tests see the usual answer.
			server.setAppVersion("7");
		}
		Intent market = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.evlato.teamindia", market.getDataString());
	}

	@Test
	public void settingsOpenFromDrawerAndMenuWithTheKeysTheScreensRead() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		tap(drawer, "Settings");
		Intent fromDrawer = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Settings.class.getName(), fromDrawer.getComponent().getClassName());
		shadowOf(drawer).clickMenuItem(R.id.volume_new);
		assertEquals(Settings.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
		// Building Settings from the intent the drawer actually sent checks the keys the screens
		// read: the preference types, the first refresh value and the exact spelling of the map
		// type values.
		Settings settings = Robolectric.buildActivity(Settings.class, fromDrawer).setup().get();
		assertTrue(settings.findPreference("prefselectvolume") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("prefnotisound") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("keyringtone") instanceof RingtonePreference);
		ListPreference refresh = (ListPreference) settings.findPreference("prefrefreshtiming");
		assertEquals("0", refresh.getEntryValues()[0]);
		ListPreference map = (ListPreference) settings.findPreference("prefmapdisplay");
		assertEquals(Arrays.asList("Normal", "Satelite", "Tarran"), Arrays.asList(map.getEntryValues()));
		// setValue must persist to the default SharedPreferences under the same key that is read
		// back here.
		map.setValue("Satelite");
		assertEquals("Satelite", PreferenceManager.getDefaultSharedPreferences(app()).getString("prefmapdisplay", null));
	}

	@Test
	public void rateThisAppAndHelplineStartTheirIntents() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		tap(drawer, "Rate this App");
		assertEquals("market://details?id=com.evlato.teamindia", shadowOf(drawer).getNextStartedActivity().getDataString());
		// The helpline row only opens a confirmation dialog; the dial intent starts after its
		// positive button is clicked.
		tap(drawer, "Track Team India helpline No. is 9999926020");
		assertNull(shadowOf(drawer).getNextStartedActivity());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent dial = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString().startsWith("tel:"));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToIt() {
		Fragmentum drawer = openDrawer("alex", "alex123");
		tap(drawer, "Logout");
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(drawer.isFinishing());
		// Logout must empty MyPref completely, and a MainActivity built from the returned intent
		// must start nothing further.
		assertTrue(app().getSharedPreferences("MyPref", 0).getAll().isEmpty());
		Intent back = shadowOf(drawer).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void clearLogDeletesEveryAlert() {
		// Delivers a push straight to GCMIntentService with the alert extras, so one alert row
		// exists before the drawer opens.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app(), GCMIntentService.class)
				.putExtra("message", "MH-01-AB-1234 ignition on").putExtra("contentTitle", "Ignition")
				.putExtra("alertType", "1").putExtra("deviceID", "3001").putExtra("alertStatus", "1");
		app().startService(push);
		runStartedServices();
		Fragmentum drawer = openDrawer("alex", "alex123");
		assertEquals(1, alerts());
		shadowOf(drawer).clickMenuItem(R.id.clear_log);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, alerts());
		assertEquals("Log cleared", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Counts every row in the alerts table through the read handle; try-with-resources closes the
	 * cursor.
	 */
	static int alerts() {
		PersistenceManager pm = PersistenceManager.getInstance(app());
		try (Cursor c = pm.getReadHandle().rawQuery("select * from " + Constants.GCMDetails_Table, null)) {
			return c.getCount();
		}
	}
}
