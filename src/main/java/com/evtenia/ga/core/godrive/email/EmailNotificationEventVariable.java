package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.webusers.WebUserProfile;

import java.util.List;

/**
 * The "event" variable of GoDrive notification email templates: who did what to which files of a
 * subscribed item.
 */
public class EmailNotificationEventVariable {

	/**
	 * Every field starts null or false. A template sees null for whatever the builder did not set.
	 */
	private WebUserProfile senderProfile = null;
	private WebUserProfile recipientProfile = null;
	private String subscribedItemName = null;
	private boolean sharedItem = false;
	private List<EmailNotificationFile> fileList = null;
	private EmailNotificationFile file = null;
	private String comment = null;

	/**
	 * The user who acted; null for actions of a job.
	 */
	public WebUserProfile getSenderProfile() {
		return senderProfile;
	}

	public void setSenderProfile(WebUserProfile senderProfile) {
		this.senderProfile = senderProfile;
	}

	public WebUserProfile getRecipientProfile() {
		return recipientProfile;
	}

	public void setRecipientProfile(WebUserProfile recipientProfile) {
		this.recipientProfile = recipientProfile;
	}

	public String getSubscribedItemName() {
		return subscribedItemName;
	}

	public void setSubscribedItemName(String subscribedItemName) {
		this.subscribedItemName = subscribedItemName;
	}

	/**
	 * Whether the file is itself the shared item (rather than lying in a shared folder).
	 */
	public boolean getIsSharedItem() {
		return sharedItem;
	}

	public void setIsSharedItem(boolean sharedItem) {
		this.sharedItem = sharedItem;
	}

	/**
	 * The files of an upload, download or delete notification.
	 */
	public List<EmailNotificationFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<EmailNotificationFile> fileList) {
		this.fileList = fileList;
	}

	/**
	 * The file (or folder) a comment notification is about.
	 */
	public EmailNotificationFile getFile() {
		return file;
	}

	public void setFile(EmailNotificationFile file) {
		this.file = file;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
