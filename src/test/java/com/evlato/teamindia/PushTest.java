/*
 * Tests the GCM alert path: GCMIntentService storing each message in the GCMDetails table,
 * building the alert notification, and ringing or starting MyService depending on the alert
 * status. It also covers the activities that clear that notification, and OpenImage's pinch zoom.
 * Pushes call onHandleIntent directly, so all handling finishes inside the test thread. Sound is
 * observed through ShadowMediaPlayer: a create listener collects each MediaPlayer the app makes,
 * and media info is registered for the ringtone URI. The @Before step resets the app's static
 * alert counters, which would otherwise carry over from earlier tests.
 */
package com.evlato.teamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends JobTestBase {

	/**
	 * Used both as the user's chosen ringtone in preferences and as the data source given a
	 * duration for ShadowMediaPlayer.
	 */
	static final String RINGTONE = "content://settings/system/notification_sound";
	/**
	 * Players in creation order, so index 0 is the first sound of a test.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void ringtone() {
		// alarm volume up, a 2 s ringtone chosen in Settings; the app keeps its alert count in static fields
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// MediaInfo takes the duration and a preparation delay: 2000 ms of sound and no delay, so
		// a 3 s idle outlasts one play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(RINGTONE)), new MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("keyringtone", RINGTONE).commit();
		GCMIntentService.numMessages = 0;
		GCMIntentService.list_line.clear();
		Fragmentum.alertcount = 1;
	}

	/** GCM delivers a message to the app's GCMIntentService. */
	static void push(String alertStatus, String message) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app(), GCMIntentService.class)
				.putExtra("message", message).putExtra("contentTitle", "Zone alert").putExtra("alertType", "4")
				.putExtra("deviceID", "3001").putExtra("alertStatus", alertStatus);
		// Calling onHandleIntent directly finishes the handling before push returns, without going
		// through the started-service queue.
		Robolectric.buildService(GCMIntentService.class, push).create().get().onHandleIntent(push);
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Taps the alert notification: the activity it opens. */
	static Fragmentum tapNotification() {
		// A PendingIntent can hold a stack of intents; the last is the activity that shows, and
		// the notification is posted under id 1.
		Intent[] opens = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntents();
		assertEquals(Fragmentum.class.getName(), opens[opens.length - 1].getComponent().getClassName());
		return Robolectric.buildActivity(Fragmentum.class, opens[opens.length - 1]).setup().get();
	}

	@Test
	public void pushIsStoredRingsAndItsNotificationOpensHomeWithTheAlertDialog() {
		push("105", "KA01 left the zone");
		// The message is still stored without a logged-in user, which is why the table holds two
		// rows below.
		assertEquals("no user logged in, no notification", 0, notifications().size());
		logIn("alex", "alex123", false);
		push("105", "KA01 entered Zone 7");
		Cursor stored = PersistenceManager.getInstance(app()).getWriteHandle()
				.rawQuery("SELECT msgtouser, deviceId FROM GCMDetails", null);
		assertEquals(2, stored.getCount());
		// Rows come back in insertion order here, so the last row is the newest push.
		stored.moveToLast();
		assertEquals("KA01 entered Zone 7", stored.getString(0));
		assertEquals("3001", stored.getString(1));
		Notification alert = notifications().getNotification(1);
		assertEquals("1 New alert", shadowOf(alert).getContentTitle());
		assertEquals("KA01 entered Zone 7", shadowOf(alert).getContentText());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());

		Fragmentum home = tapNotification();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentHome);
		assertEquals(0, notifications().size());
		List<String> dialogs = new ArrayList<>();
		// Other dialogs may open with the home screen, so every shown AlertDialog is collected and
		// matched by title and message.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof AlertDialog)
				dialogs.add(shadowOf((AlertDialog) shown).getTitle() + ": " + shadowOf((AlertDialog) shown).getMessage());
		assertTrue(dialogs.toString(), dialogs.contains("Zone alert: KA01 entered Zone 7"));
	}

	@Test
	public void alertSoundReleasesItsPlayerWhenDoneOrSilent() {
		logIn("alex", "alex123", false);
		push("101", "KA01 ignition on");
		assertTrue(players.get(0).isPlaying());
		// Three seconds outlasts the 2 s ringtone, so the finished player must be released,
		// reaching END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		// At zero alarm volume the new player must be released at once instead of playing.
		push("101", "KA01 ignition off");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void parkingAlarmRunsAsServiceUntilHomeOpensAndAlertSoundOffOnlyNotifies() {
		logIn("alex", "alex123", false);
		// Login started the GCM registration service; clearing the queue first means the next
		// service read belongs to this push.
		shadowOf(app()).clearStartedServices();
		push("100", "KA01 moved while parked");
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(players.isEmpty());

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefnotisound", false).commit();
		push("100", "KA01 still moving");
		// With the sound preference off, no service starts and nothing rings, yet the notification
		// below still gathers both messages.
		assertNull(shadowOf(app()).getNextStartedService());
		assertTrue(players.isEmpty());
		Notification alert = notifications().getNotification(1);
		assertEquals("2 New alerts", shadowOf(alert).getContentTitle());
		assertEquals(List.of("KA01 moved while parked", "KA01 still moving"), shadowOf(alert).getTextLines());

		tapNotification();
		// Opening home from the notification stops the parking alarm service.
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void parkingAlarmLoopsUntilTheServiceStops() {
		ServiceController<MyService> alarm = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		MediaPlayer player = players.get(0);
		// Seven seconds covers several 2 s plays, so still playing means the alarm loops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(player.isPlaying());
		// Destroying the service must release its player.
		alarm.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void blankActivitiesCancelTheAlertNotification() {
		logIn("alex", "alex123", false);
		push("101", "KA01 ignition on");
		// With activity checks on, starting an activity that does not resolve fails the test.
		shadowOf(app()).checkActivities(true);
		BlankActivity2 other = Robolectric.buildActivity(BlankActivity2.class).setup().get();
		// Without the "value" extra, the activity only finishes and leaves the notification.
		assertTrue(other.isFinishing());
		assertEquals(1, notifications().size());
		BlankActivity blank = Robolectric.buildActivity(BlankActivity.class,
				new Intent(app(), BlankActivity.class).putExtra("value", 1)).setup().get();
		assertTrue(blank.isFinishing());
		assertEquals(0, notifications().size());

		push("101", "KA01 ignition off");
		// BlankActivity2 with "value1" set to 2 must also cancel the new notification.
		Robolectric.buildActivity(BlankActivity2.class, new Intent(app(), BlankActivity2.class).putExtra("value1", 2)).setup();
		assertEquals(0, notifications().size());
	}

	@Test
	public void openImageShowsTheImageZoomsOnPinchAndCloses() {
		Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		OpenImage open = Robolectric.buildActivity(OpenImage.class,
				new Intent(app(), OpenImage.class).putExtra("BitmapImage", image)).setup().get();
		ImageView shown = open.findViewById(R.id.prop);
		// assertSame requires the very Bitmap instance passed as the extra.
		assertSame(image, ((BitmapDrawable) shown.getDrawable()).getBitmap());

		long t = SystemClock.uptimeMillis();
		open.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, 100));
		// The second finger's pointer index, 1, is shifted into the action's index bits, the form
		// Android uses for an extra finger going down.
		open.dispatchTouchEvent(fingers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		for (int i = 1; i <= 5; i++)
			open.dispatchTouchEvent(fingers(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, 100 + 40 * i));
		float[] values = new float[9];
		shown.getImageMatrix().getValues(values);
		assertTrue(values[Matrix.MSCALE_X] > 1.5f);

		click(open.findViewById(R.id.crosss));
		assertTrue(open.isFinishing());
	}

	/** Fingers side by side, span pixels apart, on the middle of the screen. */
	static MotionEvent fingers(long time, int action, int count, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Each finger sits half the span from x 160: span 100 puts them at 110 and 210; with
			// one finger it sits at 160 minus half the span.
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 300;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The arguments after the pointer arrays set meta and button states, unit x and y
		// precision, device, edge flags, source and flags.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
