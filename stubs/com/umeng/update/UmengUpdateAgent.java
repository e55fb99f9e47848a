/*
 * Stand-in for the update service's SDK, which no package registry serves: only the members that
 * BT Host calls. There is no update server to reach, so every check answers as the SDK does when
 * the server can't be reached: 2 when only Wi-Fi is allowed and the device is not on Wi-Fi, else 3
 * (time out). It never offers an update, so nothing is downloaded or installed.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {
	private static final int STATUS_NONE_WIFI = 2;
	private static final int STATUS_TIME_OUT = 3;

	private static boolean sUpdateOnlyWifi;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;

	/**
	 * Puts the options and listeners back to their defaults.
	 */
	public static void setDefault() {
		sUpdateOnlyWifi = true;
		sUpdateListener = null;
		sDownloadListener = null;
	}

	static {
		setDefault();
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	/**
	 * The stand-in offers no update, so it has no dialog to pop up.
	 */
	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
	}

	/**
	 * The stand-in downloads nothing, so it has no download notification.
	 */
	public static void setRichNotification(boolean richNotification) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	/**
	 * Checks for an update. The answer comes later on the main thread, as a network answer does.
	 */
	public static void update(Context context) {
		final int status = sUpdateOnlyWifi && !isWifi(context) ? STATUS_NONE_WIFI : STATUS_TIME_OUT;
		final UmengUpdateListener listener = sUpdateListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, null);
				}
			}
		});
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Offers the update that a check returned. The stand-in returns none, so there is nothing to
	 * show.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	/**
	 * Opens the package installer on a downloaded file.
	 */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
