/*
 * Remote shutter screen: shows received photos in a PhotoSurfaceView and, when the take-photo
 * button is pressed, asks HostService to send a capture message. Other code pushes each Bitmap
 * through refreshSfViewPhoto on the instance held in mActivityInstance. Like the alert screens, it
 * wakes the screen and lifts the keyguard. When stopped, it restores the keyguard, sends a
 * camera-closed message, clears the static instance and finishes.
 */
package com.renlaria.bthost.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.Util;
import com.renlaria.bthost.view.PhotoSurfaceView;

public class ActivityRemoteCamera extends ActivityFrame {
	private PhotoSurfaceView mSfViewPhoto = null;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	public static ActivityRemoteCamera mActivityInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowFlag();
		AppendMainBody(R.layout.layout_remote_camera);
		mActivityInstance = this;
		Button btTakePhoto = (Button) findViewById(R.id.bt_take_photo);
		btTakePhoto.setOnClickListener(takePhotoListener);

		initPhotoSurfaceView();
	}

	// 初始化PhotoSurfaceView面板
	private void initPhotoSurfaceView() {
		// The surface view is built in code and added to the layout's container at full size. It
		// must exist before refreshSfViewPhoto can show anything.
		LinearLayout _MainBody = (LinearLayout) findViewById(R.id.layout_photosurfaceview);
		RelativeLayout.LayoutParams _LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mSfViewPhoto = new PhotoSurfaceView(this);
		_MainBody.addView(mSfViewPhoto, _LayoutParams);
	}

	private void setWindowFlag() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Unlike the alert screens, no home-key flag is added here.
		if (!Util.isScreenOn(this)) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("remoteCamera");
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mKeyguardLock.disableKeyguard();
		}
	}

	private View.OnClickListener takePhotoListener = new View.OnClickListener() {
		public void onClick(View v) {
			HostService service = HostService.getInstance();
			if (null != service)
				service.sendCaptureMessage();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}

		HostService service = HostService.getInstance();
		if (service != null)
			service.sendmsg(HostService.MSG_TYPE_CAMERA_CLOSED + "|close");

		// Cleared in onStop rather than onDestroy, so code reaching the screen through this
		// reference sees null as soon as it is hidden.
		mActivityInstance = null;
		finish();
	}

	public void refreshSfViewPhoto(Bitmap photoBitmap) {
		// Photos that arrive before the surface view exists are dropped.
		if (null != mSfViewPhoto) {
			mSfViewPhoto.setPhotoBitmap(photoBitmap);
		}
	}
}
