/*
 * Shared set-up for the service tests. Before each test the phone gets a ringtone and a
 * notification sound the media player can prepare; after it, the service is destroyed and static
 * instances are reset. Helpers start the service through a ServiceController and reach its listen
 * and read threads by reflection. They play the watch by writing frames into the phone socket's
 * input, read frames the phone wrote, and drive the main looper until the read thread's work
 * shows.
 */
package com.renlaria.bthost;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.renlaria.bthost.activity.ActivityFindAlert;
import com.renlaria.bthost.activity.ActivityIncomingCallAlert;
import com.renlaria.bthost.activity.ActivityRemoteCamera;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.DataTypeConvert;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host around the app: a phone that is a Renlaria watch's partner, and the watch at the other
 * end of the Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
	protected Application app;
	protected BluetoothAdapter adapter;
	private ServiceController<HostService> serviceController;

	@Before
	public void setUpPhone() {
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// A phone has a ringtone and a notification sound; Robolectric's device has none.
		giveSound(Settings.System.RINGTONE, "content://media/internal/audio/media/1");
		giveSound(Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/2");
	}

	private void giveSound(String setting, String uri) {
		Settings.System.putString(app.getContentResolver(), setting, uri);
		// Registers the URI with ShadowMediaPlayer as 600000 ms long, ten minutes, with no
		// preparation delay, so a player given it can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void tearDownPhone() {
		if (serviceController != null) {
			// A test that never stopped the service still gets its onDestroy here.
			serviceController.destroy();
		}
		// Process state that outlives a test: the screens clear it when they close.
		ReflectionHelpers.setStaticField(HostService.class, "mHostServiceInstance", null);
		ReflectionHelpers.setStaticField(ActivityRemoteCamera.class, "mActivityInstance", null);
		ReflectionHelpers.setStaticField(ActivityIncomingCallAlert.class, "mActivityInstance", null);
		ReflectionHelpers.setStaticField(ActivityFindAlert.class, "mActivityInstance", null);
	}

	protected static void beRenlariaWatch() {
		ShadowSystemProperties.override("ro.product.brand", "Renlaria");
	}

	/** Starts HostService as Android does from its intent. */
	protected HostService startService(Intent intent) {
		// create, then one start command with flags 0 and start id 1, as the system would deliver
		// it.
		serviceController = Robolectric.buildService(HostService.class, intent).create().startCommand(0, 1);
		return serviceController.get();
	}

	protected HostService startService() {
		return startService(new Intent(app, HostService.class));
	}

	protected void stopService() {
		serviceController.destroy();
		// Cleared so tearDownPhone does not destroy the service twice.
		serviceController = null;
	}

	protected static BluetoothServerSocket serverSocket(HostService service) {
		Object listenThread = ReflectionHelpers.getField(service, "mListenThread");
		// Both are private fields; no listen thread means no socket.
		return listenThread == null ? null : ReflectionHelpers.getField(listenThread, "mServerSocket");
	}

	/** The watch connects; the returned socket is the phone's end. */
	protected BluetoothSocket connectWatch(final HostService service) {
		// Kept so the new read thread can be told apart from one left by an earlier connection.
		final Object previousReader = ReflectionHelpers.getField(service, "mReadThread");
		BluetoothSocket socket = shadowOf(serverSocket(service))
				.deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
		waitFor(() -> {
			Object reader = ReflectionHelpers.getField(service, "mReadThread");
			return reader != null && reader != previousReader;
		});
		return socket;
	}

	protected static byte[] frame(String text) {
		byte[] body = text.getBytes(UTF_8);
		// Example: "2|15" gives the 4 mark bytes, then {0, 0, 0, 4}, then the 4 body bytes, 12
		// bytes in all.
		return DataTypeConvert.addByteArray("#HD#".getBytes(UTF_8), DataTypeConvert.intToByte(body.length), body);
	}

	/** The watch sends one frame. */
	protected static void send(BluetoothSocket socket, String text) throws IOException {
		// The feeder writes into the stream that the phone's socket reads.
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		out.write(frame(text));
		out.flush();
	}

	/**
	 * Null at the start of every test, since JUnit makes a new instance per test; fromWatch
	 * connects it once.
	 */
	protected BluetoothSocket watch;

	/** The watch, connected on first use, sends one frame; the app handles it on the main thread. */
	protected void fromWatch(String text) throws Exception {
		if (watch == null) {
			// The brand check must pass, or the service never listens and connectWatch has no
			// socket.
			beRenlariaWatch();
			watch = connectWatch(startService());
		}
		send(watch, text);
		readerWaits(watch);
		// The reader hands its messages to the main looper; idle runs them so their effects show
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the phone's end holds no more bytes and the read thread waits for the next ones. */
	protected static void readerWaits(BluetoothSocket socket) throws IOException {
		// Needs the running service, since the thread comes from its static instance.
		final Thread reader = ReflectionHelpers.getField(HostService.getInstance(), "mReadThread");
		final InputStream in = socket.getInputStream();
		// TIMED_WAITING is taken as the reader blocked on the empty stream. Both parts are needed,
		// since the bytes may be gone but not yet handled.
		waitFor(() -> available(in) == 0 && reader.getState() == Thread.State.TIMED_WAITING);
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			// BooleanSupplier cannot throw checked exceptions, so the IOException becomes an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/** The next frame the phone wrote to the watch. */
	protected static String receive(BluetoothSocket socket) throws IOException {
		// readFully waits for the whole frame; sendTo calls this only when bytes are there.
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		byte[] head = new byte[4];
		in.readFully(head);
		assertEquals("#HD#", new String(head, UTF_8));
		byte[] length = new byte[4];
		in.readFully(length);
		// The length is high byte first, as DataTypeConvert writes it.
		byte[] body = new byte[DataTypeConvert.bytesToInt(length)];
		in.readFully(body);
		return new String(body, UTF_8);
	}

	/** Runs the main looper, where the read thread hands its messages, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 5 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Idles before each check, since the read thread's messages take effect only when the
			// main looper runs.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The app's own notification: id 0 for SMS, 2 for the other apps; the service's foreground one has id 1. */
	protected Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The next screen the app started, started as Android does. */
	protected <T extends Activity> ActivityController<T> openStarted(Class<T> activityClass) {
		// Takes a started intent off the application's record, so each started screen is consumed
		// once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume and makes the screen visible.
		return Robolectric.buildActivity(activityClass, intent).setup();
	}
}
