package com.evtenia.ga.core.godrive.email;

import java.util.Objects;

/**
 * What queued notifications are grouped by into one email: notification type, sender, recipient
 * and item.
 */
public final class EmailNotificationKey {

	/**
	 * All fields are final, so a key's hash cannot change while it sits in a map.
	 */
	private final String notificationType;
	private final int senderId;
	private final int recipientId;
	private final int itemId;

	/**
	 * notificationType may be null. equals and hashCode both handle it through Objects.
	 */
	public EmailNotificationKey(String notificationType, int senderId, int recipientId, int itemId) {
		this.notificationType = notificationType;
		this.senderId = senderId;
		this.recipientId = recipientId;
		this.itemId = itemId;
	}

	/**
	 * The EmailNotificationType code.
	 */
	public String getNotificationType() {
		return notificationType;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getRecipientId() {
		return recipientId;
	}

	public int getItemId() {
		return itemId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EmailNotificationKey)) {
			return false;
		}
		EmailNotificationKey k = (EmailNotificationKey) o;
		// Must compare exactly the fields that hashCode hashes. Adding a field to one without the
		// other breaks grouping in hash maps.
		return senderId == k.senderId && recipientId == k.recipientId && itemId == k.itemId
				&& Objects.equals(notificationType, k.notificationType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(notificationType, senderId, recipientId, itemId);
	}
}
