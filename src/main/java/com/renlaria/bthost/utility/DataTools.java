/*
 * Reads and writes the reminder switch in a private SharedPreferences file; the host service
 * listens for the watch only while it is on.
 */
package com.renlaria.bthost.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class DataTools {
	private static final String PREFERENCES_NAME = "BTHostSettings";
	private static final String KEY_REMINDER_SWITCH = "ReminderSwitchEnable";

	private static SharedPreferences getPreferences(Context pContext) {
		return pContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * On until the user turns it off.
	 */
	public static boolean getReminderSwitchEnable(Context pContext) {
		return getPreferences(pContext).getBoolean(KEY_REMINDER_SWITCH, true);
	}

	public static void setReminderSwitchEnable(Context pContext, boolean pEnable) {
		// commit writes before returning; its success result is dropped.
		getPreferences(pContext).edit().putBoolean(KEY_REMINDER_SWITCH, pEnable).commit();
	}
}
