/*
 * Builds the email that asks a recipient to upload files. Unlike the package emails, it uses short
 * keys without the "package." prefix. It passes on only the recipient's address and adds the
 * invite flag. The superclass variables come first, then the whole PackageEmailVariable under
 * "package", and then the flat keys. The template comes from userdata when present, and from
 * proddata otherwise.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class RequestFilesEmail extends AbstractPackageEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/RequestFiles.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/RequestFiles.xml");
		
	public RequestFilesEmail(PackageEmailVariable packageEmailVariable) 
	{ super(packageEmailVariable); }
	
	@Override
	protected File getTemplateFile()
	{ return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE; }

	@Override
	protected void loadVariables()
	{
		super.loadVariables();
		
		addVariable("package", packageEmailVariable);
		
		// The sender and recipient must both be non-null, because their address and name are read
		// here.
		addVariable("senderName",packageEmailVariable.getSender().getName());
		addVariable("senderAddress",packageEmailVariable.getSender().getAddress());
		addVariable("recipientAddress",packageEmailVariable.getRecipient().getAddress());
		addVariable("subject",packageEmailVariable.getSubject());
		addVariable("message",packageEmailVariable.getMessage());
		addVariable("url", packageEmailVariable.getUrl());
		// The flag is passed as a boolean, so the template can branch on it rather than compare
		// text.
		addVariable("invite",packageEmailVariable.isInvite());
	}
}
