/*
 * Builds the certified-delivery email for a package. It picks its template file from userdata when
 * that file exists, otherwise from proddata. After the base variables are loaded, it registers the
 * package object and then single values taken from it: sender, recipient, subject, message, files
 * in two forms, URL and the invite flag.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class CertifiedDeliveryEmail extends AbstractPackageEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/CertifiedDelivery.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/CertifiedDelivery.xml");
	
	public CertifiedDeliveryEmail(PackageEmailVariable packageEmailVariable)
	{
		super(packageEmailVariable);
	}

	/**
	 * exists() is checked on every call, not once, so adding or deleting the userdata file takes
	 * effect on the next email.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}

	@Override
	protected void loadVariables()
	{
		super.loadVariables();
		addVariable("package",packageEmailVariable);
		// getSender() and getRecipient() are dereferenced directly, so both must be non-null
		// before loadVariables runs.
		addVariable("senderName",packageEmailVariable.getSender().getName());
		addVariable("senderAddress",packageEmailVariable.getSender().getAddress());
		addVariable("recipientAddress",packageEmailVariable.getRecipient().getAddress());
		addVariable("subject",packageEmailVariable.getSubject());
		addVariable("message",packageEmailVariable.getMessage());
		addVariable("filesHTML",packageEmailVariable.getFilesHTML());
		addVariable("files",packageEmailVariable.getFiles());
		addVariable("url",packageEmailVariable.getUrl());
		addVariable("invite",packageEmailVariable.isInvite());
	}
}
