/*
 * Base holder for email-notification requests, with sender and recipient profiles, the subscribed
 * item's name and a shared-item flag. The constructor sets all four and only getters read them
 * back. Unlike the API requests, it carries no session or user id, so subclasses fill in only the
 * email content.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.ga.core.webusers.WebUserProfile;

public abstract class AbstractGoDriveEmailRequest
{
	private WebUserProfile senderProfile = null;
	private WebUserProfile recipientProfile = null;

	private String subscribedItemName = null;
	private boolean fileIsSharedItem = false;

	public AbstractGoDriveEmailRequest(WebUserProfile senderProfile, WebUserProfile recipientProfile,
			String subscribedItemName, boolean fileIsSharedItem)
	{
		super();
		this.senderProfile = senderProfile;
		this.recipientProfile = recipientProfile;
		this.subscribedItemName = subscribedItemName;
		this.fileIsSharedItem = fileIsSharedItem;
	}
	
	public WebUserProfile getSenderProfile()
	{
		return senderProfile;
	}
	
	public WebUserProfile getRecipientProfile()
	{
		return recipientProfile;
	}
	
	public String getSubscribedItemName()
	{
		return subscribedItemName;
	}
	
	public boolean isFileIsSharedItem()
	{
		return fileIsSharedItem;
	}
}
