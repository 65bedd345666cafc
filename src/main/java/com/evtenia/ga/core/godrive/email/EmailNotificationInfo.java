package com.evtenia.ga.core.godrive.email;

/**
 * One subscriber of a shared item: who is notified, about which item, and the subscription mask
 * (the EmailNotificationType numbers added together).
 */
public class EmailNotificationInfo {

	private int subscribedItemId = 0;
	private String subscribedItemName = null;
	private int recipientId = 0;
	/**
	 * A bit mask. For example, upload (1) plus comment (8) gives 9; test a type with (subscription
	 * & number) != 0.
	 */
	private int subscription = 0;

	public void setSubscribedItemId(int subscribedItemId) {
		this.subscribedItemId = subscribedItemId;
	}

	public String getSubscribedItemName() {
		return subscribedItemName;
	}

	public void setSubscribedItemName(String subscribedItemName) {
		this.subscribedItemName = subscribedItemName;
	}

	public int getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}

	public int getSubscription() {
		return subscription;
	}

	public void setSubscription(int subscription) {
		this.subscription = subscription;
	}
}
