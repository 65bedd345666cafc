/*
 * Builds a download-notification email holding a list of file entries along with the base sender,
 * recipient and item details. One constructor stores a caller-supplied list as is, and the other
 * wraps a single name and size into a new one-entry list. Readers reach the files only through
 * getFileList.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.ga.core.godrive.email.EmailNotificationFile;
import com.evtenia.ga.core.webusers.WebUserProfile;

import java.util.ArrayList;
import java.util.List;

public class SendDownloadEmailRequest extends AbstractGoDriveEmailRequest
{
	private List<EmailNotificationFile> fileList = null;
	
	public SendDownloadEmailRequest(WebUserProfile senderProfile, WebUserProfile recipientProfile, String subscribedItemName, boolean fileIsSharedItem, List<EmailNotificationFile> fileList)
	{
		super(senderProfile, recipientProfile, subscribedItemName, fileIsSharedItem);
		// Keeps the caller's reference, so later changes to that list show through getFileList,
		// and a null stays null.
		this.fileList = fileList;
	}

	public SendDownloadEmailRequest(WebUserProfile senderProfile, WebUserProfile recipientProfile, String subscribedItemName, boolean fileIsSharedItem, String fileName, long fileSize)
	{
		super(senderProfile, recipientProfile, subscribedItemName, fileIsSharedItem);
		// Builds a new list and adds exactly one entry made from the given name and size.
		this.fileList = new ArrayList<EmailNotificationFile>();

		EmailNotificationFile file = new EmailNotificationFile();
		file.setFileName(fileName);
		file.setFileSize(fileSize);
			
		this.fileList.add(file);
	}
	
	public List<EmailNotificationFile> getFileList()
	{
		return fileList;
	}
}
