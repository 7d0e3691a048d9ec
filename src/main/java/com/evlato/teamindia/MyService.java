/*
 * Plays the alarm sound in a loop from the moment the service is started until it is destroyed.
 * onStartCommand creates the player through playAlarm only when none exists, and onDestroy stops
 * and releases it. The mMediaPlayer field is the only state the two share.
 */
package com.evlato.teamindia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

/*
 * Parking alarm: started by GCMIntentService (alertStatus 100),
 * rings in a loop until FragmentHome stops it.
 */
public class MyService extends Service {

	private MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println(" PARKING ALARM START");
		// The player is created before the volume check. A start while the alarm volume is zero
		// therefore leaves a silent player, and later starts do not retry until the service is
		// destroyed.
		if (mMediaPlayer == null) {
			playAlarm();
		}
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	private void playAlarm() {
		String alarms = PreferenceManager.getDefaultSharedPreferences(this).getString("keyringtone", null);
		Uri uri;
		if (alarms == null || alarms.equals("")) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		} else {
			uri = Uri.parse(alarms);
		}
		System.out.println("  ALARMS " + uri);

		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, uri);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			System.out.println("OOPS " + e);
		}
	}

	@Override
	public void onDestroy() {
		System.out.println(" PARKING ALARM STOP");
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (Exception e) {
				System.out.println("OOPS " + e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
}
