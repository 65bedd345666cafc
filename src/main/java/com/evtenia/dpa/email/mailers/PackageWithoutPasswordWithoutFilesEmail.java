/*
 * Builds the email for a password-protected package that carries neither the password nor a file
 * list. It adds the url, recipient, subject, message and sender keys after the superclass has
 * added its own variables. The full PackageEmailVariable is also registered under "package" for
 * templates that read its properties directly. The template comes from userdata if that file
 * exists, and from proddata otherwise.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class PackageWithoutPasswordWithoutFilesEmail extends AbstractPackageEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/PasswordPackageWithoutPasswordWithoutFiles.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/PasswordPackageWithoutPasswordWithoutFiles.xml");
		
	public PackageWithoutPasswordWithoutFilesEmail(PackageEmailVariable packageEmailVariable)
	{ super(packageEmailVariable); }
	
	/**
	 * The existence check is made at call time, not when the class loads.
	 */
	protected File getTemplateFile()
	{ return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE; }

	protected void loadVariables()
	{
		super.loadVariables();
		addVariable("package", packageEmailVariable);
		addVariable("package.recipient", packageEmailVariable.getRecipient());
		addVariable("package.subject",packageEmailVariable.getSubject());
		addVariable("package.message", packageEmailVariable.getMessage());
		addVariable("package.messageHTML",packageEmailVariable.getMessageHTML());
		// A missing sender throws NullPointerException here, before the url key is added.
		addVariable("package.sender.address", packageEmailVariable.getSender().getAddress());
		addVariable("package.sender.name", packageEmailVariable.getSender().getName());
		addVariable("package.url", packageEmailVariable.getUrl());
	}
}
