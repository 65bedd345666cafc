/*
 * Takes the folder path the user enters as the first activation step, checks it, and stores what
 * is known about the folder on the shared activation form. validate checks the path format when a
 * path is given and then asks EncryptedFolderAPI to validate the folder for the current principal.
 * process resolves the folder, records its name, canonical path and file and byte counts, and sets
 * them on the form, where activate later reads them.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderUtilities;
import com.evtenia.ga.core.encfolders.FolderInformation;
import com.evtenia.ga.core.encfolders.FolderProperties;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;
import com.evtenia.gofast.common.StringUtilities;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * File: EFWStepActivateFolderInfo.java
 *
 * Function: The step to manage the folder information
 *
 */
public class EFWStepActivateFolderInfo implements WizardStep
{
	//~ Static fields/initializers --------------------------------------------

	private static final String NAV_RULE = "efwStepActivateFolderInfo";

	//~ Instance fields -------------------------------------------------------

	private ActivateEncryptedFolderForm form = null;
	/**
	 * Bound to the page input and kept between visits, because init and reset do nothing.
	 */
	private String path = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new EFWStepActivateFolderInfo object.
	 *
	 * @param form
	 */
	public EFWStepActivateFolderInfo(ActivateEncryptedFolderForm form)
	{
		this.form = form;
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Method getPath
	 *
	 * @return
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Method setPath
	 *
	 * @param path
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	@Override
	public String getNavigationRule()
	{
		return NAV_RULE;
	}

	@Override
	public void init()
	{
	}

	@Override
	public void validate() throws WizardException
	{
		try
		{
			// An empty path skips the format check and is left to validateFolder to judge.
			if(!StringUtilities.isEmpty(path) && !ResourcePathUtilities.validateFilePath("folderPath", path))
			{
				String pattern = CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage());
				String s = MessageFormat.format(pattern, new Object[] { path });
				// Thrown inside the try so it goes through the same wrapping as validateFolder's
				// failures.
				throw new BasicValidationException(s);
			}

			EncryptedFolderAPI.validateFolder(path, AdminClientUIUtilities.getCurrentPrincipal());
		}
		catch(BasicValidationException e)
		{
			// Turns a validation failure into the wizard's exception type and keeps the message
			// shown to the user.
			throw new WizardException(e.getMessage(), e);
		}
	}

	@Override
	public void process() throws WizardException
	{
		// A fresh object on each call, so nothing from an earlier run carries over.
		FolderInformation folderInformation = new FolderInformation();

		try
		{
			BaseFile folderFile = FileSystemUtilities.resolveLocalOrNetworkFile(-1, path, AdminClientUIUtilities.getCurrentPrincipal());
			folderInformation.setName(folderFile.getName());
			// Stores the canonicalized path rather than the typed one; activate later passes this
			// path to activateFolder.
			folderInformation.setPath(EncryptedFolderUtilities.canonicalizedPath(folderFile));

			FolderProperties props = EncryptedFolderUtilities.getFolderProperties(folderFile);
			folderInformation.setNumFiles(props.getNumFiles());
			folderInformation.setNumBytes(props.getNumBytes());
			// Set only after every lookup succeeds, so on failure the form keeps its previous
			// folder information.
			form.setFolderInformation(folderInformation);
		}
		catch(IOException e)
		{
			throw new WizardException(e.getMessage(), e);
		}
		catch(FileSystemException e)
		{
			// Both failure types are wrapped the same way, with their message kept.
			throw new WizardException(e.getMessage(), e);
		}
	}

	@Override
	public void reset()
	{
	}

	/**
	 * Method getLastStepNavigationRule
	 *
	 * @return
	 */
	@Override
	public String getLastStepNavigationRule()
	{
		return null;
	}
}
