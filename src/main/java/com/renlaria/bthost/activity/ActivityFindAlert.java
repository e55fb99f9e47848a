/*
 * Full-screen alert that can appear over the lock screen. It wakes the screen if it is off, lifts
 * the keyguard, loops the default ringtone on the alarm stream and vibrates once for one second.
 * It ends when the end button is pressed or after 60 seconds via a delayed runnable. It also ends
 * as soon as it stops being visible: onStop releases the sound, vibration, keyguard lock and
 * pending timeout, then finishes. mActivityInstance exposes the live instance to other code and is
 * cleared in onDestroy.
 */
package com.renlaria.bthost.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.utility.Util;

import java.io.IOException;

public class ActivityFindAlert extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so non-null means an instance exists that has not
	 * yet been destroyed.
	 */
	public static ActivityFindAlert mActivityInstance = null;
	private final int VIBRATE_LENGTH = 1000;
	private final Handler mHandler = new Handler();
	private MediaPlayer mMediaPlayer = null;
	private Vibrator mVibrator;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	/**
	 * Added together with the wake flags only when the screen was off; onStop clears it again.
	 */
	private final static int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowFlag();
		mActivityInstance = this;
		setContentView(R.layout.layout_incoming_call);
		TextView tv = (TextView) findViewById(R.id.msg_content);
		tv.setText(R.string.appFindWatchContent);
		ImageButton endCallButton = (ImageButton) findViewById(R.id.end_incall_button);
		endCallButton.setOnClickListener(this);

		mHandler.postDelayed(stopRunnable, 60 * 1000);
		playAlarmSound();
		startVibrate();
	}

	private void setWindowFlag() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (!Util.isScreenOn(this)) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
					| FLAG_HOMEKEY_DISPATCHED);
		}

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is disabled only when it is currently locked, but onStop calls
		// reenableKeyguard on this lock in every case.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("incomingcall");
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mKeyguardLock.disableKeyguard();
		}
	}

	private void playAlarmSound() {
		// This guard stops a second call from creating another player while one is held.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				Uri url = RingtoneManager.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_RINGTONE);
				// Without a default ringtone the alert stays up with vibration only.
				if (url == null) {
					return;
				}
				mMediaPlayer.setDataSource(this, url);
				mMediaPlayer.setLooping(true);
				// prepare blocks until the ringtone is loaded. Any failure below is only logged,
				// and the alert carries on with vibration alone.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopAlarmSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void startVibrate() {
		mVibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
		// vibrate(long) gives a single pulse of VIBRATE_LENGTH ms, not a repeating pattern.
		if (mVibrator != null)
			mVibrator.vibrate(VIBRATE_LENGTH);
	}

	private void stopVibrate() {
		if (mVibrator != null)
			mVibrator.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.end_incall_button)
		{
			finish();
		}
	}

	Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivityInstance = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopVibrate();
		stopAlarmSound();

		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		// Removes the 60-second timeout so it cannot fire after the activity has stopped.
		mHandler.removeCallbacks(stopRunnable);
		getWindow().clearFlags(FLAG_HOMEKEY_DISPATCHED);
		// Because it finishes in onStop, the alert does not survive being covered or the screen
		// going off; it has to be raised again to reappear.
		finish();
	}
}
