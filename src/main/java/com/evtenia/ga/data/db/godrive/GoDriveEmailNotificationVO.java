package com.evtenia.ga.data.db.godrive;

import java.util.Properties;

/**
 * An e-mail notification about a GoDrive item that waits to be sent; the data holds the values of
 * the message.
 */
public class GoDriveEmailNotificationVO {

	private int id = 0;
	private int itemId = 0;
	private int senderId = 0;
	private int recipientId = 0;
	/**
	 * Kept as free text, so nothing here limits which notification types can be stored.
	 */
	private String notificationType = null;
	/**
	 * Null until set. Keys and values are strings that hold the values of the message.
	 */
	private Properties notificationData = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getSenderId() {
		return this.senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getRecipientId() {
		return this.recipientId;
	}

	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}

	public String getNotificationType() {
		return this.notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public Properties getNotificationData() {
		return this.notificationData;
	}

	public void setNotificationData(Properties notificationData) {
		this.notificationData = notificationData;
	}
}
