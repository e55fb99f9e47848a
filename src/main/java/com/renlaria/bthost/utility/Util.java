/*
 * Asks PowerManager whether the screen is on.
 */
package com.renlaria.bthost.utility;

import android.content.Context;
import android.os.PowerManager;

public class Util {

	public static boolean isScreenOn(Context pContext) {
		PowerManager _PowerManager = (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
		return _PowerManager.isScreenOn();
	}
}
