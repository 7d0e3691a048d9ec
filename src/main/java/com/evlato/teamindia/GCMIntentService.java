/*
 * Handles push messages from the GCM library. onMessage stores each message that carries a device
 * id in the GCMDetails table. If a user name is saved in preferences, it also raises a
 * notification. displayNotification either starts MyService for alert status 100 or plays the
 * chosen ringtone on the alarm stream, and only when the sound preference is on. The message count
 * and lines are static, so they build up across messages for as long as the process lives, and
 * each new notification replaces the last one under the same id.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.VTSUtills;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * numMessages and list_line grow with every notification and are never reset here. intdevice
	 * is set to 1 once the first notification is shown.
	 */
	static int numMessages = 0, intdevice = 0;
	Context context;
	SharedPreferences prefs;
	static ArrayList<String> list_line = new ArrayList<String>();
	String usernamenull;
	private MediaPlayer mMediaPlayer;
	public GCMIntentService() {

		// Passes the sender id to GCMBaseIntentService. The registration calls below are tied to
		// it.
		super(Constants.SENDERID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		// The registrationId is not kept here. Only the success broadcast is sent.
		VTSUtills.GCMSendBroadCast(context, Constants.SERVER_SUCCESS);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i(TAG, "Received message");

		this.context = context;
		prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// A non-null user name is taken to mean someone is signed in, and that is what gates the
		// notification below.
		usernamenull = prefs.getString("userNamePreference", null);

		String displayMessageToUser = intent.getExtras().getString("message");
		String contentTextToUser = intent.getExtras().getString("contentTitle");
		String alertTextToUser = intent.getExtras().getString("alertType");
		String deviceId = intent.getExtras().getString("deviceID");
		String parking_alert = intent.getExtras().getString("alertStatus");

		System.out.println("display messg " + displayMessageToUser);
		System.out.println("contentTextToUser messg " + contentTextToUser);
		System.out.println("alertTextToUser messg " + alertTextToUser);
		System.out.println("alertTextToUser DEVICE ID " + deviceId);
		long when = System.currentTimeMillis();
		Date date = new Date(when);
		// Notification time uses 24-hour HH together with an am/pm marker, as stored in the
		// table's time column.
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm a");
		String currenttime = formatter.format(date);

		PersistenceManager pm = PersistenceManager.getInstance(getApplicationContext());
		SQLiteDatabase database = pm.getWriteHandle();

		// Messages without a deviceID extra are neither stored nor shown.
		if (deviceId != null) {

			ContentValues cv = new ContentValues();
			cv.put(Constants.Clm_msgtouser, displayMessageToUser);
			cv.put(Constants.Clm_contentToUser, contentTextToUser);
			cv.put(Constants.Clm_alertToUser, alertTextToUser);
			cv.put(Constants.Clm_currenttime, currenttime);
			cv.put(Constants.Clm_deviceId, deviceId);
			pm.insertValues(database, Constants.GCMDetails_Table, null, cv);

			System.out.println("USERNAME "+usernamenull);
			if (usernamenull != null) {

				// alertType and alertStatus are passed on as numbers, so both extras must hold
				// integer text when a user name is set.
				displayNotification(displayMessageToUser, contentTextToUser, Integer.parseInt(alertTextToUser), parking_alert);

			}

		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

		Log.i(TAG, "Received deleted messages notification");

	}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);

	}

	private void alarm() {

		// Uses the ringtone chosen under "keyringtone", or the system's default notification sound
		// if none is set.
		String alarms = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("keyringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		System.out.println("  ALARMS " + alarms);

		Uri uri = Uri.parse(alarms);

		playSound(this, uri);

	}

	private void playSound(Context context, Uri alert) {
		mMediaPlayer = new MediaPlayer();

		try {

			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The sound plays only when the alarm stream volume is above zero. Otherwise the
			// player is released at once without playing.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is released when playback ends, or at once on failure, so
						// each alarm call frees its own MediaPlayer.
						mp.release();
					}
				});
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (Exception e){
			System.out.println("OOPS " + e);
			mMediaPlayer.release();
		}
	}

	
	@SuppressLint("NewApi")
	protected void displayNotification(String message, String tickerText, int alertType, String parkingalert) {
		
		Boolean tf = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefnotisound", true);
		// With "prefnotisound" on (the default), alert status 100 starts MyService instead of the
		// ringtone. The notification below is posted either way.
		if (tf) {
			System.out.println(" PARKING ALERT "+parkingalert);
			if(Integer.parseInt(parkingalert) == 100){
				Intent i = new Intent(this, MyService.class);
				startService(i);
			} else{
			alarm();}
	}
		intdevice = 1;
		numMessages++;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		// Example: on the third message the title reads "3 New alerts", and the inbox lists all
		// three stored lines.
		if (numMessages == 1) {
			mBuilder.setContentTitle(numMessages + " New alert");
		} else
			mBuilder.setContentTitle(numMessages + " New alerts");
		mBuilder.setContentText(message);
		mBuilder.setTicker(tickerText);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setNumber(numMessages);
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		
		list_line.add(message);
		inboxStyle.setBigContentTitle(numMessages + " New alerts");
		
		for (int i = 0; i < list_line.size(); i++) {
			
			inboxStyle.addLine(list_line.get(i));
		}
		
		mBuilder.setStyle(inboxStyle);
		Intent resultIntent = new Intent(this, Fragmentum.class);
		resultIntent.putExtra("intdevice", intdevice);
		resultIntent.putExtra("msgtouser", message);
		resultIntent.putExtra("alerttype", parkingalert);
		resultIntent.putExtra("title", tickerText);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(Fragmentum.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
		// with those of the newest message.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each alert update the same notification instead of adding another.
		mNotificationManager.notify(1, mBuilder.build());
		
	}
}
