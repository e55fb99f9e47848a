/*
 * Robolectric tests of the home screen, MainActivity, and of the title bar that other screens
 * share. Each test first arranges the Bluetooth adapter and the paired watch through the
 * base-class helpers, then launches the screen. It then checks what the screen started, showed or
 * finished. Because setup() runs the whole start-up before it returns, the state that the start-up
 * checks read must already be in place. The one exception is a permission answer, which a test
 * arranges between the request and the result.
 */
package com.renlaria.bthost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.bthost.activity.ActivityApp;
import com.renlaria.bthost.activity.ActivityHelp;
import com.renlaria.bthost.activity.ActivityRemoteCamera;
import com.renlaria.bthost.activity.ActivitySettings;
import com.renlaria.bthost.activity.ActivitySms;
import com.renlaria.bthost.activity.MainActivity;
import com.renlaria.bthost.service.HostService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends HostTestBase {

	/**
	 * setup() drives the activity through create, start and resume, so the start-up checks have
	 * already run when this returns.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void homeGridShowsItsItemsAndOpensEachScreen() {
		// Turning the adapter on before the launch means no enable request is made. That leaves
		// the grid clicks below as the only activities the test expects to see started.
		beRenlariaWatch();
		adapter.enable();
		MainActivity home = launch();
		// The home screen hides the back control that the other screens show; see
		// backControlClosesTheScreen.
		assertEquals(View.GONE, home.findViewById(R.id.ivAppBack).getVisibility());
		assertEquals("BT Host", ((TextView) home.findViewById(R.id.tvTopTitle)).getText().toString());

		GridView grid = home.findViewById(R.id.gvAppGrid);
		// titles and screens are parallel arrays in grid order, so reordering the grid means
		// reordering both.
		String[] titles = { "SMS", "Other apps", "Remote camera", "Settings" };
		Class<?>[] screens = { ActivitySms.class, ActivityApp.class, ActivityRemoteCamera.class,
				ActivitySettings.class };
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// A null convertView makes the adapter build a fresh row for position i, so each row
			// is checked on its own.
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.tvName)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.ivIcon)).getDrawable());

			// getNextStartedActivity pops the oldest started intent, so one pop per click pairs
			// click i with screens[i].
			grid.performItemClick(item, i, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void bluetoothOffAsksAndDecliningCloses() {
		beRenlariaWatch();
		MainActivity home = launch();

		// With the adapter left off, the screen asks for Bluetooth with a result request. Keeping
		// that request gives receiveResult the intent it needs to route the answer back.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertFalse(home.isFinishing());

		shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

		assertTrue(home.isFinishing());
		// Declining finishes the screen without starting HostService.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bluetoothAllowedOnAWatchStartsHostService() {
		beRenlariaWatch();
		MainActivity home = launch();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The adapter is turned on after the request but before the answer, as a granted dialog
		// would leave it. The screen must read the adapter's state when the result arrives.
		adapter.enable();

		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HostService.class.getName(), service.getComponent().getClassName());
		assertFalse(home.isFinishing());
		// The service intent is only recorded, not run, until the base helper starts it. Only then
		// is the instance expected to exist.
		startService(service);
		assertNotNull(HostService.getInstance());
	}

	@Test
	public void otherPhonesGetTheBindingReminderAndClose() {
		// No paired watch is arranged here, so even with Bluetooth on the screen shows the binding
		// reminder and closes.
		adapter.enable();
		MainActivity home = launch();

		assertEquals(app.getString(R.string.BindingWatchRemind), ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void backControlClosesTheScreen() {
		// ActivityHelp is used because it shows the shared title bar's back control, which home
		// hides.
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		assertEquals("Help", ((TextView) help.findViewById(R.id.tvTopTitle)).getText().toString());

		help.findViewById(R.id.ivAppBack).performClick();

		assertTrue(help.isFinishing());
	}
}
