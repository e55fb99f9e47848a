/*
 * Formats epoch milliseconds as date-time text.
 */
package com.renlaria.bthost.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date-time text stored with each message.
 */
public class DateTools {

	public static String getDateTime(long pTimeMillis) {
		// Locale.US keeps the digits ASCII whatever the device language; the default time zone
		// applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(pTimeMillis));
	}
}
