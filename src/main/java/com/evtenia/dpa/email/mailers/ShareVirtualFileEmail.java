/*
 * Builds the email that shares a virtual file or folder with a recipient and optionally invites
 * them. The constructor normalises its inputs: a null sender becomes an empty address, the file's
 * alias gets a leading slash and the type becomes "file" or "folder". loadVariables then exposes
 * them, deriving accept and deny links and a full name. getRecipientAddress and isInvite let
 * callers read two of the values back.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class ShareVirtualFileEmail extends AbstractEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/ShareVirtualFile.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/ShareVirtualFile.xml");

	private String senderAddress = null;
	private String recipientAddress = null;
	private boolean invite = false;
	private String subject = null;
	private String message = null;
	private String filePath = null;
	private String fileType = null;
	private String url = null;
	private String firstName = null;
	private String lastName = null;

	public ShareVirtualFileEmail(EmailAddress senderAddress,String recipientAddress,boolean invite,
			String subject,String message,VirtualFileVO file,String url,String firstName,String lastName)
	{
		// A null sender is stored as "" so the template never sees null for senderAddress.
		if(senderAddress != null)
			this.senderAddress = senderAddress.getAddress();
		else
			this.senderAddress = "";

		this.invite = invite;
		this.recipientAddress = recipientAddress;
		this.subject = subject;
		this.message = message;

		// file and its alias must not be null. A leading slash is ensured, so "docs/a.txt" becomes
		// "/docs/a.txt" and "/docs" stays as it is.
		this.filePath = file.getAlias();
		if(!this.filePath.startsWith("/"))
			this.filePath = "/"+filePath;

		// Every type other than FILE is called a folder.
		if(file.getType() == VirtualFileVO.VirtualFileType.FILE)
			this.fileType = "file";
		else
			this.fileType = "folder";

		this.url = url;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	@Override
	protected File getTemplateFile() 
	{ return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE; }

	@Override
	protected void loadVariables() 
	{
		addVariable("senderAddress",senderAddress);
		addVariable("recipientAddress",recipientAddress);
		addVariable("invite",invite);
		addVariable("subject",subject);
		addVariable("message",message);
		addVariable("file",filePath);
		addVariable("fileType",fileType);
		addVariable("url",url);
		// The answer is appended as an extra query parameter, so a url ending in ?id=7 gives
		// ?id=7&a=1 to accept and ?id=7&a=0 to deny. If url is null, the text null is concatenated
		// into both links.
		addVariable("acceptUrl",url+"&a=1");
		addVariable("denyUrl",url+"&a=0");
		// A null first or last name appears as the text null in the greeting.
		addVariable("name",firstName+" "+lastName);
	}

	/**
	 * These accessors return the values exactly as they were stored in the constructor.
	 */
	public String getRecipientAddress()
	{ return recipientAddress; }

	public boolean isInvite()
	{ return invite; }
}
