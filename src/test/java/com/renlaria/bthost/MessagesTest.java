/*
 * Tests of the message store and its screens. SmsControl and AppControl write a sender or app row
 * plus one message row for each incoming item, and they post a notification. BusinessSms,
 * BusinessSmsData, BusinessApp and BusinessAppData read those rows back. The list screens and
 * detail screens show the same rows, open details and delete on a long press and a confirmed
 * dialog. Each test counts rows from nothing, as emptyListsShowTheirReminder relies on an empty
 * store.
 */
package com.renlaria.bthost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.bthost.activity.ActivityApp;
import com.renlaria.bthost.activity.ActivityAppData;
import com.renlaria.bthost.activity.ActivitySms;
import com.renlaria.bthost.activity.ActivitySmsData;
import com.renlaria.bthost.business.BusinessApp;
import com.renlaria.bthost.business.BusinessAppData;
import com.renlaria.bthost.business.BusinessSms;
import com.renlaria.bthost.business.BusinessSmsData;
import com.renlaria.bthost.controls.AppControl;
import com.renlaria.bthost.controls.SmsControl;
import com.renlaria.bthost.model.ModelApp;
import com.renlaria.bthost.model.ModelSms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesTest extends HostTestBase {
	/**
	 * Dates are stored and shown as the given text. The detail tests pass two different times to
	 * check that the newest message comes first.
	 */
	private static final String DATE = "2024-01-02 03:04:05";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each call builds a fresh row from the adapter's current data. After a change, call this
	 * again rather than reusing an earlier row.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Calls the listener directly, with the position also passed as the id.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/**
	 * Confirms the latest dialog, then idles the main looper so that work the click posted runs
	 * before the asserts. That work includes reloading the list and dismissing the dialog.
	 */
	private static void answerYes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsSenderCountsUpAndTakesTheNewName() {
		SmsControl control = new SmsControl(app);
		// With an empty name, the notification names the number.
		control.addNewSmsToDatabase("5551234", "", "one", DATE);
		assertEquals("New message from 5551234", notification(0).extras.getString(Notification.EXTRA_TEXT));

		// The same number reuses its sender row. The unread count goes from 1 to 2, and the
		// non-empty name "Alice" replaces the empty one. Notification 0 now names Alice, so it is
		// updated rather than joined by a second notification.
		control.addNewSmsToDatabase("5551234", "Alice", "two", DATE);

		ModelSms sender = new BusinessSms(app).GetModelSmsBySenderNum("5551234");
		assertEquals("Alice", sender.getSenderName());
		assertEquals(2, sender.getUnreadCount());
		// Both messages sit under the one sender id.
		assertEquals(2, new BusinessSmsData(app).GetSmsDataCountBySmsID(sender.getSmsID()));
		assertEquals("New message from Alice", notification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void appCountsUpAndLowBatteryPostsNoSecondNotification() {
		AppControl control = new AppControl(app);
		control.addNewAppToDatabase("com.example.chat", "Chat", "ticker", "Bob", "hi", DATE);
		// The same package reuses its app row. The name becomes "Chat 2", and notification 2 shows
		// the latest message text, "again".
		control.addNewAppToDatabase("com.example.chat", "Chat 2", "ticker", "Bob", "again", DATE);

		ModelApp chat = new BusinessApp(app).GetModelAppByPackage("com.example.chat");
		assertEquals("Chat 2", chat.getAppName());
		assertEquals(2, chat.getUnreadCount());
		assertEquals(2, new BusinessAppData(app).GetAppDataCountByAppID(chat.getAppID()));
		assertEquals("again", notification(2).extras.getString(Notification.EXTRA_TEXT));

		// The low-battery entry is stored with its own row and a count of 1. Notification 2 still
		// shows "again", so this entry posts nothing that replaces it.
		control.addNewAppToDatabase(AppControl.LOW_BATTERY_PACKAGE_NAME, "Low", "Low", "Low", "15", DATE);

		assertEquals("again", notification(2).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, new BusinessApp(app).GetModelAppByPackage(AppControl.LOW_BATTERY_PACKAGE_NAME).getUnreadCount());
	}

	@Test
	public void sendersListShowsBadgesOpensAndDeletes() {
		SmsControl control = new SmsControl(app);
		control.addNewSmsToDatabase("5550001", "", "hi", DATE);
		// Alice, written last, is expected first in the list, with a badge of 2. The unnamed
		// sender shows its number as its name.
		control.addNewSmsToDatabase("5550002", "Alice", "one", DATE);
		control.addNewSmsToDatabase("5550002", "Alice", "two", DATE);
		ActivitySms screen = Robolectric.buildActivity(ActivitySms.class).setup().get();
		ListView list = screen.findViewById(R.id.lvSmsList);

		assertEquals("Alice", text(row(list, 0), R.id.tvSenderName));
		assertEquals("2", text(row(list, 0), R.id.tvSmsCount));
		assertEquals("5550001", text(row(list, 1), R.id.tvSenderName));
		assertEquals(View.GONE, screen.findViewById(R.id.tvEmptyRemind).getVisibility());

		// Opening a sender passes its id as the "smsId" extra and zeroes its unread count. The
		// default of -1 makes a missing extra fail the assert.
		list.performItemClick(row(list, 0), 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitySmsData.class.getName(), details.getComponent().getClassName());
		ModelSms alice = new BusinessSms(app).GetModelSmsBySenderNum("5550002");
		assertEquals(alice.getSmsID().longValue(), details.getLongExtra("smsId", -1));
		assertEquals(0, alice.getUnreadCount());

		// The dialog names the sender's number. Deleting 5550001 removes its one message, so the
		// stored messages drop from 3 to 2.
		longPress(list, 1);
		assertEquals("Delete 5550001 and all its messages?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerYes();
		assertNull(new BusinessSms(app).GetModelSmsBySenderNum("5550001"));
		assertEquals(2, new BusinessSmsData(app).GetSmsData("").size());

		// After that delete Alice is at position 0. Deleting her removes both remaining messages,
		// and the screen reloads, so the empty reminder appears.
		longPress(list, 0);
		answerYes();
		assertEquals(0, new BusinessSmsData(app).GetSmsData("").size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmptyRemind).getVisibility());
	}

	@Test
	public void appsListShowsIconsBadgesOpensAndDeletes() {
		AppControl control = new AppControl(app);
		// An empty app name makes the row show the package name and the default app icon.
		control.addNewAppToDatabase("com.example.chat", "", "ticker", "Bob", "hi", DATE);
		// The low-battery package has its own icon and, written last, is expected first.
		control.addNewAppToDatabase(AppControl.LOW_BATTERY_PACKAGE_NAME, "Low battery", "t", "t", "15", DATE);
		ActivityApp screen = Robolectric.buildActivity(ActivityApp.class).setup().get();
		ListView list = screen.findViewById(R.id.lvAppList);

		assertEquals("Low battery", text(row(list, 0), R.id.tvAppName));
		assertEquals(R.drawable.com_renlaria_low_battery, iconOf(row(list, 0)));
		assertEquals("com.example.chat", text(row(list, 1), R.id.tvAppName));
		assertEquals(R.drawable.sym_def_app_icon, iconOf(row(list, 1)));
		assertEquals("1", text(row(list, 1), R.id.tvAppCount));

		// Opening passes the "appId" extra and zeroes the count. A freshly built row then hides
		// the badge.
		list.performItemClick(row(list, 1), 1, 1);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityAppData.class.getName(), details.getComponent().getClassName());
		ModelApp chat = new BusinessApp(app).GetModelAppByPackage("com.example.chat");
		assertEquals(chat.getAppID().longValue(), details.getLongExtra("appId", -1));
		assertEquals(0, chat.getUnreadCount());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvAppCount).getVisibility());

		// Deleting the chat app leaves only the low-battery message.
		longPress(list, 1);
		answerYes();
		assertNull(new BusinessApp(app).GetModelAppByPackage("com.example.chat"));
		assertEquals(1, new BusinessAppData(app).GetAppData("").size());
	}

	/**
	 * getCreatedFromResId gives the resource the drawable was loaded from, so icons are compared
	 * by resource id rather than by pixels.
	 */
	private static int iconOf(View row) {
		Drawable drawable = ((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable();
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void emptyListsShowTheirReminder() {
		// Every screen is built with no stored data. The detail screens are also built without an
		// id extra, and each must still show its empty reminder.
		int[] empty = {
				Robolectric.buildActivity(ActivitySms.class).setup().get().findViewById(R.id.tvEmptyRemind).getVisibility(),
				Robolectric.buildActivity(ActivityApp.class).setup().get().findViewById(R.id.tvEmptyRemind).getVisibility(),
				Robolectric.buildActivity(ActivitySmsData.class).setup().get().findViewById(R.id.tvEmptyRemind).getVisibility(),
				Robolectric.buildActivity(ActivityAppData.class).setup().get().findViewById(R.id.tvEmptyRemind).getVisibility() };
		for (int visibility : empty) {
			assertEquals(View.VISIBLE, visibility);
		}
	}

	@Test
	public void smsDetailsShowDateAndTextAndDeleteOne() {
		SmsControl control = new SmsControl(app);
		// The later time, 03:05:00, is expected at row 0, so details list the newest message
		// first.
		control.addNewSmsToDatabase("5550002", "Alice", "one", "2024-01-02 03:04:05");
		control.addNewSmsToDatabase("5550002", "Alice", "two", "2024-01-02 03:05:00");
		long smsId = new BusinessSms(app).GetModelSmsBySenderNum("5550002").getSmsID();
		// The extra key must match the one the sender list sends; see
		// sendersListShowsBadgesOpensAndDeletes.
		ActivitySmsData screen = Robolectric.buildActivity(ActivitySmsData.class,
				new Intent(app, ActivitySmsData.class).putExtra("smsId", smsId)).setup().get();
		ListView list = screen.findViewById(R.id.sms_data_list);

		assertEquals("2024-01-02 03:05:00", text(row(list, 0), R.id.sms_data_date));
		assertEquals("two", text(row(list, 0), R.id.sms_data_content));

		longPress(list, 0);
		// Deleting a single message shows a fixed string, unlike deleting a sender, whose dialog
		// names the number.
		assertEquals(app.getString(R.string.DialogMessageSmsDeleteItem),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerYes();

		// The list reference taken before the delete now holds 1 row, so the screen refreshes its
		// adapter in place.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("one", text(row(list, 0), R.id.sms_data_content));
	}

	@Test
	public void appDetailsShowDateTitleTextAndDeleteOne() {
		AppControl control = new AppControl(app);
		control.addNewAppToDatabase("com.example.chat", "Chat", "t", "Bob", "hi", "2024-01-02 03:04:05");
		control.addNewAppToDatabase("com.example.chat", "Chat", "t", "Carol", "yo", "2024-01-02 03:05:00");
		long appId = new BusinessApp(app).GetModelAppByPackage("com.example.chat").getAppID();
		ActivityAppData screen = Robolectric.buildActivity(ActivityAppData.class,
				new Intent(app, ActivityAppData.class).putExtra("appId", appId)).setup().get();
		ListView list = screen.findViewById(R.id.app_data_list);

		assertEquals("2024-01-02 03:05:00", text(row(list, 0), R.id.app_data_date));
		assertEquals("Carol", text(row(list, 0), R.id.app_content_title));
		assertEquals("yo", text(row(list, 0), R.id.app_content_text));

		longPress(list, 0);
		answerYes();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", text(row(list, 0), R.id.app_content_title));
		// With one row left, the empty reminder stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.tvEmptyRemind).getVisibility());
	}
}
