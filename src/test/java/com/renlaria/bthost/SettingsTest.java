/*
 * Tests of the settings screen. The reminder switch goes through the same steps as the home
 * screen: a Bluetooth request, then the paired-watch check. Only after both does it start
 * HostService and store "on" through DataTools. Turning it off stops the service and stores "off".
 * The help row opens ActivityHelp. The update row checks for updates through UmengUpdateAgent,
 * whose answer arrives later on the main thread.
 */
package com.renlaria.bthost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renlaria.bthost.activity.ActivityHelp;
import com.renlaria.bthost.activity.ActivitySettings;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.DataTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SettingsTest extends HostTestBase {

	private ActivitySettings open() {
		return Robolectric.buildActivity(ActivitySettings.class).setup().get();
	}

	private static void tapSwitch(Activity settings) {
		settings.findViewById(R.id.item_reminder_switch).performClick();
	}

	@Test
	public void switchOnAsksForBluetoothAndDecliningPutsItBack() {
		// The stored flag is set to off before opening, so the screen starts with the switch off
		// and a tap means "turn on".
		DataTools.setReminderSwitchEnable(app, false);
		ActivitySettings settings = open();

		tapSwitch(settings);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Declining puts the switch's background back to split_off. The flag stays off and no
		// service starts.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

		assertEquals(R.drawable.split_off,
				shadowOf(settings.findViewById(R.id.item_reminder_switch).getBackground()).getCreatedFromResId());
		assertFalse(DataTools.getReminderSwitchEnable(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void switchOnOnOtherPhonesShowsTheBindingReminderAndCloses() {
		DataTools.setReminderSwitchEnable(app, false);
		// Bluetooth is on but no watch is paired, so the tap shows the binding reminder, closes
		// the screen and leaves the flag off.
		adapter.enable();
		ActivitySettings settings = open();

		tapSwitch(settings);

		assertEquals(app.getString(R.string.BindingWatchRemind), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(DataTools.getReminderSwitchEnable(app));
	}

	@Test
	public void switchOnStartsTheServiceAndStoresOn() {
		beRenlariaWatch();
		DataTools.setReminderSwitchEnable(app, false);
		ActivitySettings settings = open();
		tapSwitch(settings);
		// As on the home screen, the adapter is turned on between the request and the answer.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		adapter.enable();
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HostService.class.getName(), service.getComponent().getClassName());
		assertEquals(app.getString(R.string.switchServerRemindOn), ShadowToast.getTextOfLatestToast());
		assertTrue(DataTools.getReminderSwitchEnable(app));
		// The intent is only recorded until the base helper runs it. Only then is the running
		// service expected to hold a server socket.
		startService(service);
		assertNotNull(serverSocket(HostService.getInstance()));
	}

	@Test
	public void switchOffStopsTheServiceAndStoresOff() {
		beRenlariaWatch();
		// With the service already running, the tap turns the switch off. isStoppedBySelf expects
		// the service to end through its own stopSelf.
		HostService service = startService();
		ActivitySettings settings = open();

		tapSwitch(settings);

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(app.getString(R.string.switchServerRemindOff), ShadowToast.getTextOfLatestToast());
		assertFalse(DataTools.getReminderSwitchEnable(app));
	}

	@Test
	public void helpRowOpensHelp() {
		ActivitySettings settings = open();
		settings.findViewById(R.id.layout_help).performClick();

		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());
		// Building from the started intent keeps whatever it carries. Exactly one view must show
		// the help text.
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		help.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.HelpRemind),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	@Test
	public void updateRowShowsProgressThenTheAnswer() {
		ActivitySettings settings = open();
		settings.findViewById(R.id.layout_app_update).performClick();

		// The progress dialog shows at once, because the update answer is posted to the main
		// looper and has not yet run.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// Idling runs the posted answer, which closes the dialog and shows the network-break
		// toast.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(progress.isShowing());
		assertEquals(app.getString(R.string.umeng_common_network_break_alert), ShadowToast.getTextOfLatestToast());
	}
}
