/*
 * Drives HostService against a simulated watch through HostTestBase. Each test sets the device
 * brand, the reminder switch and the adapter state, starts the service and connects the watch's
 * socket. It then sends framed, pipe-separated messages and checks the stored rows, notifications,
 * started screens and frames written back. A message begins with its type: 0 SMS, 00 the watch's
 * address, 1 call alerts, 2 battery, 3 another app's notification, 4 find. The frame "8|close" is
 * what the service is asked to send, to see which socket receives it.
 */
package com.renlaria.bthost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.renlaria.bthost.activity.ActivityFindAlert;
import com.renlaria.bthost.activity.ActivityIncomingCallAlert;
import com.renlaria.bthost.business.BusinessApp;
import com.renlaria.bthost.business.BusinessAppData;
import com.renlaria.bthost.business.BusinessSms;
import com.renlaria.bthost.business.BusinessSmsData;
import com.renlaria.bthost.model.ModelApp;
import com.renlaria.bthost.model.ModelSms;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.DataTools;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.UUID;

public class HostServiceTest extends HostTestBase {

	@Test
	public void listensOnlyBehindDeviceCheckAndSwitch() {
		// Enabling the adapter first rules it out, so only the brand and the switch decide.
		adapter.enable();
		// The brand check fails, so there is no listen thread and serverSocket gives null.
		assertNull(serverSocket(startService()));
		stopService();

		beRenlariaWatch();
		DataTools.setReminderSwitchEnable(app, false);
		// The brand passes but the switch is off, so there is still no listening.
		assertNull(serverSocket(startService()));
		stopService();

		DataTools.setReminderSwitchEnable(app, true);
		HostService service = startService();
		assertNotNull(serverSocket(service));
		// Listening runs with a foreground notification.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void turnsBluetoothOnAndStopEndsListening() throws Exception {
		beRenlariaWatch();
		// Robolectric's adapter starts off; starting the service must turn it on.
		assertFalse(adapter.isEnabled());
		HostService service = startService();
		assertTrue(adapter.isEnabled());
		BluetoothServerSocket server = serverSocket(service);

		stopService();
		assertNull(HostService.getInstance());
		try {
			// Accepting on a socket the service has closed throws IOException, which is the pass;
			// the 10 ms timeout stops a still-open socket from hanging the test.
			server.accept(10);
			fail("the server socket is still open");
		} catch (IOException expected) {
		}
	}

	@Test
	public void readsFramesInPiecesAndLongerThanTheBuffer() throws Exception {
		beRenlariaWatch();
		HostService service = startService();
		BluetoothSocket watch = connectWatch(service);

		StringBuilder content = new StringBuilder();
		// Grows until at least 3000 characters, all ASCII, so the body's byte length equals its
		// character count.
		while (content.length() < 3000) {
			content.append("long message ").append(content.length()).append(' ');
		}
		byte[] bytes = frame("0|5551234|Alice|" + content + "|1700000000000");
		OutputStream out = shadowOf(watch).getInputStreamFeeder();
		// Cut inside the head's mark and length too.
		int[] cuts = { 0, 2, 6, 13, 700, 1900, bytes.length };
		for (int i = 1; i < cuts.length; i++) {
			out.write(bytes, cuts[i - 1], cuts[i] - cuts[i - 1]);
			out.flush();
			// Each piece is fully read before the next is written, so the reader must keep a
			// partial frame between reads.
			readerWaits(watch);
		}
		// A second frame checks that reading goes on correctly after the long one ends.
		send(watch, "0|5551234|Alice|short|1700000000000");

		final BusinessSmsData smsData = new BusinessSmsData(app);
		// Rows arrive through the main looper, so waitFor idles it; the later message is expected
		// at index 0.
		waitFor(() -> smsData.GetSmsData("").size() == 2);
		assertEquals("short", smsData.GetSmsData("").get(0).getSmsContent());
		assertEquals(content.toString(), smsData.GetSmsData("").get(1).getSmsContent());
	}

	@Test
	@Config(shadows = ShadowAdapterTurningOn.class)
	public void listensOnceTheAdapterHasTurnedOn() throws Exception {
		ShadowAdapterTurningOn.failures = 1;
		beRenlariaWatch();
		HostService service = startService();
		assertNull(serverSocket(service));

		// A second of main-looper time lets the service try to listen again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BluetoothServerSocket server = serverSocket(service);
		// A frame reaching the new connection shows that the late socket accepted it.
		assertEquals("8|close", sendTo(connectWatch(service), service));

		stopService();
		try {
			server.accept(10);
			fail("the server socket is still open");
		} catch (IOException expected) {
		}
	}

	/** An adapter that is still turning on when the service first listens. */
	@Implements(BluetoothAdapter.class)
	public static class ShadowAdapterTurningOn extends ShadowBluetoothAdapter {
		static int failures;

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			// Post-decrement: with 1, the first call sees 1 and throws, and the second sees 0 and
			// listens. The count then keeps falling, which changes nothing.
			if (failures-- > 0) {
				throw new IOException("Bluetooth is not on yet");
			}
			return super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	@Test
	public void aNewConnectionTakesOverFromTheOldOne() throws Exception {
		beRenlariaWatch();
		HostService service = startService();
		connectWatch(service);

		// Only the second, newer socket is checked for the frame.
		BluetoothSocket second = connectWatch(service);

		assertEquals("8|close", sendTo(second, service));
	}

	/** The frame that the service writes when it sends "8|close", or null when it wrote none. */
	private static String sendTo(BluetoothSocket watch, HostService service) throws IOException {
		service.sendmsg("8|close");
		// available() is checked first so that receive does not wait on a socket the service wrote
		// nothing to.
		return shadowOf(watch).getOutputStreamSink().available() > 0 ? receive(watch) : null;
	}

