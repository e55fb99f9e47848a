/*
 * Plain holder of one AppData row; AppID points at the ModelApp row it belongs to.
 */
package com.renlaria.bthost.model;

/**
 * One notification of an app, one row of the AppData table.
 */
public class ModelAppData {
	private Long AppDataID;
	private Long AppID;
	/**
	 * Ticker, title and text arrive in that order in a type-3 message from the watch, after the
	 * package and the app name.
	 */
	private String TickerText;
	private String ContentTitle;
	private String ContentText;
	/**
	 * Kept as text, in the form DateTools gives.
	 */
	private String DateTime;

	public Long getAppDataID() {
		return AppDataID;
	}

	public void setAppDataID(Long pAppDataID) {
		AppDataID = pAppDataID;
	}

	public Long getAppID() {
		return AppID;
	}

	public void setAppID(Long pAppID) {
		AppID = pAppID;
	}

	public String getTickerText() {
		return TickerText;
	}

	public void setTickerText(String pTickerText) {
		TickerText = pTickerText;
	}

	public String getContentTitle() {
		return ContentTitle;
	}

	public void setContentTitle(String pContentTitle) {
		ContentTitle = pContentTitle;
	}

	public String getContentText() {
		return ContentText;
	}

	public void setContentText(String pContentText) {
		ContentText = pContentText;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String pDateTime) {
		DateTime = pDateTime;
	}
}
