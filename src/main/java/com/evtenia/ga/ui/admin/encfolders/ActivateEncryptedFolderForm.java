/*
 * Drives a wizard that turns a folder into an encrypted folder: the steps passed to init collect
 * folder and key details and push them into this form through its setters. activate then hands the
 * gathered folder, encryption and backup information to EncryptedFolderAPI. Folders with files
 * whose contents are to be encrypted go through a progress monitor, and the result is reported
 * later by modalDone; otherwise activation runs without a monitor and the success message and
 * outcome come back at once. Both paths end on the encryptedFolderManager outcome.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderProgressMonitor;
import com.evtenia.ga.core.encfolders.EncryptionInformation;
import com.evtenia.ga.core.encfolders.FolderInformation;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardManager;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File: ActivateEncryptedFolderForm.java
 *
 * Function: Managing the different steps
 *
 */
public class ActivateEncryptedFolderForm extends WizardManager
{
	//~ Static fields/initializers --------------------------------------------

	private static final Logger LOGGER = LoggerFactory.getLogger(ActivateEncryptedFolderForm.class);

	//~ Instance fields -------------------------------------------------------

	private FolderInformation folderInformation = null;
	/**
	 * Set through setEncryptionInformation and passed unchanged to activateFolder.
	 */
	private EncryptionInformation encryptionInformation = null;
	/**
	 * Defaults to false, so unless it is set, activate takes the path without a monitor.
	 */
	private boolean encryptContents = false;
	/**
	 * Filled by EFWStepActivateBackupInfo.process and passed to activateFolder as is; it stays
	 * null if nothing sets it.
	 */
	private BackupInformation backupInformation = null;
	/**
	 * Non-null only between a monitored activate and the following modalDone.
	 */
	private EncryptedFolderProgressMonitor monitor = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new ActivateEncryptedFolderForm object.
	 */
	public ActivateEncryptedFolderForm()
	{
		List<WizardStep> steps = new ArrayList<WizardStep>(3);
		// Steps run in the order added, the folder step before the key step, and each shares this
		// form.
		steps.add(new EFWStepActivateFolderInfo(this));
		steps.add(new EFWStepActivateKeyInfo(this));
		init(steps);
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Method getMonitor
	 *
	 * @return
	 */
	public EncryptedFolderProgressMonitor getMonitor()
	{
		return monitor;
	}

	public String activate()
	{
		try
		{
			// Requires folderInformation, which the folder step's process sets. A monitor is used
			// only when both conditions hold: 12 files with encryptContents true comes here, while
			// 0 files, or any count with encryptContents false, takes the else branch.
			if((folderInformation.getNumFiles() > 0) && encryptContents)
			{
				// The monitor is given the folder's byte count before the call that uses it.
				monitor = new EncryptedFolderProgressMonitor(true, AdminClientUIUtilities.getCurrentLanguage());
				monitor.setTotalBytes(folderInformation.getNumBytes());
				EncryptedFolderAPI.activateFolder(folderInformation.getPath(), AdminClientUIUtilities.getCurrentPrincipal(), encryptionInformation,
												  backupInformation, encryptContents, monitor, AdminClientUIUtilities.getAdminUserSession());
			}
			else
			{
				EncryptedFolderAPI.activateFolder(folderInformation.getPath(), AdminClientUIUtilities.getCurrentPrincipal(),
												  encryptionInformation, backupInformation, encryptContents, AdminClientUIUtilities.getAdminUserSession());
				// Success is reported here only on the unmonitored path; the monitored path
				// reports through modalDone.
				UIUtilities.addInfo(EncryptedFolderUIMessages.getUIString("info.activationSuccessful", AdminClientUIUtilities.getCurrentLanguage()));

				return "encryptedFolderManager";
			}
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(Throwable e)
		{
			// Catches anything not handled above, including errors, so every failure is logged and
			// shown on the page.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}

		// Reached after the monitored call and after any caught failure; no outcome is returned,
		// and in the monitored case modalDone supplies one.
		return null;
	}

	/**
	 * Method modalDone
	 *
	 * @return
	 */
	public String modalDone()
	{
		// Must only follow a monitored activate, since monitor is null otherwise; on error the
		// monitor's finished message is shown.
		if(monitor.isError())
			UIUtilities.addError(monitor.getFinishedMessage());
		else
			UIUtilities.addInfo(EncryptedFolderUIMessages.getUIString("info.activationSuccessful", AdminClientUIUtilities.getCurrentLanguage()));

		// Cleared so getMonitor reports no operation in progress afterwards.
		monitor = null;

		return "encryptedFolderManager";
	}

	/**
	 * Method getHeadingPattern
	 *
	 * @return
	 */
	@Override
	protected String getHeadingPattern()
	{
		return EncryptedFolderUIMessages.getUIString("heading.encryptFolder", AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * Method setFolderInformation
	 *
	 * @param folderInformation
	 */
	public void setFolderInformation(FolderInformation folderInformation)
	{
		this.folderInformation = folderInformation;
	}

	/**
	 * Method getFolderInformation
	 *
	 * @return
	 */
	public FolderInformation getFolderInformation()
	{
		return folderInformation;
	}

	/**
	 * Method setBackupInformation
	 *
	 * @param backupInformation
	 */
	public void setBackupInformation(BackupInformation backupInformation)
	{
		this.backupInformation = backupInformation;
	}

	/**
	 * Method getBackupInformation
	 *
	 * @return
	 */
	public BackupInformation getBackupInformation()
	{
		return backupInformation;
	}

	/**
	 * Method setEncryptionInformation
	 *
	 * @param encryptionInformation
	 */
	public void setEncryptionInformation(EncryptionInformation encryptionInformation)
	{
		this.encryptionInformation = encryptionInformation;
	}

	/**
	 * Method getEncryptionInformation
	 *
	 * @return
	 */
	public EncryptionInformation getEncryptionInformation()
	{
		return encryptionInformation;
	}

	/**
	 * Method setEncryptContents
	 *
	 * @param encryptContents
	 */
	public void setEncryptContents(boolean encryptContents)
	{
		this.encryptContents = encryptContents;
	}

	/**
	 * Method isEncryptContents
	 *
	 * @return
	 */
	public boolean isEncryptContents()
	{
		return encryptContents;
	}
}
