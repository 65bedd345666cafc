/*
 * Builds a comment email from the base sender, recipient and item details, plus one file entry and
 * the comment text. The file name and size are wrapped into a single EmailNotificationFile when
 * the object is built.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.ga.core.godrive.email.EmailNotificationFile;
import com.evtenia.ga.core.webusers.WebUserProfile;

public class SendCommentEmailRequest extends AbstractGoDriveEmailRequest
{
	private EmailNotificationFile file = null;
	private String comment = null;

	public SendCommentEmailRequest(WebUserProfile senderProfile, WebUserProfile recipientProfile, String subscribedItemName, boolean fileIsSharedItem, String fileName, long fileSize, String comment)
	{
		super(senderProfile, recipientProfile, subscribedItemName, fileIsSharedItem);
		
		// Packs the name and size into one file object, so readers get both from getFile instead
		// of two separate getters.
		this.file = new EmailNotificationFile();
		this.file.setFileName(fileName);
		this.file.setFileSize(fileSize);
		
		this.comment = comment;
	}
	
	public EmailNotificationFile getFile()
	{
		return file;
	}
	
	public String getComment()
	{
		return comment;
	}

}
