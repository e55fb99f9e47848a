/*
 * Runs the app once and reports what happens. Texts and the picture come from the window's decor
 * view right after launch. Any request for a result is granted before the toast, dialog, started
 * screen, started service and finishing state are read, so those show what the app does once
 * allowed.
 */
package com.renlaria.bthost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the start, not a test: Robolectric plays Android, launches the app from its
 * manifest's launcher entry as a launcher does, and answers the Bluetooth request as a user who
 * allows it. It prints what the app shows and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage picks the activity the manifest marks as launcher; its
		// component names the class to build.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume and makes the activity visible.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs work the activity posted during setup, so the printed texts and the picture show
		// the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.getSimpleName() + " shows: " + texts(activity.getWindow().getDecorView()));
		File png = new File("target/start-screen.png");
		save(activity.getWindow().getDecorView(), png);
		System.out.println("== screen saved as " + png.getPath());

		// Only a startActivityForResult call shows here. Any such request is treated as the
		// Bluetooth request: the adapter is enabled before RESULT_OK is delivered.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request != null) {
			System.out.println("== it asks: " + request.intent.getAction() + "; the user allows it");
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
			// Lets the activity finish what it does after the result before the checks below.
			shadowOf(Looper.getMainLooper()).idle();
		}

		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + shadowOf(dialog).getMessage());
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Implicit intents have no component and are skipped.
		if (started != null && started.getComponent() != null) {
			System.out.println("== screen started: " + started.getComponent());
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			System.out.println("== service started: " + service.getComponent());
		}
		System.out.println("== " + launcher.getSimpleName() + (activity.isFinishing() ? " closed" : " stays open"));
	}

	private static String texts(View view) {
		// An invisible view hides its whole subtree, so nothing beneath it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and other TextView subclasses count too; an empty text prints nothing, and a
		// TextView's children are not visited.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() > 0 ? "[" + text + "] " : "";
		}
		StringBuilder builder = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				builder.append(texts(group.getChildAt(i)));
			}
		}
		return builder.toString();
	}

	private static void save(View view, File file) throws Exception {
		// GraphicsMode NATIVE makes draw produce real pixels. A view with zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
