/*
 * Tests of the remote camera screen, driven by pipe-separated messages from the watch. "5|open"
 * brings the screen up and "6|preview|…" carries an image. "7|capture|…" returns a photo result,
 * and "8|closed" closes the screen. The phone sends "7|capture" when its button is pressed and
 * "8|close" when the screen is left.
 */
package com.renlaria.bthost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.renlaria.bthost.activity.ActivityRemoteCamera;
import com.renlaria.bthost.view.PhotoSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

public class RemoteCameraTest extends HostTestBase {

	/**
	 * Opens the screen the way the watch does, with an open message, rather than building it
	 * directly.
	 */
	private ActivityController<ActivityRemoteCamera> openCamera() throws Exception {
		fromWatch("5|open");
		return openStarted(ActivityRemoteCamera.class);
	}

	private static Bitmap shownPhoto(ActivityRemoteCamera camera) {
		LinearLayout holder = camera.findViewById(R.id.layout_photosurfaceview);
		// Reads the private field mPhotoBitmap of the first child by reflection, so renaming that
		// field breaks these tests.
		return ReflectionHelpers.getField((PhotoSurfaceView) holder.getChildAt(0), "mPhotoBitmap");
	}

	@Test
	public void openShowsTheScreenOnce() throws Exception {
		ActivityRemoteCamera camera = openCamera().get();
		// Before any preview, the default picture is shown.
		assertEquals(R.drawable.take_photo_default, shadowOf(shownPhoto(camera)).getCreatedFromResId());

		// A second open while the screen is up starts no further activity.
		fromWatch("5|open");

		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void previewShowsTheWatchImage() throws Exception {
		ActivityRemoteCamera camera = openCamera().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The preview payload is a 7x5 PNG, compressed in zlib form by DeflaterOutputStream and
		// then Base64-encoded. The try block closes the stream so that the compressed data is
		// finished before its bytes are read.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
			out.write(png.toByteArray());
		}

		fromWatch("6|preview|" + Base64.getEncoder().encodeToString(deflated.toByteArray()));

		Bitmap photo = shownPhoto(camera);
		// The decoded 7x5 size shows that the preview replaced the default picture.
		assertEquals(7, photo.getWidth());
		assertEquals(5, photo.getHeight());
	}

	@Test
	public void takePhotoAsksTheWatchOnlyWhileTheCameraIsOpen() throws Exception {
		// While the camera is closed, pressing the button only shows the disconnect toast. Once
		// "5|open" arrives, the press sends "7|capture" to the watch.
		fromWatch("8|closed");
		ActivityRemoteCamera camera = Robolectric.buildActivity(ActivityRemoteCamera.class).setup().get();
		camera.findViewById(R.id.bt_take_photo).performClick();
		assertEquals(app.getString(R.string.remotecameradisconnect), ShadowToast.getTextOfLatestToast());

		fromWatch("5|open");
		camera.findViewById(R.id.bt_take_photo).performClick();

		assertEquals("7|capture", receive(watch));
	}

	@Test
	public void captureResultsShowAsToasts() throws Exception {
		// The status word picks the prefix: "success" gives "Photo taken: " and "failure" gives
		// "Photo failed: ", each followed by the watch's detail. No screen needs to be open.
		fromWatch("7|capture|success|saved to the watch");
		assertEquals("Photo taken: saved to the watch", ShadowToast.getTextOfLatestToast());

		fromWatch("7|capture|failure|no card");
		assertEquals("Photo failed: no card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedClosesTheScreenAndLeavingTellsTheWatch() throws Exception {
		ActivityController<ActivityRemoteCamera> controller = openCamera();

		fromWatch("8|closed");
		assertTrue(controller.get().isFinishing());

		// Leaving the screen through pause and stop is what sends "8|close" back to the watch.
		controller.pause().stop();
		assertEquals("8|close", receive(watch));
	}
}
