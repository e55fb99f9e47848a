/*
 * Full-screen alert built from the intent's "msgType" and "msgContent" extras, shown over the lock
 * screen like ActivityFindAlert. Type "1" is treated as a call: it uses the call title, formats
 * the content into the call text and loops the default ringtone. Any other type plays the default
 * notification sound once. onCreate must call setview before playAlarmSound, because the sound
 * choice reads mMsgType and setview fills it. Pressing end on a call sends "1|reject call" back
 * through HostService; otherwise the alert closes after 60 seconds or in onStop.
 */
package com.renlaria.bthost.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.Util;

import java.io.IOException;

public class ActivityIncomingCallAlert extends Activity implements
		View.OnClickListener {
	public static ActivityIncomingCallAlert mActivityInstance = null;
	private final String MSG_TYPE_CALL = "1";
	private final int VIBRATE_LENGTH = 1000;
	private final Handler mHandler = new Handler();

	/**
	 * Static, so the value outlives the instance. setview reassigns it each time; playAlarmSound
	 * and onFeedback read it.
	 */
	private static String mMsgType;
	private MediaPlayer mMediaPlayer = null;
	private Vibrator mVibrator;
	private KeyguardManager mKeyguardManager;
	private TextView mMsgTitle;
	private TextView mMsgContent;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	private final static int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowFlag();
		setContentView(R.layout.layout_incoming_call);
		mActivityInstance = this;

		mMsgTitle = (TextView) findViewById(R.id.msg_title);
		mMsgContent = (TextView) findViewById(R.id.msg_content);

		ImageButton endCallButton = (ImageButton) findViewById(R.id.end_incall_button);
		endCallButton.setOnClickListener(this);

		mHandler.postDelayed(stopRunnable, 60 * 1000);
		setview();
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
		mKeyguardLock = mKeyguardManager.newKeyguardLock("incomingcall");
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mKeyguardLock.disableKeyguard();
		}
	}

	private void playAlarmSound() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				Uri url;
				// Calling equalsIgnoreCase on the constant tolerates a null mMsgType, which falls
				// through to the notification branch.
				if (MSG_TYPE_CALL.equalsIgnoreCase(mMsgType)) {
					url = RingtoneManager.getActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_RINGTONE);
					if (url == null) {
						return;
					}
					mMediaPlayer.setDataSource(this, url);
					mMediaPlayer.setLooping(true);
				} else {
					url = RingtoneManager.getActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_NOTIFICATION);
					if (url == null) {
						return;
					}
					mMediaPlayer.setDataSource(this, url);
					// Notification sounds play once, while the call branch above loops until
					// stopAlarmSound.
					mMediaPlayer.setLooping(false);
				}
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
		if (mVibrator != null)
			mVibrator.vibrate(VIBRATE_LENGTH);
	}

	private void stopVibrate() {
		if (mVibrator != null)
			mVibrator.cancel();
	}

	private void setview() {
		Intent intent = getIntent();
		if (intent != null) {
			mMsgType = intent.getStringExtra("msgType");
			String _msgContent = intent.getStringExtra("msgContent");
			// An empty title leaves the layout's own title text in place.
			String notifyTitle = "";
			if (MSG_TYPE_CALL.equalsIgnoreCase(mMsgType)) {
				notifyTitle = getResources().getString(
						R.string.call_notify_title);
				// For a call, content such as 12345 is formatted into call_notify_content; empty
				// content is left as it is and then not shown.
				if (!TextUtils.isEmpty(_msgContent))
					_msgContent = getResources().getString(
							R.string.call_notify_content, _msgContent);
			}
			// Content is set only when non-empty, so the layout's default text stays otherwise.
			if (!TextUtils.isEmpty(_msgContent))
				mMsgContent.setText(_msgContent);
			if (!notifyTitle.isEmpty())
				mMsgTitle.setText(notifyTitle);
		}
	}

	private void onFeedback() {
		if (MSG_TYPE_CALL.equalsIgnoreCase(mMsgType)) {
			HostService service = HostService.getInstance();
			// The reply uses the "type|payload" form, here "1|reject call". Nothing is sent if no
			// HostService instance is available.
			if (service != null)
				service.sendmsg(MSG_TYPE_CALL + "|reject call");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.end_incall_button) {
			onFeedback();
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
		// Clears the static reference before the superclass teardown, the reverse of
		// ActivityFindAlert's order.
		mActivityInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopVibrate();
		stopAlarmSound();

		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		mHandler.removeCallbacks(stopRunnable);
		getWindow().clearFlags(FLAG_HOMEKEY_DISPATCHED);
		finish();
	}
}
