/*
 * Checks the device's product brand property against one brand, ignoring case.
 */
package com.renlaria.bthost.utility;

/**
 * The device check: the app serves only a Renlaria watch.
 */
public class SystemProperties {
	private static final String KEY_BRAND = "ro.product.brand";
	private static final String BRAND_RENLARIA = "Renlaria";

	public static boolean isRenlariaWatch() {
		// Fully qualified because this class has the same simple name; calling equalsIgnoreCase on
		// the constant means a null gives false.
		return BRAND_RENLARIA.equalsIgnoreCase(android.os.SystemProperties.get(KEY_BRAND));
	}
}
