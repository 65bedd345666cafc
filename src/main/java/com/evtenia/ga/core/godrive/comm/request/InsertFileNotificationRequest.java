/*
 * Carries a file notification: item and share-item ids, file name and size, notification type and
 * source type. As in the comment notification, the sender id is kept as the base user id and read
 * back through getSenderId. The source type is the only field that can change after construction.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;

public class InsertFileNotificationRequest extends GoDriveAPIRequest
{
	private int itemId = 0;
	private String fileName = null;
	private long fileSize = 0;
	private EmailNotificationType notificationType = null;
	
	private int shareItemId = 0;
	
	private GoDriveSourceType sourceType = null;

	/**
	 * senderId goes up as the base userId, so getUserId and getSenderId always agree.
	 */
	public InsertFileNotificationRequest(UserSession userSession, int senderId, int itemId, String fileName, long fileSize, EmailNotificationType notificationType, int shareItemId, GoDriveSourceType sourceType)
	{
		super(userSession, senderId);
		this.itemId = itemId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.notificationType = notificationType;
		
		this.shareItemId = shareItemId;

		this.sourceType = sourceType;
	}

	public int getItemId()
	{
		return itemId;
	}

	/**
	 * Delegates to getUserId because the sender is stored as the base user id.
	 */
	public int getSenderId()
	{
		return getUserId();
	}

	public String getFileName()
	{
		return fileName;
	}
		
	public long getFileSize()
	{
		return fileSize;
	}

	public EmailNotificationType getNotificationType()
	{
		return notificationType;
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
	 * The one setter in this class; it lets the source type be set or replaced after the request
	 * is built.
	 */
	public void setSourceType(GoDriveSourceType sourceType)
	{
		this.sourceType = sourceType;
	}
}
