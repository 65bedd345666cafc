/*
 * Builds the email for a password-protected package whose password is not included, and it lists
 * the files. It registers the recipient, subject, message, sender, url and both file strings, and
 * it adds no package.password key. AbstractPackageEmail.loadVariables runs first, and then the
 * whole PackageEmailVariable is added as "package". A template under userdata is preferred to the
 * proddata default.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class PackageWithoutPasswordWithFilesEmail extends AbstractPackageEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/PasswordPackageWithoutPasswordWithFiles.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/PasswordPackageWithoutPasswordWithFiles.xml");
	
	public PackageWithoutPasswordWithFilesEmail(PackageEmailVariable packageEmailVariable)
	{
		super(packageEmailVariable);
	}
	
	@Override
	protected File getTemplateFile() 
	{
		// The file check runs each time, so a userdata override takes effect for the next email
		// built.
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}

	@Override
	protected void loadVariables() 
	{
		// The superclass variables are added before this class's own keys.
		super.loadVariables();
		addVariable("package", packageEmailVariable);
		addVariable("package.recipient", packageEmailVariable.getRecipient());
		addVariable("package.subject",packageEmailVariable.getSubject());
		addVariable("package.message", packageEmailVariable.getMessage());
		addVariable("package.messageHTML",packageEmailVariable.getMessageHTML());
		// These two calls need a non-null sender on the variable.
		addVariable("package.sender.address", packageEmailVariable.getSender().getAddress());
		addVariable("package.sender.name", packageEmailVariable.getSender().getName());
		addVariable("package.url", packageEmailVariable.getUrl());
		addVariable("package.filesHTML", packageEmailVariable.getFilesHTML());
		addVariable("package.files", packageEmailVariable.getFiles());
	}
}
