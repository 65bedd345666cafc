/*
 * Builds the email that carries a package's password. The template comes from userdata when
 * present, else from proddata. After the base variables, it registers the package object and then
 * package.* keys for recipient, subject, sender address and name, and the password.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class PackagePasswordEmail extends AbstractPackageEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/PackagePassword.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/PackagePassword.xml");

	public PackagePasswordEmail(PackageEmailVariable packageEmailVariable)
	{
		super(packageEmailVariable);
	}

	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
	
	@Override
	protected void loadVariables()
	{
		// Base-class variables go in before the package-specific keys.
		super.loadVariables();
		addVariable("package",packageEmailVariable);	
		addVariable("package.recipient",packageEmailVariable.getRecipient());
		addVariable("package.subject",packageEmailVariable.getSubject());
		// getSender() is dereferenced twice here, so the package variable must have a non-null
		// sender.
		addVariable("package.sender.address",packageEmailVariable.getSender().getAddress());
		addVariable("package.sender.name",packageEmailVariable.getSender().getName());
		addVariable("package.password",packageEmailVariable.getPassword());
	}
}