	@Test
	public void sendmsgFramesTextToTheWatch() throws Exception {
		beRenlariaWatch();
		HostService service = startService();

		assertEquals("8|close", sendTo(connectWatch(service), service));
	}

	@Test
	public void storesAndNotifiesSmsAndAppNotifications() throws Exception {
		fromWatch("0|5551234|Alice|hello|1700000000000");
		// Notification 0 is the SMS one; its text carries the sender's name.
		assertEquals("New message from Alice", notification(0).extras.getString(Notification.EXTRA_TEXT));
		ModelSms sender = new BusinessSms(app).GetModelSmsBySenderNum("5551234");
		assertEquals("Alice", sender.getSenderName());
		assertEquals(1, sender.getUnreadCount());
		assertEquals("hello", new BusinessSmsData(app).GetSmsDataListBySmsID(sender.getSmsID()).get(0).getSmsContent());

		// Type 3 fields: package, app name, ticker, title, text, time.
		fromWatch("3|com.example.chat|Chat|ticker|Bob|see you|1700000000000");
		assertEquals("Bob", notification(2).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("see you", notification(2).extras.getString(Notification.EXTRA_TEXT));
		ModelApp chat = new BusinessApp(app).GetModelAppByPackage("com.example.chat");
		assertEquals("Chat", chat.getAppName());
		assertEquals(1, chat.getUnreadCount());
		assertEquals("see you", new BusinessAppData(app).GetAppDataListByAppID(chat.getAppID()).get(0).getContentText());
	}

	@Test
	public void lowBatteryNotifiesOnceAndListsItsEntry() throws Exception {
		fromWatch("2|15");

		// The level 15 reaches the id 2 notification as a percentage.
		assertEquals("The watch battery is at 15%", notification(2).extras.getString(Notification.EXTRA_TEXT));
		// Two in all, the service's foreground notification and this one, so nothing else was
		// posted.
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		// The warning is also stored as an app row under a fixed package of its own, with one
		// unread.
		ModelApp entry = new BusinessApp(app).GetModelAppByPackage("com.renlaria.low.battery");
		assertEquals(1, entry.getUnreadCount());
	}

	@Test
	public void callAlertShowsCallerAndEndRejectsTheCall() throws Exception {
		// With an empty name field, the alert's content falls back to the number.
		fromWatch("1|showCall||5551234");
		// This takes the first alert's intent, so openStarted below gets the second.
		assertEquals("5551234", shadowOf(app).getNextStartedActivity().getStringExtra("msgContent"));

		fromWatch("1|showCall|Alice|5551234");
		ActivityIncomingCallAlert alert = openStarted(ActivityIncomingCallAlert.class).get();
		assertEquals("Alice is calling", ((TextView) alert.findViewById(R.id.msg_content)).getText().toString());
		assertEquals("Incoming call", ((TextView) alert.findViewById(R.id.msg_title)).getText().toString());
		// A private field read by reflection; the ringtone HostTestBase set up plays on loop.
		MediaPlayer player = ReflectionHelpers.getField(alert, "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		alert.findViewById(R.id.end_incall_button).performClick();
		assertTrue(alert.isFinishing());
		// Ending the call writes a reject frame back to the watch.
		assertEquals("1|reject call", receive(watch));
	}

	@Test
	public void hideCallClosesTheCallAlert() throws Exception {
		fromWatch("1|showCall|Alice|5551234");
		ActivityIncomingCallAlert alert = openStarted(ActivityIncomingCallAlert.class).get();

		fromWatch("1|hideCall");

		// hideCall finishes the alert that showCall opened, with no button pressed.
		assertTrue(alert.isFinishing());
	}

	@Test
	public void findAlertRingsAndClosesOnItsButtonOrAfterAMinute() throws Exception {
		fromWatch("4|find");
		ActivityController<ActivityFindAlert> controller = openStarted(ActivityFindAlert.class);
		ActivityFindAlert alert = controller.get();
		assertEquals(app.getString(R.string.appFindWatchContent),
				((TextView) alert.findViewById(R.id.msg_content)).getText().toString());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(alert, "mMediaPlayer")).isPlaying());
		alert.findViewById(R.id.end_incall_button).performClick();
		assertTrue(alert.isFinishing());
		// Runs the first alert's remaining lifecycle before the next find.
		controller.pause().stop().destroy();

		fromWatch("4|find");
		alert = openStarted(ActivityFindAlert.class).get();
		// Sixty seconds of main-looper time with no button pressed: the alert closes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(alert.isFinishing());
	}

	@Test
	public void findAlertRingsOnTheAlarmStreamOrOnlyVibratesWithoutARingtone() throws Exception {
		// The ringer mode now also affects the alarm stream, and the find alert is expected to
		// play on it.
		Settings.System.putInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED,
				(1 << AudioManager.STREAM_RING) | (1 << AudioManager.STREAM_ALARM));
		fromWatch("4|find");
		ActivityController<ActivityFindAlert> controller = openStarted(ActivityFindAlert.class);
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		controller.pause().stop().destroy();

		// With no ringtone the player stays silent and the vibrator runs instead; the button still
		// closes the alert.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
		fromWatch("4|find");
		ActivityFindAlert alert = openStarted(ActivityFindAlert.class).get();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(alert, "mMediaPlayer")).isPlaying());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		alert.findViewById(R.id.end_incall_button).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void keepsTheWatchAddress() throws Exception {
		// Type 00, not 0: the payload is the watch's Bluetooth address, kept in the service's
		// remoteMAC field.
		fromWatch("00|AA:BB:CC:DD:EE:FF");

		assertEquals("AA:BB:CC:DD:EE:FF", ReflectionHelpers.getField(HostService.getInstance(), "remoteMAC"));
	}
}
