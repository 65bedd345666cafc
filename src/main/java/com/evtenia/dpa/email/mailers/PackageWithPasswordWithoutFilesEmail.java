/*
 * Builds the password-protected package email for a package without a file list. The variables are
 * the same as in the with-files variant, minus package.files and package.filesHTML. The superclass
 * adds its variables first, and then the whole PackageEmailVariable is registered under "package"
 * beside its flattened fields. The template comes from userdata if that file exists, and otherwise
 * from proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class PackageWithPasswordWithoutFilesEmail extends AbstractPackageEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/PasswordPackageWithPasswordWithoutFiles.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/PasswordPackageWithPasswordWithoutFiles.xml");
	
	public PackageWithPasswordWithoutFilesEmail(PackageEmailVariable packageEmailVariable)
	{
		super(packageEmailVariable);
	}

	@Override
	protected File getTemplateFile()
	{
		// A userdata copy overrides the shipped proddata template, and the check is made each time
		// a template is needed.
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}

	@Override
	protected void loadVariables()
	{
		super.loadVariables();
		addVariable("package", packageEmailVariable);
		addVariable("package.recipient", packageEmailVariable.getRecipient());
		addVariable("package.subject",packageEmailVariable.getSubject());
		addVariable("package.message", packageEmailVariable.getMessage());
		addVariable("package.messageHTML",packageEmailVariable.getMessageHTML());
		// Both sender lines dereference getSender(), so a package without a sender fails here.
		addVariable("package.sender.address", packageEmailVariable.getSender().getAddress());
		addVariable("package.sender.name", packageEmailVariable.getSender().getName());
		addVariable("package.password", packageEmailVariable.getPassword());
		addVariable("package.url", packageEmailVariable.getUrl());
	}
}
