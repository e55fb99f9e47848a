/*
 * Plain holder of one App row: an id, a package, a display name and an unread count.
 */
package com.renlaria.bthost.model;

/**
 * An app that sent notifications, one row of the App table.
 */
public class ModelApp {
	/**
	 * A Long, so it stays null until an id is set.
	 */
	private Long AppID;
	private String AppPackage;
	private String AppName;
	private int UnreadCount;

	public Long getAppID() {
		return AppID;
	}

	public void setAppID(Long pAppID) {
		AppID = pAppID;
	}

	public String getAppPackage() {
		// Business code looks an app up by this package.
		return AppPackage;
	}

	public void setAppPackage(String pAppPackage) {
		AppPackage = pAppPackage;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String pAppName) {
		AppName = pAppName;
	}

	public int getUnreadCount() {
		return UnreadCount;
	}

	public void setUnreadCount(int pUnreadCount) {
		UnreadCount = pUnreadCount;
	}
}
