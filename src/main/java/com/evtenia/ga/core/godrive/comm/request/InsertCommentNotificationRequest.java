/*
 * Carries a comment notification: item and share-item ids, file name, comment text, notification
 * type and source type. The sender id is stored as the base user id, and getSenderId just reads it
 * back. Only the source type can change after construction.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;

public class InsertCommentNotificationRequest extends GoDriveAPIRequest
{
	private int itemId = 0;
	private EmailNotificationType type = null;
	
	private String fileName = null;
	private String comment = null;
	
	private GoDriveSourceType sourceType = null;
	
	private int shareItemId = 0;
	
	/**
	 * senderId is handed to the superclass as userId, so getUserId and getSenderId always return
	 * the same value.
	 */
	public InsertCommentNotificationRequest(UserSession userSession, int senderId, int itemId, String fileName, String comment, EmailNotificationType type, int shareItemId, GoDriveSourceType sourceType)
	{
		super(userSession, senderId);
		this.itemId = itemId;
		this.type = type;
		this.fileName = fileName;
		this.comment = comment;
		
		this.shareItemId = shareItemId;

		this.sourceType = sourceType;
	}
	
	/**
	 * Reads the base userId, since no separate sender field exists.
	 */
	public int getSenderId()
	{
		return getUserId();
	}
	
	public EmailNotificationType getNotificationType()
	{
		return type;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public int getItemId()
	{
		return itemId;
	}

	public int getShareItemId()
	{
		return shareItemId;
	}

	public GoDriveSourceType getSourceType()
	{
		return sourceType;
	}

	/**
	 * The only mutator here, so the source type can be set or replaced after construction and
	 * later reads see the new value.
	 */
	public void setSourceType(GoDriveSourceType sourceType)
	{
		this.sourceType = sourceType;
	}
}
