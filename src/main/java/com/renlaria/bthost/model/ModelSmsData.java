/*
 * Plain holder of one SmsData row; SmsID points at the sender's ModelSms row.
 */
package com.renlaria.bthost.model;

/**
 * One SMS of a sender, one row of the SmsData table.
 */
public class ModelSmsData {
	private Long SmsDataID;
	/**
	 * Several messages from one sender share this id.
	 */
	private Long SmsID;
	private String SmsContent;
	/**
	 * Kept as text, like the other stored date-times.
	 */
	private String SmsDateTime;

	public Long getSmsDataID() {
		return SmsDataID;
	}

	public void setSmsDataID(Long pSmsDataID) {
		SmsDataID = pSmsDataID;
	}

	public Long getSmsID() {
		return SmsID;
	}

	public void setSmsID(Long pSmsID) {
		SmsID = pSmsID;
	}

	public String getSmsContent() {
		return SmsContent;
	}

	public void setSmsContent(String pSmsContent) {
		SmsContent = pSmsContent;
	}

	public String getSmsDateTime() {
		return SmsDateTime;
	}

	public void setSmsDateTime(String pSmsDateTime) {
		SmsDateTime = pSmsDateTime;
	}
}
