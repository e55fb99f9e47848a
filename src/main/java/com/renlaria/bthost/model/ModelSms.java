/*
 * Plain holder of one Sms row: a sender's number, name and unread message count.
 */
package com.renlaria.bthost.model;

/**
 * A sender of SMS, one row of the Sms table.
 */
public class ModelSms {
	private Long SmsID;
	/**
	 * Business code looks a sender up by this number.
	 */
	private String SenderNum;
	private String SenderName;
	/**
	 * Starts at 0 and counts the sender's stored, unread messages.
	 */
	private int UnreadCount;

	public Long getSmsID() {
		return SmsID;
	}

	public void setSmsID(Long pSmsID) {
		SmsID = pSmsID;
	}

	public String getSenderNum() {
		return SenderNum;
	}

	public void setSenderNum(String pSenderNum) {
		SenderNum = pSenderNum;
	}

	public String getSenderName() {
		return SenderName;
	}

	public void setSenderName(String pSenderName) {
		SenderName = pSenderName;
	}

	public int getUnreadCount() {
		return UnreadCount;
	}

	public void setUnreadCount(int pUnreadCount) {
		UnreadCount = pUnreadCount;
	}
}
